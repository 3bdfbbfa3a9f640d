// Stand-in for NeoForge's IModBusEvent (NeoForge is served by no registry here): marks the events
// of a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {}

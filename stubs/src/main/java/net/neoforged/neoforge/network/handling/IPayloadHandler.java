// Stand-in for NeoForge's IPayloadHandler (NeoForge is served by no registry here).
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}

// Stand-in for Minecraft's Item (no registry serves the game); its id is its BuiltInRegistries.ITEM key.
package net.minecraft.world.item;

public class Item {}

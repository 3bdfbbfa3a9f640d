// Stand-in for Minecraft's ModelResourceLocation (no registry serves the game).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {}

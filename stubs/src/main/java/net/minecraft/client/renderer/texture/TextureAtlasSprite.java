// Stand-in for Minecraft's TextureAtlasSprite (no registry serves the game).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {}

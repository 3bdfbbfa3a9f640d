// Stand-in for Minecraft's VertexFormat (no registry serves the game).
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS }
}

// Stand-in for Minecraft's DefaultVertexFormat (no registry serves the game).
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat();

    private DefaultVertexFormat() {}
}

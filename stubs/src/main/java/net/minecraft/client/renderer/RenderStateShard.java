// Stand-in for Minecraft's RenderStateShard (no registry serves the game): a named piece of render
// state.
package net.minecraft.client.renderer;

public class RenderStateShard {
    public static final RenderStateShard RENDERTYPE_TRANSLUCENT_SHADER = new RenderStateShard("translucent_shader");
    public static final RenderStateShard BLOCK_SHEET_MIPPED = new RenderStateShard("block_sheet_mipped");
    public static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new RenderStateShard("translucent_transparency");
    public static final RenderStateShard NO_CULL = new RenderStateShard("no_cull");
    public static final RenderStateShard LIGHTMAP = new RenderStateShard("lightmap");
    public static final RenderStateShard OVERLAY = new RenderStateShard("overlay");
    public static final RenderStateShard NO_DEPTH_TEST = new RenderStateShard("no_depth_test");
    public static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write");

    protected final String name;

    /**
     * Takes only a name; the game's constructor also takes actions that set and clear the state.
     */
    public RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

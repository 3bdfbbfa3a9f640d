// Stand-in for Minecraft's RenderType (no registry serves the game): a name and its state shards.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType extends RenderStateShard {
    private final CompositeState state;

    private RenderType(String name, CompositeState state) {
        super(name);
        this.state = state;
    }

    /**
     * Keeps only the name and state; the game's version also keeps the format, mode, buffer size
     * and both flags.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, state);
    }

    @Override
    public String toString() {
        return name + state.shards;
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private Builder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public Builder setShaderState(RenderStateShard s) { return add(s); }
            public Builder setTextureState(RenderStateShard s) { return add(s); }
            public Builder setTransparencyState(RenderStateShard s) { return add(s); }
            public Builder setCullState(RenderStateShard s) { return add(s); }
            public Builder setLightmapState(RenderStateShard s) { return add(s); }
            public Builder setOverlayState(RenderStateShard s) { return add(s); }
            public Builder setDepthTestState(RenderStateShard s) { return add(s); }
            public Builder setWriteMaskState(RenderStateShard s) { return add(s); }

            /**
             * Ignores outline, which the game's builder uses to set the state's outline behaviour.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.copyOf(shards));
            }
        }
    }
}

// Stand-in for Minecraft's Player (no registry serves the game).
package net.minecraft.world.entity.player;

import net.minecraft.world.level.Level;

public abstract class Player {
    private final Level level;

    protected Player(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }
}

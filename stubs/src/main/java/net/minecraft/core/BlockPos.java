// Stand-in for Minecraft's BlockPos (no registry serves the game).
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {

    public BlockPos immutable() {
        return this;
    }

    public String toShortString() {
        return getX + ", " + getY + ", " + getZ;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + getX + ", y=" + getY + ", z=" + getZ + "}";
    }
}

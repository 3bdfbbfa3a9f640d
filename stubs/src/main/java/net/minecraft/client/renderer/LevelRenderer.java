// Stand-in for Minecraft's LevelRenderer (no registry serves the game).
package net.minecraft.client.renderer;

public class LevelRenderer {
    public void allChanged() {
        System.out.println("[game] all chunks rebuilt");
    }
}

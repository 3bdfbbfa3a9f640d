// Stand-in for Minecraft's PoseStack (no registry serves the game): keeps translations only.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

public class PoseStack {
    private final Deque<Vec3> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Vec3(0, 0, 0));
    }

    public void pushPose() {
        poses.push(poses.peek());
    }

    public void popPose() {
        poses.pop();
    }

    /**
     * This just adds; the game's version goes through the full pose matrix.
     */
    public void translate(double x, double y, double z) {
        Vec3 p = poses.pop();
        poses.push(new Vec3(p.x() + x, p.y() + y, p.z() + z));
    }

    public Vec3 translation() {
        return poses.peek();
    }
}

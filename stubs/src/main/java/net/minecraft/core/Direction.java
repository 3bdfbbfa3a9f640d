// Stand-in for Minecraft's Direction (no registry serves the game).
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }

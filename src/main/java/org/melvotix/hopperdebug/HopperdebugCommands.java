/*
 * Registers the /hopperdebug command for sources with permission level 2, with enable, disable,
 * toggle and status subcommands. The first three go through setEnabled, which calls
 * Config.setEnabled and reports the value read back; toggle inverts the current cached flag.
 */
package org.melvotix.hopperdebug;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class HopperdebugCommands {
    private HopperdebugCommands() {}

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(
            Commands.literal("hopperdebug")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("enable")
                    .executes(ctx -> setEnabled(ctx.getSource(), true)))
                .then(Commands.literal("disable")
                    .executes(ctx -> setEnabled(ctx.getSource(), false)))
                .then(Commands.literal("toggle")
                    .executes(ctx -> setEnabled(ctx.getSource(), !Config.isEnabled())))
                .then(Commands.literal("status")
                    .executes(ctx -> {
                        // Status passes false to sendSuccess so the reply is not broadcast to
                        // other operators, unlike setEnabled, which passes true.
                        ctx.getSource().sendSuccess(() -> Component.literal("[HopperDebug] enabled=" + Config.isEnabled()), false);
                        return 1;
                    }))
        );
    }

    private static int setEnabled(CommandSourceStack source, boolean enabled) {
        Config.setEnabled(enabled);
        source.sendSuccess(() -> Component.literal("[HopperDebug] enabled=" + Config.isEnabled()), true);
        // Returning 1 tells Brigadier the command succeeded once.
        return 1;
    }
}

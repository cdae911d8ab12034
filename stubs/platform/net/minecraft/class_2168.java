// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a command, a
// player or the server console.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    /** player is null for the server console. */
    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public void method_9213(class_2561 message) {
        if (player == null) {
            server.method_43496(message);
        } else {
            player.method_43496(message);
        }
    }
}

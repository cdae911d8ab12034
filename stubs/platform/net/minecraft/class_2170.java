// Stand-in for Minecraft's CommandManager (intermediary class_2170): the command builders.
package net.minecraft;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

public class class_2170 {
    public static ArgumentBuilder<class_2168> method_9247(String literal) {
        return new ArgumentBuilder<>(literal, null);
    }

    public static ArgumentBuilder<class_2168> method_9244(String name, StringArgumentType type) {
        return new ArgumentBuilder<>(name, type);
    }

    /** Stand-in for the registration environment (dedicated or integrated server). */
    public static class class_5364 {
    }
}

// Stand-in for Brigadier's StringArgumentType, word() only: one word of letters, digits and _ - . +
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType {
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /**
     * Takes the word as a String, whereas Brigadier's parse reads from a StringReader.
     */
    public String parse(String word) throws CommandSyntaxException {
        if (!word.matches("[0-9A-Za-z_.+-]+")) {
            throw new CommandSyntaxException("Expected a word, got '" + word + "'");
        }
        return word;
    }
}

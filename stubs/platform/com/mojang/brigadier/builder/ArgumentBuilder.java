// Stand-in for Brigadier's LiteralArgumentBuilder and RequiredArgumentBuilder, which here are also
// the nodes of the command tree: a literal has no type, an argument parses its word with its type.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

public class ArgumentBuilder<S> {
    public final String name;
    public final StringArgumentType type;
    public final List<ArgumentBuilder<S>> children = new ArrayList<>();
    public Command<S> command;
    public SuggestionProvider<S> suggestions;

    public ArgumentBuilder(String name, StringArgumentType type) {
        this.name = name;
        this.type = type;
    }

    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public ArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public ArgumentBuilder<S> suggests(SuggestionProvider<S> suggestions) {
        this.suggestions = suggestions;
        return this;
    }

    /** The child that takes the word: a literal of that name first, else the first argument. */
    public ArgumentBuilder<S> child(String word, CommandContext<S> context) throws CommandSyntaxException {
        for (ArgumentBuilder<S> child : children) {
            if (child.type == null && child.name.equals(word)) {
                return child;
            }
        }
        for (ArgumentBuilder<S> child : children) {
            if (child.type != null) {
                context.arguments.put(child.name, child.type.parse(word));
                return child;
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }
}

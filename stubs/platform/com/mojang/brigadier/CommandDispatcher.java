// Stand-in for Brigadier's CommandDispatcher: holds the registered command tree, runs an input
// line word by word through it and lists the suggestions for a partial input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs a command line (without its slash) as the source. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S> node = root;
        for (String word : input.split(" ", -1)) {
            node = node.child(word, context);
        }
        if (node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command.run(context);
    }

    /** The matching literals and the argument's suggestions for the last word of a partial input. */
    public List<String> suggestions(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        String[] words = input.split(" ", -1);
        String last = words[words.length - 1];
        List<String> result = new ArrayList<>();
        try {
            ArgumentBuilder<S> node = root;
            for (int i = 0; i < words.length - 1; i++) {
                node = node.child(words[i], context);
            }
            for (ArgumentBuilder<S> child : node.children) {
                if (child.type == null && child.name.startsWith(last)) {
                    result.add(child.name);
                } else if (child.suggestions != null) {
                    result.addAll(child.suggestions.getSuggestions(context, new SuggestionsBuilder()).join());
                }
            }
        } catch (CommandSyntaxException e) {
            // an earlier word does not parse: nothing to offer
        }
        return result;
    }
}

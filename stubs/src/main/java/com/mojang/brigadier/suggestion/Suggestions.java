// Stand-in for Mojang brigadier: the completions sent for one input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.List;

public class Suggestions {
    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    @Override
    public String toString() {
        return "Suggestions{range=" + range + ", suggestions=" + suggestions + '}';
    }
}

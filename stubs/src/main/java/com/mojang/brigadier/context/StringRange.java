// Stand-in for Mojang brigadier: the range of the input text a suggestion replaces.
package com.mojang.brigadier.context;

public class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    @Override
    public String toString() {
        return "StringRange{start=" + start + ", end=" + end + '}';
    }
}

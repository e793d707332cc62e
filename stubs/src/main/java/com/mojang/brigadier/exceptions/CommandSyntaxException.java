// Stand-in for Mojang brigadier: the error thrown for input that cannot be parsed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}

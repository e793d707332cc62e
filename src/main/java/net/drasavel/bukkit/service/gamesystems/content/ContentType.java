/*
 * Lists the kinds of content that the command's tab completion switches on.
 */
package net.drasavel.bukkit.service.gamesystems.content;

public enum ContentType {
    ITEMS, COMMANDS, EXPERIENCES, MULTIPLIERS, SUFFIXES, CONTENTS
}

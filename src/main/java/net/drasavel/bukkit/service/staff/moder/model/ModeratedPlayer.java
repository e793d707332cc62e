package net.drasavel.bukkit.service.staff.moder.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The target of /moderate, handed to the moderation menu in the session's "moderate" metadata.
 */
@Getter
@AllArgsConstructor
public class ModeratedPlayer {
    private final int playerId;
    private final String playerName;
}

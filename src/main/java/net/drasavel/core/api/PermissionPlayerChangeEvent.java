package net.drasavel.core.api;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Published on EventProviders.EVENT_PROVIDER when a player's groups or permissions changed and the
 * permission cache holds the new data.
 */
@Getter
@RequiredArgsConstructor
@ToString
public class PermissionPlayerChangeEvent {
    private final int playerId;
}

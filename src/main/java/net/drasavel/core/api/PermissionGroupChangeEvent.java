package net.drasavel.core.api;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * Published on EventProviders.EVENT_PROVIDER when a group's definition (its permissions or
 * inheritances) changed.
 */
@Getter
@RequiredArgsConstructor
@ToString
public class PermissionGroupChangeEvent {
    private final String groupName;
}

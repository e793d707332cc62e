/*
 * Immutable server row; Lombok generates the getters, the all-fields constructor and toString.
 */
package net.drasavel.core.api;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * One row of `servers`.
 */
@Getter
@AllArgsConstructor
@ToString
public class BukkitServer {
    private final int id;
    private final String name;
    private final String displayName;
}

package net.drasavel.bukkit.util;

import lombok.Data;

/**
 * A point on the x-z plane, e.g. a chunk position; the plug-in's own copy of WorldEdit's type
 * so that code is the same for every WorldEdit version.
 */
@Data
public class Vector2D {
    private final double x;
    private final double z;
}

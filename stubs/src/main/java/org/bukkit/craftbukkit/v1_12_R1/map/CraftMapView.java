// Stand-in for CraftBukkit 1.12.2, compile-only: a map view.
package org.bukkit.craftbukkit.v1_12_R1.map;

public class CraftMapView {
    private Object worldMap;
}

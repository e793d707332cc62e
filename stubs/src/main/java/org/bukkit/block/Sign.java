// Stand-in for the Bukkit API (host server): Sign, a sign block state with four lines.
package org.bukkit.block;

public interface Sign extends BlockState {
    String[] getLines();

    String getLine(int index);

    void setLine(int index, String line);
}

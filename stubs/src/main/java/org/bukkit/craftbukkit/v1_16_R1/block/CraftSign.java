// Stand-in for CraftBukkit 1.16.1 (host server): CraftSign, a sign's four lines.
package org.bukkit.craftbukkit.v1_16_R1.block;

import org.bukkit.block.Sign;

public class CraftSign extends CraftBlockState implements Sign {
    /**
     * Lines live only here, and update never writes them back.
     */
    private final String[] lines = {"", "", "", ""};

    public CraftSign(CraftBlock block) {
        super(block);
    }

    @Override
    public String[] getLines() {
        return lines.clone();
    }

    @Override
    public String getLine(int index) {
        return lines[index];
    }

    @Override
    public void setLine(int index, String line) {
        lines[index] = line == null ? "" : line;
    }
}

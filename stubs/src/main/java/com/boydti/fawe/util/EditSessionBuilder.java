// Stand-in for FastAsyncWorldEdit (FAWE): EditSessionBuilder, makes an EditSession for a world.
package com.boydti.fawe.util;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.world.World;

public class EditSessionBuilder {
    private final World world;
    private boolean fastmode;

    public EditSessionBuilder(World world) {
        this.world = world;
    }

    public EditSessionBuilder fastmode(boolean fastmode) {
        this.fastmode = fastmode;
        return this;
    }

    public boolean isFastmode() {
        return fastmode;
    }

    /**
     * Ignores fastmode; FAWE's builder applies it to the session.
     */
    public EditSession build() {
        return new EditSession(world);
    }
}

// Stand-in for Minecraft 1.16.1 server internals (NMS): an open window (container) with its listeners.
package net.minecraft.server.v1_16_R1;

import java.util.ArrayList;
import java.util.List;

public abstract class Container {
    public final int windowId;
    private final Containers<?> type;
    private final List<ICrafting> listeners = new ArrayList<>();

    protected Container(Containers<?> type, int windowId) {
        this.type = type;
        this.windowId = windowId;
    }

    public void addSlotListener(ICrafting listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public abstract boolean canUse(EntityHuman human);
}

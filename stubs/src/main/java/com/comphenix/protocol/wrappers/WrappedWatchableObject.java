// Stand-in for ProtocolLib (4.x API): one metadata entry (index and value) of an entity.
package com.comphenix.protocol.wrappers;

public class WrappedWatchableObject {
    private final WrappedDataWatcher.WrappedDataWatcherObject watcherObject;
    private final Object value;

    public WrappedWatchableObject(WrappedDataWatcher.WrappedDataWatcherObject watcherObject, Object value) {
        this.watcherObject = watcherObject;
        this.value = value;
    }

    public int getIndex() {
        return watcherObject.getIndex();
    }

    public Object getValue() {
        return value;
    }
}

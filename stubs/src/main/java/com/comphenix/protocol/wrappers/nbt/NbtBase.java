// Stand-in for ProtocolLib (4.x API): an NBT value.
package com.comphenix.protocol.wrappers.nbt;

public interface NbtBase<T> {

    String getName();

    T getValue();
}

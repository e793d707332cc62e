// Stand-in for ProtocolLib (4.x API): converts between a Bukkit-side value and the server's generic value.
package com.comphenix.protocol.reflect;

public interface EquivalentConverter<T> {

    Object getGeneric(T specific);

    T getSpecific(Object generic);

    Class<T> getSpecificType();
}

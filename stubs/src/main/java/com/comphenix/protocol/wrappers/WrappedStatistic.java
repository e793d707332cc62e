// Stand-in for ProtocolLib (4.x API): a statistic named in a statistics packet.
package com.comphenix.protocol.wrappers;

import java.util.Objects;

public class WrappedStatistic {
    private final String name;

    private WrappedStatistic(String name) {
        this.name = name;
    }

    public static WrappedStatistic fromName(String name) {
        return new WrappedStatistic(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WrappedStatistic && Objects.equals(name, ((WrappedStatistic) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}

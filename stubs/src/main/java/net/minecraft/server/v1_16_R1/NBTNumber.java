// Stand-in for Minecraft 1.16.1 server internals (NMS): the base of numeric NBT tags.
package net.minecraft.server.v1_16_R1;

public abstract class NBTNumber implements NBTBase {
    public abstract Number asNumber();

    @Override
    public abstract NBTNumber clone();

    public long asLong() {
        return asNumber().longValue();
    }

    public int asInt() {
        return asNumber().intValue();
    }

    public short asShort() {
        return asNumber().shortValue();
    }

    public byte asByte() {
        return asNumber().byteValue();
    }

    public double asDouble() {
        return asNumber().doubleValue();
    }

    public float asFloat() {
        return asNumber().floatValue();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NBTNumber) o).asNumber().equals(asNumber());
    }

    @Override
    public int hashCode() {
        return asNumber().hashCode();
    }
}

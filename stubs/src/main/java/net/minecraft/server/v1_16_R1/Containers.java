// Stand-in for Minecraft 1.16.1 server internals (NMS): a container (window) type.
package net.minecraft.server.v1_16_R1;

public class Containers<T extends Container> {
    public static final Containers<ContainerAnvil> ANVIL = new Containers<>("anvil");

    private final String name;

    private Containers(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

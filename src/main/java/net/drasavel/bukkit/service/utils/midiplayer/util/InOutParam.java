package net.drasavel.bukkit.service.utils.midiplayer.util;

/**
 * A value a method may hand back beside its result; isSet tells whether it did.
 */
public class InOutParam<T> {

    private T value;
    private boolean set;

    public static <T> InOutParam<T> Out() {
        return new InOutParam<>();
    }

    public boolean isSet() {
        return set;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
        this.set = true;
    }
}

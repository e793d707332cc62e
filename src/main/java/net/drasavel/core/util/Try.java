package net.drasavel.core.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Try {
    private static final Logger log = Logger.getLogger(Try.class.getName());

    private Try() {
    }

    /** Runs the code and logs whatever it throws. */
    public static void ignore(ThrowingRunnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            log.log(Level.FINE, "Игнорируем ошибку", e);
        }
    }

    /** The code's result, or {@code fallback} when it throws. */
    public static <T> T ignore(ThrowingSupplier<T> supplier, T fallback) {
        try {
            return supplier.get();
        } catch (Throwable e) {
            log.log(Level.FINE, "Игнорируем ошибку", e);
            return fallback;
        }
    }

    /** The code's result; a checked exception is rethrown as it is, undeclared. */
    public static <T> T unchecked(ThrowingSupplier<T> supplier) {
        try {
            return supplier.get();
        } catch (Throwable e) {
            throw Try.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneakyThrow(Throwable e) throws E {
        throw (E) e;
    }

    @FunctionalInterface
    public interface ThrowingRunnable {
        void run() throws Throwable;
    }

    @FunctionalInterface
    public interface ThrowingSupplier<T> {
        T get() throws Throwable;
    }
}

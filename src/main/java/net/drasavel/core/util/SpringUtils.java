/*
 * Builds and refreshes Spring annotation contexts for a configuration class under a chosen class
 * loader, optionally below a parent context. The three-argument form delegates with an empty
 * profile list.
 */
package net.drasavel.core.util;

import java.util.Collection;
import java.util.Collections;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.lang.Nullable;

public final class SpringUtils {
    private SpringUtils() {
    }

    public static ConfigurableApplicationContext createContext(Class<?> configClass, ClassLoader classLoader, @Nullable ApplicationContext parent) {
        return createContext(configClass, classLoader, parent, Collections.emptyList());
    }

    /**
     * Builds and refreshes an annotation context for {@code configClass} with the given class
     * loader (also the thread's context class loader while refreshing) and active profiles.
     */
    public static ConfigurableApplicationContext createContext(Class<?> configClass, ClassLoader classLoader, @Nullable ApplicationContext parent, Collection<String> activeProfiles) {
        Thread thread = Thread.currentThread();
        // The previous loader is saved so that the finally block restores it even when refresh
        // throws, leaving the calling thread as it was.
        ClassLoader previous = thread.getContextClassLoader();
        // This is set before refresh, so code that reads the thread's context class loader during
        // bean creation sees the given loader.
        thread.setContextClassLoader(classLoader);
        try {
            AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
            context.setClassLoader(classLoader);
            context.setParent(parent);
            // An empty collection gives an empty array, so no profile is set active explicitly.
            context.getEnvironment().setActiveProfiles(activeProfiles.toArray(new String[0]));
            context.register(configClass);
            context.refresh();
            return context;
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}

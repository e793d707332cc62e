package net.drasavel.core.api;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ClassUtils;

/**
 * A service with its own YAML file "NAME.yml" in the plug-in's data folder. Subclasses apply the
 * file in {@link #afterConfigReload()}, which they also call at start-up themselves.
 */
public abstract class ConfigurableService implements ReloadableService {
    protected Config config;

    @Autowired
    private Platform platform;

    public Config getConfig() {
        if (config == null) {
            config = createConfig();
        }
        return config;
    }

    protected Config createConfig() {
        return new YamlConfig(new File(getPlatform().getPluginDirectory(), getConfigName() + ".yml"));
    }

    /** The class name without a trailing "Service", in lower case: ParkourService gives "parkour". */
    public String getConfigName() {
        String name = ClassUtils.getUserClass(getClass()).getSimpleName();
        if (name.endsWith("Service")) {
            name = name.substring(0, name.length() - "Service".length());
        }
        return name.toLowerCase();
    }

    public Platform getPlatform() {
        return platform;
    }

    public void afterConfigReload() {
    }

    @Override
    public void reload() {
        getConfig().reload();
        afterConfigReload();
    }
}

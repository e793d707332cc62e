/*
 * Gives a configurable service two lazily created YAML configs. One is its own file, named
 * getConfigName() plus .yml, in the plugin directory; the other is a file of the same name in a
 * fixed shared directory. Each is built on first access. reload refreshes the shared config only
 * if it was already loaded, then calls the superclass reload.
 */
package net.drasavel.bukkit.api;

import java.io.File;

import net.drasavel.core.api.ConfigurableService;

public abstract class BukkitConfigurableService extends ConfigurableService {
    private BukkitConfig commonConfig;

    @Override
    public BukkitConfig getConfig() {
        // config is the inherited field. It is created on the first call, so later calls return
        // the same object until it is replaced.
        if (config == null) {
            config = createConfig();
        }

        return (BukkitConfig) config;
    }

    public BukkitConfig getCommonConfig() {
        if (commonConfig == null) {
            commonConfig = createCommonConfig();
        }

        return commonConfig;
    }

    @Override
    public void reload() {
        if (commonConfig != null) {
            commonConfig.reload();
        }
        super.reload();
    }

    @Override
    protected BukkitConfig createConfig() {
        String fileName = getConfigName() + ".yml";
        File file = new File(getPlatform().getPluginDirectory(), fileName);
        return new BukkitConfig(file);
    }

    protected BukkitConfig createCommonConfig() {
        //обращаемся к конфигам из общего хранилища
        String DEFAULT_SPEC_LOC = "/home/mcserver/servers/common/configs/";
        String fileName = getConfigName() + ".yml";
        File file = new File(DEFAULT_SPEC_LOC, fileName);
        return new BukkitConfig(file);
    }

    @Override
    public BukkitPlatform getPlatform() {
        return (BukkitPlatform) super.getPlatform();
    }
}

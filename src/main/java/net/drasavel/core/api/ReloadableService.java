package net.drasavel.core.api;

/**
 * A bean that "/service-... reload" can reload; a {@link ServiceReloadEvent} follows each reload.
 */
public interface ReloadableService {
    void reload();
}

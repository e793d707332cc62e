package net.drasavel.core.api;

/**
 * Published after a service has been reloaded.
 */
public class ServiceReloadEvent {
    private final ReloadableService service;

    public ServiceReloadEvent(ReloadableService service) {
        this.service = service;
    }

    public ReloadableService getService() {
        return service;
    }
}

package net.drasavel.core.api;

/**
 * The service behind {@link Message}; a {@link ServiceReloadEvent} for it means the texts changed.
 */
public interface MessageService extends ReloadableService {
}

package net.drasavel.core.api;

/**
 * Published once the server has started and the plug-in's context is ready.
 */
public class AfterServerStartupEvent {
}

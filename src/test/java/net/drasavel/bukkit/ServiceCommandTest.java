/*
 * Drives the service-libs command on the running host and checks what it prints: its help with no
 * arguments, the service list with a reloadable marker, a reload that raises a ServiceReloadEvent
 * and posts an audit line on the bot-important channel, name suggestions for an unknown service, a
 * disable that removes the service package's listeners, and the refusal given to a player without
 * the permission. All tests share one host, so a test that changes global state puts it back.
 */
package net.drasavel.bukkit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.drasavel.bukkit.service.player.permission.BukkitPermissionService;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.ServiceReloadEvent;
import net.drasavel.core.service.message.DefaultMessageService;

import org.bukkit.event.HandlerList;
import org.junit.jupiter.api.Test;

class ServiceCommandTest {

    @Test
    void withoutArgumentsItPrintsItsHelp() {
        assertTrue(Host.printed(Host.run("service-libs"), "/service reload [module]"));
    }

    @Test
    void listShowsTheDrasavelServicesAndWhichReload() {
        List<String> output = Host.run("service-libs list");
        assertTrue(Host.printed(output, "defaultMessageService §e(reloadable)"), String.join("\n", output));
        assertTrue(Host.printed(output, "bukkitPermissionService"));
    }

    @Test
    void reloadReloadsTheServicePublishesTheEventAndTellsTheBot() throws Exception {
        Host.Published audit = Host.listen("bot-important");
        // The event count is taken before the command, so the subList below searches only events
        // raised by this reload.
        int events = Host.events.size();

        assertTrue(Host.printed(Host.run("service-libs reload defaultMessageService"), "Сервис перезагружен."));

        assertTrue(Host.events.subList(events, Host.events.size()).stream()
                .anyMatch(event -> event instanceof ServiceReloadEvent && ((ServiceReloadEvent) event).getService() instanceof DefaultMessageService));
        // The audit line arrives on a channel subscription rather than in the command output, so
        // it is awaited; the subscription is closed afterwards.
        Host.await(() -> audit.contains("bot-important [hub] CONSOLE перезагрузил сервис defaultMessageService"));
        audit.close();
    }

    @Test
    void anUnknownServiceIsAnsweredWithTheNamesThatMatch() {
        // The test expects the lookup to ignore case: the fragment "messageserv" differs in case
        // from defaultMessageService, yet that name must be suggested.
        assertTrue(Host.run("service-libs reload messageserv").stream().anyMatch(line ->
                line.contains("Сервис не найден, сервисы с 'messageserv' в названии: ") && line.contains("defaultMessageService")));
    }

    @Test
    void disableUnregistersTheListenersOfTheServicesPackage() {
        Host.start();
        // Listeners are matched by package prefix, so every listener class in the permission
        // service's package counts.
        String permissionPackage = BukkitPermissionService.class.getPackage().getName();
        assertTrue(registered(permissionPackage));
        assertTrue(Host.printed(Host.run("service-libs disable bukkitPermissionService"), "Сервис выключен."));
        assertFalse(registered(permissionPackage));
        // the other tests need it back
        BukkitUtils.registerEvents(BukkitPermissionService.getInstance());
    }

    /**
     * True when any listener in any HandlerList has a class name starting with the prefix; a plain
     * prefix also matches subpackages and packages whose names merely begin the same way.
     */
    private static boolean registered(String packageName) {
        return HandlerList.getHandlerLists().stream()
                .flatMap(list -> java.util.Arrays.stream(list.getRegisteredListeners()))
                .anyMatch(listener -> listener.getListener().getClass().getName().startsWith(packageName));
    }

    @Test
    void aPlayerWithoutThePermissionGetsThePermissionMessageAndNothingRuns() {
        // Alex joins with no permissions, so the command answers with the нет_прав key and never
        // prints the "Сервисы:" header.
        Host.run("join Alex");
        List<String> output = Host.run("Alex /service-libs list");
        assertTrue(Host.printed(output, "[Alex] lang:нет_прав"), String.join("\n", output));
        assertFalse(Host.printed(output, "Сервисы:"));
    }
}

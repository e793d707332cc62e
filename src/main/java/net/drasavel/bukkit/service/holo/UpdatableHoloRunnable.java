/*
 * Refreshes every registered UpdatableTopHolo by calling updateText, and HoloService schedules it
 * on its own thread at the configured delay.
 */
package net.drasavel.bukkit.service.holo;

public class UpdatableHoloRunnable implements Runnable {

    private final HoloService holoService;

    public UpdatableHoloRunnable(HoloService holoService) {
        this.holoService = holoService;
    }

    @Override
    public void run() {
        holoService.getClientEntityService().getClientEntities()
                .stream()
                .filter(clientEntity -> clientEntity instanceof UpdatableTopHolo)
                .forEach(holo -> {
                    // Each hologram is guarded on its own, so one failure does not stop the rest.
                    // ScheduledExecutorService suppresses later runs after an uncaught exception,
                    // so catching here also keeps the schedule alive.
                    try {
                        ((UpdatableTopHolo)holo).updateText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }
}

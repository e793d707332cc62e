/*
 * Scheduled by HoloService to refresh the text of every registered UpdatableTopHolo.
 */
package net.drasavel.bukkit.service.gamesystems.holo;

public class UpdatableHoloRunnable implements Runnable {

    private final HoloService holoService;

    public UpdatableHoloRunnable(HoloService holoService) {
        this.holoService = holoService;
    }

    @Override
    public void run() {
        this.holoService.getClientEntityService().getClientEntities().stream().filter(clientEntity -> clientEntity instanceof UpdatableTopHolo)
                .forEach(holo -> {
                    // Each holo is wrapped separately, so one failure is printed and the remaining
                    // holos still update.
                    try {
                        ((UpdatableTopHolo) holo).updateText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }
}

/*
 * A Content that grants cases, keyed "case.<name>". It stores only the case id and looks the case
 * up again on each give or name request. give checks that the case exists on the calling thread,
 * fetches the CasePlayer through AsyncScheduler, then adds the cases through Scheduler with a
 * message shown. By default it targets the current server with an amount of 1.
 */
package net.drasavel.bukkit.service.cases;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

public class CaseContent implements Content {
    /**
     * Read from CaseService when the class initializes, so that service must already exist.
     */
    private static final CaseService caseService = CaseService.getInstance();
    private final String key;
    private final int caseId;
    /**
     * Field initializers run before every constructor body; the full constructor then overwrites
     * type with its argument.
     */
    private BukkitServer type = caseService.getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME);
    private int amount = 1;
    private String nameKey;

    /**
     * The case must already be registered under this name, because getId is called directly on the
     * lookup result.
     */
    public CaseContent(String name) {
        this.key = "case." + name;
        this.caseId = caseService.getCaseByName(name).getId();
    }

    public CaseContent(String key, int caseId, BukkitServer type, int amount, String nameKey) {
        this.key = key;
        this.caseId = caseId;
        this.type = type;
        this.amount = amount;
        this.nameKey = nameKey;
    }

    public CaseContent(Case aCase) {
        this.key = "case." + aCase.getName();
        this.caseId = aCase.getId();
    }

    @Override
    public void give(int playerId) {
        // Fails before any async work is scheduled.
        Case aCase = caseService.getCaseById(caseId);
        if (aCase == null) {
            throw new NullPointerException("Не можем выдать кейс id = " + caseId + ", т.к. он не найден.");
        }
        AsyncScheduler.run(() -> {
            CasePlayer casePlayer = caseService.getCasePlayer(playerId);
            Scheduler.run(() -> casePlayer.addCase(type, aCase, amount, true));
        });
    }

    @Override
    public String getName(Lang lang) {
        // An explicit nameKey takes precedence over the default template built from the case name
        // and amount.
        if (nameKey != null) {
            return Message.getTranslation(nameKey, lang);
        }
        Case aCase = caseService.getCaseById(caseId);
        if (aCase == null) {
            return "case not found - id " + caseId;
        }
        return Message.getTranslation("content.case.default_template", lang, "{case}", aCase.getName(lang), "{amount}", String.valueOf(amount));
    }

    @Override
    public String getKey() {
        return key;
    }

    public int getCaseId() {
        return caseId;
    }
}

/*
 * A loot case that holds its id, name, translation keys, icon, optional gold price and prize list,
 * and picks a prize for a player. The callback overload asks each prize's content whether it can
 * be given to the session and collects the accepted ones. When the last reply arrives it runs
 * calculateReward. That method rolls a number against each tier chance, boosted by the player's
 * open count, by a periodic lucky multiplier and by doubling for new players, then picks uniformly
 * among the prizes that pass.
 */
package net.drasavel.bukkit.service.cases;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.util.RandomUtils;

import org.bukkit.inventory.ItemStack;

public class Case {
    private static final Logger log = Logger.getLogger(Case.class.getName());

    private final int id;
    private final String name;
    private final String nameKey;
    private final String descKey;
    private final ItemStack icon;
    private final Integer priceGold;
    private final List<CasePrize> prizes;


    public Case(int id, String name, String nameKey, String descKey, ItemStack icon, Integer priceGold, List<CasePrize> prizes) {
        this.id = id;
        this.name = name;
        this.nameKey = nameKey;
        this.descKey = descKey;
        this.icon = icon;
        this.priceGold = priceGold;
        this.prizes = prizes;
    }

    /**
     * Uniform pick over every prize, ignoring tiers and whether the player may receive it; an
     * empty prize list throws.
     */
    public CasePrize getRandomPrize() {
        if (prizes.size() == 0) {
            throw new RuntimeException("Нельзя открывать тайник в котором нет наград: " + name);
        }
        return prizes.get(RandomUtils.nextInt(prizes.size()));
    }
    /**
     * The consumer runs from whichever branch brings the shared counter up to prizes.size().
     * Replies may come back later, so it can run after this method returns.
     */
    public void getRandomPrize(Session session, CasePlayer caseSession, Consumer<CasePrize> consumer) {
        AtomicInteger next = new AtomicInteger(0);
        List<CasePrize> accept = new ArrayList<>();
        if (prizes.size() == 0) {
            // The player gets an error message before the exception is thrown.
            session.sendTranslation("error.команда");
            throw new RuntimeException("Нельзя открывать тайник в котором нет наград: " + name);
        }

        // Set only by exceptions thrown while the loop itself runs. The player is warned after the
        // loop, possibly before the reward callback has fired.
        boolean warnSession = false;
        for (CasePrize prize : prizes) {
            try {
                Content content = CaseService.getInstance().getContentService().getContent(prize.getContentName());
                if (content != null) {
                    content.canGive(session.getId(), result -> {
                        if (result) {
                            accept.add(prize);
                        }
                        // Accepted and rejected replies both advance the counter, so the last
                        // reply of either kind triggers the draw.
                        if (next.incrementAndGet() == prizes.size()) {
                            CasePrize resultPrize = calculateReward(accept, caseSession, session);
                            consumer.accept(resultPrize);
                        }
                    });
                } else {
                    // A missing content counts as not eligible but still advances the counter, so
                    // the consumer is not left waiting.
                    log.warning("Prize content = null, key = " + prize.getContentName());
                    if (next.incrementAndGet() == prizes.size()) {
                        consumer.accept(calculateReward(accept, caseSession, session));
                    }
                }
            } catch (Exception e) {
                warnSession = true;
                e.printStackTrace();
                // A failed lookup is treated like a rejection so the remaining replies can still
                // complete the draw.
                if (next.incrementAndGet() == prizes.size()) {
                    consumer.accept(calculateReward(accept, caseSession, session));
                }
            }
        }

        if (warnSession) {
            session.sendTranslation("ошибка.определения.награды.кейса");
        }
    }

    /**
     * The prizes parameter shadows the field and holds only the eligible subset.
     */
    private CasePrize calculateReward(List<CasePrize> prizes, CasePlayer caseSession, Session session) {
        if (prizes.isEmpty()) {
            throw new NoSuchElementException("В кейсе " + name + " нeт предметов в пуле для игрока " + session.getPlayer().getName());
        }

        Random random = new Random();
        // The highest tier chance among eligible prizes sets the roll range.
        int max = prizes.stream()
                .mapToInt(value -> value.getTier().getChance())
                .max()
                .orElse(0);

        // Registered within the last 24 hours, which is 86,400,000 ms.
        boolean isNewPlayer = System.currentTimeMillis() <= session.getPlayerData().getRegistration() + 60L * 60 * 24 * 1000;

        // The roll is in 1..max. With tiers 100, 30 and 5 and no boosts, a roll of 20 keeps the
        // first two and drops the 5.
        int randomNum = 1 + random.nextInt(max);
        List<CasePrize> itemPull = new ArrayList<>();
        for (CasePrize prize : prizes) {
            double chance = prize.getTier().getChance();
            // The order is fixed: the formula adds first, cheer-up then multiplies the result, and
            // the new-player doubling comes last.
            chance = addLuckFormula(caseSession, chance);
            chance = addLuckCheerUp(caseSession, chance);
            if (isNewPlayer) {
                chance *= 2;
            }
            if (randomNum <= chance) {
                itemPull.add(prize);
            }
        }
        // Empty when no boosted chance reaches the roll.
        if (itemPull.isEmpty()) {
            throw new NoSuchElementException("В кейсе " + name + " нeт предметов в пуле по шансу " + randomNum + " для игрока " + session.getPlayer().getName());
        }
        // Every prize that passed has equal odds, whatever its tier.
        randomNum = random.nextInt(itemPull.size());
        return itemPull.get(randomNum);
    }

    /**
     * Multiplies by getLuckyFactor only when the open count is a positive multiple of
     * getEveryCaseLuckyFactor. The >= check keeps a count of 0 out, since 0 % n is 0. With a
     * factor of 10, counts 10 and 20 get the boost and 15 does not.
     */
    private double addLuckCheerUp(CasePlayer caseSession, double chance) {
        int openedCases = caseSession.getOpenFactory();

        if (openedCases >= CaseService.getInstance().getEveryCaseLuckyFactor()) {
            if (openedCases % CaseService.getInstance().getEveryCaseLuckyFactor() == 0) {
                chance *= CaseService.getInstance().getLuckyFactor();
            }
        }
        return chance;
    }

    /**
     * Adds chance% × openedCases × getFormulaFactor. Example: chance 30, 20 opened, factor 0.5
     * gives 30 + 20 × 0.3 × 0.5 = 33.
     */
    private double addLuckFormula(CasePlayer caseSession, double chance) {
        int openedCases = caseSession.getOpenFactory();
        chance += ((openedCases * (chance / 100)) * CaseService.getInstance().getFormulaFactor());
        return chance;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ItemStack getIcon() {
        return icon;
    }

    /**
     * Localized name; getName() without arguments returns the raw name used in content keys and
     * log text.
     */
    public String getName(Lang lang) {
        return Message.getTranslation(nameKey, lang);
    }

    public String getDesc(Lang lang) {
        return Message.getTranslation(descKey, lang);
    }

    /**
     * Labels the icon with the session language's case name.
     */
    public ItemStack getIcon(Session session) {
        return ItemStackUtils.setText(icon, getName(session.getLang()));
    }

    /**
     * A null price means the case has no gold price.
     */
    public boolean hasPriceGold() {
        return priceGold != null;
    }

    public Integer getPriceGold() {
        return priceGold;
    }
}

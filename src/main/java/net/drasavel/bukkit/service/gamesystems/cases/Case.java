/*
 * Models a case and draws a prize from it. The plain overload picks any prize with equal odds. The
 * session overload sends a weighted draw to a callback. That draw sets one random threshold from
 * the highest tier chance, raises each prize's chance by the player's open factor and newcomer
 * status, and keeps the prizes whose chance reaches the threshold. It then picks one of those at
 * random. Names and descriptions are translation keys that are resolved per language.
 */
package net.drasavel.bukkit.service.gamesystems.cases;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.util.RandomUtils;
import net.drasavel.core.util.bot.BotController;

import org.bukkit.inventory.ItemStack;

public class Case {
    private final static Logger log = Logger.getLogger(Case.class.getName());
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
     * Uniform pick that ignores prize tiers; an empty list throws instead of reaching nextInt(0).
     */
    public CasePrize getRandomPrize() {
        if(prizes.size() == 0)
            throw new RuntimeException("Нельзя открывать тайник в котором нет наград: " + name);
        return prizes.get(RandomUtils.nextInt(prizes.size()));
    }
    /**
     * Before throwing, an empty or null prize list alerts the admin staff chat and sends the
     * player the same error key. Otherwise the consumer is called synchronously with the drawn
     * prize.
     */
    public void getRandomPrize(Session session, CasePlayer caseSession, Consumer<CasePrize> consumer) {
        if(prizes == null || prizes.isEmpty()) {
            BotController.sendStaffMessage("❌", Message.getTranslation("ошибка.определения.награды.кейса", Lang.RU) + " case: " + name, "chat.staff.admins");
            session.sendTranslation("ошибка.определения.награды.кейса");
            throw new RuntimeException("Нельзя открывать тайник в котором нет наград: " + name);
        }
        CasePrize resultPrize = calculateReward(prizes, caseSession, session);
        consumer.accept(resultPrize);
    }
    /**
     * Example: tier chances 100 and 20, open factor 0, not a new player. max is 100 and randomNum
     * falls in 1..100. The chance-20 prize joins the pool only when randomNum is 20 or less. The
     * pick is then uniform within the pool. If every chance is 0, max is 0 and Random.nextInt(0)
     * throws IllegalArgumentException.
     */
    private CasePrize calculateReward(List<CasePrize> items, CasePlayer casePlayer, Session session) {
        if (items.isEmpty())
            throw new NoSuchElementException("В кейсе " + this.name + " нeт предметов в пуле для игрока " + session.getPlayer().getName());

        Random random = new Random();

        int max = items.stream().mapToInt(value -> value.getPrizeTier().getChance()).max().orElse(0);
        // A player counts as new for 86,400,000 ms (24 hours) after registration, and each of
        // their chances is doubled.
        boolean isNewPlayer = System.currentTimeMillis() <= (session.getPlayerData().getRegistration() + 86400000L);

        // The threshold is 1 to max inclusive, so a prize with the top chance and no penalty
        // always qualifies.
        int randomNum = 1 + random.nextInt(max);
        List<CasePrize> itemPull = new ArrayList<>();

        for (CasePrize item : items) {
            double rarity = item.getPrizeTier().getChance();

            // The formula bonus is applied first and the cheer-up multiplier second, so the
            // multiplier also scales the formula bonus.
            rarity = addLuckFormula(casePlayer, rarity);
            rarity = addLuckCheerUp(casePlayer, rarity);


            if (isNewPlayer) {
                rarity *= 2;
            }

            if (randomNum <= rarity) {
                itemPull.add(item);
            }
        }

        // This throws when no boosted chance reaches the threshold.
        if (itemPull.isEmpty())
            throw new NoSuchElementException("В кейсе " + this.name + " нeт предметов в пуле по шансу " + randomNum + " для игрока " + session.getPlayer().getName());

        randomNum = random.nextInt(itemPull.size());

        return itemPull.get(randomNum);
    }
    /**
     * Multiplies the chance only when the open factor is an exact positive multiple of the
     * every-case value. Example: with every-case 10, factors 10 and 20 are boosted, but 15 and 5
     * are not.
     */
    private double addLuckCheerUp(CasePlayer caseSession, double chance) {
        int openedCases = caseSession.getOpenFactor();

        if (openedCases >= CaseService.getInstance().getEveryCaseLuckyFactor()) {
            if (openedCases % CaseService.getInstance().getEveryCaseLuckyFactor() == 0) {
                chance *= CaseService.getInstance().getLuckyFactor();
            }
        }

        return chance;
    }
    /**
     * Computes chance * (1 + opened * formulaFactor / 100). Example: chance 20, opened 5, factor 2
     * gives 20 + 5 * 0.2 * 2 = 22.
     */
    private double addLuckFormula(CasePlayer caseSession, double chance) {
        int openedCases = caseSession.getOpenFactor();

        chance += (openedCases * (chance / 100) * CaseService.getInstance().getFormulaFactor());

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
    public String getName(Lang lang) {
        return Message.getTranslation(nameKey, lang);
    }
    public String getDesc(Lang lang) {
        return Message.getTranslation(descKey, lang);
    }
    public ItemStack getIcon(Session session) {
        return ItemStackUtils.setText(icon, getName(session.getLang()));
    }
    /**
     * A null gold price means the case has no gold price.
     */
    public boolean hasPriceGold() {
        return priceGold != null;
    }
    public Integer getPriceGold() {
        return priceGold;
    }
    @Override
    public String toString() {
        return "Case{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", nameKey='" + nameKey + '\'' +
                ", descKey='" + descKey + '\'' +
                ", icon=" + icon.getType().name() +
                ", priceGold=" + priceGold +
                ", prizes=" + prizes +
                '}';
    }
}

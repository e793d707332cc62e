/*
 * NPC with a fixed name and an optional command that a clicking player runs by chatting it, plus a
 * click statistic keyed by that name. The constructor builds the entity through the base class. It
 * then applies the display name, hologram text and looking flag, and stores the command in
 * normalised form.
 */
package net.drasavel.bukkit.service.gamesystems.npc;

import net.drasavel.bukkit.api.cliententity.ClientEntityUseEvent;
import net.drasavel.bukkit.api.npc.NPC;
import net.drasavel.bukkit.service.statistic.featurestatistic.Statistic;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.NMSManager;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class ConfigurableNPC extends DefaultNPC implements NPC {

    private final String name;
    /**
     * Either null, empty, or text starting with a slash; setClickCommand enforces this.
     */
    private String clickCommand; // Должен быть со слешем

    public ConfigurableNPC(Location location,
                           EntityType entityType,
                           String name,
                           String displayName,
                           String holoText,
                           String clickCommand, boolean looking) {
        super(location, entityType);

        this.name = name;
        // The display name is set before the hologram text because getHoloLocation picks the
        // hologram height by whether the name is empty.
        setDisplayName(displayName);
        setHoloText(holoText);
        setLooking(looking);

        System.out.println("before init defaultConfiguratinNPCD " + super.getEntity().getUniqueId());

        NMSManager nms = NMS.getManager();
        if (entity == null)
            throw new NullPointerException("Не удалось создать ентити " + entityType.name() + ".");
        // Makes sure the entity carries some custom name, using a single space when none was set.
        if (entity.getCustomName() == null)
            entity.setCustomName(" ");

        entity.setCustomNameVisible(true);
        if (entity instanceof Player) nms.setPlayerListNameParam((Player) entity, NAME_NPC);

        // The ID is already in the set from the base constructor, so adding it again changes
        // nothing.
        getEntityIds().add(getEntityId());

        setClickCommand(clickCommand);
    }

    public String getName() {
        return name;
    }

    @Override
    public void onClick(ClientEntityUseEvent e) {
        // With no command, a click does nothing at all, not even recording the statistic.
        if (clickCommand == null || clickCommand.isEmpty()) return;

        // Bukkit handles chat text that starts with a slash as a command from that player.
        e.getSession().getPlayer().chat(clickCommand);

        // Статистика нажатий на NPC
        Statistic.sendFeatureStatistic(e.getSession(),
                "click.npc." + name);
    }

    // Должен быть со слешем
    public void setClickCommand(String clickCommand) {
        // Если null или пусто
        if (clickCommand == null || clickCommand.isEmpty()) {
            this.clickCommand = clickCommand;
            return;
        }

        // e.g. "spawn" becomes "/spawn" and "/spawn" is kept, while a lone "/" becomes empty so
        // onClick ignores it.
        if (clickCommand.startsWith("/"))
            this.clickCommand = clickCommand.length() == 1 ? "" : clickCommand;
        else
            this.clickCommand = "/" + clickCommand;
    }

    public String getClickCommand() {
        return clickCommand;
    }

    @Override
    public String toString() {
        return "ConfigurableNPC(super=" + super.toString() + ", name=" + getName() + ", clickCommand=" + getClickCommand() + ")";
    }
}

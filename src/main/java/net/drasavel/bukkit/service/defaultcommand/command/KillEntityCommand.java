/*
 * Damages living entities in the player's world within a given radius by their maximum health,
 * then reports how many were hit. Armor stands, players and item frames are passed over unless the
 * second argument is -force; any other second argument limits the sweep to entities whose type key
 * equals it. The count fills the {size} placeholder of a translated message in the player's
 * session language.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class KillEntityCommand extends BukkitCommand {

    /**
     * Types left alone unless -force is given; filled in the constructor.
     */
    private final List<EntityType> saveEntityTypes = new LinkedList<>();
    /**
     * Second-argument completions; holds only the -force flag, though a type key such as zombie is
     * also accepted there.
     */
    private final List<String> entityTypesNames = new ArrayList<>();

    public KillEntityCommand() {
        super("killentity", "drasavel.permission.command.bukkit.killentity");
        saveEntityTypes.add(EntityType.ARMOR_STAND);
        saveEntityTypes.add(EntityType.PLAYER);
        saveEntityTypes.add(EntityType.ITEM_FRAME);
        entityTypesNames.add("-force");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        if (args.length == 1) {
            return Arrays.asList("5", "10", "100");
        } else if (args.length == 2) {
            return entityTypesNames;
        }
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        event.requireSenderPlayer();

        // /killentity [r] [-force]
        event.requireSize(1);
        // Radius in blocks; the distance test below is inclusive, so '/killentity 10' reaches an
        // entity exactly 10 blocks away.
        int r = event.parseInt(args[0]);

        Player player = (Player) sender;
        Location location = player.getLocation();

        int size = 0;

        String entityTypeToRemove = event.getNullableArg(1);

        boolean force = false;

        if (entityTypeToRemove != null) {
            force = event.getNullableArg(1).equals("-force");
        }

        // the flag is not an entity type name
        if (force) {
            entityTypeToRemove = null;
        }

        for (Entity entity : player.getWorld().getEntities()) {
            if (!force && saveEntityTypes.contains(entity.getType())) {
                continue;
            }
            // Compares with the key path without its namespace, so 'zombie' matches
            // minecraft:zombie while 'ZOMBIE' or 'minecraft:zombie' matches nothing.
            if (entityTypeToRemove != null && !entityTypeToRemove.equals(entity.getType().getKey().getKey())) {
                continue;
            }
            // Only a LivingEntity can be damaged here, so item frames and dropped items are never
            // counted, even with -force.
            if (!(entity instanceof LivingEntity)) {
                continue;
            }
            if (location.distance(entity.getLocation()) <= r) {
                ((LivingEntity) entity).damage(((LivingEntity) entity).getMaxHealth());
                size++;
            }
        }

        player.sendRawMessage(Message.getTranslation("мобы_удалены", Session.getSession(player).getLang()).replace("{size}", String.valueOf(size)));
    }

}

package net.drasavel.bukkit.api.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.service.messaging.locale.LocaleService;
import net.drasavel.bukkit.service.player.ignore.IgnoreService;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One run of a BukkitCommand: its arguments, its sender and the checks that answer the sender and
 * stop the command with a CommandException.
 */
public class CommandEvent {
    private static PlayerService playerService;
    private static DisplayNameService displayNameService;
    private static LocaleService localeService;
    private static IgnoreService ignoreService;

    private final BukkitCommand command;
    private final String[] args;
    private final CommandSender sender;
    private final String label;

    public CommandEvent(BukkitCommand command, String[] args, CommandSender sender, String label) {
        this.command = command;
        this.args = args;
        this.sender = sender;
        this.label = label;
    }

    public BukkitCommand getCommand() {
        return command;
    }

    public String[] getArgs() {
        return args;
    }

    public CommandSender getSender() {
        return sender;
    }

    public String getLabel() {
        return label;
    }

    public int size() {
        return args.length;
    }

    public String arg(int index) {
        requireSize(index + 1);
        return args[index];
    }

    public String getNullableArg(int index) {
        return index < args.length ? args[index] : null;
    }

    public boolean has(int index, String value) {
        return index < args.length && args[index].equalsIgnoreCase(value);
    }

    /**
     * Words from the given index on, joined with spaces.
     */
    public String joinArguments(int from) {
        requireSize(from + 1);
        return String.join(" ", Arrays.copyOfRange(args, from, args.length));
    }

    public Session getSession() {
        return Session.getSession(requireSenderPlayer());
    }

    public Player getPlayer() {
        return requireSenderPlayer();
    }

    public Lang getSenderLang() {
        if (sender instanceof Player) {
            Session session = Session.getSession((Player) sender);
            if (session != null) return session.getLang();
        }
        return Lang.RU;
    }

    public void sendTranslation(String key, String... replaced) {
        sender.sendMessage(Message.getTranslation(key, getSenderLang(), replaced));
    }

    public Player requireSenderPlayer() {
        if (!(sender instanceof Player)) {
            sendTranslation("error.только_игрок");
            throw new CommandException();
        }
        return (Player) sender;
    }

    /**
     * Fewer arguments than needed: the sender gets the command's help.
     */
    public void requireSize(int size) {
        if (args.length < size) {
            sendTranslation("command.help." + command.getName());
            throw new CommandException();
        }
    }

    public void requirePermission(String permission) {
        if (!sender.hasPermission(permission)) {
            sendTranslation("error.нет_прав");
            throw new CommandException();
        }
    }

    public void requireRange(Number value, Number min, Number max) {
        if (value.doubleValue() < min.doubleValue() || value.doubleValue() > max.doubleValue()) {
            sendTranslation("error.вне_диапазона", "%value%", String.valueOf(value), "%min%", String.valueOf(min), "%max%", String.valueOf(max));
            throw new CommandException();
        }
    }

    public int parseInt(String value) {
        return parse(value, Integer::parseInt);
    }

    public double parseDouble(String value) {
        return parse(value, Double::parseDouble);
    }

    public float parseFloat(String value) {
        return parse(value, Float::parseFloat);
    }

    /**
     * A number the parser reads, or the bad-value reply.
     */
    private <T> T parse(String value, Function<String, T> parser) {
        try {
            return parser.apply(value);
        } catch (NumberFormatException e) {
            sendBadValue(value);
            throw new CommandException();
        }
    }

    public boolean parseBoolean(String value) {
        if (value.equalsIgnoreCase("true")) return true;
        if (value.equalsIgnoreCase("false")) return false;
        sendBadValue(value);
        throw new CommandException();
    }

    /**
     * An online player by exact name, or the not-found reply.
     */
    public Player getPlayer(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) {
            sendTranslation("error.игрок_не_найден", "%player%", name);
            throw new CommandException();
        }
        return player;
    }

    public World getWorld(String name) {
        World world = Bukkit.getWorld(name);
        if (world == null) {
            sendValueNotFound(name);
            throw new CommandException();
        }
        return world;
    }

    public Material getMaterial(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            sendValueNotFound(name);
            throw new CommandException();
        }
        return material;
    }

    public ItemStack getItemInMainHand() {
        return getPlayer().getInventory().getItemInMainHand();
    }

    public Block getTargetBlock() {
        Block block = getPlayer().getTargetBlock(null, 5);
        if (block.getType().isAir()) {
            sendTranslation("error.блок_не_найден");
            throw new CommandException();
        }
        return block;
    }

    /**
     * Loads the player's data off the main thread and hands it to the consumer on the main thread;
     * an unknown name gets the not-found reply.
     */
    public void getPlayerData(String name, Consumer<PlayerData> consumer) {
        AsyncScheduler.run(() -> {
            PlayerData playerData = playerService.getPlayer(name);
            Scheduler.run(() -> {
                if (playerData == null) sendTranslation("error.игрок_не_найден", "%player%", name);
                else consumer.accept(playerData);
            });
        });
    }

    /**
     * The value whose name is the typed text in any case, else null.
     */
    public <E extends Enum<E>> E getEnumNames(E[] values, String typed) {
        return Arrays.stream(values).filter(value -> value.name().equalsIgnoreCase(typed)).findFirst().orElse(null);
    }

    public Collection<String> enterName(Lang lang) {
        return Collections.singletonList(Message.getTranslation("подсказка_введите_название", lang));
    }

    public Collection<String> enterKey(Lang lang) {
        return Collections.singletonList(Message.getTranslation("подсказка_введите_ключ", lang));
    }

    /**
     * Names of the online players the sender can see and does not ignore.
     */
    public Collection<String> defaultTabComplete() {
        Session self = sender instanceof Player ? Session.getSession((Player) sender) : null;
        Collection<Integer> ignored = self == null || ignoreService == null ? Collections.emptySet() : ignoreService.getIgnore(self);
        return Bukkit.getOnlinePlayers().stream()
                .filter(player -> !(sender instanceof Player) || ((Player) sender).canSee(player))
                .filter(player -> Session.getSession(player) == null || !ignored.contains(Session.getSession(player).getId()))
                .map(Player::getName)
                .collect(Collectors.toList());
    }

    public Collection<String> tabComplete(Collection<String> values) {
        return values;
    }

    /**
     * The sender may run the command again only after the given number of milliseconds.
     */
    public void setNextUseAfter(long millis) {
        if (sender instanceof Player) {
            command.setNextUseTime(getSession().getId(), System.currentTimeMillis() + millis);
        }
    }

    public void sendArgumentNotFound() {
        sendTranslation("error.аргумент_не_найден");
    }

    public void sendValueNotFound(String value) {
        sendTranslation("error.значение_не_найдено", "%value%", value);
    }

    public void sendBadValue(String value) {
        sendTranslation("error.неверное_значение", "%value%", value);
    }

    public void sendValueAlreadyExists(String value) {
        sendTranslation("error.значение_уже_существует", "%value%", value);
    }

    public void sendCompleted() {
        sendTranslation("команда_выполнена");
    }

    public static void setPlayerService(PlayerService playerService) {
        CommandEvent.playerService = playerService;
    }

    public static void setDisplayNameService(DisplayNameService displayNameService) {
        CommandEvent.displayNameService = displayNameService;
    }

    public static void setLocaleService(LocaleService localeService) {
        CommandEvent.localeService = localeService;
    }

    public static void setIgnoreService(IgnoreService ignoreService) {
        CommandEvent.ignoreService = ignoreService;
    }
}

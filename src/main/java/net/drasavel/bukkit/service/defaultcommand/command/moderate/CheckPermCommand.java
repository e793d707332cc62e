/*
 * Toggles a permission-check trace for the sending player. execute swaps the PermissibleBase
 * stored in the player's "perm" field for a PermCheckHook wrapper, and a second run writes the
 * wrapped original back. The wrapper passes its overridden calls on to the original object. Its
 * two hasPermission overloads also report each check and its result to that same player in chat.
 * The hook object is the only state: nothing else records that tracing is on.
 */
package net.drasavel.bukkit.service.defaultcommand.command.moderate;

import java.util.Set;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.util.MyObject;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class CheckPermCommand extends BukkitCommand {
    public CheckPermCommand() {
        super("checkperm", "drasavel.permission.command.bukkit.checkperm");
    }

    @Override
    public void execute(CommandEvent event) {
        // The "perm" field being swapped is read from a Player, so non-player senders are rejected
        // before any reflection runs.
        event.requireSenderPlayer();
        Player player = event.getPlayer();
        MyObject wrap = MyObject.wrap(player);
        PermissibleBase base = wrap.getField("perm").getObject(PermissibleBase.class);
        // The current field value decides the direction. If it is already a hook the command
        // undoes it, otherwise it installs one, so running the command twice restores the player's
        // original permission object.
        if (base instanceof PermCheckHook) {
            wrap.setField("perm", ((PermCheckHook) base).original);
            event.getSender().sendMessage("§aПроверка прав выключена.");
        } else {
            wrap.setField("perm",new PermCheckHook(base, player));
            event.getSender().sendMessage("§aПроверка прав включена: вам в чат будут поступать сообщения о проверках ваших прав.");
        }
    }

    /**
     * Wrapper around the player's real PermissibleBase that hands the overridden calls to
     * original, so the player's permissions resolve as before while checks are traced.
     */
    private static class PermCheckHook extends PermissibleBase {

        /**
         * The object that was in the player's field before the hook; execute writes it back when
         * tracing is turned off.
         */
        private final PermissibleBase original;
        /**
         * Receiver of the trace messages; only this player sees them.
         */
        private final Player player;

        PermCheckHook(PermissibleBase original, Player player) {
            super(null);
            this.original = original;
            this.player = player;
        }

        @Override
        public boolean isOp() {
            return original.isOp();
        }

        @Override
        public void setOp(boolean value) {
            original.setOp(value);
        }

        @Override
        public boolean isPermissionSet(String name) {
            return original.isPermissionSet(name);
        }

        @Override
        public boolean isPermissionSet(Permission perm) {
            return original.isPermissionSet(perm);
        }

        @Override
        public boolean hasPermission(String inName) {
            // The result comes from the original first. Then a line with the checked name and a
            // green or red verdict is sent to the player before the same result is returned.
            boolean result = original.hasPermission(inName);
            player.sendMessage("§eПроверка права: " + inName + " - " + (result ? "§aправо есть" : "§cправа нет"));
            return result;
        }

        @Override
        public boolean hasPermission(Permission perm) {
            boolean result = original.hasPermission(perm);
            // The Permission overload also prints the permission's children map, so a check on a
            // parent node shows which child nodes it carries.
            player.sendMessage("§eПроверка права ванильным способом: " + perm.getName() + " " + perm.getChildren() + " - " + (result ? "§aправо есть" : "§cправа нет"));
            return result;
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
            return original.addAttachment(plugin, name, value);
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin) {
            return original.addAttachment(plugin);
        }

        @Override
        public void removeAttachment(PermissionAttachment attachment) {
            original.removeAttachment(attachment);
        }

        @Override
        public void recalculatePermissions() {
            // The PermissibleBase constructor calls recalculatePermissions while super(null) runs,
            // before original is assigned. The null check keeps that first call from failing.
            if (this.original != null) {
                this.original.recalculatePermissions();
            }
        }

        @Override
        public synchronized void clearPermissions() {
            original.clearPermissions();
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
            return original.addAttachment(plugin, name, value, ticks);
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin, int ticks) {
            return original.addAttachment(plugin, ticks);
        }

        @Override
        public Set<PermissionAttachmentInfo> getEffectivePermissions() {
            return original.getEffectivePermissions();
        }
    }
}

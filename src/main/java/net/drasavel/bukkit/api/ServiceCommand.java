/*
 * Provides an admin command for inspecting and controlling Spring services, named service- plus a
 * suffix and guarded by one permission. tab suggests reload or list as the first argument, then
 * the ReloadableService bean names after reload. execute shows help when given no arguments, or
 * lists the net.drasavel beans that carry Service. Otherwise it resolves args[1] to a bean,
 * requires that bean to carry Service and sit in a net.drasavel package, then reloads or disables
 * it and announces the action asynchronously over Redis.
 */
package net.drasavel.bukkit.api;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.EventProviders;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.api.ServiceReloadEvent;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.springframework.beans.BeansException;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Service;

public class ServiceCommand extends BukkitCommand {
    private final ConfigurableApplicationContext context;

    /**
     * Fixed first-argument suggestions, filled in by the constructor and returned as they are by
     * tab.
     */
    private final ArrayList<String> args1 = new ArrayList<>(2);

    public ServiceCommand(String name, ConfigurableApplicationContext context) {
        super(String.format("service-%s", name), "drasavel.libs.command.service");
        this.context = context;

        args1.add("reload");
        args1.add("list");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        if (args.length == 1) {
            return args1;
        } else if (args.length == 2 && args[0].equalsIgnoreCase("reload")) {
            // After reload, suggests every bean name of type ReloadableService, whether or not the
            // bean carries Service.
            return Lists.newArrayList(context.getBeanNamesForType(ReloadableService.class));
        }

        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        if (args.length == 0) {
            String mess = "§e===========[Service]===========\n";
            mess += "§4/service reload [module] §7- перезагрузить сервис\n";
            mess += "§4/service disable [module] §7- выключить сервис\n";
            mess += "§4/service list §7- перезагрузить сервис";

            sender.sendMessage(mess);
            return;
        }

        if (args[0].equalsIgnoreCase("list")) {
            StringBuilder mess = new StringBuilder("§eСервисы:\n");

            for (String beanName : this.context.getBeanDefinitionNames()) {
                // Calling getBean on every definition name creates any lazy bean that has not been
                // created yet.
                Object bean = this.context.getBean(beanName);

                String beanClassName = bean.getClass().getName();
                // Lists only net.drasavel classes that carry @Service, either directly or through
                // a meta-annotation or superclass.
                if (beanClassName.startsWith("net.drasavel")) {
                    if (AnnotationUtils.findAnnotation(bean.getClass(), Service.class) == null) {
                        continue;
                    }
                    mess.append("§a - ").append(beanName);

                    if (bean instanceof ReloadableService) {
                        mess.append(" §e(reloadable)");
                    }

                    mess.append("\n");
                }
            }

            sender.sendMessage(mess.toString());
            return;
        }

        event.requireSize(2);
        Object service = null;

        try {
            service = context.getBean(args[1]);
            // A bean without Service ends the command with no message to the sender.
            if (AnnotationUtils.findAnnotation(service.getClass(), Service.class) == null) {
                return;
            }

            if (!service.getClass().getPackage().getName().startsWith("net.drasavel")) {
                sender.sendMessage("§cНельзя отключать компоненты, не принадлежащие коду DrasaVel.");
                return;
            }
        } catch (BeansException e) {
        }

        // service is null only when getBean threw for an unknown name. The reply lists definition
        // names containing args[1], ignoring case; for example, shop matches ShopService and
        // shopConfig.
        if (service == null) {
            sender.sendMessage("§cСервис не найден, сервисы с '" + args[1] + "' в названии: " + Arrays.stream(context.getBeanDefinitionNames()).filter(s -> StringUtils.containsIgnoreCase(s, args[1])).collect(Collectors.joining(", ")) + ".");
            return;
        }

        // Console actions are reported as CONSOLE and published to bot-important; player actions
        // use the session name and go to bot-notify.
        String who = (event.getSender() == Bukkit.getConsoleSender()) ? "CONSOLE" : event.getSession().getName();

        // reload on a bean that is not a ReloadableService falls through to the final else, as
        // does any first argument other than reload, list or disable.
        if (args[0].equalsIgnoreCase("reload") && service instanceof ReloadableService) {
            ReloadableService reloadableService = (ReloadableService) service;
            reloadableService.reload();

            // The event is published only after reload has returned.
            EventProviders.EVENT_PROVIDER.publish(new ServiceReloadEvent(reloadableService));

            sender.sendMessage("§aСервис перезагружен.");
            // The Redis publish is handed to AsyncScheduler instead of running inside command
            // execution.
            AsyncScheduler.run(() -> {
                Redis.getJedis().publish(who.equals("CONSOLE") ? "bot-important" : "bot-notify",
                        "[" + ServerUtils.CURRENT_SERVER_NAME + "] " + who + " перезагрузил сервис " + args[1]);
            });
        } else if (args[0].equalsIgnoreCase("disable")) {
            // disablePackage receives the bean itself; unlike reload, this path publishes no
            // ServiceReloadEvent.
            BukkitUtils.disablePackage(service);
            sender.sendMessage("§aСервис выключен.");

            AsyncScheduler.run(() -> {
                Redis.getJedis().publish(who.equals("CONSOLE") ? "bot-important" : "bot-notify",
                        "[" + ServerUtils.CURRENT_SERVER_NAME + "] " + who + " выключил сервис " + args[1]);
            });
        } else {
            event.sendArgumentNotFound();
        }
    }
}

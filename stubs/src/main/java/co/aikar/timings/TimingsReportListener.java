// Stand-in for Paper's timings (host server): TimingsReportListener, passes report lines on to command senders.
package co.aikar.timings;

import java.util.List;

import org.bukkit.command.CommandSender;

public class TimingsReportListener {
    private final List<CommandSender> senders;

    public TimingsReportListener(CommandSender sender) {
        this(List.of(sender));
    }

    public TimingsReportListener(List<CommandSender> senders) {
        this.senders = senders;
    }

    public void sendMessage(String message) {
        for (CommandSender sender : senders) {
            sender.sendMessage(message);
        }
    }

    public void done() {
    }
}

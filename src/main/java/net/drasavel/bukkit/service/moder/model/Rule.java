/*
 * Represents a rule with its number, reason and text, plus punishment data parsed once in the
 * constructor. The punish string is split on dots into a minimum and a maximum part, and each part
 * goes through PunishService.parseTime. Type code 1 maps to "ban" and 2 to "mute"; any other code
 * leaves the type null.
 */
package net.drasavel.bukkit.service.moder.model;

import net.drasavel.bukkit.service.moder.punish.PunishService;

public class Rule {
    private final String number;
    private final String reason;
    private final String text;
    private boolean warn;
    private long minPunish;
    private long maxPunish;
    private String type;
    private final double rate;

    public Rule(String number, String reason, String text, String punish, int type, float rate) {
        this.warn = false;

        this.number = number;
        this.reason = reason;
        this.text = text;

        if (punish != null) {
            // With a null punish string, or a missing second part, minPunish or maxPunish stays 0.
            String[] punishElements = punish.split("\\.");
            if (punishElements.length > 0) {
                // A minimum of "0s" marks the rule as a warning and skips parseTime. For example,
                // "0s.<max>" gives warn true, minPunish 1, and maxPunish parsed from the second
                // part.
                if (punishElements[0].equals("0s")) {
                    this.warn = true;
                    this.minPunish = 1;
                } else {
                    this.minPunish = PunishService.getInstance().parseTime(punishElements[0]);
                }
            }

            if (punishElements.length > 1) {
                this.maxPunish = PunishService.getInstance().parseTime(punishElements[1]);
            }
        }

        if (type == 1) {
            this.type = "ban";
        } else if (type == 2) {
            this.type = "mute";
        }

        // The float rate is widened to double when it is stored.
        this.rate = rate;
    }

    public String getNumber() {
        return this.number;
    }

    public String getReason() {
        return this.reason;
    }

    public String getText() {
        return this.text;
    }

    public boolean isWarn() {
        return this.warn;
    }

    public long getMinPunish() {
        return this.minPunish;
    }

    public long getMaxPunish() {
        return this.maxPunish;
    }

    public String getType() {
        return type;
    }

    public double getRate() {
        return this.rate;
    }
}

/*
 * Holds one rule's number, reason, text and rate, and turns a punishment range string and a
 * numeric type code into minimum and maximum durations, a warn flag and a type name.
 */
package net.drasavel.bukkit.service.staff.moder.model;

import net.drasavel.bukkit.service.staff.moder.punish.PunishService;

public class Rule {

    private final String number;
    private final String reason;
    private final String text;
    private boolean warn = false;
    private long minPunish;
    private long maxPunish;
    private String type;
    private final double rate;

    public Rule(String number, String reason, String text, String punish, int type, float rate) {
        this.number = number;
        this.reason = reason;
        this.text = text;

        // punish has the form "min-max", split on "-", and each part goes through
        // PunishService.parseTime. A minimum of "0s" marks the rule as a warning and sets
        // minPunish to 1 instead of parsing it, so "0s-1d" gives warn, min 1 and max
        // parseTime("1d"). A string without "-" sets only the minimum and leaves maxPunish at 0;
        // null leaves both at 0.
        if (punish != null) {
            String[] punishElements = punish.split("-");

            if (punishElements.length > 0) {
                if (punishElements[0].equals("0s")) {
                    warn = true;
                    minPunish = 1;
                } else {
                    minPunish = PunishService.getInstance().parseTime(punishElements[0]);
                }
            }
            if (punishElements.length > 1) {
                maxPunish = PunishService.getInstance().parseTime(punishElements[1]);
            }
        }
        // Type 1 maps to "ban" and 2 to "mute"; any other value leaves type null.
        if (type == 1) {
            this.type = "ban";
        } else if (type == 2) {
            this.type = "mute";
        }

        // The float rate is widened to double when stored.
        this.rate = rate;
    }

    public String getNumber() {
        return number;
    }

    public String getReason() {
        return reason;
    }

    public String getText() {
        return text;
    }

    public boolean isWarn() {
        return warn;
    }

    public long getMinPunish() {
        return minPunish;
    }

    public long getMaxPunish() {
        return maxPunish;
    }

    public String getType() {
        return type;
    }

    public double getRate() {
        return rate;
    }

}

/*
 * Read-only description of one rule row: its number, reason, text and rate, plus a punishment
 * range parsed from a string like 1h.7d into minimum and maximum milliseconds. A minimum of 0s
 * marks the rule as a warning with a stored minimum of 1 ms. Type codes 1 and 2 map to ban and
 * mute. Parsing goes through PunishService.getInstance(), so a Rule can only be built once that
 * service is initialised.
 */
package net.drasavel.bukkit.service.punish;

public class Rule
{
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
        if (punish != null)
        {
            // Punish string is "<min>" or "<min>.<max>"
            String[] punishElements = punish.split("\\.");
            // split yields at least one element for any non-null string; an empty string gives one
            // empty element, which parseTime turns into 0.
            if (punishElements.length > 0)
            {
                if (punishElements[0].equals("0s"))
                {
                    this.warn = true;
                    this.minPunish = 1L;
                }
                else
                {
                    this.minPunish = PunishService.getInstance().parseTime(punishElements[0]);
                }
            }
            // Without a second part, maxPunish stays 0.
            if (punishElements.length > 1)
            {
                this.maxPunish = PunishService.getInstance().parseTime(punishElements[1]);
            }
        }
        // Any other code leaves type null.
        if (type == 1)
        {
            this.type = "ban";
        }
        else if (type == 2)
        {
            this.type = "mute";
        }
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

/*
 * Mutable punishment draft for one target player: the id and name are fixed at creation, while the
 * command type and reason are filled in later. PunishService.onChat treats a non-null reason as
 * ready and then sends the command built from these fields.
 */
package net.drasavel.bukkit.service.punish;

public class Punish
{
    private final int playerID;
    private final String playerName;
    private String type;
    private String reason;

    public Punish(int playerID, String player)
    {
        this.playerID = playerID;
        this.playerName = player;
    }

    public int getPlayerID()
    {
        return playerID;
    }

    public String getReason() {
        return reason;
    }

    public String getType() {
        return type;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Holds a punished player's id and name, which are fixed at construction, plus a punishment type
 * and reason that start as null until the setters fill them in.
 */
package net.drasavel.bukkit.service.staff.moder.model;

public class PunishedPlayer {
    private final int playerID;
    private final String playerName;
    private String type;
    private String reason;

    public PunishedPlayer(int playerID, String player) {
        this.playerID = playerID;
        this.playerName = player;
    }

    public int getPlayerID() {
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

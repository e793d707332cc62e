/*
 * Holds a punished player's fixed id and name, plus a type and reason that are set later and stay
 * null until their setters are called.
 */
package net.drasavel.bukkit.service.moder.model;

public class PunishedPlayer {
    private final int playerID;
    private final String playerName;

    private String type;
    private String reason;

    /**
     * The player argument is the name and is stored as playerName.
     */
    public PunishedPlayer(int playerID, String player) {
        this.playerID = playerID;
        this.playerName = player;
    }

    public int getPlayerID() {
        return this.playerID;
    }

    public String getReason() {
        return this.reason;
    }

    public String getType() {
        return this.type;
    }

    public String getPlayerName() {
        return this.playerName;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setType(String type) {
        this.type = type;
    }
}

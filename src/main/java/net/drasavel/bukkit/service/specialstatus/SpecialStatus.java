/*
 * Immutable entry from the special_statuses table: one predefined status, with the permission
 * needed to select it, the translation key of its text, and a key for an optional prefix shown
 * before the player's name.
 */
package net.drasavel.bukkit.service.specialstatus;

public class SpecialStatus {
    private final int id;
    private final SpecialStatusType type;
    private final String messageKey;
    private final String perm;
    private final String accessMessageKey;

    public SpecialStatus(int id, SpecialStatusType type, String messageKey, String perm, String accessMessageKey) {
        this.id = id;
        this.type = type;
        this.messageKey = messageKey;
        this.perm = perm;
        this.accessMessageKey = accessMessageKey;
    }

    int getId() {
        return id;
    }

    public SpecialStatusType getType() {
        return type;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getPerm() {
        return perm;
    }

    public String getAccessMessageKey() {
        return accessMessageKey;
    }
}

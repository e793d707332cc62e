// Stand-in for the Bukkit API (host server): PermissionDefault, who has a permission by default.
package org.bukkit.permissions;

import java.util.Locale;

public enum PermissionDefault {
    TRUE,
    FALSE,
    OP,
    NOT_OP;

    public boolean getValue(boolean op) {
        switch (this) {
            case TRUE:
                return true;
            case OP:
                return op;
            case NOT_OP:
                return !op;
            default:
                return false;
        }
    }

    public static PermissionDefault getByName(String name) {
        switch (name.toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "t":
            case "true":
                return TRUE;
            case "f":
            case "false":
                return FALSE;
            case "op":
            case "isop":
            case "operator":
            case "admin":
                return OP;
            case "!op":
            case "notop":
            case "!operator":
            case "notoperator":
                return NOT_OP;
            default:
                return null;
        }
    }
}

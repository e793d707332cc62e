package net.drasavel.core.service.displayname;

import lombok.Value;

/**
 * A row of `prefixes`: the prefix text (with colour codes) shown to players holding the permission.
 */
@Value
public class Prefix {
    String permission;
    String prefix;
}

package net.drasavel.core.service.permission;

import lombok.Value;

/**
 * A permission name; equal by name, so it serves as a map key.
 */
@Value
public class Permission {
    String name;
}

package net.drasavel.core.api;

import java.util.Collection;

public interface PermissionGroup {

    String getName();

    /** The groups this one inherits directly. */
    Collection<? extends PermissionGroup> getInheritances();
}

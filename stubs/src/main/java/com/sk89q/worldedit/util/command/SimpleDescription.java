// Stand-in for WorldEdit (WE 6 command framework): SimpleDescription, the permissions a command declares.
package com.sk89q.worldedit.util.command;

import java.util.ArrayList;
import java.util.List;

public class SimpleDescription {
    private List<String> permissions = new ArrayList<>();

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }
}

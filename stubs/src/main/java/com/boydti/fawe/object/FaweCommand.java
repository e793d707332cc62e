// Stand-in for FastAsyncWorldEdit (FAWE): FaweCommand, a FAWE command with its permission.
package com.boydti.fawe.object;

public abstract class FaweCommand {
    private final String perm;

    public FaweCommand(String perm) {
        this.perm = perm;
    }

    public String getPerm() {
        return perm;
    }
}

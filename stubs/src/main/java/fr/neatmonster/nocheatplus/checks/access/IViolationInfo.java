// Stand-in for NoCheatPlus: IViolationInfo, what a failed check found.
package fr.neatmonster.nocheatplus.checks.access;

public interface IViolationInfo {
    double getAddedVl();

    double getTotalVl();

    boolean willCancel();
}

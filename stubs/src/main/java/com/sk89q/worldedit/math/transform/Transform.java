// Stand-in for WorldEdit (WE 7): Transform, a change applied to pasted positions (none is modelled; callers pass null).
package com.sk89q.worldedit.math.transform;

public interface Transform {
}

/*
 * Immutable pair of a patch name and a volume scale; TrackEntry clamps the scale at zero and
 * multiplies note volumes by it.
 */
package net.drasavel.bukkit.service.utils.midiplayer.instruments;

public class InstrumentEntry {

    private final String m_patch;
    private final float m_volumeScale;

    public InstrumentEntry(String patch, float volumeScale) {
        m_patch = patch;
        m_volumeScale = volumeScale;
    }

    public String getPatch() {
        return m_patch;
    }

    public float getVolumeScale() {
        return m_volumeScale;
    }
}

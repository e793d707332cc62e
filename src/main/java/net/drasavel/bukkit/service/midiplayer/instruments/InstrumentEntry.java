/*
 * An immutable pair of a sound patch name and a volume scale; TrackEntry clamps the scale to zero
 * or more and multiplies note volume by it.
 */
package net.drasavel.bukkit.service.midiplayer.instruments;

public class InstrumentEntry {

    private final String m_patch;
    private final float  m_volumeScale;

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

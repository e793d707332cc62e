package net.drasavel.bukkit.service.utils.nbsplayer;

import org.bukkit.entity.Player;

/**
 * Plays the song to each player where they stand, whatever their position.
 */
public class RadioSongPlayer extends SongPlayer {

    public RadioSongPlayer(Song song) {
        super(song);
    }

    @Override
    protected void playTick(Player player, int tick) {
        for (Song.Note note : song.getNotes(tick)) {
            // custom instruments have their own sound files, which a server can't play
            if (!Instrument.isCustomInstrument(note.getInstrument())) {
                player.playSound(player.getLocation(), Instrument.getInstrument(note.getInstrument()), note.getVolume(), note.getPitch());
            }
        }
    }
}

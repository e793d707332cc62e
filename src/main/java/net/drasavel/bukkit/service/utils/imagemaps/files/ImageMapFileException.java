/*
 * Checked exception carrying only a message, for image map file problems.
 */
package net.drasavel.bukkit.service.utils.imagemaps.files;

public class ImageMapFileException extends Exception {
    private static final long serialVersionUID = 1L;

    public ImageMapFileException(String message) {
        super(message);
    }

}

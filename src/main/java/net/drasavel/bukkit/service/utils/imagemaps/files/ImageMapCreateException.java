/*
 * Checked exception for image map creation failures, built from a message or wrapping a cause.
 */
package net.drasavel.bukkit.service.utils.imagemaps.files;

public class ImageMapCreateException extends Exception {
    private static final long serialVersionUID = 1L;

    public ImageMapCreateException(String message) {
        super(message);
    }

    public ImageMapCreateException(Throwable e) {
        super(e);
    }
}

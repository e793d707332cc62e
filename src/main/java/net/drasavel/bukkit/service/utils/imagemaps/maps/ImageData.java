package net.drasavel.bukkit.service.utils.imagemaps.maps;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.bukkit.map.MapPalette;

/**
 * One 128x128 pane of an image, starting at (x, y), as map colour bytes. Pixels outside the image
 * stay transparent.
 */
public class ImageData {

    private final byte[] bytes;

    public ImageData(BufferedImage image, int x, int y) {
        BufferedImage pane = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = pane.createGraphics();
        graphics.drawImage(image, -x, -y, null);
        graphics.dispose();
        this.bytes = MapPalette.imageToBytes(pane);
    }

    public byte[] getBytes() {
        return bytes;
    }
}

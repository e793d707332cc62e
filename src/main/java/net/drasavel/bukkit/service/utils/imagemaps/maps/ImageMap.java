/*
 * Splits an image into 128-pixel square tiles keyed by grid position, so each tile can be shown on
 * its own map. The owning service tracks loaded instances, and delete drops this one from it.
 */
package net.drasavel.bukkit.service.utils.imagemaps.maps;

import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.drasavel.bukkit.service.utils.imagemaps.ImageMapService;
import net.drasavel.bukkit.util.EntityUtils;

public class ImageMap {

    private final BufferedImage image;
    private final String mapId;
    private final Integer xPanes;
    private final Integer yPanes;
    private final LinkedHashMap<RelativeLocation, ImageData> imageCollection = new LinkedHashMap<>();
    private final ImageMapService imageMapService;

    public ImageMap(BufferedImage image, String mapId, ImageMapService imageMapService) {
        this.imageMapService = imageMapService;
        this.image = image;
        this.mapId = mapId;

        // Integer division drops leftover pixels: a 300x200 image gives 2 by 1 tiles, and an image
        // under 128 pixels on either side gives none.
        xPanes = image.getWidth() / 128;

        yPanes = image.getHeight() / 128;

        // Rows are the outer loop, so the linked map keeps tiles in row order: (0,0), (1,0), then
        // (0,1).
        for (int y = 0; y < yPanes; y++) {
            for (int x = 0; x < xPanes; x++) {
                imageCollection.put(new RelativeLocation(x, y), new ImageData(image, x * 128, y * 128));
            }

        }
    }

    public String getID() {
        return mapId;
    }

    public BufferedImage getImage() {
        return image;
    }

    public int getLengthX() {
        return xPanes;
    }

    public int getLengthY() {
        return yPanes;
    }

    public Map<RelativeLocation, ImageData> getImageCollection() {
        return imageCollection;
    }

    public void delete() {
        imageMapService.getLoadedMaps().remove(this);
    }


    /**
     * One id per tile.
     */
    public List<Integer> generateIds() {
        return EntityUtils.nextEntityId(this.getImageCollection().size());
    }


}

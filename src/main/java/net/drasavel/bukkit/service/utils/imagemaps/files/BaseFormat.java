/*
 * Maps the two image formats to and from file extensions, returning null for unrecognised input.
 */
package net.drasavel.bukkit.service.utils.imagemaps.files;

public enum BaseFormat {

    PNG, JPEG;

    public static BaseFormat fromExtension(String ext) {

        // Matching ignores case, and "jpeg" yields null.
        if (ext.equalsIgnoreCase("png"))
            return PNG;

        else if (ext.equalsIgnoreCase("jpg"))
            return JPEG;
        return null;
    }

    public String getExtension() {
        if (this == PNG)
            return "png";
        else if (this == JPEG) {
            return "jpg";
        }
        return null;
    }
}

package net.drasavel.bukkit.service.utils.imagemaps.maps;

import lombok.Data;

/**
 * Column and row of a pane inside an image map.
 */
@Data
public class RelativeLocation {

    private final int x;
    private final int y;
}

/*
 * ModelData holds a model template read from a config section: a name and one StandData for each
 * child key under that section. createNewModel turns the template into a fresh Model at a given
 * location, with one stand built from each StandData.
 */
package net.drasavel.bukkit.service.gamesystems.model;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.BukkitConfig;

import org.bukkit.Location;

public class ModelData {
    private final static Logger log = Logger.getLogger(ModelData.class.getName());
    private final ArrayList<StandData> standDatas = new ArrayList<>();
    private final String name;

    public ModelData(BukkitConfig config, String path, String name) {
        this.name = name;
        // Each child key becomes the prefix "path.key." for one stand. A stand that throws while
        // loading is logged and left out, so the template may hold fewer stands than the section
        // has keys.
        for (String standName : config.getKeys(path)) {
            try {
                standDatas.add(new StandData(config, path + "." + standName + "."));
            } catch (Exception e) {
                log.severe(String.format("Ошибка загрузки параметра %s", path + "." + standName));
                e.printStackTrace();
            }
        }
        // The list is not added to after construction, so extra capacity is released.
        standDatas.trimToSize();

    }

    public List<StandData> getStandDatas() {
        return standDatas;
    }

    public Model createNewModel(Location loc) {
        // The same Location is passed to every stand and stored by the Model, so all stands start
        // from one shared anchor.
        return new Model(loc, standDatas.stream().map(standData -> standData.createNewStand(loc)).collect(Collectors.toList()), name);
    }

    public String getName() {
        return name;
    }
}

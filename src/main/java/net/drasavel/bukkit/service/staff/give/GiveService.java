/*
 * Builds, from the allowed, forbidden and timeout config keys, the map from material to per-give
 * limit (-1 for none) and the cooldown that GiveCommand reads. onEnable fills the map, and
 * afterConfigReload clears it through onDisable first so that rules from an earlier load don't
 * linger. Allowed rules go in first. If any forbidden rule exists, every other material is added
 * without a limit and the forbidden ones are then removed. The static instance points at the last
 * enabled service.
 */
package net.drasavel.bukkit.service.staff.give;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.service.marketing.delivery.TimeException;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Config;

import org.bukkit.Material;
import org.springframework.stereotype.Service;

/**
 * Сервис для управления выдачей предметов через команду /give
 */
@Service
public class GiveService extends BukkitConfigurableService {
    private static final Logger log = Logger.getLogger(GiveService.class.getName());
    private static GiveService instance;
    /**
     * LinkedHashMap keeps insertion order, which is the order in which tab completion lists names.
     */
    private final Map<Material, Integer> materials = new LinkedHashMap<>();
    /**
     * In milliseconds, as returned by TimeUtils; it stays 0 until a timeout parses.
     */
    private long timeout = 0;

    @Override
    public void afterConfigReload() {
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        instance = this;

        Config config = getConfig();
        config.setDescription(
                "Здесь указаны предметы, которые разрешены или запрещены для выдачи.\n" +
                        " - Если есть список разрешенных предметов, то остальные будут запрещены;\n" +
                        " - Если есть список запрещенных предметов, то остальные будут разрешены;\n" +
                        " - Запрещать и разрешать дополнительно можно с помощью регулярных выражений.\n" +
                        " - Разрешать дополнительно можно на определенное количество.\n" +
                        " - На команду можно установить timeout.\n" +
                        "\n" +
                        "Пример:\n" +
                        "allowed:\n" +
                        "  - STONE\n" +
                        "  - DIRT:5 <- Можно выдать максимум 5 за раз\n" +
                        "  - \".*(SWORD).*\" <- Сюда попадут IRON_SWORD, DIAMOND_SWORD и другие\n" +
                        "forbidden:\n" +
                        "  - \".*(LEGACY).*\" <- Будут запрещены все LEGACY предметы\n" +
                        "timeout: 10m"
        );
        config.setDefault("allowed", List.of());
        config.setDefault("forbidden", List.of());
        config.setDefault("timeout", "0s");

        if (config.contains("timeout")) {
            String newTimeout = config.getString("timeout");
            try {
                // If parsing fails, the field keeps its previous value, since a reload never
                // resets it.
                this.timeout = TimeUtils.getTimeMillis(newTimeout);
                log.info("Установлен timeout " + newTimeout);
            } catch (TimeException exception) {
                log.warning("Не удалось спарсить время: " + newTimeout);
            }
        }

        if (config.contains("allowed")) {
            List<Material> bukkitMaterials = List.of(Material.values());

            for (String allowRule : config.getStringList("allowed")) {
                String rule = allowRule;
                int maxAmount = -1;
                // Example: "DIRT:5" gives rule DIRT with limit 5. "DIRT:" splits into one element,
                // so params[1] throws and the rule is skipped, as "DIRT:x" is. A regex containing
                // a colon is cut at the colon too.
                if (allowRule.contains(":")) {
                    String[] params = allowRule.split(":");
                    rule = params[0];
                    try {
                        maxAmount = Integer.parseInt(params[1]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException exception) {
                        log.warning("[give] Не удалось спарсить количество: " + allowRule);
                        continue;
                    }
                }
                String finalRule = rule;
                int finalMaxAmount = maxAmount;
                try {
                    // valueOf needs the exact constant name. Any other rule falls to the catch and
                    // is treated as a regex over all materials.
                    Material material = Material.valueOf(finalRule);
                    log.info("[give] Добавляю разрешенный материал " + material.name() + " в количестве " + finalMaxAmount);
                    materials.put(material, maxAmount);
                } catch (Exception exception) {
                    // String.matches must match the whole name, so "SWORD" alone matches nothing,
                    // while ".*SWORD" matches IRON_SWORD. A later rule overwrites an earlier limit
                    // for the same material.
                    materials.putAll(
                            bukkitMaterials.stream()
                                    .filter(
                                            material -> {
                                                if (material.name().matches(finalRule)) {
                                                    log.info("[give] Добавляю разрешенный материал " + material.name() + " (" + finalRule + ") в количестве " + finalMaxAmount);
                                                    return true;
                                                }
                                                return false;
                                            }
                                    )
                                    .collect(Collectors.toMap(material -> material, amount -> finalMaxAmount))
                    );
                }
            }
        }
        if (!config.getStringList("forbidden").isEmpty()) {
            // Materials already allowed keep their limits and all others are added without a
            // limit, so the forbidden rules then act as a blacklist over everything.
            materials.putAll(
                    Arrays.stream(Material.values())
                            .filter(material -> !materials.containsKey(material))
                            .collect(Collectors.toMap(
                                    material -> material,
                                    amount -> -1
                            ))
            );

            for (String forbiddenRule : config.getStringList("forbidden")) {
                String rule = forbiddenRule;
                // Any ":amount" suffix is dropped, since forbidden rules carry no limit.
                if (forbiddenRule.contains(":")) {
                    String[] params = forbiddenRule.split(":");
                    rule = params[0];
                }
                String finalRule = rule;

                try {
                    Material material = Material.valueOf(finalRule);
                    log.info("[give] Убираю запрещенный материал " + material.name());
                    materials.remove(material);
                } catch (Exception exception) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // scanning the keys.
                    Iterator<Material> it = materials.keySet().iterator();
                    while (it.hasNext()) {
                        Material material = it.next();
                        if (material.name().matches(finalRule)) {
                            log.info("[give] Убираю запрещенный материал " + material.name());
                            it.remove();
                        }
                    }
                }
            }
        } else {
            // Without forbidden rules, a non-empty allowed list acts as a whitelist, and the map
            // is left as built.
            if ((config.contains("allowed") && !config.getStringList("allowed").isEmpty())
                    || (config.contains("forbidden") && !config.getStringList("forbidden").isEmpty())) {
                return;
            }
            log.info("Не обнаружены allowed и forbidden, разрешаем все предметы");
            // Neither list has entries, so every material is allowed without a limit.
            materials.putAll(Arrays.stream(Material.values())
                    .collect(Collectors.toMap(
                            material -> material,
                            amount -> -1
                    ))
            );
        }
    }

    @PreDestroy
    public void onDisable() {
        // Only the map is cleared; timeout and instance keep their values.
        materials.clear();
    }

    public Map<Material, Integer> getMaterials() {
        return materials;
    }

    public static GiveService getInstance() {
        return instance;
    }

    public long getTimeout() {
        return timeout;
    }
}

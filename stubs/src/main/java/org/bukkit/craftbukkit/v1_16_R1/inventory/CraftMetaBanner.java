// Stand-in for CraftBukkit 1.16.1 (host server): CraftMetaBanner, a banner item's patterns.
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.NBTTagList;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.DyeColor;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.inventory.meta.BannerMeta;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
public class CraftMetaBanner extends CraftMetaItem implements BannerMeta {
    private List<Pattern> patterns = new ArrayList<>();

    CraftMetaBanner(CraftMetaItem meta) {
        super(meta);
        if (meta instanceof CraftMetaBanner) {
            patterns = new ArrayList<>(((CraftMetaBanner) meta).patterns);
        }
    }

    CraftMetaBanner(Map<String, Object> map) {
        super(map);
        // Reads only plain maps of color name and pattern identifier and skips other list entries,
        // while CraftBukkit expects Pattern objects in this list and rejects anything else.
        if (map.get("patterns") instanceof List) {
            for (Object raw : (List<?>) map.get("patterns")) {
                if (raw instanceof Map) {
                    Map<?, ?> pattern = (Map<?, ?>) raw;
                    patterns.add(new Pattern(DyeColor.valueOf(String.valueOf(pattern.get("color"))),
                            PatternType.getByIdentifier(String.valueOf(pattern.get("pattern")))));
                }
            }
        }
    }

    @Override
    String metaType() {
        return "BANNER";
    }

    @Override
    boolean isEmpty() {
        return super.isEmpty() && patterns.isEmpty();
    }

    @Override
    boolean equalsSpecific(CraftMetaItem that) {
        return patterns.equals(((CraftMetaBanner) that).patterns);
    }

    @Override
    public List<Pattern> getPatterns() {
        return new ArrayList<>(patterns);
    }

    @Override
    public void setPatterns(List<Pattern> patterns) {
        this.patterns = new ArrayList<>(patterns);
    }

    @Override
    public void addPattern(Pattern pattern) {
        patterns.add(pattern);
    }

    @Override
    public Pattern getPattern(int i) {
        return patterns.get(i);
    }

    @Override
    public Pattern removePattern(int i) {
        return patterns.remove(i);
    }

    @Override
    public int numberOfPatterns() {
        return patterns.size();
    }

    @Override
    public CraftMetaBanner clone() {
        return new CraftMetaBanner(this);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (!patterns.isEmpty()) {
            // Each pattern goes out as a plain map here, whereas CraftBukkit puts the Pattern
            // objects themselves into the list.
            List<Map<String, Object>> list = new ArrayList<>();
            for (Pattern pattern : patterns) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("color", pattern.getColor().name());
                entry.put("pattern", pattern.getPattern().getIdentifier());
                list.add(entry);
            }
            map.put("patterns", list);
        }
        return map;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + patterns.hashCode();
    }

    @Override
    void readTag(NBTTagCompound tag) {
        super.readTag(tag);
        NBTTagList list = tag.getCompound("BlockEntityTag").getList("Patterns", 10);
        for (int i = 0; i < list.size(); i++) {
            NBTTagCompound entry = list.getCompound(i);
            PatternType type = PatternType.getByIdentifier(entry.getString("Pattern"));
            if (type != null) {
                patterns.add(new Pattern(DyeColor.values()[entry.getInt("Color") & 15], type));
            }
        }
        getUnhandledTags().remove("BlockEntityTag");
    }

    @Override
    void applyToItem(NBTTagCompound tag) {
        super.applyToItem(tag);
        if (!patterns.isEmpty()) {
            NBTTagList list = new NBTTagList();
            for (Pattern pattern : patterns) {
                NBTTagCompound entry = new NBTTagCompound();
                entry.setString("Pattern", pattern.getPattern().getIdentifier());
                entry.setInt("Color", pattern.getColor().ordinal());
                list.add(entry);
            }
            NBTTagCompound blockEntity = new NBTTagCompound();
            blockEntity.set("Patterns", list);
            tag.set("BlockEntityTag", blockEntity);
        }
    }
}

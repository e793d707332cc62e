// Stand-in for CraftBukkit 1.16.1 (host server): CraftMetaSkull, a head's owner profile (fields read by reflection by name).
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import net.minecraft.server.v1_16_R1.GameProfileSerializer;
import net.minecraft.server.v1_16_R1.NBTTagList;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import com.destroystokyo.paper.profile.CraftPlayerProfile;
import com.destroystokyo.paper.profile.PlayerProfile;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import net.minecraft.server.v1_16_R1.NBTTagCompound;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.inventory.meta.SkullMeta;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    private GameProfile profile;
    private NBTTagCompound serializedProfile;

    CraftMetaSkull(CraftMetaItem meta) {
        super(meta);
        if (meta instanceof CraftMetaSkull) {
            profile = ((CraftMetaSkull) meta).profile;
            serializedProfile = ((CraftMetaSkull) meta).serializedProfile;
        }
    }

    CraftMetaSkull(Map<String, Object> map) {
        super(map);
        Object owner = map.get("skull-owner");
        if (owner instanceof String) {
            Object id = map.get("skull-id");
            profile = new GameProfile(id == null ? null : UUID.fromString(id.toString()), (String) owner);
        }
        Object texture = map.get("skull-texture");
        if (texture instanceof String) {
            if (profile == null) {
                profile = new GameProfile(UUID.nameUUIDFromBytes(((String) texture).getBytes()), (String) texture);
            }
            profile.getProperties().put("textures", new Property("textures", (String) texture,
                    (String) map.get("skull-signature")));
        }
    }

    @Override
    String metaType() {
        return "SKULL";
    }

    @Override
    boolean isEmpty() {
        return super.isEmpty() && profile == null;
    }

    @Override
    boolean equalsSpecific(CraftMetaItem that) {
        GameProfile other = ((CraftMetaSkull) that).profile;
        Property texture = texture(profile);
        Property otherTexture = texture(other);
        return Objects.equals(profile, other) && Objects.equals(texture == null ? null : texture.getValue(),
                otherTexture == null ? null : otherTexture.getValue());
    }

    private static Property texture(GameProfile profile) {
        return profile == null ? null : profile.getProperties().get("textures").stream().findFirst().orElse(null);
    }

    public GameProfile getProfile() {
        return profile;
    }

    @Override
    public String getOwner() {
        return hasOwner() ? profile.getName() : null;
    }

    @Override
    public boolean hasOwner() {
        return profile != null && profile.getName() != null && !profile.getName().isEmpty();
    }

    @Override
    public boolean setOwner(String name) {
        if (name != null && name.length() > 16) {
            return false;
        }
        profile = name == null ? null : new GameProfile(null, name);
        serializedProfile = null;
        return true;
    }

    @Override
    public void setPlayerProfile(PlayerProfile playerProfile) {
        profile = playerProfile == null ? null : ((CraftPlayerProfile) playerProfile).getGameProfile();
        serializedProfile = null;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return profile == null ? null : new CraftPlayerProfile(profile);
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        if (profile == null) {
            return null;
        }
        return profile.getId() != null ? Bukkit.getOfflinePlayer(profile.getId())
                : Bukkit.getOfflinePlayer(profile.getName());
    }

    @Override
    public boolean setOwningPlayer(OfflinePlayer owner) {
        profile = owner == null ? null : new GameProfile(owner.getUniqueId(), owner.getName());
        serializedProfile = null;
        return true;
    }

    @Override
    public CraftMetaSkull clone() {
        return new CraftMetaSkull(this);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (profile != null) {
            if (profile.getName() != null) {
                map.put("skull-owner", profile.getName());
            }
            if (profile.getId() != null) {
                map.put("skull-id", profile.getId().toString());
            }
            Property texture = texture(profile);
            if (texture != null) {
                map.put("skull-texture", texture.getValue());
                if (texture.getSignature() != null) {
                    map.put("skull-signature", texture.getSignature());
                }
            }
        }
        return map;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hashCode(profile);
    }

    @Override
    void readTag(NBTTagCompound tag) {
        super.readTag(tag);
        if (tag.hasKeyOfType("SkullOwner", 10)) {
            NBTTagCompound owner = tag.getCompound("SkullOwner");
            int[] id = owner.getIntArray("Id");
            UUID uuid = id.length == 4 ? new UUID((long) id[0] << 32 | id[1] & 0xFFFFFFFFL,
                    (long) id[2] << 32 | id[3] & 0xFFFFFFFFL) : null;
            String name = owner.getString("Name");
            if (uuid != null || !name.isEmpty()) {
                profile = new GameProfile(uuid, name.isEmpty() ? null : name);
                NBTTagCompound properties = owner.getCompound("Properties");
                for (String key : properties.getKeys()) {
                    NBTTagList list = properties.getList(key, 10);
                    for (int i = 0; i < list.size(); i++) {
                        NBTTagCompound entry = list.getCompound(i);
                        profile.getProperties().put(key, new Property(key, entry.getString("Value"),
                                entry.hasKeyOfType("Signature", 8) ? entry.getString("Signature") : null));
                    }
                }
                serializedProfile = owner.clone();
            }
        } else if (tag.hasKeyOfType("SkullOwner", 8) && !tag.getString("SkullOwner").isEmpty()) {
            profile = new GameProfile(null, tag.getString("SkullOwner"));
        }
        getUnhandledTags().remove("SkullOwner");
    }

    @Override
    void applyToItem(NBTTagCompound tag) {
        super.applyToItem(tag);
        if (serializedProfile != null) {
            tag.set("SkullOwner", serializedProfile.clone());
        } else if (profile != null) {
            tag.set("SkullOwner", GameProfileSerializer.serialize(new NBTTagCompound(), profile));
        }
    }
}

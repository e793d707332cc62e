// Stand-in for Minecraft 1.16.1 server internals (NMS): writing a game profile into NBT (e.g. a player head's owner).
package net.minecraft.server.v1_16_R1;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.UUID;

public class GameProfileSerializer {
    public static NBTTagCompound serialize(NBTTagCompound compound, GameProfile profile) {
        if (profile.getName() != null && !profile.getName().isEmpty()) compound.setString("Name", profile.getName());
        UUID id = profile.getId();
        if (id != null) {
            long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
            compound.setIntArray("Id", new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
        }
        if (!profile.getProperties().isEmpty()) {
            NBTTagCompound properties = new NBTTagCompound();
            for (String name : profile.getProperties().keySet()) {
                NBTTagList list = new NBTTagList();
                for (Property property : profile.getProperties().get(name)) {
                    NBTTagCompound entry = new NBTTagCompound();
                    entry.setString("Value", property.getValue());
                    if (property.getSignature() != null) entry.setString("Signature", property.getSignature());
                    list.add(entry);
                }
                properties.set(name, list);
            }
            compound.set("Properties", properties);
        }
        return compound;
    }
}

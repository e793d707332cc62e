// Stand-in for Minecraft 1.16.1 server internals (NMS): the base of chat components, held as their JSON object.
package net.minecraft.server.v1_16_R1;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Components hold a JSON object, so equality, hashing and toString follow that JSON, unlike
 * Minecraft's sibling-and-style components.
 */
public abstract class ChatBaseComponent implements IChatBaseComponent {
    final JsonObject json;

    protected ChatBaseComponent(JsonObject json) {
        this.json = json;
    }

    @Override
    public String getString() {
        return plain(json);
    }

    private static String plain(JsonObject object) {
        StringBuilder sb = new StringBuilder();
        if (object.has("text")) sb.append(object.get("text").getAsString());
        else if (object.has("translate")) sb.append(LocaleLanguage.getInstance().translateKey(object.get("translate").getAsString()));
        if (object.has("extra")) {
            for (JsonElement child : object.getAsJsonArray("extra")) {
                sb.append(child.isJsonObject() ? plain(child.getAsJsonObject()) : child.getAsString());
            }
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChatBaseComponent && json.equals(((ChatBaseComponent) o).json);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

// Stand-in for Minecraft 1.16.1 server internals (NMS): a chat component and its JSON form.
package net.minecraft.server.v1_16_R1;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public interface IChatBaseComponent {
    /** The plain text of this component and its children. */
    String getString();

    class ChatSerializer {
        public static IChatBaseComponent a(String json) {
            return json == null ? null : fromJson(JsonParser.parseString(json));
        }

        /** Like a(String); the real server parses leniently here. */
        public static IChatBaseComponent b(String json) {
            return a(json);
        }

        public static String a(IChatBaseComponent component) {
            return componentToJson(component);
        }

        public static String componentToJson(IChatBaseComponent component) {
            return ((ChatBaseComponent) component).json.toString();
        }

        static ChatBaseComponent fromJson(JsonElement element) {
            if (element == null || element.isJsonNull()) return null;
            // Each JSON object is kept whole as one text component here, while the game builds
            // translatable, score, selector and other component types from it.
            if (element.isJsonObject()) return new ChatComponentText(element.getAsJsonObject().deepCopy());
            if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                // An empty array gives empty text here; the game throws a JsonParseException for
                // it.
                if (array.isEmpty()) return new ChatComponentText("");
                JsonObject first = fromJson(array.get(0)).json.deepCopy();
                JsonArray extra = first.has("extra") ? first.getAsJsonArray("extra") : new JsonArray();
                for (int i = 1; i < array.size(); i++) extra.add(fromJson(array.get(i)).json);
                if (extra.size() > 0) first.add("extra", extra);
                return new ChatComponentText(first);
            }
            return new ChatComponentText(element.getAsString());
        }
    }
}

// Stand-in for Minecraft 1.16.1 server internals (NMS): a chat component with literal text.
package net.minecraft.server.v1_16_R1;

import com.google.gson.JsonObject;

public class ChatComponentText extends ChatBaseComponent {
    public ChatComponentText(String text) {
        super(new JsonObject());
        json.addProperty("text", text);
    }

    ChatComponentText(JsonObject json) {
        super(json);
    }

    public String getText() {
        return json.has("text") ? json.get("text").getAsString() : "";
    }
}

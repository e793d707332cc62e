package net.drasavel.core.util;

import net.drasavel.core.api.ServerUtils;

public final class PasteUtils {
    private PasteUtils() {
    }

    /**
     * Uploads the text to the paste service (base.yml {@code paste-url}) and returns its answer:
     * the paste's address, or an error text. Blocks; call it off the main thread.
     */
    public static String paste(String title, String name, String text) {
        String url = ServerUtils.getBaseConfig().getString("paste-url");
        return URLUtils.postRequest(url, "title", title, "name", name, "text", text).trim();
    }
}

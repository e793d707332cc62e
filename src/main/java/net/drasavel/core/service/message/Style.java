package net.drasavel.core.service.message;

import java.util.LinkedHashMap;
import java.util.Map;

import net.drasavel.core.api.Message;

/**
 * A personal text style: each rule replaces its key with its value in translated texts (e.g.
 * "&6" with "&b"), in the rules' order.
 */
public class Style {
    private final Map<String, String> rules = new LinkedHashMap<>();
    private final String needPerm;

    public Style() {
        this(Map.of(), null);
    }

    public Style(Map<String, String> rules, String needPerm) {
        rules.forEach((key, value) -> this.rules.put(Message.colorize(key), Message.colorize(value)));
        this.needPerm = needPerm;
    }

    public String apply(String text) {
        for (Map.Entry<String, String> rule : rules.entrySet()) {
            text = text.replace(rule.getKey(), rule.getValue());
        }
        return text;
    }
}

// Stand-in for Minecraft 1.16.1 server internals (NMS): the parser of NBT text ("SNBT"), as printed by the tags' toString.
package net.minecraft.server.v1_16_R1;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MojangsonParser {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int pos;

    private MojangsonParser(String text) {
        this.text = text;
    }

    public static NBTTagCompound parse(String text) throws CommandSyntaxException {
        MojangsonParser parser = new MojangsonParser(text);
        NBTTagCompound compound = parser.compound();
        parser.skip();
        if (parser.pos != text.length()) throw parser.error("Unexpected trailing data");
        return compound;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text);
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean peek(char c) {
        skip();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!peek(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private NBTTagCompound compound() throws CommandSyntaxException {
        expect('{');
        NBTTagCompound compound = new NBTTagCompound();
        while (!peek('}')) {
            String key = string();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            compound.set(key, value());
            if (!peek(',')) break;
            pos++;
        }
        expect('}');
        return compound;
    }

    private NBTBase value() throws CommandSyntaxException {
        if (peek('{')) return compound();
        if (peek('[')) return list();
        skip();
        boolean quoted = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'');
        String s = string();
        if (quoted) return NBTTagString.a(s);
        if (s.isEmpty()) throw error("Expected value");
        return primitive(s);
    }

    private NBTBase primitive(String s) {
        try {
            char last = Character.toLowerCase(s.charAt(s.length() - 1));
            String body = s.substring(0, s.length() - 1);
            if (last == 'b' && INT.matcher(body).matches()) return NBTTagByte.a(Byte.parseByte(body));
            if (last == 's' && INT.matcher(body).matches()) return NBTTagShort.a(Short.parseShort(body));
            if (last == 'l' && INT.matcher(body).matches()) return NBTTagLong.a(Long.parseLong(body));
            if (last == 'f' && DOUBLE.matcher(body).matches()) return NBTTagFloat.a(Float.parseFloat(body));
            if (last == 'd' && DOUBLE.matcher(body).matches()) return NBTTagDouble.a(Double.parseDouble(body));
            if (INT.matcher(s).matches()) return NBTTagInt.a(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return NBTTagDouble.a(Double.parseDouble(s));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, like the game does
        }
        if (s.equalsIgnoreCase("true")) return NBTTagByte.a((byte) 1);
        if (s.equalsIgnoreCase("false")) return NBTTagByte.a((byte) 0);
        return NBTTagString.a(s);
    }

    private NBTBase list() throws CommandSyntaxException {
        expect('[');
        skip();
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(text.charAt(pos)) >= 0) {
            char kind = text.charAt(pos);
            pos += 2;
            List<NBTNumber> values = new ArrayList<>();
            while (!peek(']')) {
                NBTBase v = value();
                // Any number is accepted here and narrowed by asByte, asInt or asLong below,
                // whereas the game rejects an element whose tag type differs from the array's,
                // such as a plain int in a byte array.
                if (!(v instanceof NBTNumber)) throw error("Expected number in array");
                values.add((NBTNumber) v);
                if (!peek(',')) break;
                pos++;
            }
            expect(']');
            int n = values.size();
            if (kind == 'B') {
                byte[] a = new byte[n];
                for (int i = 0; i < n; i++) a[i] = values.get(i).asByte();
                return new NBTTagByteArray(a);
            } else if (kind == 'I') {
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = values.get(i).asInt();
                return new NBTTagIntArray(a);
            }
            long[] a = new long[n];
            for (int i = 0; i < n; i++) a[i] = values.get(i).asLong();
            return new NBTTagLongArray(a);
        }
        NBTTagList list = new NBTTagList();
        while (!peek(']')) {
            try {
                list.add(value());
            } catch (UnsupportedOperationException e) {
                throw error("Mixed list element types");
            }
            if (!peek(',')) break;
            pos++;
        }
        expect(']');
        return list;
    }

    private String string() throws CommandSyntaxException {
        skip();
        if (pos >= text.length()) throw error("Unexpected end");
        char quote = text.charAt(pos);
        if (quote == '"' || quote == '\'') {
            pos++;
            StringBuilder sb = new StringBuilder();
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                // Any character after a backslash is kept as it is, while the Brigadier reader the
                // game uses accepts only the quote and the backslash there and throws on others.
                if (c == '\\' && pos < text.length()) {
                    sb.append(text.charAt(pos++));
                } else if (c == quote) {
                    return sb.toString();
                } else {
                    sb.append(c);
                }
            }
            throw error("Unclosed quoted string");
        }
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_-.+".indexOf(text.charAt(pos)) >= 0)) pos++;
        return text.substring(start, pos);
    }
}

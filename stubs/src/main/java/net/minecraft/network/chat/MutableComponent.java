// Stand-in for Minecraft's MutableComponent, there so this mod runs here without the game: a translatable
// text resolved from the assets/<namespace>/lang/en_us.json files on the classpath.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANG = new HashMap<>();
    private final String key;
    private final Object[] args;

    MutableComponent(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        String[] parts = key.split("\\.");
        // Reads only en_us.json of the namespace named by the key's second dot-separated part;
        // Minecraft searches the chosen language's whole table, whatever the key's shape.
        String text = parts.length > 1 ? lang(parts[1]).get(key) : null;
        if (text == null) return key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        return String.format(text, shown);
    }

    private static synchronized Map<String, String> lang(String namespace) {
        return LANG.computeIfAbsent(namespace, ns -> {
            Map<String, String> out = new HashMap<>();
            try {
                Enumeration<URL> files = MutableComponent.class.getClassLoader()
                        .getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        out.putAll(new Gson().<Map<String, String>>fromJson(r, new TypeToken<Map<String, String>>() { }.getType()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out;
        });
    }
}

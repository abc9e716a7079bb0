// Stand-in for Minecraft's Language: English texts from each loaded mod's
// assets/<mod id>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import standin.launch.Launcher;

public final class Language {
    /**
     * Matches only %s and %d, so %1$s and %% stay as written, while Minecraft fills positional
     * arguments and prints %% as %.
     */
    private static final Pattern ARGUMENT = Pattern.compile("%[sd]");
    private static Map<String, String> texts;

    private Language() {
    }

    /** The key's text with each %s or %d taken by the next argument; an unknown key shows as itself. */
    public static String format(String key, Object[] args) {
        Matcher matcher = ARGUMENT.matcher(texts().getOrDefault(key, key));
        StringBuilder result = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            Object arg = next < args.length ? args[next++] : "";
            String value = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(result).toString();
    }

    private static synchronized Map<String, String> texts() {
        // Loads once and never again, whereas Minecraft reloads translations with its resources.
        if (texts == null) {
            texts = new HashMap<>();
            for (String id : Launcher.modIds()) {
                try (InputStream in = Language.class.getClassLoader()
                        .getResourceAsStream("assets/" + id + "/lang/en_us.json")) {
                    if (in != null) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                                .getAsJsonObject();
                        json.keySet().forEach(key -> texts.put(key, json.get(key).getAsString()));
                    }
                } catch (IOException error) {
                    throw new UncheckedIOException(error);
                }
            }
        }
        return texts;
    }
}

/*
 * Loads torchcheck.json from the Fabric config directory once, checking each key strictly. A
 * missing key keeps its default, but a wrong type or an out-of-range value rejects the whole file,
 * and the config falls back to all defaults while the file itself is left untouched. When no file
 * exists, the defaults are written out as pretty-printed JSON. The parsed Values record sits in a
 * volatile field, so each static getter reads whichever complete record was last published.
 */
package dev.mek.torchcheck;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class TorchCheckConfig {
	/**
	 * Replaced as a whole record, never field by field, so a reader cannot see a mix of old and
	 * new values.
	 */
	private static volatile Values values = Values.defaults();

	private TorchCheckConfig() {
	}

	public static void load() {
		Path path = FabricLoader.getInstance().getConfigDir().resolve("torchcheck.json");
		try {
			if (Files.exists(path)) {
				// Any exception from parse, including a non-object root or one bad key, lands in
				// the catch below and discards every value in the file.
				values = parse(Files.readString(path));
			} else {
				Files.createDirectories(path.getParent());
				// At this point values still holds the defaults, so those defaults become the
				// initial file contents.
				Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(values) + "\n");
			}
		} catch (Exception error) {
			values = Values.defaults();
			LogUtils.getLogger().warn("TorchCheck could not load its configuration; using defaults. The file was preserved.", error);
		}
	}

	static Values parse(String text) {
		JsonObject json = JsonParser.parseString(text).getAsJsonObject();
		Values defaults = Values.defaults();
		return new Values(
			bool(json, "enabled", defaults.enabled),
			bool(json, "showOverlay", defaults.showOverlay),
			color(json, "safeColor", defaults.safeColor),
			color(json, "riskColor", defaults.riskColor),
			color(json, "incompleteColor", defaults.incompleteColor),
			opacity(json, defaults.opacity)
		);
	}

	private static boolean bool(JsonObject json, String key, boolean fallback) {
		if (!json.has(key)) {
			return fallback;
		}
		// A string such as "true" is rejected rather than coerced.
		if (!json.get(key).isJsonPrimitive() || !json.getAsJsonPrimitive(key).isBoolean()) {
			throw new IllegalArgumentException(key + " must be a boolean");
		}
		return json.get(key).getAsBoolean();
	}

	private static int color(JsonObject json, String key, int fallback) {
		if (!json.has(key)) {
			return fallback;
		}
		if (!json.get(key).isJsonPrimitive() || !json.getAsJsonPrimitive(key).isNumber()) {
			throw new IllegalArgumentException(key + " must be an integer RGB color");
		}
		// intValueExact throws for fractional or overflowing numbers such as 1.5 or 1e20, and load
		// turns that into a fallback to defaults.
		int value = json.get(key).getAsBigDecimal().intValueExact();
		// Only 24-bit RGB values from 0x000000 to 0xFFFFFF pass, so 0x1000000 is rejected and no
		// alpha byte can be supplied.
		if (value < 0 || value > 0xFFFFFF) {
			throw new IllegalArgumentException(key + " is outside RGB range");
		}
		return value;
	}

	private static double opacity(JsonObject json, double fallback) {
		if (!json.has("opacity")) {
			return fallback;
		}
		if (!json.get("opacity").isJsonPrimitive() || !json.getAsJsonPrimitive("opacity").isNumber()) {
			throw new IllegalArgumentException("opacity must be a number");
		}
		double value = json.get("opacity").getAsDouble();
		// NaN and infinities fail the finite check, and values such as 0.05 or 1.2 fail the range
		// check.
		if (!Double.isFinite(value) || value < 0.1 || value > 1.0) {
			throw new IllegalArgumentException("opacity must be between 0.1 and 1.0");
		}
		return value;
	}

	record Values(
		boolean enabled,
		boolean showOverlay,
		int safeColor,
		int riskColor,
		int incompleteColor,
		double opacity
	) {
		static Values defaults() {
			return new Values(true, true, 0x55E094, 0xFF6262, 0xFFD166, 0.80);
		}
	}

	public static boolean enabled() {
		return values.enabled;
	}

	public static boolean showOverlay() {
		return values.showOverlay;
	}

	public static int safeColor() {
		return values.safeColor;
	}

	public static int riskColor() {
		return values.riskColor;
	}

	public static int incompleteColor() {
		return values.incompleteColor;
	}

	public static double opacity() {
		return values.opacity;
	}
}

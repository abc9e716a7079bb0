/*
 * Checks TorchCheckConfig.parse on JSON text: keys that are left out take the values of
 * Values.defaults(), and one key of the wrong type or out of range makes the whole call throw.
 */
package dev.mek.torchcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TorchCheckConfigTest {
	@Test
	void missingKeysTakeTheirDefaults() {
		TorchCheckConfig.Values defaults = TorchCheckConfig.Values.defaults();
		assertEquals(defaults, TorchCheckConfig.parse("{}"));
		// 1193046 is 0x123456, so the JSON integer lands as riskColor unchanged.
		assertEquals(new TorchCheckConfig.Values(false, true, defaults.safeColor(), 0x123456,
			defaults.incompleteColor(), 0.5), TorchCheckConfig.parse("{\"enabled\": false, \"riskColor\": 1193046, \"opacity\": 0.5}"));
	}

	@Test
	void aWrongValueFailsTheWholeParse() {
		for (String text : new String[] {
			"{\"enabled\": \"yes\"}",
			"{\"safeColor\": \"green\"}",
			"{\"riskColor\": 1.5}",
			"{\"riskColor\": 16777216}",
			"{\"incompleteColor\": -1}",
			"{\"opacity\": 0.05}",
			"{\"opacity\": 2.0}",
		}) {
			// Each case, such as a colour of 16777216 (0x1000000) or -1, must throw; the text is
			// also the assertion's message.
			assertThrows(RuntimeException.class, () -> TorchCheckConfig.parse(text), text);
		}
	}
}

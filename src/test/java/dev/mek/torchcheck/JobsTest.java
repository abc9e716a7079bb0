package dev.mek.torchcheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import dev.mek.torchcheck.client.AnalysisController;
import dev.mek.torchcheck.client.OverlayState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launch.Launcher;

/**
 * One test a job, each through the README's start: the stand-in launcher loads the mod as Fabric
 * would, mixins applied, and runs one of this class's static scenarios as the game's main class,
 * in a game of its own. The scenarios build the world and play the player's part.
 */
public class JobsTest {
	private static final BlockPos TORCH = new BlockPos(0, 64, 0);
	private static final String CHECKING = "text #CCFFD166 [...] Checking...";

	private static Minecraft minecraft;
	private static ClientLevel level;

	@TempDir
	Path gameDir;

	public static void main(String[] args) throws Throwable {
		try {
			JobsTest.class.getDeclaredMethod(args[0]).invoke(null);
		} catch (InvocationTargetException error) {
			throw error.getCause();
		}
	}

	private void launch(String scenario) throws Throwable {
		Launcher.main(new String[] {JobsTest.class.getName(), "--gameDir", gameDir.toString(), scenario});
	}

	private void launch(String scenario, String config) throws Throwable {
		Files.createDirectories(gameDir.resolve("config"));
		Files.writeString(gameDir.resolve("config/torchcheck.json"), config);
		launch(scenario);
	}

	@Test
	void start() throws Throwable {
		launch("registered");
		Path config = gameDir.resolve("config/torchcheck.json");
		assertEquals(JsonParser.parseString("{\"enabled\": true, \"showOverlay\": true, \"safeColor\": 5628052,"
			+ " \"riskColor\": 16736866, \"incompleteColor\": 16765286, \"opacity\": 0.8}"),
			JsonParser.parseString(Files.readString(config)));
		launch("editedConfig", "{\"riskColor\": 1193046}");
		launch("brokenConfig", "{\"opacity\": 2.0}");
		assertEquals("{\"opacity\": 2.0}", Files.readString(config));
	}

	static void registered() throws Exception {
		Minecraft.start();
		assertTrue(KeyMapping.ALL.stream().anyMatch(mapping -> mapping.getName().equals("key.torchcheck.analyze")));
		assertEquals(List.of(Identifier.fromNamespaceAndPath("torchcheck", "analysis"), Identifier.withDefaultNamespace("demo_timer")),
			HudElementRegistry.elements().stream().map(element -> element.getKey()).toList());
	}

	static void editedConfig() throws Exception {
		startOnFloor();
		key(true);
		assertEquals("text #CC123456 [!] Risk: 365 spawn spots would go dark", heading(settle()));
	}

	static void brokenConfig() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			startOnFloor();
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString().contains("WARN") && log.toString().contains("could not load its configuration"));
		key(true);
		assertEquals("text #CCFF6262 [!] Risk: 365 spawn spots would go dark", heading(settle()));
	}

	@Test
	void risk() throws Throwable {
		launch("riskThenSafe");
	}

	static void riskThenSafe() throws Exception {
		startOnFloor();
		// A fresh install: the player presses the keyboard's Enter key, the default binding.
		minecraft.keyEvent(InputConstants.KEY_RETURN, true);
		minecraft.tick();
		assertEquals(CHECKING, heading(minecraft.frame()));
		List<String> frame = settle();
		// Every floor cell within 13 steps of the torch is lit by it alone: 2 * 13 * 14 + 1.
		assertEquals("text #CCFF6262 [!] Risk: 365 spawn spots would go dark", heading(frame));
		// The torch's outline takes 12 segments, and each risk cell a crossed square of 6.
		assertTrue(frame.contains("lines #CCFF6262 " + (12 + 6 * 365)), frame.toString());

		// A closed room, 3 by 3 and 2 high, that a second torch lights throughout.
		for (int x = 39; x <= 43; x++) {
			for (int y = 63; y <= 66; y++) {
				for (int z = -1; z <= 3; z++) {
					if (x == 39 || x == 43 || y == 63 || y == 66 || z == -1 || z == 3) {
						place(new BlockPos(x, y, z), Blocks.STONE);
					}
				}
			}
		}
		place(new BlockPos(40, 64, 0), Blocks.TORCH);
		place(new BlockPos(42, 64, 2), Blocks.TORCH);
		minecraft.aimAt(new BlockPos(40, 64, 0));
		assertEquals("text #CC55E094 [+] Safe: breaking this torch lets no monster spawn here", heading(settle()));
	}

	@Test
	void coverage() throws Throwable {
		launch("riskThenCoverage");
	}

	static void riskThenCoverage() throws Exception {
		startOnFloor();
		place(new BlockPos(12, 64, 0), Blocks.TORCH);
		key(true);
		assertEquals("text #CCFF6262 [!] Risk: 252 spawn spots would go dark", heading(settle()));
		key(false);
		key(true);
		minecraft.tick();
		List<String> frame = minecraft.frame();
		assertEquals("text #CC55E094 [+] Coverage: this torch lights 365 spawn spots", heading(frame));
		assertTrue(frame.contains("lines #CC55E094 " + (12 + 6 * 365)), frame.toString());
	}

	@Test
	void lock() throws Throwable {
		launch("doubleTapLocks");
	}

	static void doubleTapLocks() throws Exception {
		startOnFloor();
		// Far from the floor, this torch lights no spawn cell: its check would say Safe.
		BlockPos other = new BlockPos(-40, 64, 0);
		place(other, Blocks.TORCH);
		key(true);
		key(false);
		minecraft.aimAt(other);
		key(true);
		key(false);
		assertEquals("text #CCFF6262 [!] Risk: 365 spawn spots would go dark", heading(settle()));
		assertEquals(TORCH, AnalysisController.overlay().target());

		key(true);
		minecraft.tick();
		assertFalse(AnalysisController.isLocked());
		assertTrue(minecraft.frame().isEmpty());
		key(false);

		minecraft.aimAt(TORCH);
		key(true);
		key(false);
		key(true);
		key(false);
		settle();
		assertTrue(AnalysisController.isLocked());
		place(TORCH, Blocks.AIR);
		minecraft.tick();
		assertFalse(AnalysisController.isLocked());
		assertTrue(minecraft.frame().isEmpty());
	}

	@Test
	void refresh() throws Throwable {
		launch("changesRefresh");
	}

	static void changesRefresh() throws Exception {
		startOnFloor();
		key(true);
		settle();
		assertEquals("text #CCFF6262 [!] Risk: 184 spawn spots would go dark",
			afterChange(() -> place(new BlockPos(8, 64, 0), Blocks.TORCH)));
		assertEquals("text #CCFFD166 [?] Incomplete", afterChange(() -> level.getChunkSource().drop(1, 0)));
		assertEquals("text #CCFF6262 [!] Risk: 184 spawn spots would go dark",
			afterChange(() -> level.getChunkSource().load(1, 0)));
		assertEquals("text #CCFF6262 [!] Risk: 184 spawn spots would go dark",
			afterChange(() -> level.getChunkSource().updateViewRadius(6)));
		// The border's west edge moves to x -5, so the cells west of it can no longer spawn.
		assertEquals("text #CCFF6262 [!] Risk: 120 spawn spots would go dark",
			afterChange(() -> level.getWorldBorder().setCenter(29_999_979, 0)));
		assertEquals("text #CCFF6262 [!] Risk: 120 spawn spots would go dark", afterChange(minecraft::tagsReceived));
	}

	@Test
	void blockChange() throws Throwable {
		launch("glassInRiskCell");
	}

	static void glassInRiskCell() throws Exception {
		startOnFloor();
		key(true);
		settle();
		// Glass lets the light through as air does, but nothing spawns inside it.
		assertEquals("text #CCFF6262 [!] Risk: 364 spawn spots would go dark",
			afterChange(() -> place(new BlockPos(3, 64, 0), Blocks.GLASS)));
	}

	@Test
	void reasons() throws Throwable {
		launch("unsupportedAndIncomplete");
	}

	static void unsupportedAndIncomplete() throws Exception {
		startOnFloor();
		key(true);
		minecraft.aimAt(TORCH.below());
		assertReason("Unsupported", "That block is not a torch.");
		minecraft.aimAt(TORCH);
		BlockPos near = new BlockPos(3, 64, 0);
		place(near, Blocks.register(Identifier.fromNamespaceAndPath("othermod", "lamp"),
			new Block(0, true, Shapes.block(), true, true)));
		assertReason("Incomplete", "Blocks from other mods are near the torch.");
		place(near, Blocks.MOVING_PISTON);
		assertReason("Incomplete", "Moving or opening blocks are near the torch.");
		BlockPos low = new BlockPos(0, -50, 0);
		place(low.below(), Blocks.STONE);
		place(low, Blocks.TORCH);
		minecraft.aimAt(low);
		assertReason("Incomplete", "The torch is too near the top or bottom of the world.");

		minecraft.leaveLevel();
		level = minecraft.joinLevel(Level.NETHER);
		place(TORCH, Blocks.TORCH);
		minecraft.aimAt(TORCH);
		// The level change drops the held press; a new one starts the preview.
		key(false);
		key(true);
		assertReason("Unsupported", "Only the Overworld is supported.");
	}

	@Test
	void hidden() throws Throwable {
		launch("hiddenPreview");
		launch("overlayOff", "{\"showOverlay\": false}");
	}

	static void hiddenPreview() throws Exception {
		startOnFloor();
		key(true);
		assertFalse(settle().isEmpty());
		minecraft.setScreen(new Minecraft.Screen());
		minecraft.tick();
		assertTrue(minecraft.frame().isEmpty());
		minecraft.setScreen(null);
		// A press held through a screen counts again only once it is made anew.
		key(false);
		key(true);
		assertFalse(settle().isEmpty());
		minecraft.setHudHidden(true);
		minecraft.tick();
		assertTrue(minecraft.frame().isEmpty());
		minecraft.setHudHidden(false);
		minecraft.setWindowActive(false);
		minecraft.tick();
		assertTrue(minecraft.frame().isEmpty());
		// The key is still held: the game sets it down again on focus, which is no new press.
		minecraft.setWindowActive(true);
		assertTrue(settle().isEmpty());
	}

	static void overlayOff() throws Exception {
		startOnFloor();
		key(true);
		assertTrue(settle().isEmpty());
	}

	/**
	 * Starts the client in an overworld with a stone floor at y 63 and TORCH on it, aimed at from
	 * a point the whole floor is seen from.
	 */
	static void startOnFloor() throws Exception {
		minecraft = Minecraft.start();
		level = minecraft.joinLevel(Level.OVERWORLD);
		for (int x = -24; x <= 24; x++) {
			for (int z = -24; z <= 24; z++) {
				place(new BlockPos(x, 63, z), Blocks.STONE);
			}
		}
		place(TORCH, Blocks.TORCH);
		minecraft.placePlayer(new Vec3(0.5, 75, 18.5));
		minecraft.aimAt(TORCH);
	}

	private static void place(BlockPos pos, Block block) {
		level.setBlock(pos, block.defaultBlockState(), 3);
	}

	private static void key(boolean down) {
		minecraft.keyEvent(KeyMapping.ALL.stream().filter(mapping -> mapping.getName().equals("key.torchcheck.analyze"))
			.findFirst().orElseThrow().getKey(), down);
	}

	/** Ticks for 350 ms, past the double-tap window, and on until the check is done; then a frame. */
	private static List<String> settle() {
		for (int ticks = 0; ticks < 7 || AnalysisController.overlay().status() == OverlayState.Status.CHECKING; ticks++) {
			assertTrue(ticks < 200, "The check did not finish");
			minecraft.tick();
		}
		return minecraft.frame();
	}

	/** The heading after the change: Checking one tick later, then the new result's. */
	private static String afterChange(Runnable change) {
		change.run();
		minecraft.tick();
		assertEquals(CHECKING, heading(minecraft.frame()));
		return heading(settle());
	}

	private static void assertReason(String status, String reason) {
		List<String> frame = settle();
		assertEquals("text #CCFFD166 [?] " + status, heading(frame));
		assertTrue(frame.contains("text #CCD7DFE7 " + reason), frame.toString());
	}

	private static String heading(List<String> frame) {
		return frame.stream().filter(line -> line.startsWith("text")).findFirst().orElse("");
	}
}

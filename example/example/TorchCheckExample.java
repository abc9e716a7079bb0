// The README's example: the player's part, in the stand-in host. It builds a stone floor lit by
// two torches, holds the mod's key aimed at one of them until the check is done and prints the
// frame (Risk), presses again (Coverage), presses once more and places a third torch near by while
// holding (the refreshed Risk), then leaves.
package example;

import dev.mek.torchcheck.client.AnalysisController;
import dev.mek.torchcheck.client.OverlayState;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class TorchCheckExample {
    private TorchCheckExample() {
    }

    public static void main(String[] args) throws Exception {
        Minecraft minecraft = Minecraft.start();
        ClientLevel level = minecraft.joinLevel(Level.OVERWORLD);
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        BlockPos torch = new BlockPos(0, 64, 0);
        level.setBlock(torch, Blocks.TORCH.defaultBlockState(), 3);
        level.setBlock(new BlockPos(12, 64, 0), Blocks.TORCH.defaultBlockState(), 3);
        minecraft.placePlayer(new Vec3(0.5, 75, 18.5));
        minecraft.aimAt(torch);
        int key = KeyMapping.ALL.stream().filter(mapping -> mapping.getName().equals("key.torchcheck.analyze"))
                .findFirst().orElseThrow().getKey();

        System.out.println("Holding the key, aimed at the torch at " + torch + ":");
        minecraft.keyEvent(key, true);
        hold(minecraft);
        minecraft.frame();

        System.out.println("Pressing again:");
        minecraft.keyEvent(key, false);
        minecraft.keyEvent(key, true);
        hold(minecraft);
        minecraft.frame();

        System.out.println("Pressing once more, and placing a torch at (-6, 64, 0) while holding:");
        minecraft.keyEvent(key, false);
        minecraft.keyEvent(key, true);
        minecraft.tick();
        level.setBlock(new BlockPos(-6, 64, 0), Blocks.TORCH.defaultBlockState(), 3);
        hold(minecraft);
        minecraft.frame();

        minecraft.keyEvent(key, false);
        minecraft.leaveLevel();
    }

    /**
     * Ticks for at least half a second, so that the next press is not taken for a double tap, and
     * on until the check is done.
     */
    private static void hold(Minecraft minecraft) {
        for (int ticks = 0; ticks < 10 || AnalysisController.overlay().status() == OverlayState.Status.CHECKING; ticks++) {
            if (ticks == 200) {
                throw new IllegalStateException("The check did not finish in 10 seconds");
            }
            minecraft.tick();
        }
    }
}

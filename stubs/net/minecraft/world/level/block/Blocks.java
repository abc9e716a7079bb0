// Stand-in for Minecraft's Blocks: the few blocks the mod and its worlds use, registered under
// the minecraft namespace. Blocks of other namespaces are registered through register.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Each block here has a single state, so WALL_TORCH keeps one fixed shape, where the game's wall
 * torch takes its shape from its facing.
 */
public final class Blocks {
    private static final VoxelShape TORCH_SHAPE = Shapes.box(0.4375, 0, 0.4375, 0.5625, 0.625, 0.5625);

    public static final Block AIR = register("air", new Block(0, false, Shapes.empty(), false, false));
    public static final Block STONE = register("stone", new Block(0, true, Shapes.block(), true, true));
    public static final Block GLASS = register("glass", new Block(0, false, Shapes.block(), true, false));
    public static final Block TORCH = register("torch", new Block(14, false, TORCH_SHAPE, false, false));
    public static final Block WALL_TORCH = register("wall_torch",
            new Block(14, false, Shapes.box(0.35, 0.2, 0.69, 0.65, 0.8, 1), false, false));
    public static final Block MOVING_PISTON = register("moving_piston",
            new Block(0, false, Shapes.empty(), false, false));
    public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock());

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return register(Identifier.withDefaultNamespace(name), block);
    }

    public static Block register(Identifier id, Block block) {
        return BuiltInRegistries.BLOCK.register(id, block);
    }
}

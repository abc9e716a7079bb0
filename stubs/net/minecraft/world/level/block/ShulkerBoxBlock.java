// Stand-in for Minecraft's ShulkerBoxBlock: a box whose lid opens, so its shape can change.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock() {
        super(0, false, Shapes.block(), true, false);
    }
}

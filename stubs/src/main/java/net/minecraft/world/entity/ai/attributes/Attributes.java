// Stand-in for Minecraft's Attributes, there so this mod runs here without the game.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> JUMP_STRENGTH =
            Holder.direct(new Attribute("attribute.name.generic.jump_strength", 0.42) {
            });

    private Attributes() {
    }
}

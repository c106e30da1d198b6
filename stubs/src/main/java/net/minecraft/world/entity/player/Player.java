// Stand-in for Minecraft's Player, there so this mod runs here without the game.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {

    protected Player(EntityType<? extends Player> type, Level level) {
        super(type, level);
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public abstract void displayClientMessage(Component message, boolean overlay);
}

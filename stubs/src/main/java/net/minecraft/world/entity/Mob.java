// Stand-in for Minecraft's Mob, there so this mod runs here without the game.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    /**
     * This is a plain navigation here; Minecraft's Mob builds it through createNavigation, which
     * is ground-based by default.
     */
    private final PathNavigation navigation = new PathNavigation();
    @Nullable
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }
}

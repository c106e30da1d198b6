package com.milavo.fdspells.entity;

import com.milavo.fdspells.registry.FDSRegistry;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A shell of ice around its owner that answers each hit on the owner with a flash where it came from. */
public class FrostShellEntity extends FxEntity {

    public FrostShellEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    @Override
    public String kind() {
        return "frost_shell";
    }

    public float radius(float pt) {
        return param();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        // Stands at its owner's feet while the owner lives.
        LivingEntity o = owner();
        if (o == null || !o.isAlive()) {
            discard();
            return;
        }
        setPos(o.getX(), o.getY(), o.getZ());
    }

    /** Flashes on the shell's surface toward where the hit came from; with no position, on top of it. */
    public void struck(@Nullable Vec3 from) {
        float height = owner().getBbHeight();
        if (from == null) {
            FlashEntity.hit(level(), position().add(0, height, 0), new Vec3(0, 1, 0), 0.8f);
        } else {
            Vec3 mid = position().add(0, height * 0.5, 0);
            Vec3 toward = new Vec3(from.x - mid.x, 0, from.z - mid.z).normalize();
            FlashEntity.hit(level(), mid.add(toward.scale(radius(0))), toward, 0.8f);
        }
        sound(FDSRegistry.ICE_SHATTER.get(), 1.0f, 1.2f);
    }
}

/*
 * Builds short-lived visual flashes on the server only. spawn writes the kind, a direction, a
 * delay and a reach or radius into synced entity data, then sizes the lifetime from the kind and
 * adds the flash to the level. Clients read these values back through flashKind, vec and delay.
 * The hit, shatter and impact helpers wrap spawn with a fixed kind and direction, and always use
 * no delay.
 */
package com.milavo.fdspells.entity;

import com.milavo.fdspells.registry.FDSRegistry;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** A short-lived visual flash of a given kind, synced to clients. */
public class FlashEntity extends FxEntity {

    // Kinds of flash.
    public static final byte HIT = 0;
    public static final byte SHATTER = 1;
    public static final byte IMPACT = 2;
    public static final byte FURROW = 3;
    public static final byte RISE = 4;
    public static final byte SORROW = 5;

    // Lifetimes in ticks per kind.
    public static final int HIT_LIFE = 10;
    public static final int SHATTER_LIFE = 16;
    public static final int IMPACT_LIFE = 40;
    public static final int FURROW_LIFE = 34;
    public static final int RISE_LIFE = 30;

    /** Speed (blocks/tick) used to size the lifetime of a SORROW flash from its reach. */
    public static final float SORROW_SPEED = 0.425f;

    /**
     * Stored as float vectors, so the double-precision direction loses precision on the way to
     * clients.
     */
    private static final EntityDataAccessor<Byte> KIND =
            SynchedEntityData.defineId(FlashEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Vector3f> VEC =
            SynchedEntityData.defineId(FlashEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Integer> DELAY =
            SynchedEntityData.defineId(FlashEntity.class, EntityDataSerializers.INT);

    public FlashEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    /**
     * @param vec   kind-dependent direction of the flash (up for SHATTER and IMPACT)
     * @param param reach or radius
     * @param delay ticks before the flash kindles
     */
    public static void spawn(Level level, byte kind, Vec3 at, Vec3 vec, float param, int delay) {
        // Only the server creates flashes. Clients receive them through entity sync, so a
        // client-side call does nothing.
        if (level.isClientSide) return;
        FlashEntity f = new FlashEntity(FDSRegistry.FLASH.get(), level);
        f.moveTo(at.x, at.y, at.z, 0, 0);
        f.entityData.set(KIND, kind);
        f.entityData.set(VEC, new Vector3f((float) vec.x, (float) vec.y, (float) vec.z));
        f.entityData.set(DELAY, delay);
        f.setParam(param);

        // SORROW and any unlisted kind take the default, which scales with reach. For example,
        // param 5 gives ceil(5 / 0.425) = 12, plus 26, for 38 ticks.
        int life = switch (kind) {
            case HIT -> HIT_LIFE;
            case SHATTER -> SHATTER_LIFE;
            case IMPACT -> IMPACT_LIFE;
            case FURROW -> FURROW_LIFE;
            case RISE -> RISE_LIFE;
            default -> (int) Math.ceil(param / SORROW_SPEED) + 26; // long enough to cover its reach
        };
        // The delay is added on top so the full lifetime runs after the flash kindles. For
        // example, a HIT with delay 5 lasts 15 ticks.
        f.lasting(delay + life);
        level.addFreshEntity(f);
    }

    public static void hit(Level level, Vec3 at, Vec3 toward, float size) {
        // A near-zero direction is replaced with UP instead of being normalized, which would
        // divide by zero.
        spawn(level, HIT, at, toward.lengthSqr() < 1.0e-6 ? UP : toward.normalize(), size, 0);
    }

    public static void shatter(Level level, Vec3 at, float size) {
        spawn(level, SHATTER, at, UP, size, 0);
    }

    public static void impact(Level level, Vec3 floor, float size) {
        spawn(level, IMPACT, floor, UP, size, 0);
    }

    private static final Vec3 UP = new Vec3(0, 1, 0);

    // kind/vec/delay are the entity-data sync accessors above.
    public byte flashKind() {
        return entityData.get(KIND);
    }

    /**
     * Rebuilds a new Vec3 from the synced float vector on every call.
     */
    public Vec3 vec() {
        Vector3f v = entityData.get(VEC);
        return new Vec3(v.x(), v.y(), v.z());
    }

    public int delay() {
        return entityData.get(DELAY);
    }

    @Override
    public String kind() {
        return "flash";
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The defaults are a HIT pointing up with no delay, until spawn overwrites them.
        builder.define(KIND, HIT);
        builder.define(VEC, new Vector3f(0, 1, 0));
        builder.define(DELAY, 0);
    }
}

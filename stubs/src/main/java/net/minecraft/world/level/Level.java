// Stand-in for Minecraft's Level, there so this mod runs here without the game: a server level that holds
// entities and solid blocks, records the sounds played in it, and ticks its entities as the server does.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    public final boolean isClientSide;
    /** Every sound played, in order: what was played where. */
    public final List<PlayedSound> sounds = new ArrayList<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Set<BlockPos> solid = new HashSet<>();

    public Level() {
        this(false);
    }

    protected Level(boolean clientSide) {
        this.isClientSide = clientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        return (solid.contains(pos) ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return state.getCollisionShape(this, pos).isEmpty() ? solid.remove(pos) : solid.add(pos);
    }

    /** Steps along the segment and stops in the first solid block; a miss ends at the segment's end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 run = context.getTo().subtract(from);
        int steps = Math.max(1, Mth.ceil((float) run.length() * 20));
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(run.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) return new BlockHitResult(at, false);
        }
        return new BlockHitResult(context.getTo(), true);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    /** The live entities of that class whose boxes meet the box and that pass the test. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities.values())) {
            if (type.isInstance(e) && e.isAlive() && e.getBoundingBox().intersects(box) && test.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    /** Every entity the level holds, in the order they were added. */
    public List<Entity> getEntities() {
        return List.copyOf(entities.values());
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        sounds.add(new PlayedSound(sound, new Vec3(x, y, z), volume, pitch));
    }

    /** One server tick: each entity saves its old position and rotation, counts the tick and ticks; removed ones go. */
    public void tick() {
        for (Entity e : List.copyOf(entities.values())) {
            if (e.isRemoved()) continue;
            e.setOldPosAndRot();
            e.tickCount++;
            e.tick();
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    public record PlayedSound(SoundEvent sound, Vec3 at, float volume, float pitch) {
    }
}

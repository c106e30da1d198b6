/*
 * Starts the mod once for the whole run, as NeoForge would: builds a mod bus, constructs FDSpells
 * on it, subscribes the event classes to the right bus, fires registration, then collects the
 * renderers. Every test reaches this through its static helpers, so the registries are filled
 * before any holder's get() is called. The helpers build flat stone worlds, place casters and
 * zombies, cast spells, tick, and draw entities into a list of vertices.
 */
package com.milavo.fdspells;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milavo.fdspells.client.FDSClient;
import com.milavo.fdspells.event.FDSEvents;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

/** The host's part, once for all tests: the mod started on its bus as NeoForge does; a flat world to cast in. */
public final class Host {

    public static final EntityRenderersEvent.RegisterRenderers RENDERERS;

    static {
        // A fresh mod bus, handed to the mod constructor just as the loader would.
        IEventBus modBus = BusBuilder.builder().build();
        new FDSpells(modBus);
        for (Class<?> c : List.of(FDSEvents.class, FDSClient.class)) {
            // Each listed class must carry @EventBusSubscriber or getAnnotation returns null here;
            // MOD classes go on the mod bus, the rest on the game bus.
            boolean mod = c.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
            (mod ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        // Posted after the constructor has attached the deferred registers, so this one event
        // fills every register and resolves every holder.
        modBus.post(new RegisterEvent());
        // post returns the event it was given, so the renderers registered during it stay readable
        // through RENDERERS for draw.
        RENDERERS = modBus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    private Host() {
    }

    /** A server level with a stone floor whose top is at y 0. */
    public static Level world() {
        // Stone at y -1 across x and z from -30 to 30, so entities rest on y 0 anywhere within 30
        // blocks of the origin.
        Level level = new Level();
        for (int x = -30; x <= 30; x++) {
            for (int z = -30; z <= 30; z++) stone(level, x, -1, z);
        }
        return level;
    }

    public static void stone(Level level, int x, int y, int z) {
        level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
    }

    /** A player at the origin facing +Z. */
    public static ServerPlayer caster(Level level) {
        ServerPlayer p = new ServerPlayer(level);
        // Yaw 0 faces +Z and pitch 0 looks level, the frame the ground-target checks rely on.
        p.moveTo(0, 0, 0, 0, 0);
        level.addFreshEntity(p);
        return p;
    }

    public static Zombie zombie(Level level, double x, double y, double z) {
        Zombie zombie = new Zombie(level);
        zombie.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(zombie);
        return zombie;
    }

    public static AbstractSpell spell(String id) {
        return SpellRegistry.getSpell(FDSpells.id(id));
    }

    /** As Iron's casting: the pre-cast check must pass, the cast time is ticked, then the cast. */
    public static void cast(String id, int spellLevel, LivingEntity caster) {
        AbstractSpell spell = spell(id);
        Level level = caster.level();
        // Each call gets a fresh MagicData, so no mana or cooldown carries over between casts.
        assertTrue(spell.checkPreCastConditions(level, spellLevel, caster, new MagicData()), id + " refused");
        // The world advances by the cast time before onCast, as it would while the spell is being
        // cast.
        tick(level, spell.getCastTime(spellLevel));
        spell.onCast(level, spellLevel, caster, CastSource.SPELLBOOK, new MagicData());
    }

    public static void tick(Level level, int ticks) {
        for (int i = 0; i < ticks; i++) level.tick();
    }

    public static <T extends Entity> List<T> all(Level level, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Entity e : level.getEntities()) {
            if (type.isInstance(e) && !e.isRemoved()) out.add(type.cast(e));
        }
        return out;
    }

    /** Ticks until no entity of that class is left (at most the given ticks); the ticks it took. */
    public static int tickUntilGone(Level level, Class<? extends Entity> type, int most) {
        int t = 0;
        // Stops once none are left or at the cap; when some are still alive after most ticks it
        // returns most itself.
        while (!all(level, type).isEmpty() && t < most) {
            level.tick();
            t++;
        }
        return t;
    }

    /** Draws the entity through the renderer registered for its type, the camera at the origin; its vertices. */
    @SuppressWarnings("unchecked")
    public static List<Vec3> draw(Entity e) {
        List<Vec3> vertices = new ArrayList<>();
        // The renderer is looked up by the entity's exact type, so a type with no registered
        // renderer fails here with a null.
        EntityRenderer<Entity> renderer = ((EntityRendererProvider<Entity>) RENDERERS.renderers().get(e.getType()))
                .create(new EntityRendererProvider.Context());
        // The camera is set at the entity with partial tick 0.5, the same 0.5 passed to render
        // below.
        Minecraft.getInstance().gameRenderer.getMainCamera().setup(e.level(), e, false, false, 0.5F);
        PoseStack poses = new PoseStack();
        // Records each vertex position instead of drawing, so a render that emits nothing yields
        // an empty list.
        VertexConsumer counter = new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.add(new Vec3(x, y, z));
                return this;
            }
        };
        // Every render type maps to the same recording consumer, at full brightness, so vertices
        // from every layer land in one list.
        renderer.render(e, e.getYRot(), 0.5F, poses, type -> counter, LightTexture.FULL_BRIGHT);
        return vertices;
    }
}

/*
 * Runs one cast of a mod spell outside the game and prints what it did. main builds the mod on a
 * fresh bus, registers the two subscriber classes, and posts the register and renderer events
 * before it checks the spell id and level from the arguments. It then lays a stone floor, places
 * the caster and the zombies, runs the pre-cast check, ticks through the cast time and casts.
 * After that it ticks and draws every Fx entity each step, tallying births, vertices and zombie
 * effects, and prints these with the sounds the level recorded.
 */
import com.milavo.fdspells.FDSpells;
import com.milavo.fdspells.client.FDSClient;
import com.milavo.fdspells.entity.Fx;
import com.milavo.fdspells.event.FDSEvents;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Plays the host's part for one cast: loads the mod as NeoForge would, casts the spell named on the command line
 * from a player on a flat stone floor facing +Z at zombies, ticks the world and draws it until the effects are gone.
 * Usage: {@code <spell id> <level> [x,y,z ...]}.
 */
public final class CastSpell {

    /**
     * Exits with status 2 on too few arguments, an unknown spell id or a level outside 1 to the
     * spell's maximum. A refused pre-cast check instead returns normally after printing.
     */
    public static void main(String[] args) {
        if (args.length < 2) {
            System.out.println("Usage: <spell id> <level> [x,y,z ...]");
            System.exit(2);
        }
        // NeoForge: construct the mod on its bus, register the @EventBusSubscriber classes, bring the registers
        // into being and collect the renderers.
        IEventBus modBus = BusBuilder.builder().build();
        // The constructor hands modBus to FDSRegistry.register, so it must run before
        // RegisterEvent is posted below.
        new FDSpells(modBus);
        for (Class<?> c : List.of(FDSEvents.class, FDSClient.class)) {
            // Classes whose annotation names the MOD bus go to modBus and the rest to the game
            // bus. FDSClient names MOD, so its renderer handler hears the event posted on modBus.
            boolean mod = c.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
            (mod ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        modBus.post(new RegisterEvent());
        // post hands back the event it was given, so the renderers the handlers registered can be
        // read from it later.
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());

        // The id is built in this mod's namespace, so the argument is only the path part of the
        // id.
        AbstractSpell spell = SpellRegistry.getSpell(FDSpells.id(args[0]));
        if (spell == null) {
            System.out.println("Unknown spell: " + args[0]);
            System.exit(2);
        }
        // A non-numeric level throws NumberFormatException instead of printing usage.
        int spellLevel = Integer.parseInt(args[1]);
        if (spellLevel < 1 || spellLevel > spell.getMaxLevel()) {
            System.out.println("Level " + spellLevel + " is outside 1 to " + spell.getMaxLevel() + " for " + args[0]);
            System.exit(2);
        }

        // The world: a stone floor, the caster facing +Z, zombies where asked (three in front by default).
        Level level = new Level();
        // Builds an 81 by 81 floor from -40 to 40 at y = -1, so anything at y = 0 stands on it.
        for (int x = -40; x <= 40; x++) {
            for (int z = -40; z <= 40; z++) level.setBlockAndUpdate(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState());
        }
        ServerPlayer caster = new ServerPlayer(level);
        // Yaw 0 faces +Z, the direction in which the default zombies stand.
        caster.moveTo(0, 0, 0, 0, 0);
        level.addFreshEntity(caster);
        // Each extra argument is one x,y,z spot; the three defaults sit at z 5, 8 and 11, stepping
        // out to either side.
        List<String> spots = args.length > 2 ? List.of(args).subList(2, args.length) : List.of("0,0,5", "-1.5,0,8", "1.5,0,11");
        List<Zombie> zombies = new ArrayList<>();
        for (String spot : spots) {
            // A spot with fewer than three parts throws ArrayIndexOutOfBoundsException, and any
            // parts past the third are ignored.
            String[] xyz = spot.split(",");
            Zombie zombie = new Zombie(level);
            // Yaw 180 turns each zombie to face -Z, back toward the caster.
            zombie.moveTo(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]), 180, 0);
            level.addFreshEntity(zombie);
            zombies.add(zombie);
        }

        System.out.println(spell.getSpellResource() + " at level " + spellLevel + ":");
        for (Component line : spell.getUniqueInfo(spellLevel, caster)) System.out.println("  " + line.getString());

        // Iron's casting: the pre-cast check, the cast time, then the cast.
        MagicData data = new MagicData();
        // On refusal nothing is ticked or cast; the messages the caster was shown are joined with
        // semicolons.
        if (!spell.checkPreCastConditions(level, spellLevel, caster, data)) {
            System.out.println("Refused." + (caster.shown.isEmpty() ? "" : " Shown: ")
                    + String.join("; ", caster.shown.stream().map(Component::getString).toList()));
            return;
        }
        // One level tick per tick of cast time; a cast time of 0 casts at once.
        for (int t = 0; t < spell.getCastTime(spellLevel); t++) level.tick();
        spell.onCast(level, spellLevel, caster, CastSource.SPELLBOOK, data);

        // The server ticks, the client draws each entity through its renderer.
        Map<String, Integer> born = new TreeMap<>();
        Map<String, Integer> vertices = new TreeMap<>();
        // Entity ids already seen, so each effect is counted once in born however many steps it
        // lives.
        Set<Integer> seen = new LinkedHashSet<>();
        Map<Zombie, Set<String>> effects = new HashMap<>();
        // One renderer per entity type, made the first time that type is drawn and reused after
        // that.
        Map<Object, EntityRenderer<Entity>> made = new HashMap<>();
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        // Runs at most 600 steps. t == 0 forces the first step even if the cast left no Fx; after
        // that the loop stops once no Fx entity remains.
        for (int t = 0; t < 600 && t == 0 | level.getEntities().stream().anyMatch(e -> e instanceof Fx); t++) {
            // Step 0 draws the state right after the cast, without ticking.
            if (t > 0) level.tick();
            // Places the camera on the caster at partial tick 0.5, the same partial tick used for
            // drawing.
            camera.setup(level, caster, false, false, 0.5F);
            for (Entity e : level.getEntities()) {
                if (!(e instanceof Fx fx)) continue;
                if (seen.add(e.getId())) born.merge(fx.kind(), 1, Integer::sum);
                // The registered provider is cast so that its renderer takes any Entity.
                @SuppressWarnings("unchecked")
                EntityRenderer<Entity> r = made.computeIfAbsent(e.getType(), type -> ((EntityRendererProvider<Entity>)
                        renderers.renderers().get(type)).create(new EntityRendererProvider.Context()));
                PoseStack poses = new PoseStack();
                // Offsets are taken from the camera position; for example, an entity 5 blocks
                // further along z than the camera is translated 5 along z.
                poses.translate(e.getX() - camera.getPosition().x, e.getY() - camera.getPosition().y, e.getZ() - camera.getPosition().z);
                // Every vertex the renderer emits is tallied under this entity's kind.
                r.render(e, e.getYRot(), 0.5F, poses, counter(vertices, fx.kind()), LightTexture.FULL_BRIGHT);
            }
            for (Zombie z : zombies) {
                for (MobEffectInstance m : z.getActiveEffects()) {
                    // Effect ids are kept per zombie in first-seen order with repeats dropped, so
                    // an effect lasting many steps appears once.
                    effects.computeIfAbsent(z, k -> new LinkedHashSet<>()).add(m.getEffect().value().getDescriptionId());
                }
            }
        }

        System.out.println("Effects that came into being: " + born);
        for (int i = 0; i < zombies.size(); i++) {
            Zombie z = zombies.get(i);
            // Health lost is maximum minus current health at the end, so any healing during the
            // run lowers it.
            System.out.printf("Zombie %d from %s: lost %.1f health, given %s, ended at %s%n", i + 1, spots.get(i),
                    z.getMaxHealth() - z.getHealth(), effects.getOrDefault(z, Set.of()), z.position());
        }
        Map<String, Integer> sounds = new TreeMap<>();
        // Counts every sound the level recorded over the whole run, the cast included, grouped by
        // sound id.
        for (Level.PlayedSound s : level.sounds) sounds.merge(s.sound().getLocation().toString(), 1, Integer::sum);
        System.out.println("Sounds played: " + sounds);
        System.out.println("Vertices drawn: " + vertices);
    }

    /** A buffer source whose buffers count the vertices they are given under the kind drawn. */
    private static MultiBufferSource counter(Map<String, Integer> counts, String kind) {
        // Only addVertex is overridden. Each call adds one under kind and returns this consumer,
        // so chained calls carry on.
        VertexConsumer vc = new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                counts.merge(kind, 1, Integer::sum);
                return this;
            }
        };
        // Every render type gets the same counting consumer, so the totals are per kind, not per
        // render type.
        return type -> vc;
    }
}

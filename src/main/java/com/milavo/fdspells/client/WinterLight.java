/*
 * Draws the self-lit visuals of seven winter spell entities: an aurora curtain, a crown with a
 * lightning strike, a storm cloud, an ice aurochs, a pool that freezes over, a ring of dancing
 * couples, and a night dome that breaks into dawn. Each public method takes its entity, the
 * partial tick, the pose stack and the buffer source. It times everything from tickCount plus
 * partial tick and builds points as offsets around the entity, then passes them to LightFx
 * primitives through additive consumers (add) or blended ones (over). Patterns that look random
 * come from hashes of the entity id, so they stay fixed between frames. No per-frame state is
 * kept; shared private helpers supply light sampling, width arrays, easing, noise and geometry.
 */
package com.milavo.fdspells.client;

import com.milavo.fdspells.entity.AurochsSpiritEntity;
import com.milavo.fdspells.entity.AuroraVeilEntity;
import com.milavo.fdspells.entity.BlackWaterEntity;
import com.milavo.fdspells.entity.Fx;
import com.milavo.fdspells.entity.LastDanceEntity;
import com.milavo.fdspells.entity.LongNightEntity;
import com.milavo.fdspells.entity.VerdictCrownEntity;
import com.milavo.fdspells.entity.VerdictStormEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Self-emissive glow rendering for the winter spells, built on the
 * primitives in LightFx.
 */
public final class WinterLight {
    // Palette
    static final float[] GREEN    = {0.30f, 1.00f, 0.58f};
    /**
     * Each palette entry is an RGB triple in 0..1 given to LightFx as a colour, often scaled first
     * by times().
     */
    static final float[] CYAN     = {0.22f, 0.78f, 1.00f};
    static final float[] VIOLET   = {0.56f, 0.30f, 1.00f};
    static final float[] HEM      = {0.62f, 1.00f, 0.80f};
    static final float[] AUR_DEEP = {0.03f, 0.28f, 0.16f};  // dark haze under the aurora
    static final float[] CLOUD    = {0.025f, 0.032f, 0.05f}; // storm cloud deck
    static final float[] ICE_TINT = {0.80f, 0.92f, 1.00f};
    static final float[] HORN     = {0.97f, 0.99f, 1.00f};
    static final float[] SNOW     = {0.80f, 0.88f, 1.00f};
    static final float[] TURQ     = {0.12f, 0.85f, 0.78f};
    /**
     * Near black, drawn blended at up to 0.94 alpha so the open pool reads as deep water.
     */
    static final float[] WATER    = {0.006f, 0.014f, 0.026f};
    static final float[] FRESH_ICE = {0.72f, 0.84f, 0.95f};
    static final float[] FLOE   = {0.62f, 0.74f, 0.86f};
    static final float[] SILVER   = {0.78f, 0.86f, 1.00f};
    static final float[] WARM     = {1.00f, 0.91f, 0.78f};
    /**
     * Dark tint for the dance floor disc, blended at 0.62 of the dance's presence.
     */
    static final float[] MIRROR   = {0.035f, 0.06f, 0.15f};
    static final float[] GHOST_OVER = {0.50f, 0.60f, 0.82f};
    /**
     * Base colour of every night-dome quad; the dome's darkness comes from per-vertex alpha rather
     * than from this colour.
     */
    static final float[] NIGHT    = {0.010f, 0.016f, 0.045f};
    static final float[] RIMC     = {0.22f, 0.36f, 1.00f};  // horizon deep blue
    static final float[] GOLD     = {1.00f, 0.78f, 0.42f};
    static final float[] SUN      = {1.00f, 0.95f, 0.82f};

    /**
     * Packed light handed to iceBox and iceFan. FULL_BRIGHT is 0xF000F0, so both 16-bit halves hold
     * 240, which lit() would read as block 1.0 and sky 1.0. The ice therefore draws at full
     * brightness and is dimmed only through the lit-scaled tint its callers pass.
     */
    private static final int FULL = LightTexture.FULL_BRIGHT;

    /**
     * Only static methods are provided, so the class is never instantiated.
     */
    private WinterLight() {}

    // Interpolated draw point of one entity, with the fx draw shift
    private static Vec3 at(Entity e, float pt) {
        // Lerps from the previous tick's position (xo, yo, zo) to the current one by pt; pt 0.5
        // gives the midpoint, which keeps effects smooth between ticks.
        Vec3 own = new Vec3(Mth.lerp(pt, e.xo, e.getX()), Mth.lerp(pt, e.yo, e.getY()), Mth.lerp(pt, e.zo, e.getZ()));
        // Entities implementing Fx get their drawShift added; any other entity uses the plain
        // interpolated position.
        return e instanceof Fx fx ? own.add(fx.drawShift(pt)) : own;
    }

    // Ambient brightness 0.2..1 at an entity's position, read from the
    // level's packed light: the larger of block light and sky light times
    // the sky darkening factor.
    private static float lit(Entity e) {
        // Sampled half a block above the entity's position, so the block its lower body occupies
        // is read rather than the floor beneath it.
        BlockPos at = BlockPos.containing(e.getX(), e.getY() + 0.5, e.getZ());
        // The packed value holds block light in the low 16 bits and sky light in the high 16 bits,
        // each up to 240, so dividing by 240 maps both to 0..1.
        int packed = LevelRenderer.getLightColor(e.level(), at);
        float block = (packed & 0xffff) / 240.0f;
        float sky = ((packed >> 16) & 0xffff) / 240.0f;
        // Sky light is scaled by the client level's sky darkening; any other level is treated as
        // full day (factor 1).
        float day = e.level() instanceof ClientLevel cl ? cl.getSkyDarken(1.0f) : 1.0f;
        // Example: block 120 and sky 240 give 0.5 and 1.0; with a darkening factor of 0.3 the
        // result is max(0.5, 0.3) = 0.5. A pitch-dark spot is clamped up to 0.2, so tinted ice
        // never goes fully black.
        return Mth.clamp(Math.max(block, sky * day), 0.2f, 1.0f);
    }

    /**
     * Builds a new array, so the shared palette constants are never changed by scaling.
     */
    private static float[] times(float[] c, float k) {
        return new float[]{c[0] * k, c[1] * k, c[2] * k};
    }

    // Patchy widths around a closed ring: a sum of deterministic waves with a
    // per-seed phase; the last entry repeats the first to close the loop
    private static float[] patchy(int n, float w, long seed) {
        // Callers size n as the loop's point count, 65 or 73 here; n must be at least 2 because
        // the angle divides by n - 1.
        float[] out = new float[n];
        for (int i = 0; i < n; i++) {
            // Dividing by n - 1 puts i = 0 at angle 0 and i = n - 1 at a full turn, so the ends
            // meet.
            double a = 2 * Math.PI * i / (n - 1);
            // The low four bits of the seed shift the phase of the first product and the next four
            // bits shift the 13-wave. The sum spans about -0.25..1.35.
            double v = 0.55 + 0.45 * Math.sin(a * 3 + (seed & 0xf)) * Math.sin(a * 7 + 1.3)
                    + 0.35 * Math.sin(a * 13 + ((seed >> 4) & 0xf));
            // Clamping to 0..1.2 makes negative stretches zero-width, which leaves gaps in the
            // band; peaks reach 1.2 times w.
            out[i] = (float) (w * Mth.clamp(v, 0.0, 1.2));
        }
        // Copying the first width onto the last makes the seam exact instead of depending on
        // floating-point sine values at 0 and 2π.
        out[n - 1] = out[0];
        return out;
    }

    // A constant-width array for a path
    private static float[] fill(int n, float v) {
        // The strip and band primitives take a width for every point, so a constant width still
        // needs a full array.
        float[] out = new float[n];
        Arrays.fill(out, v);
        return out;
    }

    /**
     * Smoothstep: the input is clamped to 0..1 and eased with zero slope at both ends; 0.25 gives
     * 0.15625 and 0.5 gives 0.5.
     */
    private static float smooth(float x) {
        x = Mth.clamp(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    // Deterministic per-seed noise in 0..1
    private static double hash(long seed, int i, int shift) {
        // Mixes the seed and index into one value; shift selects which byte becomes the result, so
        // one index can give several separate values (shift 0 and 8 feed a crack's position and
        // length).
        return LightFx.byteOf(LightFx.mix(seed * 31 + i * 7919L), shift);
    }

    //   Aurora veil: folding curtain

    public static void aurora(AuroraVeilEntity v, float pt, PoseStack poses, MultiBufferSource buf) {
        // presence fades the whole veil; below 0.01 nothing would show, so no geometry is built.
        float k = v.presence(pt);
        if (k <= 0.01f) {
            return;
        }
        // The view is anchored at the draw point, and view.eye() gives the camera position the
        // strips turn toward.
        LightFx.View view = LightFx.View.of(at(v, pt));
        LightFx.Pose p = LightFx.Pose.of(poses);
        // Ticks with the fractional partial tick; every wave below is a function of this value.
        float t = v.tickCount + pt;
        // param is the half-width hw, measured along the direction al.
        float hw = v.param();
        // fall runs 0..1: at 0 the hem sits at the top (zero height), at 1 it reaches 0.15 above
        // the base.
        float fall = v.fall(pt);
        Vec3 al = v.along();
        Vec3 fw = v.facing();
        // Five columns per block of full width: hw = 3 gives 30 columns and 31 sample points.
        int cols = Mth.ceil(hw * 2 * 5);

        Vec3[] base = new Vec3[cols + 1];
        Vec3[] hem = new Vec3[cols + 1];
        float[] top = new float[cols + 1];
        float[] fold = new float[cols + 1];
        float[] edge = new float[cols + 1];
        for (int i = 0; i <= cols; i++) {
            // x steps evenly from -hw at i = 0 to +hw at i = cols.
            float x = -hw + 2 * hw * i / cols;
            // soft fade toward both ends of the curtain
            edge[i] = smooth((hw - Math.abs(x)) / 2.4f);
            // folding brightness, slowly walking along the curtain
            float f = 0.5f + 0.5f * Mth.sin(x * 2.3f + t * 0.05f + 1.8f * Mth.sin(x * 0.5f - t * 0.03f));
            // Squaring f pushes most of the curtain toward dim, and the 0.35 floor keeps the
            // brightness within 0.35..1.0.
            fold[i] = 0.35f + 0.65f * f * f;
            // The top edge sits at about 8.2 blocks and moves by up to 1.5 either way, so within
            // 6.7..9.7.
            top[i] = 8.2f + 1.0f * Mth.sin(x * 0.6f + t * 0.02f) + 0.5f * Mth.sin(x * 1.7f - t * 0.05f);
            // the whole sheet wanders in depth
            float z = 0.6f * Mth.sin(x * 0.45f + t * 0.025f) + 0.25f * Mth.sin(x * 1.3f - t * 0.04f);
            // The base point lies x along the curtain and z along the facing direction.
            base[i] = al.scale(x).add(fw.scale(z));
            // the hem descends from the top toward the ground as the veil falls
            float bottom = top[i] - (top[i] - 0.15f) * fall;
            // Example: top 8.2 with fall 0.5 gives bottom 8.2 - 8.05 * 0.5 = 4.175, and the hem is
            // 0.1 higher at 4.275.
            hem[i] = base[i].add(0, bottom + 0.1, 0);
        }

        // The floor glow ramps in only over the last 30% of the fall: fall 0.85 gives (0.15 / 0.3)
        // = 0.5, times presence.
        float g = k * Mth.clamp((fall - 0.7f) / 0.3f, 0.0f, 1.0f);
        if (g > 0.01f) {
            // once the veil has nearly reached the ground, it pools light along the floor
            Vec3[] floor = new Vec3[cols + 1];
            for (int i = 0; i <= cols; i++) {
                floor[i] = base[i].add(0, 0.04, 0);
            }
            // The dark blended band is laid first, then the wide and narrow additive green bands
            // go over it, so the glow reads against a darkened floor.
            LightFx.floorBandOver(LightFx.over(buf, LightFx.GLOW_A), p, floor, fill(cols + 1, 1.10f),
                    AUR_DEEP, 0.45f * g);
            LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, floor, fill(cols + 1, 1.90f),
                    GREEN, 0.26f * g);
            LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, floor, fill(cols + 1, 0.50f),
                    GREEN, 0.35f * g);
        }

        // One additive consumer is fetched once and shared by every column.
        VertexConsumer vc = LightFx.add(buf, LightFx.GLOW);
        for (int i = 0; i <= cols; i++) {
            float x = -hw + 2 * hw * i / cols;
            // Column brightness is fold times end fade times presence, with a per-column shimmer
            // between 0.85 and 1.0.
            float a = fold[i] * edge[i] * k * (0.85f + 0.15f * Mth.sin(t * 0.4f + x * 7.1f));
            // Columns near the ends, where edge approaches 0, are too faint to draw and are
            // skipped.
            if (a < 0.01f) {
                continue;
            }
            // The same bottom as in the hem loop, so columns and hem line up exactly.
            float bottom = top[i] - (top[i] - 0.15f) * fall;
            float h = top[i] - bottom;
            // the folds lean along the curtain, more toward the top
            Vec3 lean = al.scale(0.45f * Mth.sin(x * 0.9f + t * 0.02f));
            // Points at 0, 30%, 65% and 100% of the height; the lean is scaled by the same
            // fractions, so the sideways shift grows toward the top.
            Vec3 p0 = base[i].add(0, bottom, 0);
            Vec3 p1 = base[i].add(lean.scale(0.30)).add(0, bottom + h * 0.30f, 0);
            Vec3 p2 = base[i].add(lean.scale(0.65)).add(0, bottom + h * 0.65f, 0);
            Vec3 p3 = base[i].add(lean).add(0, top[i], 0);
            // The ray width grows with the fold, from 0.17 to 0.27.
            float w = 0.17f + 0.10f * fold[i];
            // The sheet alpha ignores the fold, so the faint sheet stays even while the rays
            // pulse.
            float sheet = edge[i] * k * 0.22f;
            // wide faint sheet, green at the bottom through cyan to violet at the top
            LightFx.column(vc, p, p0, p1, 0.60f, 0.60f, view.eye(), GREEN, sheet, CYAN, 0.70f * sheet);
            LightFx.column(vc, p, p1, p2, 0.60f, 0.70f, view.eye(), CYAN, 0.70f * sheet, VIOLET, 0.50f * sheet);
            // The final alpha of 0 fades the sheet out at the crest.
            LightFx.column(vc, p, p2, p3, 0.70f, 0.80f, view.eye(), VIOLET, 0.50f * sheet, VIOLET, 0.0f);
            // narrower bright ray of the fold with the same colour progression
            LightFx.column(vc, p, p0, p1, w, w, view.eye(), GREEN, 0.95f * a, CYAN, 0.60f * a);
            // The ray widens from w to 1.15w and then to 1.35w in the last segment, so it flares
            // toward the top.
            LightFx.column(vc, p, p1, p2, w, w * 1.15f, view.eye(), CYAN, 0.60f * a, VIOLET, 0.42f * a);
            LightFx.column(vc, p, p2, p3, w * 1.15f, w * 1.35f, view.eye(), VIOLET, 0.42f * a, VIOLET, 0.0f);
        }
        // A bright hem along the lower edge
        float[] hemW = new float[cols + 1];
        for (int i = 0; i <= cols; i++) {
            // Hem width follows the edge fade and thins to nothing at both ends of the curtain.
            hemW[i] = 0.075f * edge[i];
        }
        // A single camera-facing strip through all hem points.
        LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, hem, hemW, 1.0f, view.eye(), 0, 0,
                HEM, 0.8f * k, LightFx.NEAR_BODY);
    }

    //   Verdict crown

    public static void crown(VerdictCrownEntity c, float pt, PoseStack poses, MultiBufferSource buf) {
        LightFx.View view = LightFx.View.of(at(c, pt));
        LightFx.Pose p = LightFx.Pose.of(poses);
        // age is measured from spawn and compared directly with the strike tick.
        float age = c.tickCount + pt;
        // The strike tick s splits the effect into the descent before it and the bolt after it.
        int s = c.strikeAt();
        Entity tg = c.target();
        // Without a target a fixed 0.6 by 1.8 size is used for the ring radius and the bolt's foot
        // point.
        float bw = tg != null ? tg.getBbWidth() : 0.6f;
        float bh = tg != null ? tg.getBbHeight() : 1.8f;
        // Entity id times a fixed constant gives a per-crown seed for the bolt shape and branch
        // choices.
        long seed = c.getId() * 2654435761L;
        // Ring radius: 0.85 times the target width, but never below 0.48; a 0.6-wide target gives
        // 0.51.
        float r0 = Math.max(0.48f, bw * 0.85f);

        // Before the strike: the crown spins, narrows and descends onto the head
        if (age < s) {
            // in reaches 1 at tick s - 5, leaving five ticks to rest before the strike; max(1,
            // ...) keeps the divisor positive when s is 6 or less. With s = 25, in = age / 20.
            float in = Mth.clamp(age / Math.max(1f, s - 5f), 0.0f, 1.0f);
            float e = 1 - (1 - in) * (1 - in); // ease-out
            // The radius shrinks from 1.9 r0 to r0 while the height drops from 1.5 to 0 as the
            // ease reaches 1.
            float r = r0 * (1.90f - 0.90f * e);
            float y = 1.5f * (1 - e);
            // The spin angle grows with age, and its rate falls from 0.3 to 0.1 per tick as the
            // crown settles.
            float spin = age * 0.20f * (1.5f - e);
            // Fades in over the first four ticks.
            float a = Mth.clamp(age / 4f, 0.0f, 1.0f);
            crownShape(buf, p, view, new Vec3(0, y, 0), r, spin, a);
            // True during the last five ticks before the strike, once the crown has landed.
            if (in >= 1f) {
                // once landed: an expanding, fading ring
                float f = Mth.clamp((age - (s - 5f)) / 5f, 0.0f, 1.0f);
                // Over those five ticks the ring grows from 1.2 r0 to 2.7 r0 while its alpha falls
                // from 0.7 to 0.
                LightFx.disc(LightFx.add(buf, LightFx.RING), p, new Vec3(0, 0.1, 0), LightFx.UP,
                        r0 * (1.20f + 1.5f * f), LightFx.RINGC, 0.7f * (1 - f));
            }
        }

        // Strike: a bolt from 18 blocks up down to the head, flickering for 12 ticks
        float since = age - s;
        // Drawn only while 0 <= since < BOLT; before the strike since is negative, so only the
        // descent above is drawn.
        if (since < 0 || since >= VerdictCrownEntity.BOLT) {
            return;
        }
        // f is the fraction of the bolt's life used, 0..1.
        float f = since / VerdictCrownEntity.BOLT;
        // Full brightness for the first three ticks; after that every third tick shows 0.85 and
        // the others 0.35, both scaled by 1 - f. Example: since 6 gives 0.85 times (1 - f).
        float flick = since < 3 ? 1.0f : ((int) since % 3 == 0 ? 0.85f : 0.35f) * (1 - f);
        // The bolt starts 18 blocks up, shifted by up to 2 blocks on each horizontal axis from the
        // seed.
        Vec3 sky = new Vec3((hash(seed, 1, 0) - 0.5) * 4.0, 18.0, (hash(seed, 2, 0) - 0.5) * 4.0);
        Vec3 head = new Vec3(0, 0.15, 0);
        // The crown's origin is at head height, so the feet sit the target's height plus 0.2 below
        // it.
        Vec3 feet = new Vec3(0, -bh - 0.2, 0);
        // The main path is built once and reused for the three strips and as the anchor for the
        // branches.
        Vec3[] main = LightFx.bolt(sky, head, 22, seed, 0.85);
        // Three strips share one path: a wide faint haze, a body and a thin bright core, each
        // narrower and more opaque than the last.
        LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, main, fill(main.length, 0.60f), 1.0f, view.eye(),
                0, 0, LightFx.HAZE, 0.35f * flick, LightFx.NEAR_HAZE);
        LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, main, fill(main.length, 0.20f), 1.0f, view.eye(),
                0, 0, LightFx.BODY, 0.9f * flick, LightFx.NEAR_BODY);
        LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, main, fill(main.length, 0.075f), 1.0f, view.eye(),
                0, 0, LightFx.CORE, flick, LightFx.NEAR_CORE);
        // A straight core line runs down through the target from head to feet.
        LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, new Vec3[]{head, feet}, new float[]{0.09f, 0.05f},
                1.0f, view.eye(), 0, 0, LightFx.CORE, 0.7f * flick, LightFx.NEAR_CORE);
        // three short branches forking off the main bolt
        for (int b = 0; b < 3; b++) {
            // The branch start index is 4..15, so main must hold at least 16 points; the path of
            // 22 segments supplies them.
            int j = 4 + (int) (hash(seed, 10 + b, 0) * 12);
            // Each branch gets a hashed horizontal direction and a reach of 1.5..3.5 blocks.
            double ang = hash(seed, 20 + b, 0) * Math.PI * 2;
            double len = 1.5 + 2.0 * hash(seed, 30 + b, 0);
            // Branch ends also drop 2..3.5 blocks below their start.
            Vec3 end = main[j].add(Math.cos(ang) * len, -2.0 - 1.5 * hash(seed, 40 + b, 0), Math.sin(ang) * len);
            // Offsetting the seed by b makes each branch zigzag differently from the others and
            // from the main bolt.
            Vec3[] br = LightFx.bolt(main[j], end, 7, seed + b * 977L, 0.30);
            // Two tapered strips per branch: a body of width 0.10 and a core of 0.035, both
            // narrowing along the branch.
            LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, br, LightFx.taper(br.length, 0.10f, 0),
                    1.0f, view.eye(), 0, 0, LightFx.BODY, 0.7f * flick, null);
            LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, br, LightFx.taper(br.length, 0.035f, 0),
                    1.0f, view.eye(), 0, 0, LightFx.CORE, flick, null);
        }
        // Impact haze and flare, ground glow and rising sparks
        LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, head, view, 2.6f, 0, LightFx.HAZE,
                0.5f * flick * LightFx.thin(head, view.eye(), LightFx.NEAR_HAZE));
        // The flare shrinks to 60% of its size by the bolt's end and turns with age.
        LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, head, view, 2.0f * (1 - 0.4f * f), age * 0.1f, LightFx.STAR,
                flick * LightFx.thin(head, view.eye(), LightFx.NEAR_STAR));
        // A wide haze disc just above the feet fades out over the bolt.
        LightFx.disc(LightFx.add(buf, LightFx.DOT), p, feet.add(0, 0.25, 0), LightFx.UP, 3.2f, LightFx.HAZE, 0.55f * (1 - f));
        for (int i = 0; i < 8; i++) {
            // Eight evenly spaced sparks, the whole set rotating 0.05 rad per tick.
            double a = 2 * Math.PI * i / 8.0 + age * 0.05;
            Vec3 d = new Vec3(Math.cos(a), 0, Math.sin(a));
            // Sparks move out 0.14 per tick, and their height 0.06s - 0.006s² peaks at since 5,
            // 0.15 up, then drops.
            Vec3 o = d.scale(r0 + since * 0.14).add(0, since * 0.06 - 0.006 * since * since, 0);
            // Each spark is a short upward streak leaning slightly outward, tapering from 0.05 to
            // 0.
            LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, new Vec3[]{o, o.add(0, 0.3, 0).add(d.scale(0.05))},
                    new float[]{0.05f, 0.0f}, 1.0f, view.eye(), 0, 0, LightFx.STAR, 0.9f * (1 - f), null);
        }
    }

    // The crown itself: a zigzag of teeth over a plain band, with dots on the
    // tooth tips and a haze inside
    private static void crownShape(MultiBufferSource buf, LightFx.Pose p, LightFx.View view, Vec3 c, float r, float spin, float a) {
        // Sixteen points around the ring: eight tooth tips alternating with eight low valleys.
        int n = 16;
        Vec3[] zig = new Vec3[n + 1];
        Vec3[] band = new Vec3[n + 1];
        for (int i = 0; i <= n; i++) {
            double ang = spin + 2 * Math.PI * i / n;
            // Even indices are tips at 0.42 r / 0.60, which is 0.42 when r is 0.6 and scales with
            // the radius; odd indices sit 0.08 up.
            double tooth = (i % 2 == 0) ? 0.42 * r / 0.60 : 0.08;
            // Index n has angle spin + 2π, the same as index 0, so the zigzag and band close.
            zig[i] = c.add(Math.cos(ang) * r, tooth, Math.sin(ang) * r);
            band[i] = c.add(Math.cos(ang) * r, 0, Math.sin(ang) * r);
        }
        // A dark blended pass under the zigzag adds contrast before the additive body and core
        // strips.
        LightFx.stripOver(LightFx.over(buf, LightFx.GLOW_A), p, zig, fill(n + 1, 0.09f),
                1.0f, view.eye(), 0, 1, LightFx.DEEP, 0.35f * a);
        LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, zig, fill(n + 1, 0.16f),
                1.0f, view.eye(), 0, 0, LightFx.BODY, 0.95f * a, LightFx.NEAR_BODY);
        LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, zig, fill(n + 1, 0.05f),
                1.0f, view.eye(), 0, 0, LightFx.CORE, 1.0f * a, LightFx.NEAR_CORE);
        LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, band, fill(n + 1, 0.06f),
                1.0f, view.eye(), 0, 0, LightFx.RINGC, 0.8f * a, LightFx.NEAR_BODY);
        VertexConsumer dot = LightFx.add(buf, LightFx.DOT);
        // Stepping by two places dots only on tooth tips, and stopping before n avoids doubling
        // the closing point.
        for (int i = 0; i < n; i += 2) {
            LightFx.sprite(dot, p, zig[i], view, 0.14f, 0, LightFx.STAR, a);
        }
        // haze inside the ring
        LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, c.add(0, 0.15, 0), view, r * 2.2f, 0, LightFx.HAZE, 0.25f * a);
    }

    //   Verdict storm: cloud deck, spiral arms and flashes

    public static void storm(VerdictStormEntity st, float pt, PoseStack poses, MultiBufferSource buf) {
        // Presence gates the whole storm, as in the aurora.
        float k = st.presence(pt);
        if (k <= 0.01f) {
            return;
        }
        LightFx.View view = LightFx.View.of(at(st, pt));
        LightFx.Pose p = LightFx.Pose.of(poses);
        float t = st.tickCount + pt;
        // param is the storm radius R.
        float R = st.param();
        // The entity id is spread into a seed for the flash positions.
        long seed = st.getId() * 2654435761L;

        // Cloud deck: three wavy layers, each narrower and lower than the last
        for (int l = 0; l < 3; l++) {
            // Layer radii are R, 0.72 R and 0.44 R, each 0.2 lower than the one before.
            float rr = R * (1.0f - l * 0.28f);
            // Forty-nine points for 48 segments; index 48 lands back at angle 2π and closes the
            // fan.
            Vec3[] rim = new Vec3[49];
            for (int i = 0; i <= 48; i++) {
                double a = 2 * Math.PI * i / 48.0;
                // The rim wobbles by up to 18% from two sines; the wave involving t drifts slowly.
                double w = 1.0 + 0.12 * Math.sin(a * 5 + l + t * 0.03) + 0.06 * Math.sin(a * 11 - l);
                rim[i] = new Vec3(Math.cos(a) * rr * w, -0.2 * l, Math.sin(a) * rr * w);
            }
            // The blended dark layer sets the cloud colour; the additive fan just below carries
            // its strength in the colour itself, because its alpha is fixed at 1.
            LightFx.fanOver(LightFx.over(buf, LightFx.FLAT), p, new Vec3(0, -0.2 * l, 0), rim, CLOUD, 0.30f * k);
            // faint additive glow on the underside
            LightFx.fanOver(LightFx.add(buf, LightFx.FLAT), p, new Vec3(0, -0.25 - 0.2 * l, 0), rim,
                    times(LightFx.HAZE, 0.05f * k), 1.0f);
        }

        // Four rotating spiral arms under the deck
        for (int arm = 0; arm < 4; arm++) {
            // Thirty-six points per arm.
            int n = 36;
            Vec3[] pts = new Vec3[n];
            for (int i = 0; i < n; i++) {
                // u runs 0..1 along an arm; the arm sweeps 4.2 rad, arms are π/2 apart, and the
                // whole pattern turns -0.06 rad per tick.
                double u = (double) i / (n - 1);
                double a = u * 4.20 + arm * Math.PI / 2 - t * 0.06;
                // The radius goes from 0.5 out to 0.5 + 0.95 R, and the arm sinks from -0.7 to
                // -1.0.
                double r = 0.5 + R * 0.95 * u;
                pts[i] = new Vec3(Math.cos(a) * r, -0.7 - 0.3 * u, Math.sin(a) * r);
            }
            // A haze band and a thinner body band share the arm's points, with tapering width
            // arrays of matching length n.
            LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, pts,
                    LightFx.taper(n, 0.08f, 0.45f), LightFx.HAZE, 0.40f * k);
            LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, pts,
                    LightFx.taper(n, 0.03f, 0.12f), LightFx.BODY, 0.5f * k);
        }
        // A ring at the centre, under the deck.
        LightFx.disc(LightFx.add(buf, LightFx.RING), p, new Vec3(0, -0.8, 0), LightFx.UP, 1.8f, LightFx.RINGC, 0.7f * k);

        // Random flashes, reseeded every 3 ticks
        int tick = st.tickCount;
        // Four flash slots per period.
        for (int i = 0; i < 4; i++) {
            // tick / 3 is integer division, so a slot's hash, and with it the flash position,
            // stays fixed for three ticks and then changes.
            long h = LightFx.mix(seed + (tick / 3) * 31L + i * 131L);
            // Slots whose first byte value is below 0.55 stay dark for that period.
            if (LightFx.byteOf(h, 0) < 0.55) {
                continue;
            }
            double a = LightFx.byteOf(h, 8) * Math.PI * 2;
            // Flashes land within 0.75 R of the centre, just under the spiral arms.
            double r = LightFx.byteOf(h, 16) * R * 0.75;
            Vec3 at = new Vec3(Math.cos(a) * r, -0.9, Math.sin(a) * r);
            LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, at, view, 3, 0, LightFx.HAZE, 0.6f * k);
            LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, at, view, 1.2f, (float) a, LightFx.STAR, 0.5f * k);
        }
    }

    //   The aurochs spirit: an ice-box beast with glowing edges

    public static void aurochs(AurochsSpiritEntity b, float pt, PoseStack poses, MultiBufferSource buf) {
        float k = b.presence(pt);
        LightFx.View view = LightFx.View.of(at(b, pt));
        LightFx.Pose p = LightFx.Pose.of(poses);
        float t = b.tickCount + pt;
        // dir is the facing direction; the side vector turns it a quarter around vertical, so f =
        // (0, 0, 1) gives s = (1, 0, 0).
        Vec3 f = b.dir();
        Vec3 s = new Vec3(f.z, 0, -f.x); // facing space: +x side, +z forward
        // The gait phase advances 0.6 rad per tick, and the body bobs ±0.08 at twice the gait
        // frequency.
        float g = t * 0.6f;
        double bob = 0.08 * Math.sin(g * 2.0);
        Vec3 here = at(b, pt);

        // Twin rents along the trail behind
        if (b.trail.size() > 2) {
            for (int side = -1; side <= 1; side += 2) {
                // Two lines, one on each side, built from the same trail.
                Vec3[] line = new Vec3[b.trail.size()];
                int i = 0;
                for (Vec3 q : b.trail) {
                    // Trail points are turned into offsets from the current draw point, moved 0.30
                    // to the side and raised 0.04 above the ground.
                    line[i++] = q.subtract(here).add(s.scale(0.30 * side)).add(0, 0.04, 0);
                }
                LightFx.rent(buf, p, line, LightFx.taper(line.length, 0.05f, 0), 0, 0.75f * k, 0.6f);
            }
        }

        // The beast's boxes use the translucent entity render type with the ice texture, not the
        // additive glow buffers.
        VertexConsumer ice = buf.getBuffer(RenderType.entityTranslucent(LightFx.ICE));
        float a = 0.55f * k;
        // Body, hump, neck
        box(ice, p, f, s, 0,    1.25 + bob, 0,   0.62, 0.60, 1.20,  0, 0, 0, ICE_TINT, a);
        // Box arguments: side, height and forward position of the centre, three half extents, then
        // a pitch angle and its pivot; a pitch of 0 skips the rotation.
        box(ice, p, f, s, 0,    1.92 + bob, 0.55, 0.60, 0.30, 0.55,   0, 0, 0, ICE_TINT, a);
        box(ice, p, f, s, 0,    1.40 + bob, 1.30, 0.46, 0.44, 0.30,   0, 0, 0, ICE_TINT, a);
        // Head, jaw and horns nod around a pivot at (py, pz)
        double nod = Math.toRadians(30 + 6 * Math.sin(g * 2.0));
        // The head pivot sits at the neck; nod swings between 24 and 36 degrees with the gait.
        double py = 1.30 + bob, pz = 1.50;
        // Head and jaw use the full nod around the shared pivot, so they move as one piece.
        box(ice, p, f, s, 0,    1.00 + bob, 1.78, 0.37, 0.40, 0.32,   nod, py, pz, ICE_TINT, a);
        box(ice, p, f, s, 0,    0.70 + bob, 2.08, 0.27, 0.18, 0.20,   nod, py, pz, ICE_TINT, a); // jaw
        // side is -1 then +1, mirroring the horns.
        for (int side = -1; side <= 1; side += 2) {
            // horn: outward, then up, then forward
            box(ice, p, f, s, side * 0.56, 1.36 + bob, 1.72, 0.20, 0.075, 0.075,   nod * 0.3, py, pz, HORN, 0.9f * k);
            // Horns take only 0.3 of the nod, so they move less than the head.
            box(ice, p, f, s, side * 0.80, 1.55 + bob, 1.80, 0.075, 0.170, 0.075,   nod * 0.3, py, pz, HORN, 0.9f * k);
            box(ice, p, f, s, side * 0.74, 1.76 + bob, 2.00, 0.065, 0.065, 0.170,   nod * 0.3, py, pz, HORN, 0.9f * k);
        }
        // Four legs: side offset, forward offset, swing phase
        double[][] legs = {{-0.36, 0.85, 0}, {0.36, 0.85, 0.5}, {-0.36, -0.85, Math.PI}, {0.36, -0.85, Math.PI + 0.5}};
        // Each row holds side offset, forward offset and gait phase; front legs differ by 0.5 rad
        // and rear legs run π behind the front.
        for (int i = 0; i < legs.length; i++) {
            double[] l = legs[i];
            // Legs swing ±38 degrees.
            double sw = Math.toRadians(38 * Math.sin(g + l[2]));
            // Each leg pivots at hip height 0.86 at its own forward offset, and bobs half as much
            // as the body.
            box(ice, p, f, s, l[0], 0.43 + bob * 0.5, l[1], 0.17, 0.43, 0.17,   sw, 0.86 + bob * 0.5, l[1], ICE_TINT, a);
        }
        // Tail swings behind
        double tail = Math.toRadians(-35 + 15 * Math.sin(g * 1.3));
        // The tail hangs at -35 degrees ±15, pivoting near the rump at z -1.15.
        box(ice, p, f, s, 0,    1.55 + bob, -1.35, 0.06, 0.06, 0.42,   tail, 1.65 + bob, -1.15, ICE_TINT, a);

        // Inner haze
        Vec3 mid = local(f, s, 0, 1.35 + bob, 0.20);
        // thin scales the haze by the camera's distance from it, passing NEAR_HAZE.
        LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, mid, view, 2.6f, 0, LightFx.HAZE,
                0.45f * k * LightFx.thin(mid, view.eye(), LightFx.NEAR_HAZE));
        // Glowing horns and eyes
        for (int side = -1; side <= 1; side += 2) {
            // The glowing horn line is built with local, not rotLocal, so unlike the horn boxes it
            // does not follow the nod.
            Vec3[] horn = {local(f, s, side * 0.40, 1.36 + bob, 1.72),
                    local(f, s, side * 0.80, 1.36 + bob, 1.75),
                    local(f, s, side * 0.80, 1.70 + bob, 1.85),
                    local(f, s, side * 0.74, 1.78 + bob, 2.15)};
            LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, horn,
                    new float[]{0.12f, 0.12f, 0.10f, 0.04f},
                    1.0f, view.eye(), 0, 0, LightFx.STAR, 0.8f * k, LightFx.NEAR_BODY);
            // follows the head nod
            Vec3 eye = rotLocal(f, s, side * 0.27, 1.08 + bob, 2.08, nod, py, pz);
            // A small core dot under a larger turning flare forms each eye.
            LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, eye, view, 0.22f, 0, LightFx.CORE, k);
            LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, eye, view, 0.45f, t * 0.1f, LightFx.STAR, 0.7f * k);
        }
        // Glowing edges of body and hump
        edges(buf, p, view, f, s, 0, 1.25 + bob, 0, 0.62, 0.60, 1.20, 0.6f * k);
        // Edge strips reuse the body and hump centres and half extents, so the glow outlines the
        // unrotated boxes.
        edges(buf, p, view, f, s, 0, 1.92 + bob, 0.55, 0.60, 0.30, 0.55, 0.5f * k);

        // Snow puffs kicked up at the feet, reseeded every six ticks and
        // drifting backward as they rise and fade
        VertexConsumer snow = LightFx.over(buf, LightFx.DOT_A);
        // Ten puffs, each on a six-tick cycle; the i * 3 stagger keeps them from resetting
        // together.
        for (int i = 0; i < 10; i++) {
            int cyc = (b.tickCount + i * 3) / 6;
            // Example: tickCount 10, i 1 gives 13, so cycle 2 and phase (1 + pt) / 6.
            float ph = ((b.tickCount + i * 3) % 6 + pt) / 6f;
            // The cycle number enters the hash, so each new cycle moves the puff to a new spot.
            long h = LightFx.mix(b.getId() * 977L + cyc * 131L + i);
            // Picks the front (+0.85) or rear (-0.85) feet and drifts back 1.2 blocks over the
            // cycle.
            double fz = ((LightFx.byteOf(h, 0) < 0.5) ? 0.85 : -0.85) - ph * 1.20;
            double sx = (LightFx.byteOf(h, 8) - 0.5) * 1.20;
            // Puffs start 0.15 up and rise by 0.6..1.4 over the cycle, the amount hashed per puff.
            Vec3 q = local(f, s, sx, 0.15 + ph * (0.60 + LightFx.byteOf(h, 16) * 0.80), fz);
            // Size grows from 0.18 to 0.48 while alpha falls to 0 by the cycle's end.
            LightFx.spriteOver(snow, p, q, view, 0.18f + 0.30f * ph, SNOW, 0.75f * (1 - ph) * k);
        }
    }

    // Facing-space point: x sideways, y up, z forward
    private static Vec3 local(Vec3 f, Vec3 s, double x, double y, double z) {
        // Sums side times x, up times y and forward times z; with f horizontal and s built from
        // it, the three axes are perpendicular.
        return s.scale(x).add(0, y, 0).add(f.scale(z));
    }

    // Facing-space point pitched by rot around the pivot (py, pz)
    private static Vec3 rotLocal(Vec3 f, Vec3 s, double x, double y, double z, double rot, double py, double pz) {
        // The point is rotated in the up-forward plane around the pivot; x is unchanged.
        double dy = y - py, dz = z - pz;
        // Positive rot moves points ahead of the pivot downward: with rot 90 degrees, a point 1
        // ahead ends 1 below the pivot.
        double ny = dy * Math.cos(rot) - dz * Math.sin(rot);
        double nz = dy * Math.sin(rot) + dz * Math.cos(rot);
        return local(f, s, x, py + ny, pz + nz);
    }

    // An ice box centred at local (x, y, z) with half extents (hx, hy, hz),
    // pitched by rot around the pivot (py, pz)
    private static void box(VertexConsumer vc, LightFx.Pose p, Vec3 f, Vec3 s,
                            double x, double y, double z, double hx, double hy, double hz,
                            double rot, double py, double pz, float[] col, float a) {
        // Skips the trig when there is no pitch.
        Vec3 c = rot == 0 ? local(f, s, x, y, z) : rotLocal(f, s, x, y, z, rot, py, pz);
        // The box's up and forward axes get the same rotation rotLocal applies, so the box tilts
        // with its centre: up goes to up cos + f sin, and f goes to f cos - up sin.
        Vec3 yAxis = LightFx.UP.scale(Math.cos(rot)).add(f.scale(Math.sin(rot)));
        Vec3 zAxis = f.scale(Math.cos(rot)).subtract(LightFx.UP.scale(Math.sin(rot)));
        // Half extents become axis vectors, and FULL light is passed so brightness comes only from
        // the tint.
        LightFx.iceBox(vc, p, c, s.scale(hx), yAxis.scale(hy), zAxis.scale(hz), col, a, FULL);
    }

    // The 12 edges of an unrotated local box as thin glowing strips
    private static void edges(MultiBufferSource buf, LightFx.Pose p, LightFx.View view, Vec3 f, Vec3 s,
                              double x, double y, double z, double hx, double hy, double hz, float a) {
        VertexConsumer vc = LightFx.add(buf, LightFx.GLOW);
        // Each pair of corner indices differs in one bit: bit 0 is z, bit 1 is y, bit 2 is x; four
        // pairs for each axis give all 12 edges.
        int[][] e = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        Vec3[] k = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            // Corner i takes + or - of each half extent from its bits.
            k[i] = local(f, s, x + ((i & 4) != 0 ? hx : -hx), y + ((i & 2) != 0 ? hy : -hy), z + ((i & 1) != 0 ? hz : -hz));
        }
        for (int[] q : e) {
            // Each edge is a two-point strip of constant width.
            LightFx.strip(vc, p, new Vec3[]{k[q[0]], k[q[1]]}, new float[]{0.035f, 0.035f},
                    1.0f, view.eye(), 0, 0, LightFx.BODY, a, LightFx.NEAR_BODY);
        }
    }

    //   Black water: a dark pool that freezes over

    public static void blackWater(BlackWaterEntity w, float pt, PoseStack poses, MultiBufferSource buf) {
        LightFx.View view = LightFx.View.of(at(w, pt));
        LightFx.Pose p = LightFx.Pose.of(poses);
        float t = w.tickCount + pt;
        float R = w.param();
        long seed = w.getId() * 2654435761L;
        // The pool opens with a smooth ease over OPEN ticks.
        float open = smooth(t / BlackWaterEntity.OPEN);
        // close stays 0 until PULL, then rises linearly to 1 over CLOSE ticks.
        float close = Mth.clamp((t - BlackWaterEntity.PULL) / BlackWaterEntity.CLOSE, 0.0f, 1.0f);
        // Everything fades over the last 15 ticks of life; 7.5 ticks left gives 0.5.
        float end = Mth.clamp((w.lifeTicks() - t) / 15.0f, 0.0f, 1.0f);
        // Ambient light dims the ice tints so frozen parts match their surroundings.
        float lit = lit(w);

        // Sixty-four segments; rim[64] repeats angle 2π and closes the loop.
        int n = 64;
        Vec3[] rim = new Vec3[n + 1];
        for (int i = 0; i <= n; i++) {
            double a = 2 * Math.PI * i / n;
            // The radius scales with open and wobbles by up to 13.5% from three sines; seed & 7
            // varies the phase of the first one.
            double r = R * open * (1.0 + 0.07 * Math.sin(5 * a + (seed & 7))
                    + 0.045 * Math.sin(11 * a + 1.3) + 0.02 * Math.sin(23 * a + 0.4));
            rim[i] = new Vec3(Math.cos(a) * r, 0.03, Math.sin(a) * r);
        }
        Vec3 c0 = new Vec3(0, 0.03, 0);

        // Ten cracks running outward from the rim
        for (int i = 0; i < 10; i++) {
            // Each crack starts at a hashed rim point, pushed 2% outward.
            int j = (int) (hash(seed, i, 0) * n);
            Vec3 from = rim[j].scale(1.02);
            // The crack runs straight outward in the horizontal plane from the centre through its
            // rim point.
            Vec3 dir = new Vec3(rim[j].x, 0, rim[j].z).normalize();
            // Length is 0.8..3.0 blocks, scaled by open.
            double len = (0.8 + 2.2 * hash(seed, i, 8)) * open;
            Vec3[] line = LightFx.jagged(from.add(0, 0.01, 0),
                    from.add(dir.scale(len)).add(0, 0.01, 0), 6, seed + i * 31L, 0.18);
            // As open reaches 1, the first argument falls to 0; once closing begins the next
            // argument drops from end to 0.6 end.
            LightFx.rent(buf, p, line, LightFx.taper(line.length, 0.06f, 0), 1 - open,
                    close > 0 ? 0.6f * end : end, 0.7f * end);
        }

        // The open-water layers draw only until the ice has fully closed.
        if (close < 1.0f) {
            // A nearly opaque dark fan from the centre out to the rim.
            LightFx.fanOver(LightFx.over(buf, LightFx.FLAT), p, c0, rim, WATER, 0.94f * end);
            // Patchy glow just inside the rim
            Vec3[] inner = scaledLoop(rim, 0.93, 0.045);
            // Width arrays of n + 1 match the 65-point loop; the seed shifted by 8 gives the haze
            // a pattern of its own.
            LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, inner,
                    patchy(n + 1, 0.60f, seed), TURQ, 0.8f * (1 - close) * end);
            LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, inner,
                    patchy(n + 1, 1.4f, seed >> 8), LightFx.HAZE, 0.25f * (1 - close) * end);
            // Dark band just outside the rim
            Vec3[] outer = scaledLoop(rim, 1.10, 0.035);
            // A constant-width dark band blended just outside the rim.
            LightFx.floorBandOver(LightFx.over(buf, LightFx.GLOW_A), p, outer,
                    fill(n + 1, 0.6f), LightFx.DEEP, 0.35f * end);
            // Three rotating spiral arms on the surface
            for (int arm = 0; arm < 3; arm++) {
                // Arms are 2.094 rad (about a third of a turn) apart and rotate 0.07 rad per tick.
                int m = 28;
                Vec3[] sp = new Vec3[m];
                for (int i = 0; i < m; i++) {
                    double u = (double) i / (m - 1);
                    double a = u * 3.5 + arm * 2.094 + t * 0.07;
                    // The arm spirals inward from 0.9 to 0.3 of the open radius.
                    double r = R * open * (0.9 - 0.6 * u);
                    sp[i] = new Vec3(Math.cos(a) * r, 0.05, Math.sin(a) * r);
                }
                LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, sp,
                        LightFx.taper(m, 0.12f, 0.02f), TURQ, 0.2f * (1 - close) * end);
            }
            // Expanding ripple rings at random spots, each on its own 24-tick cycle
            VertexConsumer ring = LightFx.add(buf, LightFx.RING);
            // Twelve ripples, each on a 24-tick cycle, offset from one another by seven ticks.
            for (int i = 0; i < 12; i++) {
                // The integer part counts cycles and picks a new spot; the fraction ph is the
                // progress through the current one.
                float cyc = (t + i * 7.0f) / 24.0f;
                int c = (int) cyc;
                float ph = cyc - c;
                long h = LightFx.mix(seed + c * 131L + i * 977L);
                double a = LightFx.byteOf(h, 0) * Math.PI * 2;
                // The square root pushes radii toward the outside, countering the crowding near
                // the centre; radii stay within 0.8 of the open radius.
                double r = Math.sqrt(LightFx.byteOf(h, 8)) * R * 0.80 * open;
                // Rings grow from 0.10 to 0.40 while fading, and vanish as the pool closes.
                LightFx.disc(ring, p, new Vec3(Math.cos(a) * r, 0.05, Math.sin(a) * r),
                        LightFx.UP, 0.10f + 0.30f * ph, TURQ, 0.8f * (1 - ph) * (1 - close));
            }
            // Ice floes circling and drawn inward over the first 60 ticks
            VertexConsumer ice = buf.getBuffer(RenderType.entityTranslucent(LightFx.ICE));
            // drawIn reaches 1 at PULL and stays there.
            float drawIn = Mth.clamp(t / BlackWaterEntity.PULL, 0.0f, 1.0f);
            for (int i = 0; i < 7; i++) {
                // Each floe has a hashed start angle and a speed of 0.035 rad per tick, up to
                // about 1.4 times faster for higher indices.
                double a = hash(seed, 100 + i, 0) * Math.PI * 2 + t * 0.035 * (1.0 + 0.5 * i / 7.0);
                // Orbit radii step down from 0.82 to 0.34 of the open radius (i = 6) and shrink by
                // up to 35% as drawIn grows.
                double r = R * open * (0.82 - 0.08 * i) * (1.0 - 0.35 * drawIn);
                Vec3 cc = new Vec3(Math.cos(a) * r, 0.06, Math.sin(a) * r);
                // Six to eight corners per floe.
                int vn = 6 + (int) (hash(seed, 200 + i, 0) * 3);
                double size = (0.40 + 0.40 * hash(seed, 300 + i, 0)) * open;
                Vec3[] floe = new Vec3[vn + 1];
                for (int v = 0; v <= vn; v++) {
                    double va = 2 * Math.PI * v / vn + t * 0.02;
                    // v % vn makes the closing corner reuse corner 0's hash, and its angle is a
                    // full turn later, so the polygon closes exactly.
                    double vr = size * (0.55 + 0.60 * hash(seed, 400 + i * 16 + (v % vn), 0));
                    floe[v] = cc.add(Math.cos(va) * vr, 0, Math.sin(va) * vr);
                }
                // Tint ranges from 0.52 of FLOE at the minimum light of 0.2 up to full FLOE in
                // bright light.
                LightFx.iceFan(ice, p, cc, floe, times(FLOE, 0.40f + 0.60f * lit), 0.90f * (1 - close) * end, FULL);
            }
            // Waving strands from the pool reaching to the grabbed entity
            Entity g = w.grabbed();
            // The strands show only before PULL, while there is a grabbed entity.
            if (g != null && t < BlackWaterEntity.PULL) {
                // to is the grabbed entity's offset from the pool, in the same local space as the
                // other geometry.
                Vec3 to = at(g, pt).subtract(at(w, pt));
                Vec3 flat = new Vec3(to.x, 0, to.z);
                // Falls back to +x when the target is straight above the centre, where the flat
                // vector has no direction.
                Vec3 dir = flat.lengthSqr() < 0.0001 ? new Vec3(1, 0, 0) : flat.normalize();
                Vec3 side = new Vec3(-dir.z, 0, dir.x);
                for (int i = 0; i < 7; i++) {
                    // Seven roots, i - 3 running -3..3, spaced 0.12 across a point 0.35 R toward
                    // the target.
                    Vec3 from = dir.scale(R * 0.35).add(side.scale((i - 3) * 0.12)).add(0, 0.04, 0);
                    // Tips spread 0.07 apart across the target and rise from 0.20 to 0.68.
                    Vec3 tip = to.add(side.scale((i - 3) * 0.07)).add(0, 0.20 + 0.08 * i, 0);
                    int m = 14;
                    Vec3[] hair = new Vec3[m];
                    for (int j = 0; j < m; j++) {
                        double u = (double) j / (m - 1);
                        // The sideways wave is multiplied by sin(πu), so it vanishes at both root
                        // and tip.
                        double wave = Math.sin(u * 9 + t * 0.35 + i) * 0.18 * Math.sin(Math.PI * u);
                        // Each strand also arches up to 0.35 at its middle.
                        hair[j] = from.lerp(tip, u).add(0, 0.35 * Math.sin(Math.PI * u), 0).add(side.scale(wave));
                    }
                    // A dark blended strand with a faint turquoise additive line over it.
                    LightFx.stripOver(LightFx.over(buf, LightFx.GLOW_A), p, hair, LightFx.taper(m, 0.05f, 0.025f),
                            1.0f, view.eye(), 0, 1, LightFx.RENT, 0.95f);
                    LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, hair, LightFx.taper(m, 0.03f, 0.01f),
                            1.0f, view.eye(), 0, 0, TURQ, 0.18f, null);
                }
            }
        }

        // From the start of closing; while close is between 0 and 1 the water above and this ice
        // both draw.
        if (close > 0.0f) {
            // Ice closing in from the rim toward the centre
            Vec3[] inner = scaledLoop(rim, 1 - close, 0.050);
            // Example: close 0.25 makes the blended annulus span from 0.75 of the rim out to the
            // rim.
            Vec3[] outer = scaledLoop(rim, 1.0, 0.050);
            LightFx.annulusOver(LightFx.over(buf, LightFx.FLAT), p, inner, outer,
                    times(FRESH_ICE, 0.30f + 0.70f * lit), 0.90f * end);
            // The translucent ice fan covers the centre out to close times the rim, so at close
            // 0.25 it reaches a quarter of the way.
            LightFx.iceFan(buf.getBuffer(RenderType.entityTranslucent(LightFx.ICE)), p,
                    new Vec3(0, 0.055, 0), scaledLoop(rim, close, 0.055), times(ICE_TINT, 0.35f + 0.65f * lit), 0.55f * end, FULL);
            // Once fully closed: cracks from the centre, cooling over 10 ticks
            if (close >= 1.0f) {
                // Seven cracks about a seventh of a turn apart, each shifted by up to 1 rad from
                // the hash.
                for (int i = 0; i < 7; i++) {
                    double a = 2 * Math.PI * i / 7.0 + hash(seed, 500 + i, 0);
                    Vec3[] line = LightFx.jagged(new Vec3(0, 0.07, 0),
                            new Vec3(Math.cos(a) * R * 0.95, 0.07, Math.sin(a) * R * 0.95),
                            8, seed + 700 + i, 0.25);
                    // heat is 1 at PULL + CLOSE and falls to 0 ten ticks later.
                    float heat = Mth.clamp(1.0f - (t - BlackWaterEntity.PULL - BlackWaterEntity.CLOSE) / 10.0f, 0.0f, 1.0f);
                    LightFx.rent(buf, p, line, LightFx.taper(line.length, 0.05f, 0.01f),
                            heat, 0.7f * end, 0.4f * end);
                }
            }
            // Ice blocks around every living entity standing in the pool
            if (t >= BlackWaterEntity.PULL) {
                // The scan is centred on the interpolated draw point, and each entity's offset is
                // taken from there.
                Vec3 here = at(w, pt);
                VertexConsumer ice = buf.getBuffer(RenderType.entityTranslucent(LightFx.ICE));
                // The search box reaches R horizontally and 2 vertically.
                for (LivingEntity e : w.level().getEntitiesOfClass(LivingEntity.class,
                        new AABB(here, here).inflate(R, 2.0, R))) {
                    Vec3 q = at(e, pt).subtract(here);
                    // Keeps entities within 0.8 R horizontally (0.64 is 0.8 squared) and within 2
                    // vertically.
                    if (q.x * q.x + q.z * q.z > R * R * 0.64 || Math.abs(q.y) > 2.0) {
                        continue;
                    }
                    // The block is 1.44 times as wide as the entity's bounding box.
                    double hw = e.getBbWidth() * 0.72;
                    float grow = Math.min(1.0f, close);
                    // The centre and the half height both equal 0.42 times grow, so the block's
                    // base stays at the ground while it rises.
                    LightFx.iceBox(ice, p, new Vec3(q.x, 0.42 * grow, q.z),
                            new Vec3(hw, 0, 0), new Vec3(0, 0.42 * grow, 0), new Vec3(0, 0, hw),
                            times(ICE_TINT, 0.40f + 0.60f * lit), 0.8f * end, FULL);
                    // three leaning shards around the block
                    long h = LightFx.mix(e.getId() * 131L);
                    // Three shard angles come from three bytes of one hash of the entity id, so
                    // they stay put on that entity.
                    for (int j = 0; j < 3; j++) {
                        double a = LightFx.byteOf(h, j * 8) * Math.PI * 2;
                        // Shards stand 1.1 half-widths out from the entity, and grow with the
                        // block.
                        Vec3 cc = new Vec3(q.x + Math.cos(a) * hw * 1.1, 0.3 * grow, q.z + Math.sin(a) * hw * 1.1);
                        Vec3 xs = new Vec3(Math.cos(a), 0, Math.sin(a)).scale(0.22);
                        // The shard's upward axis is tilted outward by 0.4 of its side axis.
                        LightFx.iceBox(ice, p, cc, xs, new Vec3(0, 0.30 * grow, 0).add(xs.scale(0.4)),
                                new Vec3(-xs.z, 0, xs.x), times(ICE_TINT, 0.40f + 0.60f * lit), 0.75f * end, FULL);
                    }
                }
            }
        }
    }

    // A horizontally scaled copy of a loop at height y
    private static Vec3[] scaledLoop(Vec3[] loop, double k, double y) {
        // The output has the same length as the input, so width arrays sized for the loop still
        // match.
        Vec3[] out = new Vec3[loop.length];
        for (int i = 0; i < loop.length; i++) {
            // Every y is replaced by the given height; only x and z are scaled.
            out[i] = new Vec3(loop[i].x * k, y, loop[i].z * k);
        }
        return out;
    }

    //   Last dance: mirror floor and dancing couples

    public static void dance(LastDanceEntity d, float pt, PoseStack poses, MultiBufferSource buf) {
        float k = d.presence(pt);
        if (k <= 0.01f) {
            return;
        }
        LightFx.View view = LightFx.View.of(at(d, pt));
        LightFx.Pose p = LightFx.Pose.of(poses);
        float t = d.tickCount + pt;
        float R = d.param();
        // orbit is the radius of the couples' circle.
        float orbit = d.orbit();

        // --- The floor: a dark mirror disc with concentric lines and a lit rim
        int n = 72;
        // Seventy-two segments plus the repeated closing point.
        Vec3[] rim = new Vec3[n + 1];
        for (int i = 0; i <= n; i++) {
            double a = 2 * Math.PI * i / n;
            // The floor grows to full radius over the first 8 ticks, with a slight wobble of up to
            // 4%.
            double r = R * Mth.clamp(t / 8.0f, 0.0f, 1.0f)
                    * (1.0 + 0.025 * Math.sin(5 * a + 1.3) + 0.015 * Math.sin(13 * a + 0.4));
            rim[i] = new Vec3(Math.cos(a) * r, 0.03, Math.sin(a) * r);
        }
        LightFx.fanOver(LightFx.over(buf, LightFx.FLAT), p, new Vec3(0, 0.03, 0), rim, MIRROR, 0.62f * k);
        // Lines at fixed radii plus the orbit radius; the orbit line is wider and brighter.
        for (float rr : new float[]{1.6f, 3.1f, orbit, 6.2f, 7.3f}) {
            // Lines beyond 0.95 R are skipped, so small floors show fewer rings.
            if (rr > R * 0.95f) {
                continue;
            }
            // The rings grow with the floor over the same 8 ticks.
            Vec3[] loop = LightFx.circle(new Vec3(0, 0.04, 0), rr * Mth.clamp(t / 8.0f, 0.0f, 1.0f), 64);
            // fill(65) matches the 64-segment circle; the exact float comparison marks the orbit
            // ring.
            LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, loop, fill(65, rr == orbit ? 0.06f : 0.035f),
                    LightFx.BODY, (rr == orbit ? 0.16f : 0.06f) * k);
        }
        // Lit rim
        Vec3[] edge = scaledLoop(rim, 1.0, 0.045);
        // A dark blended band first, then patchy additive haze and core bands on the same loop.
        LightFx.floorBandOver(LightFx.over(buf, LightFx.GLOW_A), p, edge,
                fill(n + 1, 0.35f), LightFx.DEEP, 0.40f * k);
        long seed = d.getId() * 2654435761L;
        // patchy rather than uniform widths
        LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, edge,
                patchy(n + 1, 0.55f, seed), LightFx.HAZE, 0.30f * k);
        // Shifting the seed by 8 and by 16 gives each layer a different gap pattern.
        LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, edge,
                patchy(n + 1, 0.11f, seed >> 8), LightFx.CORE, 0.60f * k);
        // A patchy snow band blended 3% outside the rim.
        LightFx.floorBandOver(LightFx.over(buf, LightFx.GLOW_A), p, scaledLoop(rim, 1.03, 0.050),
                patchy(n + 1, 0.40f, seed >> 16), SNOW, 0.50f * k);
        // --- The couples: over the last 16 ticks they bow, fade and leave sparkles
        int bowFrom = d.lifeTicks() - LastDanceEntity.BOW;
        // bow is 0 until BOW ticks before the end of life, then rises to 1 at death.
        float bow = Mth.clamp((t - bowFrom) / LastDanceEntity.BOW, 0.0f, 1.0f);
        for (int i = 0; i < LastDanceEntity.COUPLES; i++) {
            // couple gives the centre and angle the orbit position, both at time t.
            Vec3 c = d.couple(i, t);
            double a = d.angle(i, t);
            // Footsteps trailing behind each couple along the orbit
            VertexConsumer steps = LightFx.add(buf, LightFx.GLOW);
            // Fourteen footprints at 0.075 rad steps behind the couple, fading as 1 - j/15.
            for (int j = 1; j <= 14; j++) {
                double aj = a - j * 0.075;
                Vec3 pj = new Vec3(Math.cos(aj) * orbit, 0.045, Math.sin(aj) * orbit);
                Vec3 wj = new Vec3(-Math.sin(aj), 0, Math.cos(aj));
                Vec3 oj = new Vec3(Math.cos(aj), 0, Math.sin(aj));
                // j % 3 gives offsets 0.22, -0.18 and 0 for j = 1, 2 and 3, then repeats.
                double off = switch (j % 3) {
                    case 1 -> 0.22;
                    case 2 -> -0.18;
                    default -> 0.0; // successive steps alternate outward/inward
                };
                Vec3 q = pj.add(oj.scale(off));
                // Each footprint is a short bar across the orbit, 0.12 to either side of the step
                // point.
                LightFx.floorBand(steps, p, new Vec3[]{q.subtract(wj.scale(0.12)), q.add(wj.scale(0.12))},
                        new float[]{0.05f, 0.05f}, SILVER, 0.5f * (1 - j / 15.0f) * k);
            }
            // Reflection streak on the floor from the couple toward the camera
            Vec3 toEye = new Vec3(view.eye().x - c.x, 0, view.eye().z - c.z);
            // Skipped when the camera is directly above the couple, where the flat direction would
            // have no length.
            if (toEye.lengthSqr() > 0.0001) {
                toEye = toEye.normalize();
                // The streak runs from 0.15 to 2.0 toward the camera, narrowing from 0.35 to 0.06.
                LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p,
                        new Vec3[]{c.add(toEye.scale(0.15)).add(0, 0.05, 0), c.add(toEye.scale(2.0)).add(0, 0.05, 0)},
                        new float[]{0.35f, 0.06f}, SILVER, 0.30f * k * (1 - bow));
            }
            // Two ribbons trailing behind the couple along the orbit
            for (int r = 0; r < 2; r++) {
                // Ribbons run from 1.3 rad behind the couple to 0.05 rad behind it, at heights
                // 1.05 and 1.50, each waving ±0.10.
                int m = 24;
                Vec3[] rib = new Vec3[m];
                for (int j = 0; j < m; j++) {
                    double u = (double) j / (m - 1);
                    double aj = a - 1.3 + 1.25 * u;
                    double hgt = (r == 0 ? 1.05 : 1.50) + 0.10 * Math.sin(u * 8 + t * 0.2 + r);
                    rib[j] = new Vec3(Math.cos(aj) * orbit, hgt, Math.sin(aj) * orbit);
                }
                // Width tapers from 0 at the far end to 0.08 near the couple, warm for the lower
                // ribbon and silver for the upper.
                LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, rib, LightFx.taper(m, 0, 0.08f),
                        1.0f, view.eye(), 0, 0, r == 0 ? WARM : SILVER, 0.55f * k * (1 - bow), LightFx.NEAR_BODY);
            }
            // The two partners turning around each other, 0.28 from the centre
            double spin = t * 0.32 + i * 1.7;
            // The partners stand at c - o and c + o, 0.56 apart; each faces the other, since o and
            // its reverse point across the gap.
            Vec3 o = new Vec3(Math.cos(spin), 0, Math.sin(spin)).scale(0.28);
            // Figures fade to nothing as the bow completes.
            float fa = k * (1 - bow);
            figure(buf, p, view, c.subtract(o), o.normalize(), false, SILVER, fa, t, bow);
            figure(buf, p, view, c.add(o), o.normalize().reverse(), true, WARM, fa, t, bow);
            // A soft haze at chest height behind each couple.
            LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, c.add(0, 1.10, 0), view, 1.5f, 0, LightFx.HAZE, 0.25f * fa);
            // Sparkles sinking where the couple stood during the bow
            if (bow > 0) {
                VertexConsumer dot = LightFx.add(buf, LightFx.DOT);
                // Ten sparkles per couple, hashed from the entity id, couple and index, so they
                // hold still and sink 0.4 over the bow.
                for (int j = 0; j < 10; j++) {
                    long h = LightFx.mix(d.getId() * 31L + i * 977L + j);
                    Vec3 q = c.add((LightFx.byteOf(h, 0) - 0.5) * 1.2,
                            0.20 + LightFx.byteOf(h, 8) * 1.6 - bow * 0.4,
                            (LightFx.byteOf(h, 16) - 0.5) * 1.2);
                    // 4 bow (1 - bow) is 0 at both ends of the bow and peaks at 1 when bow is 0.5.
                    LightFx.sprite(dot, p, q, view, 0.08f + 0.08f * (float) LightFx.byteOf(h, 24),
                            0, LightFx.STAR, 4f * bow * (1 - bow) * k);
                }
            }
        }
    }

    // One dancer standing at base and facing fwd; bow tilts the spine forward
    private static void figure(MultiBufferSource buf, LightFx.Pose p, LightFx.View view, Vec3 base, Vec3 fwd,
                               boolean lady, float[] col, float a, float t, float bow) {
        // Invisible figures are skipped entirely.
        if (a <= 0.01f) {
            return;
        }
        // side is fwd turned a quarter around vertical, as in the aurochs.
        Vec3 side = new Vec3(fwd.z, 0, -fwd.x);
        // The bow tilts the spine by up to 40 degrees toward fwd.
        double tilt = Math.toRadians(40.0 * bow);
        Vec3 spine = LightFx.UP.scale(Math.cos(tilt)).add(fwd.scale(Math.sin(tilt)));
        // The lady has a higher hip (1.00 against 0.95) and a shorter torso (0.45 against 0.52);
        // the head sits 0.20 above the neck on both.
        Vec3 hip = base.add(0, lady ? 1.00 : 0.95, 0);
        Vec3 neck = hip.add(spine.scale(lady ? 0.45 : 0.52));
        Vec3 head = neck.add(spine.scale(0.20));
        // Shoulder half-width, 0.15 for the lady and 0.20 for the partner.
        double sh = lady ? 0.15 : 0.20;
        Vec3 shL = neck.add(side.scale(sh));
        Vec3 shR = neck.subtract(side.scale(sh));

        // All additive lines of the figure share one consumer.
        VertexConsumer vc = LightFx.add(buf, LightFx.GLOW);
        float w = 0.045f;
        Vec3 eye = view.eye();
        // The spine and the shoulder line come first.
        line(vc, p, eye, col, a, w, hip, neck);
        line(vc, p, eye, col, a, w, shL, shR);
        // Arms: one raised forward in two segments, the other reaching to the hip
        line(vc, p, eye, col, a, w * 0.80f, shL, shL.add(fwd.scale(0.22)).add(0, 0.18, 0));
        // The raised arm bends at a point 0.22 forward and 0.18 up, then reaches 0.40 above the
        // shoulder.
        line(vc, p, eye, col, a, w * 0.80f, shL.add(fwd.scale(0.22)).add(0, 0.18, 0), shL.add(fwd.scale(0.28)).add(0, 0.40, 0));
        // The other arm reaches to a point in front of the hip.
        line(vc, p, eye, col, a, w * 0.80f, shR, hip.add(fwd.scale(0.30)).subtract(side.scale(0.12)).add(0, 0.20, 0));
        if (lady) {
            // Skirt: a ring of strips from the hip flaring out to a swaying hem
            int ribbons = 22;
            // Twenty-two ribbons plus the repeated first point, which closes the hem.
            Vec3[] hem = new Vec3[ribbons + 1];
            for (int j = 0; j <= ribbons; j++) {
                // Each ribbon's direction goes around the hip in the side-forward plane.
                double q = 2 * Math.PI * j / ribbons;
                // The flare varies from 0.43 to 0.67 around the skirt and turns over time.
                double flare = 0.55 + 0.12 * Math.sin(q * 3 + t * 0.3);
                Vec3 dir = side.scale(Math.cos(q)).add(fwd.scale(Math.sin(q)));
                // One sway shared by every hem point, so the whole skirt swings together.
                Vec3 sway = side.scale(0.12 * Math.sin(t * 0.32));
                Vec3 top = hip.add(dir.scale(0.13));
                // The hem sits 0.04 above the figure's base.
                Vec3 bottom = base.add(dir.scale(flare)).add(sway).add(0, 0.04, 0);
                Vec3 mid = top.lerp(bottom, 0.5).add(dir.scale(0.08)); // the bell
                hem[j] = bottom;
                if (j < ribbons) { // the last point only closes the hem loop
                    LightFx.strip(vc, p, new Vec3[]{top, mid, bottom}, new float[]{0.020f, 0.030f, 0.035f},
                            1.0f, eye, 0, 0, col, 0.75f * a, LightFx.NEAR_BODY);
                }
            }
            // The closed hem loop is brighter than the ribbons.
            LightFx.strip(vc, p, hem, fill(ribbons + 1, 0.04f), 1.0f, eye, 0, 0, col, 1.0f * a, LightFx.NEAR_BODY);
        } else {
            // Legs stepping in counter-phase
            double step = Math.sin(t * 0.5);
            // sgn is -1 then +1 for the two legs.
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                Vec3 h = hip.add(side.scale(0.10 * sgn));
                // Knee and foot shift by sgn times step, so one leg moves forward while the other
                // moves back.
                Vec3 knee = h.lerp(base.add(side.scale(0.12 * sgn)), 0.5).add(fwd.scale(0.08 * sgn * step));
                Vec3 foot = base.add(side.scale(0.12 * sgn)).add(fwd.scale(0.12 * sgn * step)).add(0, 0.03, 0);
                line(vc, p, eye, col, a, w, h, knee);
                line(vc, p, eye, col, a, w, knee, foot);
            }
            // Coattails hanging behind
            line(vc, p, eye, col, 0.6f * a, w * 0.7f, hip.add(side.scale(0.18)),
                    hip.add(side.scale(0.20)).subtract(fwd.scale(0.15)).add(0, -0.45, 0));
            // Two coattails hang 0.45 below the hip, slightly behind it, at 60% brightness.
            line(vc, p, eye, col, 0.6f * a, w * 0.7f, hip.subtract(side.scale(0.18)),
                    hip.subtract(side.scale(0.20)).subtract(fwd.scale(0.15)).add(0, -0.45, 0));
        }
        // Soft blended glow along the torso
        LightFx.stripOver(LightFx.over(buf, LightFx.GLOW_A), p, new Vec3[]{hip, neck},
                new float[]{0.10f, 0.10f}, 1.0f, eye, 0, 1, GHOST_OVER, 0.25f * a);
        // Head
        LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, head, view, 0.20f, 0, col, a);
        // A small coloured head dot with a wider faint haze around it.
        LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, head, view, 0.55f, 0, LightFx.HAZE, 0.3f * a);
    }

    /**
     * A two-point, constant-width strip, used for every limb and body line.
     */
    private static void line(VertexConsumer vc, LightFx.Pose p, Vec3 eye, float[] col, float a, float w, Vec3 from, Vec3 to) {
        LightFx.strip(vc, p, new Vec3[]{from, to}, new float[]{w, w}, 1.0f, eye, 0, 0, col, a, LightFx.NEAR_BODY);
    }

    //   Long night: night dome, stars and aurora, then the breaking dawn

    public static void night(LongNightEntity nt, float pt, PoseStack poses, MultiBufferSource buf) {
        LightFx.View view = LightFx.View.of(at(nt, pt));
        LightFx.Pose p = LightFx.Pose.of(poses);
        float t = nt.tickCount + pt;
        float R = nt.param();
        // dark gates the dome, stars and aurora.
        float d = nt.dark(pt);
        long seed = nt.getId() * 2654435761L;
        // The dome radius eases from 0 to R over CLOSE ticks.
        float grow = smooth(t / LongNightEntity.CLOSE);

        // Sky dome: dark, more opaque toward grazing angles
        if (d > 0.01f) {
            // Twelve rows of elevation from horizon to zenith by 48 columns around.
            int lat = 12, lon = 48;
            VertexConsumer sky = LightFx.over(buf, LightFx.FLAT);
            // The colour and alpha arrays are reused for every quad; each call fills all four
            // entries before quad reads them.
            float[][] cols = new float[4][];
            float[] al = new float[4];
            for (int j = 0; j < lat; j++) {
                for (int i = 0; i < lon; i++) {
                    Vec3[] q = new Vec3[4];
                    int[][] corner = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                    for (int c = 0; c < 4; c++) {
                        // sphere gives a unit direction, which also serves as the surface normal.
                        Vec3 nrm = sphere(corner[c][0], corner[c][1], lon, lat);
                        q[c] = nrm.scale(R * grow);
                        Vec3 toEye = view.eye().subtract(q[c]).normalize();
                        // fr is 0 where the dome faces the camera and near 1 at grazing angles, so
                        // alpha runs 0.55..0.90 times dark.
                        float fr = 1 - (float) Math.abs(nrm.dot(toEye)); // grazing factor
                        cols[c] = NIGHT;
                        al[c] = (0.55f + 0.35f * fr) * d;
                    }
                    LightFx.quad(sky, p, q, cols, al);
                }
            }
            // Deep-blue rim glow at grazing angles
            VertexConsumer rim = LightFx.add(buf, LightFx.FLAT);
            // A second additive pass over the same grid carries the rim glow.
            float[][] rc = new float[4][];
            float[] ra = new float[4];
            for (int j = 0; j < lat; j++) {
                for (int i = 0; i < lon; i++) {
                    Vec3[] q = new Vec3[4];
                    int[][] corner = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                    for (int c = 0; c < 4; c++) {
                        Vec3 nrm = sphere(corner[c][0], corner[c][1], lon, lat);
                        // Scaled 0.2% larger, so the additive rim sits just outside the dark dome.
                        q[c] = nrm.scale(R * grow * 1.002);
                        Vec3 toEye = view.eye().subtract(q[c]).normalize();
                        float fr = 1 - (float) Math.abs(nrm.dot(toEye));
                        // Cubing fr keeps the glow at the edges: fr 0.5 gives only 0.125 times
                        // 0.55.
                        float e = fr * fr * fr * 0.55f * d;
                        rc[c] = new float[]{RIMC[0] * e, RIMC[1] * e, RIMC[2] * e};
                        // Alpha stays 1 because the additive strength is carried in the colour.
                        ra[c] = 1f;
                    }
                    LightFx.quad(rim, p, q, rc, ra);
                }
            }
            // Twinkling stars
            VertexConsumer dot = LightFx.add(buf, LightFx.DOT);
            // One hundred seventy stars; asin of 0.12..0.97 puts elevations between roughly 7 and
            // 76 degrees.
            for (int i = 0; i < 170; i++) {
                long h = LightFx.mix(seed + i * 7919L);
                double el = Math.asin(0.12 + 0.85 * LightFx.byteOf(h, 0));
                double az = LightFx.byteOf(h, 8) * Math.PI * 2;
                // Stars sit just inside the dome at 0.985 of its radius.
                Vec3 q = new Vec3(Math.cos(el) * Math.cos(az), Math.sin(el), Math.cos(el) * Math.sin(az)).scale(R * grow * 0.985);
                // Twinkle varies between 0.2 and 1.0, with a hashed phase for each star.
                float tw = 0.6f + 0.4f * Mth.sin(t * 0.25f + (float) LightFx.byteOf(h, 16) * 20f);
                float size = 0.07f + 0.12f * (float) LightFx.byteOf(h, 24);
                LightFx.sprite(dot, p, q, view, size, 0, LightFx.STAR, tw * d);
            }
            // A few brighter flaring stars
            VertexConsumer flare = LightFx.add(buf, LightFx.FLARE);
            // Fourteen larger flare stars with their own seed offset.
            for (int i = 0; i < 14; i++) {
                long h = LightFx.mix(seed + 99991L + i * 7919L);
                double el = Math.asin(0.20 + 0.75 * LightFx.byteOf(h, 0));
                double az = LightFx.byteOf(h, 8) * Math.PI * 2;
                Vec3 q = new Vec3(Math.cos(el) * Math.cos(az), Math.sin(el), Math.cos(el) * Math.sin(az)).scale(R * grow * 0.98);
                // Each flare pulses between 0 and 1 with its own phase i.
                LightFx.sprite(flare, p, q, view, 0.40f, t * 0.01f, LightFx.STAR, (0.5f + 0.5f * Mth.sin(t * 0.2f + i)) * d);
            }
            // Aurora bands high on the dome: three green, two violet
            for (int b = 0; b < 5; b++) {
                // Forty points per band.
                int m = 40;
                Vec3[] arc = new Vec3[m];
                for (int i = 0; i < m; i++) {
                    // Bands span 3.0 rad of azimuth and drift 0.008 rad per tick.
                    double az = -0.6 + 3.0 * i / (m - 1) + t * 0.008;
                    // Elevation is 60 degrees plus 3 per band, waving ±5 degrees.
                    double el = Math.toRadians(60 + 3 * b + 5 * Math.sin(az * 2.2 + b * 0.5 + t * 0.02));
                    arc[i] = new Vec3(Math.cos(el) * Math.cos(az), Math.sin(el), Math.cos(el) * Math.sin(az)).scale(R * grow * 0.96);
                }
                // The first three bands are green; alpha falls with band index, to 1/3 less by b =
                // 4.
                LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, arc, fill(m, 0.40f), 1.0f, view.eye(),
                        0, 0, b < 3 ? GREEN : VIOLET, 0.30f * d * (1 - b / 6.0f), null);
            }
        }

        // Dawn cracks: eight lines growing down the dome from the top,
        // starting 20 ticks before tick 160 and fading 14 ticks after it
        float since = t - LongNightEntity.NIGHT;
        // Skipped until 20 ticks before NIGHT, then drawn from there onward.
        if (since > -20.0f) {
            // The cracks finish growing at 2 ticks before NIGHT, 18 ticks after they start.
            float crack = Mth.clamp((since + 20.0f) / 18.0f, 0.0f, 1.0f);
            // Full strength before the break, then fading linearly over 14 ticks.
            float fade = since < 0 ? 1.0f : Mth.clamp(1.0f - since / 14.0f, 0.0f, 1.0f);
            VertexConsumer vc = LightFx.add(buf, LightFx.GLOW);
            for (int k = 0; k < 8; k++) {
                // Eight azimuths a sixth of a turn... spaced 45 degrees apart, each shifted by up
                // to 0.6 rad.
                double az = 2 * Math.PI * k / 8.0 + hash(seed, 900 + k, 0) * 0.6;
                int m = 12;
                // shown points of the 12, at least 2 so each strip has a segment; crack 0.5 shows
                // 6.
                int shown = Math.max(2, (int) (m * crack));
                Vec3[] line = new Vec3[shown];
                for (int i = 0; i < shown; i++) {
                    // Elevation steps from 88 down to 14 degrees across all 12 points, so a
                    // partial crack stops partway down.
                    double el = Math.toRadians(88.0 - 74.0 * i / (m - 1));
                    // Each point wobbles ±0.09 rad in azimuth.
                    double wob = (hash(seed, k * 40 + i, 8) - 0.5) * 0.18;
                    line[i] = new Vec3(Math.cos(el) * Math.cos(az + wob), Math.sin(el), Math.cos(el) * Math.sin(az + wob))
                            .scale(R * 1.004);
                }
                // A bright narrow sun line over a wide faint gold one.
                LightFx.strip(vc, p, line, fill(shown, 0.090f), 1.0f, view.eye(), 0, 0, SUN, fade, null);
                LightFx.strip(vc, p, line, fill(shown, 0.35f), 1.0f, view.eye(), 0, 0, GOLD, 0.35f * fade, null);
            }
        }
        // A gold flash over the whole dome for 12 ticks once the night breaks
        if (since >= 0 && since < 12) {
            // Squared falloff: since 6 gives (1 - 0.5)² = 0.25.
            float flare = (1 - since / 12.0f);
            flare *= flare;
            // Same 12 by 48 grid as the dome, but at fixed radius R instead of the growing one.
            VertexConsumer glowSky = LightFx.add(buf, LightFx.FLAT);
            float[][] rc = new float[4][];
            float[] ra = {1, 1, 1, 1};
            for (int j = 0; j < 12; j++) {
                for (int i = 0; i < 48; i++) {
                    Vec3[] q = new Vec3[4];
                    int[][] corner = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                    for (int c = 0; c < 4; c++) {
                        Vec3 nrm = sphere(corner[c][0], corner[c][1], 48, 12);
                        q[c] = nrm.scale(R * 1.003);
                        Vec3 toEye = view.eye().subtract(q[c]).normalize();
                        float fr = 1 - (float) Math.abs(nrm.dot(toEye));
                        // Gold from 0.08 facing the camera up to 0.58 at grazing angles, scaled by
                        // the flash.
                        rc[c] = times(GOLD, (0.08f + 0.5f * fr * fr) * flare);
                    }
                    LightFx.quad(glowSky, p, q, rc, ra);
                }
            }
        }

        // After the break: a sunbeam down the centre and falling shards,
        // fading over 40 ticks
        if (since >= 0) {
            // f reaches 1 after DAWN ticks, and k fades the dawn effects to 0.
            float f = Mth.clamp(since / LongNightEntity.DAWN, 0.0f, 1.0f);
            float k = 1 - f;
            // wide gold beam with a bright core
            LightFx.column(LightFx.add(buf, LightFx.GLOW), p, new Vec3(0, 45, 0), new Vec3(0, 0.1, 0),
                    4.0f, 2.2f, view.eye(), GOLD, 0.8f * k, GOLD, 0.9f * k);
            // A bright narrow core inside the wide beam, both from 45 blocks up to the ground.
            LightFx.column(LightFx.add(buf, LightFx.GLOW), p, new Vec3(0, 45, 0), new Vec3(0, 0.1, 0),
                    1.2f, 0.8f, view.eye(), SUN, k, SUN, k);
            // The ground glow spreads from radius 5 to 11.
            LightFx.disc(LightFx.add(buf, LightFx.DOT), p, new Vec3(0, 0.06, 0), LightFx.UP, 5.0f + 6.0f * f, GOLD, 0.8f * k);
            // expanding ground ring
            LightFx.disc(LightFx.add(buf, LightFx.RING), p, new Vec3(0, 0.08, 0), LightFx.UP,
                    (0.30f + 1.0f * f) * R / 0.81f, GOLD, 0.8f * k * k);
            // The flare hangs one block above the centre.
            Vec3 core = new Vec3(0, 1.0, 0);
            // The flare halves in size over the dawn, and thin scales it by camera distance.
            LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, core, view, 3.5f * (1 - 0.5f * f), t * 0.02f, SUN, k * LightFx.thin(core, view.eye(), LightFx.NEAR_STAR));
            // shards of the dome drifting outward and falling
            VertexConsumer vc = LightFx.add(buf, LightFx.GLOW);
            // Seventy shards scattered over the dome from their own seed offset.
            for (int i = 0; i < 70; i++) {
                long h = LightFx.mix(seed + 31337L + i * 7919L);
                double el = Math.asin(0.10 + 0.85 * LightFx.byteOf(h, 0));
                double az = LightFx.byteOf(h, 8) * Math.PI * 2;
                Vec3 nrm = new Vec3(Math.cos(el) * Math.cos(az), Math.sin(el), Math.cos(el) * Math.sin(az));
                // Shards move out 0.04 per tick and drop 0.012 since²; at since 20 that is 0.8
                // outward and 4.8 down.
                Vec3 q = nrm.scale(R + since * 0.04).add(0, -0.012 * since * since, 0);
                // The tip points sideways around the dome, tilted upward, and is 0.5..1.1 long.
                Vec3 tip = q.add(new Vec3(-nrm.z, 0.3, nrm.x).normalize().scale(0.5 + 0.6 * LightFx.byteOf(h, 16)));
                // A bright narrow sun streak over a wider faint gold one, both tapering to 0.
                LightFx.strip(vc, p, new Vec3[]{q, tip}, new float[]{0.12f, 0.0f}, 1.0f, view.eye(), 0, 0, SUN, 0.9f * k, null);
                LightFx.strip(vc, p, new Vec3[]{q, tip}, new float[]{0.30f, 0.0f}, 1.0f, view.eye(), 0, 0, GOLD, 0.25f * k, null);
            }
        }
    }

    // Unit direction on the upper hemisphere at grid column i of lon, row j of lat
    private static Vec3 sphere(int i, int j, int lon, int lat) {
        // Column i runs a full turn as i goes 0..lon, so i = lon meets i = 0.
        double az = 2 * Math.PI * i / lon;
        // Row j climbs from the horizon (j = 0) to the zenith (j = lat).
        double el = Math.PI / 2 * j / lat;
        return new Vec3(Math.cos(el) * Math.cos(az), Math.sin(el), Math.cos(el) * Math.sin(az));
    }
}

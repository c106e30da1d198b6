package com.milavo.fdspells.client;

import com.milavo.fdspells.FDSpells;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Hand-painted light primitives for spell VFX, drawn in a frame relative to a given origin.
 *
 * <p>Additive geometry goes out as twin quads (both windings) so it reads from every angle; intensity
 * is carried by the colour handed to the additive buffer. The {@code ...Over} variants are drawn
 * alpha-blended and emit a single winding.
 *
 * <p>Two layers of primitive:
 * <ul>
 *   <li><b>Strips</b> are camera-facing ribbons along a polyline.</li>
 *   <li><b>Floor bands</b> are strips laid flat on the ground.</li>
 * </ul>
 */
public final class LightFx {

    public static final ResourceLocation GLOW = FDSpells.id("textures/fx/glow.png");
    public static final ResourceLocation GLOW_A = FDSpells.id("textures/fx/glow_a.png");
    public static final ResourceLocation FLOW = FDSpells.id("textures/fx/flow.png");
    public static final ResourceLocation FLARE = FDSpells.id("textures/fx/flare.png");
    public static final ResourceLocation RING = FDSpells.id("textures/fx/ring.png");
    public static final ResourceLocation RING_A = FDSpells.id("textures/fx/ring_a.png");
    public static final ResourceLocation DOT = FDSpells.id("textures/fx/dot.png");
    public static final ResourceLocation DOT_A = FDSpells.id("textures/fx/dot_a.png");
    public static final ResourceLocation CHAIN = FDSpells.id("textures/fx/chain.png");
    public static final ResourceLocation CHAIN_A = FDSpells.id("textures/fx/chain_a.png");
    public static final ResourceLocation FLAT = FDSpells.id("textures/fx/flat.png");
    /** Vanilla's packed_ice texture. */
    public static final ResourceLocation ICE = ResourceLocation.withDefaultNamespace("textures/block/packed_ice.png");

    /** Frost palette, white-hot core. */
    public static final float[] HAZE = {0.16f, 0.42f, 0.95f};
    public static final float[] BODY = {0.42f, 0.78f, 1.0f};
    public static final float[] CORE = {0.94f, 1.0f, 1.0f};
    public static final float[] THREAD = {0.7f, 0.96f, 1.0f};
    public static final float[] RINGC = {0.38f, 0.7f, 1.0f};
    public static final float[] STAR = {0.8f, 0.95f, 1.0f};
    /** Rent scar shadow colours. */
    public static final float[] DEEP = {0.1f, 0.3f, 0.66f};
    public static final float[] RENT = {0.02f, 0.04f, 0.08f};
    public static final Vec3 UP = new Vec3(0, 1, 0);
    /**
     * Near-camera fades for {@link #thin}: {start distance, end distance, floor}. Within the start
     * distance a strip is scaled down to the floor, rising smoothly to full by the end distance.
     */
    public static final float[] NEAR_HAZE = {1.0f, 5.0f, 0.08f};
    public static final float[] NEAR_BODY = {0.8f, 3.5f, 0.25f};
    public static final float[] NEAR_CORE = {0.5f, 2.0f, 0.4f};
    /**
     * The floor is 0, so stars vanish entirely within 1.2.
     */
    public static final float[] NEAR_STAR = {1.2f, 5.0f, 0.0f};

    private LightFx() {
    }

    // ---- view orientation --------------------------------------------------------------------

    /** Camera position (minus the frame origin) and its left/up vectors. */
    public record View(Vec3 eye, Vec3 left, Vec3 up) {

        public static View of(Vec3 originWorld) {
            Camera c = Minecraft.getInstance().gameRenderer.getMainCamera();
            var l = c.getLeftVector();
            var u = c.getUpVector();
            // eye is taken relative to the frame origin so it matches the points handed to strip
            // and column.
            return new View(
                    c.getPosition().subtract(originWorld),
                    new Vec3(l.x(), l.y(), l.z()),
                    new Vec3(u.x(), u.y(), u.z()));
        }
    }

    public record Pose(Matrix4f m, Matrix3f n) {

        public static Pose of(PoseStack poses) {
            // Reads the top entry, so take it after any translation that should apply.
            return new Pose(poses.last().pose(), poses.last().normal());
        }
    }

    // ---- buffers -----------------------------------------------------------------------------

    /** Additive glow buffer. */
    public static VertexConsumer add(MultiBufferSource buffers, ResourceLocation texture) {
        // The eyes type blends additively, which is why callers fold intensity into the colour.
        return buffers.getBuffer(RenderType.eyes(texture));
    }

    /** Alpha-blended emissive buffer: alpha is honoured, so it can darken as well as brighten. */
    public static VertexConsumer over(MultiBufferSource buffers, ResourceLocation texture) {
        return buffers.getBuffer(RenderType.entityTranslucentEmissive(texture));
    }

    // ---- strips ------------------------------------------------------------------------------

    /**
     * A camera-facing twin-quad ribbon along a polyline.
     *
     * @param w     ribbon half-width per point, multiplied by {@code scale}
     * @param v0    start of the v-range; {@code vLen} is its length
     * @param near  optional near-camera fade (see {@link #thin}), or null
     */
    public static void strip(VertexConsumer vc, Pose p, Vec3[] pts, float[] w, float scale, Vec3 eye,
                             float v0, float vLen, float[] c, float a, float[] near) {
        int last = pts.length - 1;
        for (int i = 0; i < last; i++) {
            Vec3 from = pts[i], to = pts[i + 1];
            Vec3 axis = to.subtract(from);
            // Zero-length segments draw nothing, but v stays indexed by point, so the texture on
            // neighbouring segments does not shift.
            if (axis.lengthSqr() < 1.0e-8) continue;
            Vec3 s0 = side(axis, from.subtract(eye)).scale(w[i] * scale);
            Vec3 s1 = side(axis, to.subtract(eye)).scale(w[i + 1] * scale);
            // v is spread by point index, not by length. With 5 points (last = 4), segment 1
            // covers v0 + 0.25·vLen to v0 + 0.5·vLen. w needs at least pts.length entries.
            float va = v0 + vLen * i / last;
            float vb = v0 + vLen * (i + 1) / last;
            // The fade is applied at each end and folded into the colour, because the additive
            // buffer ignores alpha.
            float a0 = a * thin(from, eye, near), a1 = a * thin(to, eye, near);
            twoFaced(vc, p, from.subtract(s0), from.add(s0), to.add(s1), to.subtract(s1),
                    va, vb, c[0] * a0, c[1] * a0, c[2] * a0, c[0] * a1, c[1] * a1, c[2] * a1);
        }
    }

    /** The same ribbon as {@link #strip}, alpha-blended instead of added. */
    public static void stripOver(VertexConsumer vc, Pose p, Vec3[] pts, float[] w, float scale, Vec3 eye,
                                 float v0, float vLen, float[] c, float a) {
        int last = pts.length - 1;
        for (int i = 0; i < last; i++) {
            Vec3 from = pts[i], to = pts[i + 1];
            Vec3 axis = to.subtract(from);
            if (axis.lengthSqr() < 1.0e-8) continue;
            Vec3 s0 = side(axis, from.subtract(eye)).scale(w[i] * scale);
            Vec3 s1 = side(axis, to.subtract(eye)).scale(w[i + 1] * scale);
            float va = v0 + vLen * i / last;
            float vb = v0 + vLen * (i + 1) / last;
            overQuad(vc, p, from.subtract(s0), from.add(s0), to.add(s1), to.subtract(s1), va, vb, c, a);
        }
    }

    // ---- facing primitives -------------------------------------------------------------------

    /** Screen-facing square sprite, rolled by {@code angle}. */
    public static void sprite(VertexConsumer vc, Pose p, Vec3 c, View view, float size, float angle, float[] col, float a) {
        float cs = Mth.cos(angle), sn = Mth.sin(angle);
        // x and y are left and up rotated by angle in the screen plane. size is the half-extent.
        Vec3 x = view.left().scale(cs).add(view.up().scale(sn)).scale(size);
        Vec3 y = view.up().scale(cs).subtract(view.left().scale(sn)).scale(size);
        twoFaced(vc, p, c.subtract(x).subtract(y), c.add(x).subtract(y), c.add(x).add(y), c.subtract(x).add(y),
                0, 1, col[0] * a, col[1] * a, col[2] * a, col[0] * a, col[1] * a, col[2] * a);
    }

    /** The unrolled sprite, alpha-blended instead of added. */
    public static void spriteOver(VertexConsumer vc, Pose p, Vec3 c, View view, float size, float[] col, float a) {
        Vec3 x = view.left().scale(size), y = view.up().scale(size);
        overQuad(vc, p, c.subtract(x).subtract(y), c.add(x).subtract(y), c.add(x).add(y), c.subtract(x).add(y),
                0, 1, col, a);
    }

    /** Square quad with {@code axis} as its normal, both windings. */
    public static void disc(VertexConsumer vc, Pose p, Vec3 c, Vec3 axis, float size, float[] col, float a) {
        Vec3 u = perpendicular(axis).scale(size);
        // u and v are perpendicular to axis and to each other, so the square lies in the plane
        // facing axis.
        Vec3 v = axis.cross(perpendicular(axis)).normalize().scale(size);
        twoFaced(vc, p, c.subtract(u).subtract(v), c.add(u).subtract(v), c.add(u).add(v), c.subtract(u).add(v),
                0, 1, col[0] * a, col[1] * a, col[2] * a, col[0] * a, col[1] * a, col[2] * a);
    }

    /** Horizontal square quad, alpha-blended. */
    public static void discOver(VertexConsumer vc, Pose p, Vec3 c, float size, float[] col, float a) {
        // Lies flat in the horizontal plane through c, with size as half the side.
        overQuad(vc, p, c.add(-size, 0, -size), c.add(size, 0, -size), c.add(size, 0, size), c.add(-size, 0, size),
                0, 1, col, a);
    }

    // ---- curves & loops ----------------------------------------------------------------------

    public static Vec3[] circle(Vec3 c, double r, int count) {
        // The array holds count + 1 points with the last equal to the first, so a strip or fan
        // over it closes the loop. count must be positive.
        Vec3[] out = new Vec3[count + 1];
        for (int i = 0; i <= count; i++) {
            double a = 2 * Math.PI * i / count;
            out[i] = c.add(Math.cos(a) * r, 0, Math.sin(a) * r);
        }
        return out;
    }

    /**
     * The Rent scar. {@code b} scales overall brightness, {@code heat} adds the hot core, {@code dark}
     * the dim under-layers.
     */
    public static void rent(MultiBufferSource buffers, Pose p, Vec3[] line, float[] w, float heat, float b, float dark) {
        // Passes below 0.01 are skipped as invisible.
        if (dark > 0.01f) {
            // dark alpha-blended bands under the additive glow
            floorBandOver(over(buffers, GLOW_A), p, line, scaled(w, 1.5f), RENT, 0.80f * dark);
            floorBandOver(over(buffers, GLOW_A), p, line, scaled(w, 3.2f), DEEP, 0.30f * dark);
        }
        // Widths run from the widest haze at 4.5× w down to the core at 0.35×.
        floorBand(add(buffers, GLOW), p, line, scaled(w, 4.5f), HAZE, 0.42f * b);
        floorBand(add(buffers, GLOW), p, line, scaled(w, 1.1f), BODY, 0.85f * b);
        // Core alpha goes from 0.6·b at heat 0 to 1.0·b at heat 1.
        floorBand(add(buffers, GLOW), p, line, scaled(w, 0.35f), CORE, (0.6f + 0.4f * heat) * b);
        if (heat > 0.01f) {
            floorBand(add(buffers, GLOW), p, line, scaled(w, 2.5f), CORE, 0.5f * heat * b);
        }
    }

    /**
     * A strip laid flat on the ground, with a per-point side vector from the line's local horizontal
     * tangent.
     */
    public static void floorBand(VertexConsumer vc, Pose p, Vec3[] pts, float[] w, float[] c, float a) {
        Vec3[] s = floorSides(pts);
        // w needs pts.length entries. Every segment uses the full 0..1 v range.
        for (int i = 0; i < pts.length - 1; i++) {
            Vec3 s0 = s[i].scale(w[i]), s1 = s[i + 1].scale(w[i + 1]);
            twoFaced(vc, p, pts[i].subtract(s0), pts[i].add(s0), pts[i + 1].add(s1), pts[i + 1].subtract(s1),
                    0, 1, c[0] * a, c[1] * a, c[2] * a, c[0] * a, c[1] * a, c[2] * a);
        }
    }

    /** {@link #floorBand}, alpha-blended instead of added. */
    public static void floorBandOver(VertexConsumer vc, Pose p, Vec3[] pts, float[] w, float[] c, float a) {
        Vec3[] s = floorSides(pts);
        for (int i = 0; i < pts.length - 1; i++) {
            Vec3 s0 = s[i].scale(w[i]), s1 = s[i + 1].scale(w[i + 1]);
            overQuad(vc, p, pts[i].subtract(s0), pts[i].add(s0), pts[i + 1].add(s1), pts[i + 1].subtract(s1), 0, 1, c, a);
        }
    }

    // ---- plume & zigzag generators -----------------------------------------------------------

    /** Seeded zigzag path from a to b with horizontal sideways offsets; the endpoints stay put. */
    public static Vec3[] jagged(Vec3 a, Vec3 b, int segs, long seed, double amp) {
        Vec3 run = b.subtract(a);
        // The run turned 90° about the vertical; a vertical run falls back to x.
        Vec3 across = new Vec3(-run.z, 0, run.x);
        across = across.lengthSqr() < 1.0e-8 ? new Vec3(1, 0, 0) : across.normalize();
        Vec3[] out = new Vec3[segs + 1];
        for (int i = 0; i <= segs; i++) {
            double u = (i == 0 || i == segs) ? 0.0
                    : (((mix(seed + i * -7046029254386353131L) & 0xFFFF) / 65535.0) - 0.5) * 2 * amp;
            out[i] = a.add(run.scale((double) i / segs)).add(across.scale(u));
        }
        return out;
    }

    /** Lerped widths for {@link #strip}, e.g. {@code taper(n, 1, 0)} for tapered plumes. */
    public static float[] taper(int count, float w0, float w1) {
        float[] out = new float[count];
        // Math.max keeps a count of 1 from dividing by zero. taper(5, 1, 0) gives 1, 0.75, 0.5,
        // 0.25, 0.
        for (int i = 0; i < count; i++) out[i] = w0 + (w1 - w0) * i / Math.max(1, count - 1);
        return out;
    }

    /** Scales a width ramp. */
    public static float[] scaled(float[] w, float k) {
        float[] out = new float[w.length];
        for (int i = 0; i < w.length; i++) out[i] = w[i] * k;
        return out;
    }

    /** Smooth 1→0 as {@code age} runs from {@code from} to {@code to}. */
    public static float fadeOut(float age, float from, float to) {
        // Smoothstep: halfway between from and to gives 0.5. from must differ from to.
        float f = Mth.clamp((age - from) / (to - from), 0, 1);
        return 1.0f - f * f * (3 - 2 * f);
    }

    /**
     * Per-vertex scale from distance: {@code near[2]} within {@code near[0]}, rising smoothly to 1 at
     * {@code near[1]}; 1 when {@code near} is null.
     */
    public static float thin(Vec3 p, Vec3 eye, float[] near) {
        if (near == null) return 1.0f;
        float d = (float) p.distanceTo(eye);
        // near[1] must differ from near[0]. Example with NEAR_CORE {0.5, 2.0, 0.4}: at distance
        // 1.25, f = 0.5, the smoothstep stays 0.5, and the scale is 0.4 + 0.6·0.5 = 0.7.
        float f = Mth.clamp((d - near[0]) / (near[1] - near[0]), 0, 1);
        f = f * f * (3 - 2 * f);
        return near[2] + (1 - near[2]) * f;
    }

    private static Vec3[] floorSides(Vec3[] pts) {
        Vec3[] out = new Vec3[pts.length];
        for (int i = 0; i < pts.length; i++) {
            // Interior points use both neighbours and the ends use a one-sided difference, so the
            // band turns smoothly at joints. (−z, 0, x) is the run turned 90° about the vertical.
            Vec3 run = pts[Math.min(pts.length - 1, i + 1)].subtract(pts[Math.max(0, i - 1)]);
            Vec3 s = new Vec3(-run.z, 0, run.x);
            // A vertical or zero run has no horizontal direction, so x is used.
            out[i] = s.lengthSqr() < 1.0e-10 ? new Vec3(1, 0, 0) : s.normalize();
        }
        return out;
    }

    // ---- quad emission -----------------------------------------------------------------------

    /** Twin quad (front and back faces) with per-edge colours and v-range. */
    private static void twoFaced(VertexConsumer vc, Pose p, Vec3 q0, Vec3 q1, Vec3 q2, Vec3 q3,
                                 float v0, float v1, float r0, float g0, float b0, float r1, float g1, float b1) {
        vertex(vc, p, q0, 0, v0, r0, g0, b0);
        vertex(vc, p, q1, 1, v0, r0, g0, b0);
        vertex(vc, p, q2, 1, v1, r1, g1, b1);
        vertex(vc, p, q3, 0, v1, r1, g1, b1);
        // The second four vertices repeat the quad in reverse order, so one of the two windings
        // survives back-face culling from either side.
        vertex(vc, p, q3, 0, v1, r1, g1, b1);
        vertex(vc, p, q2, 1, v1, r1, g1, b1);
        vertex(vc, p, q1, 1, v0, r0, g0, b0);
        vertex(vc, p, q0, 0, v0, r0, g0, b0);
    }

    /** Single-winding quad with flat colour and alpha. */
    private static void overQuad(VertexConsumer vc, Pose p, Vec3 q0, Vec3 q1, Vec3 q2, Vec3 q3,
                                 float v0, float v1, float[] c, float a) {
        vertexOver(vc, p, q0, 0, v0, c, a);
        vertexOver(vc, p, q1, 1, v0, c, a);
        vertexOver(vc, p, q2, 1, v1, c, a);
        vertexOver(vc, p, q3, 0, v1, c, a);
    }

    private static void vertex(VertexConsumer vc, Pose p, Vec3 at, float u, float v, float r, float g, float b) {
        // Alpha is always 1 and intensity lives in the RGB, which additive blending adds. Channels
        // are clamped at 1, so intensities above 1 saturate instead of growing.
        vc.addVertex(p.m(), (float) at.x, (float) at.y, (float) at.z)
                .setColor(Math.min(1, r), Math.min(1, g), Math.min(1, b), 1)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0, 1, 0);
    }

    private static void vertexOver(VertexConsumer vc, Pose p, Vec3 at, float u, float v, float[] c, float a) {
        // Colour passes through as given and only alpha is clamped, because this blend uses alpha
        // as coverage.
        vc.addVertex(p.m(), (float) at.x, (float) at.y, (float) at.z)
                .setColor(c[0], c[1], c[2], Math.min(1, a))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(0, 1, 0);
    }

    // ---- columns, fans & quads ---------------------------------------------------------------

    /** Single camera-facing twin quad from p0 to p1 with a colour and alpha per end. */
    public static void column(VertexConsumer vc, Pose p, Vec3 p0, Vec3 p1, float w0, float w1, Vec3 eye,
                              float[] c0, float a0, float[] c1, float a1) {
        Vec3 axis = p1.subtract(p0);
        // A zero-length column draws nothing.
        if (axis.lengthSqr() < 1.0e-8) return;
        Vec3 s0 = side(axis, p0.subtract(eye)).scale(w0);
        Vec3 s1 = side(axis, p1.subtract(eye)).scale(w1);
        twoFaced(vc, p, p0.subtract(s0), p0.add(s0), p1.add(s1), p1.subtract(s1),
                0, 1, c0[0] * a0, c0[1] * a0, c0[2] * a0, c1[0] * a1, c1[1] * a1, c1[2] * a1);
    }

    /** Fan from {@code c} to the rim, alpha-blended. */
    public static void fanOver(VertexConsumer vc, Pose p, Vec3 c, Vec3[] rim, float[] col, float a) {
        for (int i = 0; i < rim.length - 1; i++) {
            // c fills two corners, so each quad is the triangle from c to one rim edge.
            overQuad(vc, p, c, rim[i], rim[i + 1], c, 0, 1, col, a);
        }
    }

    /** Band between an inner and an outer rim, alpha-blended. */
    public static void annulusOver(VertexConsumer vc, Pose p, Vec3[] inner, Vec3[] outer, float[] col, float a) {
        for (int i = 0; i < inner.length - 1; i++) {
            // inner and outer are paired by index and must have the same length.
            overQuad(vc, p, inner[i], outer[i], outer[i + 1], inner[i + 1], 0, 1, col, a);
        }
    }

    /** Twin quad with a colour and alpha per corner. */
    public static void quad(VertexConsumer vc, Pose p, Vec3[] q, float[][] c, float[] a) {
        float[] us = {0, 1, 1, 0};
        float[] vs = {0, 0, 1, 1};
        // Same forward-then-reverse order as twoFaced. q, c and a need four entries in the corner
        // order used by us and vs.
        for (int k : new int[]{0, 1, 2, 3, 3, 2, 1, 0}) {
            vc.addVertex(p.m(), (float) q[k].x, (float) q[k].y, (float) q[k].z)
                    .setColor(Math.min(1, c[k][0]), Math.min(1, c[k][1]), Math.min(1, c[k][2]), Math.min(1, a[k]))
                    .setUv(us[k], vs[k])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(0, 1, 0);
        }
    }

    // ---- shell fields ------------------------------------------------------------------------

    /**
     * Box around {@code c} with half-axes {@code x}, {@code y}, {@code z}, flat-shaded per face:
     * brightest on top, darkest underneath.
     */
    public static void iceBox(VertexConsumer vc, Pose p, Vec3 c, Vec3 x, Vec3 y, Vec3 z, float[] col, float a, int light) {
        // corner numbering: bit2 = ±x, bit1 = ±y, bit0 = ±z
        Vec3[] k = new Vec3[8];
        for (int i = 0; i < 8; i++)
            k[i] = c.add(x.scale((i & 4) != 0 ? 1 : -1)).add(y.scale((i & 2) != 0 ? 1 : -1)).add(z.scale((i & 1) != 0 ? 1 : -1));
        // Each face lists its corners in order around the face. Faces line up with normals by
        // index.
        int[][] faces = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
        Vec3[] normals = {x.reverse(), x, y.reverse(), y, z.reverse(), z};
        for (int f = 0; f < 6; f++) {
            Vec3 n = normals[f].normalize();
            // The top face gives 0.72 + 0.28 = 1.0, the bottom 0.72 − 0.12 = 0.60, and sides 0.72.
            // Only the normal's y counts, so tilted faces shade in between.
            float shade = (float) (0.72 + 0.28 * Math.max(0, n.y) - 0.12 * Math.max(0, -n.y));
            int[] q = faces[f];
            float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
            for (int i = 0; i < 4; i++) {
                // Unlike the additive vertices, these carry the caller's light and a real normal,
                // so the normal goes through the pose's normal matrix.
                var nn = p.n().transform(new Vector3f((float) n.x, (float) n.y, (float) n.z));
                vc.addVertex(p.m(), (float) k[q[i]].x, (float) k[q[i]].y, (float) k[q[i]].z)
                        .setColor(col[0] * shade, col[1] * shade, col[2] * shade, a)
                        .setUv(uv[i][0], uv[i][1])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(nn.x(), nn.y(), nn.z());
            }
        }
    }

    /** Fan from {@code c} to the rim, both windings, UVs taken from the horizontal offset. */
    public static void iceFan(VertexConsumer vc, Pose p, Vec3 c, Vec3[] rim, float[] col, float a, int light) {
        for (int i = 0; i < rim.length - 1; i++) {
            // c is repeated as the last corner, so the quad collapses to the triangle c, rim[i],
            // rim[i + 1].
            Vec3[] q = {c, rim[i], rim[i + 1], c};
            for (int j : new int[]{0, 1, 2, 3, 3, 2, 1, 0}) {
                var nn = p.n().transform(new Vector3f(0, 1, 0));
                // A rim point one block from c lands on the texture edge: 0.5 + 1·0.5 = 1. Larger
                // radii run past 0..1.
                vc.addVertex(p.m(), (float) q[j].x, (float) q[j].y, (float) q[j].z)
                        .setColor(col[0], col[1], col[2], a)
                        .setUv(0.5f + (float) (q[j].x - c.x) * .5f, 0.5f + (float) (q[j].z - c.z) * .5f)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(nn.x(), nn.y(), nn.z());
            }
        }
    }

    /** Seeded bolt polyline: zigzag amplitude peaks mid-span and falls to zero at both ends. */
    public static Vec3[] bolt(Vec3 a, Vec3 b, int segs, long seed, double amp) {
        Vec3 run = b.subtract(a);
        Vec3 s1 = perpendicular(run.normalize());
        Vec3 s2 = run.normalize().cross(s1).normalize();
        Vec3[] out = new Vec3[segs + 1];
        for (int i = 0; i <= segs; i++) {
            if (i == 0 || i == segs) {
                out[i] = i == 0 ? a : b;
                continue;
            }
            // Each index hashes its own value, so one seed always gives the same bolt. Bits 0–7
            // and 8–15 drive the two side axes independently.
            long h = mix(seed + i * -7046029254386353131L);
            // The sine envelope is 0 at both ends and 1 at i = segs/2. With (byte − 0.5) in ±0.5,
            // the offset along each side axis stays within ±amp·sin, so amp 0.4 moves a mid-span
            // point at most ±0.4 per axis.
            double k = amp * Math.sin(Math.PI * i / segs) * 2;
            out[i] = a.add(run.scale((double) i / segs))
                    .add(s1.scale((byteOf(h, 0) - 0.5) * k))
                    .add(s2.scale((byteOf(h, 8) - 0.5) * k));
        }
        return out;
    }

    private static Vec3 side(Vec3 axis, Vec3 fromEye) {
        // Crossing the segment with the eye-to-point direction gives a width vector perpendicular
        // to both, so the ribbon turns its face to the camera. Looking straight down the segment
        // makes the cross vanish, and a fixed perpendicular is used.
        Vec3 s = axis.cross(fromEye);
        if (s.lengthSqr() < 1.0e-10) s = perpendicular(axis);
        return s.normalize();
    }

    public static Vec3 perpendicular(Vec3 axis) {
        // The hint switches when the axis is nearly vertical, which keeps the cross product away
        // from zero length.
        Vec3 hint = Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        return axis.cross(hint).normalize();
    }

    public static float frac(float x) {
        // Negative inputs wrap upward: frac(−0.25) = 0.75.
        return x - (float) Math.floor(x);
    }

    // ---- deterministic noise -----------------------------------------------------------------

    public static long mix(long x) {
        // The shift-xor and multiply steps spread every input bit over the whole output, so
        // neighbouring seeds such as seed + 1 and seed + 2 give unrelated hashes.
        x ^= x >>> 33;
        x *= -49064778989728563L;
        x ^= x >>> 33;
        x *= -4265267296055464877L;
        return x ^ (x >>> 33);
    }

    public static double byteOf(long h, int shift) {
        // Result lies in [0, 1].
        return ((h >>> shift) & 0xFF) / 255.0;
    }

    public static Vec3 unit(long h) {
        // A uniform z in [−1, 1] with a uniform angle spreads points evenly over the unit sphere.
        // Both 16-bit fields come from the low 32 bits.
        double z = (h & 0xFFFFL) / 65535.0 * 2 - 1;
        double a = ((h >>> 16) & 0xFFFFL) / 65535.0 * Math.PI * 2;
        double r = Math.sqrt(Math.max(0, 1 - z * z));
        return new Vec3(r * Math.cos(a), z, r * Math.sin(a));
    }
}

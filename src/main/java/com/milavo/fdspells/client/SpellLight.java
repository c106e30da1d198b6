/*
 * Draws the glowing light layers for each frost spell entity and for the short flash effects. Each
 * public pass takes one entity, the partial tick, a PoseStack and a buffer source. It finds the
 * entity's drawn position with at(), builds a View from that position and a Pose from the stack,
 * then emits strips, sprites, discs and floor bands through LightFx, using coordinates relative to
 * that position. Animation runs on tickCount plus the partial tick. Per-entity variation is hashed
 * from the entity id with LightFx.mix, so a given entity draws the same layout every frame.
 * flash() picks a private effect routine by kind, and bandRing, floorRing and chain are shared
 * helpers; the class holds only static constants.
 */
package com.milavo.fdspells.client;

import com.milavo.fdspells.entity.AvalancheWaveEntity;
import com.milavo.fdspells.entity.FallingIcicleEntity;
import com.milavo.fdspells.entity.FlashEntity;
import com.milavo.fdspells.entity.FrostHeartEntity;
import com.milavo.fdspells.entity.FrostJavelinEntity;
import com.milavo.fdspells.entity.FrostRingEntity;
import com.milavo.fdspells.entity.FrostShacklesEntity;
import com.milavo.fdspells.entity.FrostShellEntity;
import com.milavo.fdspells.entity.Fx;
import com.milavo.fdspells.entity.IcePillarEntity;
import com.milavo.fdspells.entity.IceShardEntity;
import com.milavo.fdspells.entity.IceSpireEntity;
import com.milavo.fdspells.entity.IcicleShadowEntity;
import com.milavo.fdspells.entity.LitanyRuneEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * The light passes of the spells: each draws an entity's beams, sprites, discs
 * and rings through {@link LightFx}, relative to the entity's drawn position.
 */
public final class SpellLight {

   /**
    * Only static members are used, so the constructor is private to stop instances.
    */
   private SpellLight() {
   }

   /**
    * Has the same shape as every public pass, so a method reference such as SpellLight::avalanche
    * fits a Painter of that entity type.
    */
   public interface Painter<T> {
      void paint(T target, float partialTick, PoseStack poses, MultiBufferSource buf);
   }

   /**
    * Colour triple used by the avalanche crest overlay and its snow puffs.
    */
   private static final float[] SNOW = {0.78F, 0.88F, 1.0F};

   /**
    * floorRing and the waiting spire divide their radius by this before calling the disc routines;
    * for example, a radius of 0.3 becomes a disc size of about 0.370.
    */
   private static final float RING_AT = 0.81F;
   /**
    * Small lift for floor geometry. Stacked layers add a further 0.01 or 0.02 on top of it, so
    * bands drawn at one spot keep a fixed order in height.
    */
   private static final Vec3 FLOOR = new Vec3(0.0, 0.04, 0.0);
   /**
    * Distance from the javelin's position to its tip along the heading. The shaft runs 2.7 back
    * from the tip, so it ends 1.05 behind the entity.
    */
   private static final double JAVELIN_TIP = 1.65;

   // ---- small helpers ---------------------------------------------------------

   private static Vec3 at(Entity e, float pt) {
      // Interpolates between last tick's and this tick's position; with xo 10, x 11 and pt 0.25,
      // the x coordinate is 10.25.
      Vec3 own = new Vec3(
         Mth.lerp(pt, e.xo, e.getX()),
         Mth.lerp(pt, e.yo, e.getY()),
         Mth.lerp(pt, e.zo, e.getZ())
      );
      // Entities implementing Fx add their own draw offset, so the light follows that shifted
      // position rather than the raw one.
      return e instanceof Fx fx ? own.add(fx.drawShift(pt)) : own;
   }

   /**
    * A flat ring on the floor: an optional dark underlay, a wide haze band and
    * the coloured band itself.
    */
   private static void bandRing(MultiBufferSource buf, LightFx.Pose p, Vec3 c, float r, float w,
      float[] col, float a, float deep) {
      // Segment count grows with radius at 14 per block, clamped to 24–120: radius 0.5 gives 7, so
      // 24; radius 3 gives 42; radius 10 gives 140, so 120.
      Vec3[] loop = LightFx.circle(c, r, Mth.clamp((int)(r * 14.0F), 24, 120));
      // Every vertex gets the same width w, giving a band of even thickness around the loop.
      float[] wd = new float[loop.length];
      Arrays.fill(wd, w);
      // The dark underlay, 1.8 times the band width, is skipped when deep is near zero; callers
      // pass 0 to draw only the bright layers.
      if (deep > 0.01F) {
         LightFx.floorBandOver(LightFx.over(buf, LightFx.GLOW_A), p, loop, LightFx.scaled(wd, 1.8F), LightFx.DEEP, deep);
      }
      // Haze three times as wide as the band, at 35% of the band's alpha, drawn before the
      // coloured band itself.
      LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, loop, LightFx.scaled(wd, 3.0F), LightFx.HAZE, 0.35F * a);
      LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, loop, wd, col, a);
   }

   /** A floor ring disc with an optional dark underlay. */
   private static void floorRing(MultiBufferSource buf, LightFx.Pose p, Vec3 c, float r, float[] col, float a, float deep) {
      // Same near-zero threshold as bandRing: a deep of 0 draws no underlay.
      if (deep > 0.01F) {
         LightFx.discOver(LightFx.over(buf, LightFx.RING_A), p, c, r / RING_AT, LightFx.DEEP, deep);
      }
      // The coloured disc is raised 0.005 so it sits above the underlay drawn at c.
      LightFx.disc(LightFx.add(buf, LightFx.RING), p, c.add(0.0, 0.005, 0.0), LightFx.UP, r / RING_AT, col, a);
   }

   // ---- spell entities ----------------------------------------------------------

   /**
    * The wave: a slide along the ground behind it, two rippling crest ribbons,
    * and the snow it throws off.
    */
   public static void avalanche(AvalancheWaveEntity w, float pt, PoseStack poses, MultiBufferSource buf) {
      // Kept so trail points, stored in world space, can be made relative to the drawn head below.
      Vec3 origin = at(w, pt);
      LightFx.View view = LightFx.View.of(origin);
      LightFx.Pose p = LightFx.Pose.of(poses);
      // Continuous time in ticks, driving the crest ripple and the snow cycle.
      float time = w.tickCount + pt;
      // Heading from yaw: yaw 0 gives dir (0, 0, 1), and side, dir turned a quarter turn about the
      // vertical, is then (1, 0, 0).
      double r = Math.toRadians(w.getYRot());
      Vec3 dir = new Vec3(-Math.sin(r), 0.0, Math.cos(r));
      Vec3 side = new Vec3(dir.z, 0.0, -dir.x);
      // Half the wave's width, taken from param(); a param of 4 gives a crest spanning −2 to +2
      // along side.
      float half = w.param() * 0.5F;
      // Scale factor applied to the crest heights, crest widths and puff sizes.
      float k = w.size(pt);

      // The slide on the ground behind the head, narrowing along the trail.
      int n = Math.min(w.trail.size(), 18);
      // A band needs at least two trail points; at most the first 18 trail entries are used.
      if (n >= 2) {
         Vec3[] pts = new Vec3[n + 1];
         float[] wd = new float[n + 1];
         // The head point sits at the floor under the wave with the full slide width.
         pts[0] = FLOOR;
         wd[0] = half * 0.85F;
         int i = 1;
         for (Vec3 q : w.trail) {
            if (i > n) break;
            pts[i] = q.subtract(origin).add(FLOOR);
            // Width falls as 1 − f²; with n 18, point 9 has f 0.5 and keeps 75% of the head width,
            // and the last point narrows to zero.
            float f = (float)i / n;
            wd[i] = half * 0.85F * (1.0F - f * f);
            i++;
         }
         // Three layers share the same points: dark underlay at full width, haze at 90%, and a
         // narrow body line at 22%.
         LightFx.floorBandOver(LightFx.over(buf, LightFx.GLOW_A), p, pts, wd, LightFx.DEEP, 0.40F);
         LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, pts, LightFx.scaled(wd, 0.9F), LightFx.HAZE, 0.32F);
         LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, pts, LightFx.scaled(wd, 0.22F), LightFx.BODY, 0.50F);
      }

      // The crest: two ribbons, the head and the shoulder, rippling across the
      // width of the wave.
      for (int row = 0; row < 2; row++) {
         // Each ribbon has 11 points spread evenly across the wave's width.
         int segs = 10;
         Vec3[] pts = new Vec3[segs + 1];
         float[] wd = new float[segs + 1];
         // Row 0, the head, sits 0.95 ahead of the centre; row 1, the shoulder, sits 0.40 ahead
         // and 0.2k higher.
         double fwd = 0.95 - row * 0.55;
         for (int i = 0; i <= segs; i++) {
            double s = -half + 2.0 * half * i / segs;
            // The ripple factor swings between 0.5 and 1.0, and the phase shifts with both the
            // point index and the row, so the ripple travels along each ribbon.
            float rip = 0.75F + 0.25F * Mth.sin(time * 0.9F + i * 1.3F + row * 2.0F);
            // Zero at both ends of the ribbon and 1 at its middle (i 5 of 10), so the widths taper
            // toward the wave's sides.
            float edge = Mth.sin((float)Math.PI * i / segs);
            pts[i] = dir.scale(fwd).add(side.scale(s)).add(0.0, (0.55 + 0.2 * row) * k, 0.0);
            // Width combines the row base, scale, ripple and an edge factor between 0.35 and 1.0;
            // the shoulder row has a base 0.25 wider than the head.
            wd[i] = (0.5F + 0.25F * row) * k * rip * (0.35F + 0.65F * edge);
         }
         // An overlay in the snow colour, then haze at 1.15 times the width, drawn per ribbon.
         LightFx.stripOver(LightFx.over(buf, LightFx.GLOW_A), p, pts, wd, 1.0F, view.eye(), 0.0F, 0.0F, SNOW, 0.42F);
         LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, pts, wd, 1.15F, view.eye(), 0.0F, 0.0F, LightFx.HAZE, 0.30F, LightFx.NEAR_HAZE);
      }

      // Snow thrown off the wave, each puff cycling every ten ticks.
      for (int i = 0; i < 9; i++) {
         // Hash of id and puff index, so each puff keeps the same lateral slot across frames.
         long h = LightFx.mix(w.getId() * 31L + i * 7919L);
         // Phase in 0..1 repeating every ten ticks; the i/9 offset staggers the nine puffs evenly
         // through the cycle.
         float ph = LightFx.frac(time / 10.0F + i / 9.0F);
         // The hashed value goes through ×2−1, so a value in 0..1 gives a lateral offset of up to
         // 0.9 half either side of centre.
         double s = (LightFx.byteOf(h, 0) * 2.0 - 1.0) * half * 0.9;
         // Over one cycle a puff drifts from 0.6 ahead to 1.2 behind and rises from 0.25k to
         // 1.75k.
         Vec3 c = dir.scale(0.6 - ph * 1.8).add(side.scale(s)).add(0.0, (0.25 + ph * 1.5) * k, 0.0);
         // Alpha follows sin(πph), zero at both ends of the cycle, so the jump back to phase 0 is
         // invisible.
         LightFx.spriteOver(LightFx.over(buf, LightFx.DOT_A), p, c, view, (0.35F + 0.65F * ph) * k, SNOW, Mth.sin(ph * (float)Math.PI) * 0.55F);
      }
   }

   /**
    * The shadow: a ring that spreads over eighteen ticks, an inner ring that
    * brightens with it, and a flare once it is nearly done.
    */
   public static void icicleShadow(IcicleShadowEntity sh, float pt, PoseStack poses, MultiBufferSource buf) {
      // The View is built from the same drawn position that at() gives the renderer.
      LightFx.View view = LightFx.View.of(at(sh, pt));
      LightFx.Pose p = LightFx.Pose.of(poses);
      float age = sh.tickCount + pt;
      // Progress from 0 to 1 over the first 18 ticks, then held at 1.
      float f = Mth.clamp(age / 18.0F, 0.0F, 1.0F);
      // Blinks during the last fifth.
      float blink = f > 0.8F ? (Mth.sin(age * 2.6F) > 0.0F ? 1.0F : 0.45F) : 1.0F;

      // Outer ring with its radius scaled by spread(), its alpha gated by the blink, and a dark
      // underlay.
      bandRing(buf, p, FLOOR, 0.55F * sh.spread(pt), 0.05F, LightFx.RINGC, 0.9F * blink, 0.5F);
      // Inner ring, brightening toward the strike.
      bandRing(buf, p, FLOOR.add(0.0, 0.01, 0.0), 0.5F, 0.03F, LightFx.STAR, 0.5F * f * blink, 0.0F);
      // The flare grows in the last fifth: at age 16.2, f is 0.9 and q is 0.5, giving half size
      // and half alpha.
      if (f > 0.8F) {
         float q = (f - 0.8F) / 0.2F;
         LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, FLOOR.add(0.0, 0.3, 0.0), view, 0.55F * q, age * 0.1F, LightFx.STAR, 0.8F * q * LightFx.thin(Vec3.ZERO, view.eye(), LightFx.NEAR_STAR));
      }
   }

   /**
    * The icicle: a glowing column that sinks and fades once landed, a tail while
    * it falls fast, and a flare at the ground below it.
    */
   public static void icicle(FallingIcicleEntity ice, float pt, PoseStack poses, MultiBufferSource buf) {
      LightFx.View view = LightFx.View.of(at(ice, pt));
      LightFx.Pose p = LightFx.Pose.of(poses);
      float age = ice.tickCount + pt;
      // A negative value means the icicle has not landed; otherwise it is the landing tick, used
      // below to time the fade.
      int landed = ice.landed();
      float sink = ice.sink(pt);
      // Full alpha while falling; after landing it starts at 0.8 and falls linearly to 0 once FADE
      // ticks have passed, so halfway through FADE it is 0.4.
      float a = landed < 0 ? 1.0F : 0.8F * Math.max(0.0F, 1.0F - (age - landed) / FallingIcicleEntity.FADE);

      // Column from 0.10 to 1.50 above the base, shifted down by sink() so it sinks with the ice.
      Vec3[] core = {
         new Vec3(0.0, 0.10 - sink, 0.0),
         new Vec3(0.0, 0.75 - sink, 0.0),
         new Vec3(0.0, 1.50 - sink, 0.0)
      };
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, core, new float[]{0.10F, 0.24F, 0.30F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.HAZE, 0.45F * a, LightFx.NEAR_HAZE);
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, core, new float[]{0.02F, 0.05F, 0.06F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.CORE, 0.70F * a, LightFx.NEAR_CORE);
      // Once landed only the fading column is drawn: no tail and no ground flare.
      if (landed >= 0) return;

      // The tail streams up while the ice is still moving fast enough to leave one.
      double v = ice.yo - ice.getY();
      // The tail appears only when the drop since last tick exceeds 0.02 blocks.
      if (v > 0.02) {
         // Tail length is 2.4 times the drop plus 0.5, capped at 4.5: a drop of 0.5 gives 1.7, and
         // a drop of 2 gives 5.3, capped to 4.5.
         float len = (float)Math.min(4.5, v * 2.4 + 0.5);
         Vec3[] tail = {
            new Vec3(0.0, 1.5, 0.0),
            new Vec3(0.0, 1.5 + len * 0.45, 0.0),
            new Vec3(0.0, 1.5 + len, 0.0)
         };
         // Widths run to zero at the top, so the tail ends in a point above the column.
         float[] tw = {0.16F, 0.10F, 0.0F};
         LightFx.stripOver(LightFx.over(buf, LightFx.GLOW_A), p, tail, tw, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.DEEP, 0.35F);
         LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, tail, tw, 1.5F, view.eye(), 0.0F, 0.0F, LightFx.HAZE, 0.50F, LightFx.NEAR_HAZE);
         LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, tail, LightFx.scaled(tw, 0.3F), 1.0F, view.eye(), 0.0F, 0.0F, LightFx.CORE, 0.80F, LightFx.NEAR_CORE);
      }
      // Flare at the ground while it falls.
      LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, new Vec3(0.0, 0.05, 0.0), view, 0.35F, age * 0.2F, LightFx.STAR, 0.65F * LightFx.thin(Vec3.ZERO, view.eye(), LightFx.NEAR_STAR));
   }

   /**
    * The javelin: a lance of light, a flare at its tip, and a tail along its
    * recent trail.
    */
   public static void javelin(FrostJavelinEntity j, float pt, PoseStack poses, MultiBufferSource buf) {
      // Used both for the view and to turn world-space trail points into offsets from the javelin.
      Vec3 origin = at(j, pt);
      LightFx.View view = LightFx.View.of(origin);
      LightFx.Pose p = LightFx.Pose.of(poses);
      float time = j.tickCount + pt;
      // Pitch uses plain lerp and yaw uses rotLerp, which takes the short way across the wrap
      // point.
      Vec3 fwd = Vec3.directionFromRotation(Mth.lerp(pt, j.xRotO, j.getXRot()), Mth.rotLerp(pt, j.yRotO, j.getYRot()));
      Vec3 tip = fwd.scale(JAVELIN_TIP);
      Vec3 back = fwd.reverse();

      // The shaft: a dark underlay, wide haze, and a thin bright axis.
      Vec3[] body = {tip, tip.add(back.scale(1.2)), tip.add(back.scale(2.7))};
      LightFx.stripOver(LightFx.over(buf, LightFx.GLOW_A), p, body, new float[]{0.05F, 0.12F, 0.13F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.DEEP, 0.45F);
      // Haze alpha pulses between 85% and 100% of 0.34.
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, body, new float[]{0.20F, 0.48F, 0.58F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.HAZE, 0.34F * (0.85F + 0.15F * Mth.sin(time * 0.35F)), LightFx.NEAR_HAZE);
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, body, new float[]{0.035F, 0.09F, 0.10F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.CORE, 0.60F, LightFx.NEAR_CORE);
      // The flare at the tip.
      LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, tip, view, 0.5F * (0.9F + 0.1F * Mth.sin(time * 0.9F)), time * 0.12F, LightFx.STAR, 0.85F * LightFx.thin(tip, view.eye(), LightFx.NEAR_STAR));

      // The trail, oldest point first, ending at the javelin.
      int n = Math.min(j.trail.size(), FrostJavelinEntity.TRAIL);
      // The trail needs at least two points; with fewer, only the shaft and flare are drawn.
      if (n < 2) return;
      Vec3[] pts = new Vec3[n + 1];
      // Trail entries fill the array from index n−1 downward, so the first trail entry lands next
      // to the javelin and the oldest used entry lands at index 0.
      int i = n - 1;
      for (Vec3 q : j.trail) {
         if (i < 0) break;
         pts[i--] = q.subtract(origin);
      }
      // The last point is the javelin itself, so the tail joins the shaft.
      pts[n] = Vec3.ZERO;
      // Running polyline length, later used to set how often the FLOW texture repeats.
      float len = 0.0F;
      float[] haze = new float[n + 1];
      float[] bodyW = new float[n + 1];
      float[] core = new float[n + 1];
      for (int q = 0; q <= n; q++) {
         if (q > 0) len += (float)pts[q].distanceTo(pts[q - 1]);
         // Haze and body widths use the smoothstep s; at f 0.25, s is about 0.156, and at f 0.5 it
         // is 0.5. The core grows linearly with f.
         float f = (float)q / n;
         float s = f * f * (3.0F - 2.0F * f);
         haze[q] = 0.75F * s;
         bodyW[q] = 0.30F * s;
         core[q] = 0.07F * f;
      }
      LightFx.stripOver(LightFx.over(buf, LightFx.GLOW_A), p, pts, bodyW, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.DEEP, 0.40F);
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, pts, haze, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.HAZE, 0.30F, LightFx.NEAR_HAZE);
      // Only this layer passes nonzero values in the two slots after the eye: a time-based shift
      // of −0.4 per tick and a count of one per 4 blocks of trail length.
      LightFx.strip(LightFx.add(buf, LightFx.FLOW), p, pts, bodyW, 1.0F, view.eye(), -time * 0.4F, len / 4.0F, LightFx.BODY, 0.70F, LightFx.NEAR_BODY);
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, pts, core, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.CORE, 0.90F, LightFx.NEAR_CORE);
   }

   /** The pillar: a glowing column that grows with the pillar and slowly breathes. */
   public static void pillar(IcePillarEntity pl, float pt, PoseStack poses, MultiBufferSource buf) {
      LightFx.View view = LightFx.View.of(at(pl, pt));
      LightFx.Pose p = LightFx.Pose.of(poses);
      // Column heights scale with size(), reaching 2.7 blocks when size is 1.
      float k = pl.size(pt);
      // Breathing factor between 0.8 and 1.0, applied to the haze layer only; the core keeps a
      // fixed alpha.
      float breathe = 0.80F + 0.20F * Mth.sin((pl.tickCount + pt) * 0.25F);
      Vec3[] core = {
         new Vec3(0.0, 0.15, 0.0),
         new Vec3(0.0, 1.4 * k, 0.0),
         new Vec3(0.0, 2.7 * k, 0.0)
      };
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, core, new float[]{0.24F, 0.32F, 0.16F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.HAZE, 0.36F * breathe, LightFx.NEAR_HAZE);
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, core, new float[]{0.05F, 0.07F, 0.03F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.CORE, 0.60F, LightFx.NEAR_CORE);
   }

   /**
    * Frost Shackles: floor rings around the target, four chains reaching from
    * the floor ring up to a band around the target, a closing chain loop at
    * that band, and a flash there when the shackles appear.
    */
   public static void shackles(FrostShacklesEntity s, float pt, PoseStack poses, MultiBufferSource buf) {
      // The view is built from the shackles' own drawn position, not the target's.
      LightFx.View view = LightFx.View.of(at(s, pt));
      LightFx.Pose p = LightFx.Pose.of(poses);
      Entity t = s.target();
      // With no target, a width of 0.6 is assumed.
      float tw = t != null ? t.getBbWidth() : 0.6F;
      float band = s.height();
      float k = s.size(pt);
      float age = s.tickCount + pt;
      // Floor ring and band radius follow the target's width.
      float ring = Math.max(0.7F, tw * 1.4F) * 0.82F;
      float rb = tw * 0.6F + 0.1F;

      // Outer ring and its underlay scale with k; the inner star ring 0.72 inward has no underlay.
      bandRing(buf, p, FLOOR, ring, 0.06F, LightFx.RINGC, 0.9F * k, 0.6F * k);
      bandRing(buf, p, FLOOR.add(0.0, 0.01, 0.0), ring * 0.72F, 0.03F, LightFx.STAR, 0.5F * k, 0.0F);
      // A wide haze disc at 1.3 times the ring radius, under the rings.
      LightFx.disc(LightFx.add(buf, LightFx.DOT), p, FLOOR, LightFx.UP, ring * 1.3F, LightFx.HAZE, 0.25F * k);

      // Four chains, sagging slightly and swaying, with a dot at the floor end.
      for (int q = 0; q < 4; q++) {
         // Chains at 45°, 135°, 225° and 315°, between the axes.
         double a = Math.toRadians(45.0 + 90.0 * q);
         Vec3 from = new Vec3(Math.cos(a) * ring, 0.06, Math.sin(a) * ring);
         Vec3 to = new Vec3(Math.cos(a) * rb, band, Math.sin(a) * rb);
         // The chain reaches toward the band as the spell grows.
         Vec3 end = from.lerp(to, k);
         // Horizontal direction square to the chain's bearing, used for the sideways sway.
         Vec3 across = new Vec3(-Math.sin(a), 0.0, Math.cos(a));
         int segs = 8;
         Vec3[] pts = new Vec3[segs + 1];
         for (int i = 0; i <= segs; i++) {
            float f = (float)i / segs;
            float bow = Mth.sin((float)Math.PI * f);
            // The chain sags 0.07 at its midpoint and sways up to 0.02 sideways there; both
            // offsets are zero at the ends, so the endpoints stay fixed.
            pts[i] = from.lerp(end, f).add(0.0, -0.07 * bow, 0.0)
               .add(across.scale(0.02 * bow * Mth.sin(age * 1.7F + q * 2.0F + f * 6.0F)));
         }
         // Tiling uses the straight from–end distance, not the length of the bowed curve.
         chain(buf, p, view, pts, 0.13F, (float)from.distanceTo(end), age);
         LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, from.add(0.0, 0.04, 0.0), view, 0.24F, 0.0F, LightFx.STAR, 0.8F * k);
      }
      // Nearly grown: a chain loop around the band.
      if (k > 0.8F) {
         Vec3[] loop = LightFx.circle(new Vec3(0.0, band, 0.0), rb, 20);
         chain(buf, p, view, loop, 0.10F, (float)(Math.PI * 2.0 * rb), age);
      }
      // A flash at the band during the first seven ticks.
      if (age < 7.0F) {
         // f runs from 0 to 1 over seven ticks; the alpha (1−f)² drops fast, and the ring radius
         // grows as √f, so at f 0.25 it is 1.1.
         float f = age / 7.0F;
         Vec3 mid = new Vec3(0.0, band, 0.0);
         LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, mid, view, 1.3F * (1.0F - 0.4F * f), age * 0.12F, LightFx.STAR, (1.0F - f) * (1.0F - f) * LightFx.thin(mid, view.eye(), LightFx.NEAR_STAR));
         LightFx.disc(LightFx.add(buf, LightFx.RING), p, mid, LightFx.UP, 0.4F + 1.4F * (float)Math.sqrt(f), LightFx.RINGC, (1.0F - f) * (1.0F - f));
      }
   }

   /**
    * Every chain vertex has width w; the dark layer and the CHAIN layer repeat once per 0.34 of
    * length, so a length of 1.7 gives 5 repeats. The haze uses double the width.
    */
   private static void chain(MultiBufferSource buf, LightFx.Pose p, LightFx.View view, Vec3[] pts, float w, float len, float age) {
      float[] wd = new float[pts.length];
      Arrays.fill(wd, w);
      float tiles = len / 0.34F;
      LightFx.stripOver(LightFx.over(buf, LightFx.CHAIN_A), p, pts, wd, 1.0F, view.eye(), 0.0F, tiles, LightFx.DEEP, 0.75F);
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, pts, wd, 2.0F, view.eye(), 0.0F, 0.0F, LightFx.HAZE, 0.30F, LightFx.NEAR_HAZE);
      LightFx.strip(LightFx.add(buf, LightFx.CHAIN), p, pts, wd, 1.0F, view.eye(), 0.0F, tiles, LightFx.BODY, 0.85F + 0.15F * Mth.sin(age * 0.6F), LightFx.NEAR_BODY);
   }

   /**
    * The heart: a glowing core that beats every thirty ticks, and a floor ring
    * at the spell's radius that brightens on each beat.
    */
   public static void heart(FrostHeartEntity h, float pt, PoseStack poses, MultiBufferSource buf) {
      LightFx.View view = LightFx.View.of(at(h, pt));
      LightFx.Pose p = LightFx.Pose.of(poses);
      float age = h.tickCount + pt;
      float s = h.size(pt);
      // The core's height scales with size(), 0.82 at full size.
      Vec3 core = new Vec3(0.0, 0.82 * s, 0.0);

      // The dim glow of the body.
      LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, core, view, 0.9F * s, 0.0F, LightFx.HAZE, (0.30F + 0.08F * Mth.sin(age * 0.3F)) * LightFx.thin(core, view.eye(), LightFx.NEAR_HAZE));
      // Beat: seven ticks long, every thirty ticks, the first at tick six.
      float b = ((age - 6.0F) % 30.0F + 30.0F) % 30.0F;
      float beat = 0.0F;
      if (b < 7.0F) {
         // At age 9.5, b is 3.5, f is 0.5 and beat is 0.25; beat falls to zero at b 7.
         float f = b / 7.0F;
         beat = (1.0F - f) * (1.0F - f);
         LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, core, view, 1.5F * (1.0F - 0.4F * f), age * 0.08F, LightFx.STAR, beat * LightFx.thin(core, view.eye(), LightFx.NEAR_STAR));
         LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, core, view, 0.8F, 0.0F, LightFx.CORE, 0.6F * beat * LightFx.thin(core, view.eye(), LightFx.NEAR_STAR));
      }
      // The floor ring fades in over ten ticks. Its radius is param(), and its brightness rises
      // from 0.45 toward 0.85 during a beat.
      float in = Math.min(1.0F, age / 10.0F);
      bandRing(buf, p, FLOOR, h.param(), 0.06F, LightFx.RINGC, (0.45F + 0.4F * beat) * in, 0.35F * in);
   }

   /** The ring: an expanding floor ring with short radial teeth on its outer edge. */
   public static void ring(FrostRingEntity r, float pt, PoseStack poses, MultiBufferSource buf) {
      LightFx.Pose p = LightFx.Pose.of(poses);
      float rad = r.radius(pt);
      float fade = r.size(pt);
      // Nothing is drawn while the radius is under 0.05 or the fade is at or below 0.01.
      if (rad < 0.05F || fade <= 0.01F) return;

      // Layered bands: inner haze, the ring itself, and a bright core line.
      bandRing(buf, p, FLOOR, rad * 0.9F, 0.16F, LightFx.HAZE, 0.3F * fade, 0.2F * fade);
      bandRing(buf, p, FLOOR, rad * 0.8F, 0.12F, LightFx.HAZE, 0.15F * fade, 0.0F);
      bandRing(buf, p, FLOOR.add(0.0, 0.01, 0.0), rad, 0.14F, LightFx.RINGC, 0.95F * fade, 0.6F * fade);
      bandRing(buf, p, FLOOR.add(0.0, 0.02, 0.0), rad, 0.04F, LightFx.CORE, 0.6F * fade, 0.0F);

      // Radial teeth outside the ring, fixed per entity, longer as it grows.
      int teeth = 32;
      // Tooth length scales with radius up to 2 blocks: radius 1 gives a reach of 0.5.
      float reach = Math.min(1.0F, rad / 2.0F);
      for (int i = 0; i < teeth; i++) {
         long h = LightFx.mix(r.getId() * 131L + i * 7919L);
         // Each tooth sits in its own slot of 32, jittered by up to a quarter slot either way when
         // the hashed value is in 0..1.
         double a = 2.0 * Math.PI * (i + (LightFx.byteOf(h, 0) - 0.5) * 0.5) / teeth;
         double len = (0.18 + 0.35 * LightFx.byteOf(h, 8)) * reach;
         Vec3 d = new Vec3(Math.cos(a), 0.0, Math.sin(a));
         // Teeth start just inside the ring, at 97% of the radius, and reach outward.
         Vec3[] line = {d.scale(rad * 0.97).add(0.0, 0.06, 0.0), d.scale(rad * 0.97 + len).add(0.0, 0.06, 0.0)};
         // Widths 0.07 and 0 make each tooth a spike that narrows outward.
         LightFx.floorBandOver(LightFx.over(buf, LightFx.GLOW_A), p, line, new float[]{0.07F, 0.0F}, LightFx.DEEP, 0.55F * fade);
         LightFx.floorBand(LightFx.add(buf, LightFx.GLOW), p, line, new float[]{0.06F, 0.0F}, LightFx.BODY, 0.80F * fade);
      }
   }

   /**
    * The rune: a flare at the rune, and behind it either its trail or, while
    * orbiting, an arc along its orbit.
    */
   public static void rune(LitanyRuneEntity r, float pt, PoseStack poses, MultiBufferSource buf) {
      LightFx.View view = LightFx.View.of(at(r, pt));
      LightFx.Pose p = LightFx.Pose.of(poses);
      float age = r.tickCount + pt;
      // The rune's glow sits 0.25 above its position; trail points below get the same lift.
      Vec3 c = new Vec3(0.0, 0.25, 0.0);

      LightFx.spriteOver(LightFx.over(buf, LightFx.DOT_A), p, c, view, 0.38F, LightFx.DEEP, 0.35F);
      LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, c, view, 0.42F * (0.9F + 0.1F * Mth.sin(age * 0.8F)), age * 0.05F, LightFx.STAR, 0.75F * LightFx.thin(c, view.eye(), LightFx.NEAR_STAR));
      LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, c, view, 0.22F, 0.0F, LightFx.CORE, 0.6F * LightFx.thin(c, view.eye(), LightFx.NEAR_STAR));

      Vec3[] pts;
      if (!r.orbiting()) {
         // Straight flight draws the recorded trail and needs at least two points.
         int n = Math.min(r.trail.size(), LitanyRuneEntity.TRAIL);
         if (n < 2) return;
         // A second call to at() with the same arguments, giving the same drawn position as the
         // View's.
         Vec3 origin = at(r, pt);
         pts = new Vec3[n + 1];
         int i = n - 1;
         // As in javelin, the first trail entry lands next to the rune and pts[n] is the rune
         // itself.
         for (Vec3 q : r.trail) {
            if (i < 0) break;
            pts[i--] = q.subtract(origin).add(c);
         }
         pts[n] = c;
      } else {
         // Orbit angle from the negated, interpolated yaw.
         double a = -Math.toRadians(Mth.rotLerp(pt, r.yRotO, r.getYRot()));
         double rad = LitanyRuneEntity.RADIUS;
         // The orbit centre lies one radius from the rune, opposite the angle a, so the arc point
         // at angle a falls exactly on c.
         Vec3 mid = new Vec3(-Math.cos(a) * rad, 0.25, -Math.sin(a) * rad);
         int segs = 10;
         pts = new Vec3[segs + 1];
         for (int i = 0; i <= segs; i++) {
            // The arc spans 1.1 radians of the orbit behind the rune; the last point, i = segs, is
            // at angle a, the rune itself.
            double ang = a - 1.1 * (segs - i) / segs;
            pts[i] = mid.add(Math.cos(ang) * rad, 0.0, Math.sin(ang) * rad);
         }
      }
      // One width array serves all three layers; only the width multiplier (1.2, 2.4, 0.6) changes
      // between them.
      float[] wd = LightFx.taper(pts.length, 0.0F, 0.06F);
      LightFx.stripOver(LightFx.over(buf, LightFx.GLOW_A), p, pts, wd, 1.2F, view.eye(), 0.0F, 0.0F, LightFx.DEEP, 0.30F);
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, pts, wd, 2.4F, view.eye(), 0.0F, 0.0F, LightFx.HAZE, 0.45F, LightFx.NEAR_HAZE);
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, pts, wd, 0.6F, view.eye(), 0.0F, 0.0F, LightFx.CORE, 0.75F, LightFx.NEAR_CORE);
   }

   /**
    * Glacial Shell: three rings climbing the shell and eight seams joining them,
    * all fading out over the first twenty-four ticks.
    */
   public static void shell(FrostShellEntity sh, float pt, PoseStack poses, MultiBufferSource buf) {
      float age = sh.tickCount + pt;
      // The shell's light is drawn only for the first 24 ticks.
      if (age > 24.0F) return;
      LightFx.View view = LightFx.View.of(at(sh, pt));
      LightFx.Pose p = LightFx.Pose.of(poses);
      float f = age / 24.0F;
      // Quick fade-in over three ticks, then fading out.
      float a = (1.0F - f) * (1.0F - f) * Math.min(1.0F, age / 3.0F);

      float rad = sh.radius(pt);
      // Heights and radius factors for the three rings; the seams below use the same values, so
      // they meet the rings exactly.
      double[] ys = {0.12, 0.95, 1.85};
      float[] rs = {1.0F, 0.97F, 0.78F};
      for (int t = 0; t < 3; t++) {
         Vec3[] loop = LightFx.circle(new Vec3(0.0, ys[t], 0.0), rad * rs[t], 28);
         float[] wd = new float[loop.length];
         Arrays.fill(wd, 0.03F);
         // Each ring is a closed loop from LightFx.circle: haze at three times the width, then a
         // core line.
         LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, loop, wd, 3.0F, view.eye(), 0.0F, 0.0F, LightFx.HAZE, 0.35F * a, LightFx.NEAR_HAZE);
         LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, loop, wd, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.CORE, 0.80F * a, LightFx.NEAR_CORE);
      }
      // Eight seams from the base ring up through the other two.
      for (int q = 0; q < 8; q++) {
         // Seams are offset 22.5° from the axes, between the eight 45° steps.
         double ang = Math.toRadians(q * 45.0 + 22.5);
         Vec3 d = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
         Vec3[] seam = new Vec3[3];
         for (int t = 0; t < 3; t++) seam[t] = d.scale(rad * rs[t]).add(0.0, ys[t], 0.0);
         // Seams narrow toward the top ring.
         float[] wd = {0.025F, 0.025F, 0.015F};
         LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, seam, wd, 3.0F, view.eye(), 0.0F, 0.0F, LightFx.HAZE, 0.30F * a, LightFx.NEAR_HAZE);
         LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, seam, wd, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.CORE, 0.70F * a, LightFx.NEAR_CORE);
      }
   }

   /**
    * The frost shard: a small head with a streak trailing its heading, fading
    * out over nine ticks.
    */
   public static void shard(IceShardEntity s, float pt, PoseStack poses, MultiBufferSource buf) {
      LightFx.View view = LightFx.View.of(at(s, pt));
      LightFx.Pose p = LightFx.Pose.of(poses);
      float age = s.tickCount + pt;
      // Alpha falls linearly to zero at nine ticks, after which nothing is drawn.
      float a = Math.max(0.0F, 1.0F - age / 9.0F);
      if (a <= 0.0F) return;

      // Flight direction from this tick's displacement; when not moving, from its yaw.
      Vec3 d = new Vec3(s.getX() - s.xo, s.getY() - s.yo, s.getZ() - s.zo);
      // If the shard moved less than 0.001 blocks this tick, the heading comes from its yaw with
      // zero pitch.
      if (d.lengthSqr() < 1.0E-6) d = Vec3.directionFromRotation(0.0F, s.getYRot());
      d = d.normalize();
      Vec3 head = new Vec3(0.0, 0.12, 0.0);
      // A streak 0.8 long behind the head, with widths running from 0 at its tail to full at the
      // head.
      Vec3[] line = {head.subtract(d.scale(0.8)), head};
      LightFx.stripOver(LightFx.over(buf, LightFx.GLOW_A), p, line, new float[]{0.0F, 0.07F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.DEEP, 0.50F * a);
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, line, new float[]{0.0F, 0.09F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.HAZE, 0.60F * a, LightFx.NEAR_HAZE);
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, line, new float[]{0.0F, 0.03F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.CORE, a, LightFx.NEAR_CORE);
      // The id in the sine phase keeps nearby shards from glinting in step.
      LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, head, view, 0.20F, age * 0.4F, LightFx.STAR, a * (0.6F + 0.4F * Mth.sin(age * 1.7F + s.getId())) * LightFx.thin(head, view.eye(), LightFx.NEAR_STAR));
   }

   /**
    * The spire: a marker and dark floor disc while it waits, a flare and
    * spreading ring as it rises, then a glowing column that grows with it.
    */
   public static void spire(IceSpireEntity sp, float pt, PoseStack poses, MultiBufferSource buf) {
      LightFx.View view = LightFx.View.of(at(sp, pt));
      LightFx.Pose p = LightFx.Pose.of(poses);
      float age = sp.tickCount + pt;
      // Until the delay passes, only a pulsing marker and a dark floor disc are drawn, and the
      // method returns early.
      float d = sp.delay();
      if (age < d) {
         // Before it rises.
         LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, new Vec3(0.0, 0.15, 0.0), view, 0.25F, 0.0F, LightFx.STAR, 0.5F * (0.6F + 0.4F * Mth.sin(age * 1.8F)));
         LightFx.discOver(LightFx.over(buf, LightFx.RING_A), p, FLOOR, 0.35F / RING_AT, LightFx.DEEP, 0.35F);
         return;
      }
      // Ticks since the spire began to rise.
      float since = age - d;
      // For six ticks after rising, a flare, a haze disc and a floor ring spreading from 0.3 to
      // 1.2 all fade out together.
      if (since < 6.0F) {
         float f = since / 6.0F;
         Vec3 foot = new Vec3(0.0, 0.35, 0.0);
         LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, foot, view, 0.9F * (1.0F - 0.5F * f), age * 0.1F, LightFx.STAR, (1.0F - f) * (1.0F - f) * LightFx.thin(foot, view.eye(), LightFx.NEAR_STAR));
         LightFx.disc(LightFx.add(buf, LightFx.DOT), p, FLOOR, LightFx.UP, 0.9F, LightFx.HAZE, 0.45F * (1.0F - f));
         floorRing(buf, p, FLOOR, 0.3F + 0.9F * f, LightFx.RINGC, 0.6F * (1.0F - f) * (1.0F - f), 0.5F * (1.0F - f));
      }
      // The column grows with the spire, narrowing to its top.
      float top = 1.35F * sp.size(pt);
      // Column top at 1.35 times size(); widths narrow toward the top.
      Vec3[] core = {
         new Vec3(0.0, 0.10, 0.0),
         new Vec3(0.0, top * 0.6F, 0.0),
         new Vec3(0.0, top, 0.0)
      };
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, core, new float[]{0.14F, 0.12F, 0.04F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.HAZE, 0.25F, LightFx.NEAR_HAZE);
      LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, core, new float[]{0.03F, 0.025F, 0.01F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.CORE, 0.55F, LightFx.NEAR_CORE);
   }

   /**
    * The flash: one of six short effects chosen by its kind, starting after its
    * delay and seeded from the entity id.
    */
   public static void flash(FlashEntity fl, float pt, PoseStack poses, MultiBufferSource buf) {
      // Age counts from the end of the delay; before that nothing is drawn.
      float age = fl.tickCount + pt - fl.delay();
      if (age < 0.0F) return;
      LightFx.View view = LightFx.View.of(at(fl, pt));
      LightFx.Pose p = LightFx.Pose.of(poses);
      // The seed depends only on the id, so each flash lays the same sparks, shards and cracks
      // every frame.
      long seed = fl.getId() * 2654435761L;
      // vec() is used by the hit and furrow effects; param() is a scale for hit, shatter and
      // impact, and a radius for rise and sorrow.
      switch (fl.flashKind()) {
         case FlashEntity.HIT -> hit(buf, p, view, fl.vec(), age, seed, fl.param());
         case FlashEntity.SHATTER -> shatter(buf, p, view, age, seed, fl.param());
         case FlashEntity.IMPACT -> impact(buf, p, view, age, seed, fl.param());
         case FlashEntity.FURROW -> furrow(buf, p, view, fl.vec(), age, seed);
         case FlashEntity.RISE -> rise(buf, p, view, age, seed, fl.param());
         // Any other kind draws sorrow.
         default -> sorrow(buf, p, view, age, seed, fl.param());
      }
   }

   /** A hit: glow and flare, a ring on the plane of the hit normal, and eight sparks. */
   private static void hit(MultiBufferSource buf, LightFx.Pose p, LightFx.View view, Vec3 normal, float age, long seed, float scale) {
      float life = FlashEntity.HIT_LIFE;
      if (age >= life) return;
      // fade falls as (1−f)² over the hit's life.
      float f = age / life;
      float fade = (1.0F - f) * (1.0F - f);
      // The burst reaches full size after the first tick.
      float burst = Math.min(1.0F, age);
      // This call passes its own thinning values instead of a shared preset.
      float near = LightFx.thin(Vec3.ZERO, view.eye(), new float[]{0.6F, 2.5F, 0.2F});

      LightFx.spriteOver(LightFx.over(buf, LightFx.DOT_A), p, Vec3.ZERO, view, 0.7F * scale * burst, LightFx.DEEP, 0.35F * fade);
      LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, Vec3.ZERO, view, 1.1F * scale * burst, 0.0F, LightFx.HAZE, 0.5F * fade);
      LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, Vec3.ZERO, view, 0.9F * scale * burst * (1.0F - 0.4F * f), age * 0.15F, LightFx.STAR, fade * near);
      // The shock: one disc on the normal plane.
      float rf = age / 8.0F;
      // The shock disc lies on the plane of the hit normal and lasts eight ticks; at rf 0.25 its
      // radius is 0.95 × scale.
      if (rf < 1.0F) LightFx.disc(LightFx.add(buf, LightFx.RING), p, Vec3.ZERO, normal, (0.3F + 1.3F * (float)Math.sqrt(rf)) * scale, LightFx.RINGC, (1.0F - rf) * (1.0F - rf) * 0.7F);
      // Sparks thrown out along the normal, falling as they go.
      for (int i = 0; i < 8; i++) {
         long h = LightFx.mix(seed * 31L + i * 7919L);
         // A hashed unit vector plus 0.9 of the normal, renormalized, so the sparks lean toward
         // the normal side.
         Vec3 d = LightFx.unit(h).add(normal.scale(0.9)).normalize();
         double speed = (0.12 + LightFx.byteOf(h, 40) * 0.10) * scale;
         // Position is speed × age minus 0.01·age², so at age 10 a spark has dropped 1.0.
         Vec3 at = d.scale(speed * age).add(0.0, -0.01 * age * age, 0.0);
         Vec3 tail = at.subtract(d.scale(0.22 * scale));
         // A null last argument where the other strips pass a preset.
         LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, new Vec3[]{tail, at}, new float[]{0.0F, 0.035F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.CORE, fade, null);
      }
   }

   /** A shatter: a burst, two staggered rings, and shards flying out and falling. */
   private static void shatter(MultiBufferSource buf, LightFx.Pose p, LightFx.View view, float age, long seed, float scale) {
      float life = FlashEntity.SHATTER_LIFE;
      if (age >= life) return;
      float f = age / life;
      float fade = (1.0F - f) * (1.0F - f);
      float near = LightFx.thin(Vec3.ZERO, view.eye(), new float[]{0.6F, 2.5F, 0.25F});
      // The burst grows linearly to full size over the first 1.5 ticks.
      float burst = age < 1.5F ? age / 1.5F : 1.0F;

      LightFx.spriteOver(LightFx.over(buf, LightFx.DOT_A), p, Vec3.ZERO, view, 1.4F * scale * burst, LightFx.DEEP, 0.35F * fade);
      LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, Vec3.ZERO, view, 2.4F * scale * burst * (1.0F - 0.5F * f), 0.0F, LightFx.HAZE, 0.6F * fade);
      LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, Vec3.ZERO, view, 1.7F * scale * burst * (1.0F - 0.5F * f), age * 0.1F, LightFx.STAR, fade * near);
      // Two rings, staggered, reading as sequential emissions.
      for (int k = 0; k < 2; k++) {
         // The second ring starts 2.5 ticks after the first; each lasts ten ticks, and the two sit
         // at heights −0.5 and +0.3 times the scale.
         float rf = (age - k * 2.5F) / 10.0F;
         if (rf > 0.0F && rf < 1.0F) LightFx.disc(LightFx.add(buf, LightFx.RING), p, new Vec3(0.0, (-0.5 + k * 0.8) * scale, 0.0), LightFx.UP, (0.4F + 2.0F * (float)Math.sqrt(rf)) * scale, LightFx.RINGC, (1.0F - rf) * (1.0F - rf) * 0.85F);
      }
      // The shard count grows with scale: scale 1 gives 26 and scale 0.5 gives 21.
      int shards = Math.round(16.0F + 10.0F * scale);
      for (int i = 0; i < shards; i++) {
         long h = LightFx.mix(seed * 977L + i * 104729L);
         // Directions are lifted by 0.35 before normalizing, so most shards fly upward before
         // gravity pulls them down.
         Vec3 d = LightFx.unit(h).add(0.0, 0.35, 0.0).normalize();
         double speed = (0.14 + LightFx.byteOf(h, 32) * 0.18) * scale;
         double t = age;
         // Besides gravity of 0.018·t², each shard gets a fixed hashed height offset of up to ±0.6
         // × scale.
         Vec3 at = d.scale(speed * t).add(0.0, -0.018 * t * t + (LightFx.byteOf(h, 40) - 0.5) * 1.2 * scale, 0.0);
         // Each shard has its own lifetime fraction between 0.6 and 1.0 when the hashed value is
         // in 0..1, so shards drop out at different times.
         float a = Math.max(0.0F, 1.0F - f / (0.6F + 0.4F * (float)LightFx.byteOf(h, 48)));
         // Faded shards are skipped entirely, with no sprite and no tail.
         if (a <= 0.0F) continue;
         float glint = 0.6F + 0.4F * Mth.sin(age * 1.7F + i);
         LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, at, view, (0.15F + 0.08F * (float)LightFx.byteOf(h, 56)) * scale, age * 0.3F + i, LightFx.CORE, a * glint);
         Vec3 tail = at.subtract(d.scale(0.3 * scale));
         LightFx.strip(LightFx.add(buf, LightFx.GLOW), p, new Vec3[]{tail, at}, new float[]{0.0F, 0.035F}, 1.0F, view.eye(), 0.0F, 0.0F, LightFx.THREAD, a * 0.8F, null);
      }
   }

   /**
    * An impact: a burst with two floor rings, then cracks on the floor that cool
    * and fade. The same seed lays the same cracks.
    */
   private static void impact(MultiBufferSource buf, LightFx.Pose p, LightFx.View view, float age, long seed, float scale) {
      float life = FlashEntity.IMPACT_LIFE;
      if (age >= life) return;

      // The burst and rings occupy only the first 14 ticks; the cracks last for the whole life.
      if (age < 14.0F) {
         float f = age / 14.0F;
         float fade = (1.0F - f) * (1.0F - f);
         float burst = Math.min(1.0F, age / 1.2F);
         Vec3 heart = new Vec3(0.0, 0.8 * scale, 0.0);
         float near = LightFx.thin(heart, view.eye(), new float[]{0.8F, 3.0F, 0.2F});
         LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, heart, view, 3.4F * scale * burst * (1.0F - 0.4F * f), 0.0F, LightFx.HAZE, 0.55F * fade);
         LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, heart, view, 2.5F * scale * burst * (1.0F - 0.5F * f), age * 0.08F, LightFx.STAR, fade * near);
         for (int k = 0; k < 2; k++) {
            // Two floor rings, the second three ticks behind, each spreading over 12 ticks out to
            // 4.5 × scale.
            float rf = (age - k * 3.0F) / 12.0F;
            if (rf > 0.0F && rf < 1.0F) floorRing(buf, p, new Vec3(0.0, 0.06 + k * 0.02, 0.0), (0.5F + 4.0F * (float)Math.sqrt(rf)) * scale, LightFx.RINGC, (1.0F - rf) * (1.0F - rf) * 0.9F, (1.0F - rf) * 0.45F);
         }
      }

      // Seven cracks, some with a branch, growing over three ticks and cooling
      // over six.
      float grow = Mth.clamp(age / 3.0F, 0.0F, 1.0F);
      // Ease-out: at age 1.5 the linear 0.5 becomes 0.75, so cracks shoot out fast and then slow.
      grow = 1.0F - (1.0F - grow) * (1.0F - grow);
      // heat falls from 1 to 0 over six ticks and is passed to rent with each crack.
      float heat = Math.max(0.0F, 1.0F - age / 6.0F);
      // Brightness drops to 0.55 after six ticks; fadeOut is given 45% of life and the full life
      // as its two bounds.
      float b = (age < 6.0F ? 1.0F : 0.55F) * LightFx.fadeOut(age, life * 0.45F, life);
      LightFx.disc(LightFx.add(buf, LightFx.DOT), p, FLOOR, LightFx.UP, 2.0F * scale * grow, LightFx.HAZE, 0.3F * b);
      for (int i = 0; i < 7; i++) {
         long h = LightFx.mix(seed * 131L + i * 7919L);
         // Seven cracks, one per seventh of the circle, each jittered by up to 0.3 slot when the
         // hashed value is in 0..1.
         double ang = (i + (LightFx.byteOf(h, 0) - 0.5) * 0.6) * Math.PI * 2.0 / 7.0;
         // Length 1.6 to 3.4 times scale for a hashed value in 0..1, scaled again by grow.
         double len = (1.6 + LightFx.byteOf(h, 8) * 1.8) * scale * grow;
         Vec3 dir = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
         // Cracks start 0.3 × scale out from the centre, leaving a gap at the middle.
         Vec3 start = dir.scale(0.3 * scale).add(FLOOR);
         Vec3[] line = LightFx.jagged(start, start.add(dir.scale(len)), 5, h, 0.14 * scale);
         LightFx.rent(buf, p, line, LightFx.taper(line.length, 0.10F * scale, 0.015F), heat, b, b);
         // A branch grows from the third point of the crack when bit 20 of the hash is clear and
         // the crack is longer than 1.2; bit 21 chooses a turn of +0.6 or −0.6 radians.
         if ((h >>> 20 & 1L) == 0L && len > 1.2) {
            Vec3 bd = dir.yRot((h >>> 21 & 1L) == 0L ? 0.6F : -0.6F);
            Vec3[] branch = LightFx.jagged(line[2], line[2].add(bd.scale(len * 0.4)), 2, LightFx.mix(h + 1L), 0.08);
            LightFx.rent(buf, p, branch, LightFx.taper(branch.length, 0.05F * scale, 0.01F), heat, 0.8F * b, b);
         }
      }
   }

   /** A furrow: a crack along the run, sometimes with a side crack, and a flare at its end. */
   private static void furrow(MultiBufferSource buf, LightFx.Pose p, LightFx.View view, Vec3 run, float age, long seed) {
      float life = FlashEntity.FURROW_LIFE;
      // Nothing is drawn after the life ends or when the run is shorter than 0.01 blocks.
      if (age >= life || run.lengthSqr() < 1.0E-4) return;
      float heat = Math.max(0.0F, 1.0F - age / 8.0F);
      // Brightness drops from 1 to 0.5 as the heat cools over eight ticks, then fades from 60% of
      // life to the end.
      float b = (0.5F + 0.5F * heat) * LightFx.fadeOut(age, life * 0.6F, life);
      // The dark layer fades on its own, later schedule, starting at 70% of life.
      float dark = LightFx.fadeOut(age, life * 0.7F, life);
      Vec3 from = FLOOR;
      // Even taper values (0.13 to 0.13) give the main furrow a near-constant width.
      Vec3[] line = LightFx.jagged(from, from.add(run), 4, seed, 0.16);
      LightFx.rent(buf, p, line, LightFx.taper(line.length, 0.13F, 0.13F), heat, b, dark);
      LightFx.disc(LightFx.add(buf, LightFx.DOT), p, from.add(run.scale(0.5)), LightFx.UP, 0.9F, LightFx.HAZE, 0.20F * b);

      long h = LightFx.mix(seed);
      // Bit 0 of the hashed seed decides whether a side crack is drawn.
      if ((h & 1L) == 0L) {
         Vec3 dir = new Vec3(run.x, 0.0, run.z).normalize();
         // The turn angle is 120° to 150° from the run's horizontal heading; bit 16 chooses the
         // side.
         float turn = (float)Math.toRadians(120.0 + LightFx.byteOf(h, 8) * 30.0);
         Vec3 off = dir.yRot((h >>> 16 & 1L) == 0L ? turn : -turn);
         // The side crack is 0.5 to 1.2 long and starts at the third point of the main crack.
         double len = 0.5 + LightFx.byteOf(h, 24) * 0.7;
         Vec3[] crack = LightFx.jagged(line[2], line[2].add(off.scale(len)), 3, LightFx.mix(h + 1L), 0.10);
         LightFx.rent(buf, p, crack, LightFx.taper(crack.length, 0.07F, 0.01F), heat, 0.85F * b, dark);
      }
      // The flare at the far end of the run shows for three ticks, shrinking in alpha linearly.
      if (age < 3.0F) {
         Vec3 tip = from.add(run).add(0.0, 0.15, 0.0);
         LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, tip, view, 0.6F, age * 0.4F, LightFx.STAR, (1.0F - age / 3.0F) * LightFx.thin(tip, view.eye(), LightFx.NEAR_STAR));
      }
   }

   /** A rise: a burst with a spreading floor ring, and eight cracks out to the radius. */
   private static void rise(MultiBufferSource buf, LightFx.Pose p, LightFx.View view, float age, long seed, float radius) {
      float life = FlashEntity.RISE_LIFE;
      if (age >= life) return;

      // The burst and spreading floor ring cover the first ten ticks; the ring reaches 0.5 plus
      // the radius.
      if (age < 10.0F) {
         float f = age / 10.0F;
         float fade = (1.0F - f) * (1.0F - f);
         Vec3 heart = new Vec3(0.0, 0.6, 0.0);
         LightFx.sprite(LightFx.add(buf, LightFx.DOT), p, heart, view, 2.0F * Math.min(1.0F, age), 0.0F, LightFx.HAZE, 0.5F * fade);
         LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, heart, view, 1.4F, age * 0.1F, LightFx.STAR, fade * LightFx.thin(heart, view.eye(), LightFx.NEAR_STAR));
         floorRing(buf, p, FLOOR, 0.5F + radius * (float)Math.sqrt(f), LightFx.RINGC, fade * 0.9F, fade * 0.5F);
      }

      float grow = Mth.clamp(age / 4.0F, 0.0F, 1.0F);
      // Ease-out over four ticks: at age 2 the linear 0.5 becomes 0.75.
      grow = 1.0F - (1.0F - grow) * (1.0F - grow);
      float heat = Math.max(0.0F, 1.0F - age / 6.0F);
      // Brightness falls from 1 to 0.45 as the heat cools over six ticks, then fades from 40% of
      // life.
      float b = (0.45F + 0.55F * heat) * LightFx.fadeOut(age, life * 0.4F, life);
      for (int i = 0; i < 8; i++) {
         long h = LightFx.mix(seed * 131L + i * 7919L);
         double ang = (i + (LightFx.byteOf(h, 0) - 0.5) * 0.6) * Math.PI * 2.0 / 8.0;
         // Each crack reaches 60% to 100% of the radius for a hashed value in 0..1, starting 0.35
         // out from the centre.
         double len = radius * (0.6 + 0.4 * LightFx.byteOf(h, 8)) * grow;
         Vec3 dir = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
         Vec3 start = dir.scale(0.35).add(FLOOR);
         Vec3[] line = LightFx.jagged(start, start.add(dir.scale(len)), 4, h, 0.12);
         LightFx.rent(buf, p, line, LightFx.taper(line.length, 0.09F, 0.012F), heat, b, b);
      }
   }

   /** Sorrow: a ring sweeping out to its radius, and ten cracks following it that cool and fade. */
   private static void sorrow(MultiBufferSource buf, LightFx.Pose p, LightFx.View view, float age, long seed, float maxR) {
      // done is the number of ticks the front takes to reach maxR; the cracks linger 26 ticks
      // after that. For example, if done is 12, the life is 38.
      float done = maxR / FlashEntity.SORROW_SPEED;
      float life = done + 26.0F;
      if (age >= life) return;
      // The front grows at a fixed speed and stops 0.3 past maxR.
      float r = Math.min(maxR + 0.3F, FlashEntity.SORROW_SPEED * age);

      // The front stays fully bright until done and fades over the next six ticks; with done 12 it
      // is gone at 18.
      if (age < done + 6.0F) {
         float out = age <= done ? 1.0F : 1.0F - (age - done) / 6.0F;
         // The wave front.
         bandRing(buf, p, FLOOR.add(0.0, 0.01, 0.0), r, 0.15F, LightFx.RINGC, 0.9F * out, 0.55F * out);
         bandRing(buf, p, FLOOR.add(0.0, 0.02, 0.0), r, 0.04F, LightFx.CORE, 0.6F * out, 0.0F);
         bandRing(buf, p, FLOOR, r * 0.86F, 0.14F, LightFx.HAZE, 0.2F * out, 0.0F);
         if (age < 5.0F) {
            float f = age / 5.0F;
            Vec3 heart = new Vec3(0.0, 0.5, 0.0);
            LightFx.sprite(LightFx.add(buf, LightFx.FLARE), p, heart, view, 1.2F, age * 0.1F, LightFx.STAR, (1.0F - f) * (1.0F - f) * LightFx.thin(heart, view.eye(), LightFx.NEAR_STAR));
         }
      }

      // Heat falls over the same time the front takes to expand, so the cracks cool as the front
      // arrives.
      float heat = Math.max(0.0F, 1.0F - age / done);
      float b = (0.45F + 0.55F * heat) * LightFx.fadeOut(age, done + 4.0F, life);
      for (int i = 0; i < 10; i++) {
         long h = LightFx.mix(seed * 131L + i * 7919L);
         double ang = (i + (LightFx.byteOf(h, 0) - 0.5) * 0.6) * Math.PI * 2.0 / 10.0;
         // Each crack is capped at the front's current radius, so the cracks follow the ring
         // outward; cracks under 0.3 long are skipped.
         double len = Math.min(maxR * (0.75 + 0.3 * LightFx.byteOf(h, 8)), r);
         if (len < 0.3) continue;
         Vec3 dir = new Vec3(Math.cos(ang), 0.0, Math.sin(ang));
         Vec3 start = dir.scale(0.3).add(FLOOR);
         Vec3[] line = LightFx.jagged(start, start.add(dir.scale(len)), 6, h, 0.15);
         LightFx.rent(buf, p, line, LightFx.taper(line.length, 0.11F, 0.015F), heat, b, b);
      }
   }
}

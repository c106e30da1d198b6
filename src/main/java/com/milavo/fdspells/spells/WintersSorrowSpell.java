/*
 * Casts a long-charging frost spell that spawns a flash at the caster and raises concentric rings
 * of ice spires around them, then runs the parent cast logic. The ring count grows with spell
 * level, while each ring's radius and spire count grow with its index; the same helpers feed the
 * tooltip lines.
 */
package com.milavo.fdspells.spells;

import com.milavo.fdspells.entity.FlashEntity;
import com.milavo.fdspells.entity.IceSpireEntity;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;

import java.util.List;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WintersSorrowSpell extends FrostSpell {
    public WintersSorrowSpell() {
        super("winters_sorrow", SpellRarity.UNCOMMON, 6, 14.0, CastType.LONG, 40, 5, 3, 1, 15);
    }

    /**
     * Integer division sets the ring count: level 1 gives 1 ring, levels 2–3 give 2, and level 4
     * or higher is capped at 3.
     */
    public static int rings(int level) { return Math.min(3, 1 + level / 2); }
    /**
     * Ring 1 sits at radius 3.3 and ring 3 at 6.7.
     */
    public static float radius(int ring) { return 1.6f + 1.7f * ring; }

    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(line("damage", power(level, caster)),
                line("ring_count", rings(level)),
                line("radius", radius(rings(level))));
    }
    public AnimationHolder getCastStartAnimation() { return SpellAnimations.ANIMATION_LONG_CAST; }
    public AnimationHolder getCastFinishAnimation() { return SpellAnimations.STOMP; }

    @Override
    public void onCast(Level world, int level, LivingEntity caster, CastSource source, MagicData data) {
        float power = power(level, caster);
        // The flash is sized to the outermost ring's radius.
        FlashEntity.spawn(world, FlashEntity.SORROW, caster.position(), new Vec3(0, 1, 0), radius(rings(level)), 0);
        for (int r = 1; r <= rings(level); r++) {
            // Ring 1 holds 9 spires and ring 3 holds 15.
            int segs = 6 + 3 * r;
            float radius = radius(r);
            for (int i = 0; i < segs; i++) {
                // Rotating ring r by r·0.35 rad keeps spires in neighbouring rings from lining up
                // radially.
                double a = 2 * Math.PI * i / segs + r * 0.35; // offset each ring
                // The last two arguments grow with the ring index: ring 1 passes 8 and 0.95, and
                // ring 3 passes 16 and 1.25.
                IceSpireEntity.raise(world, caster, this,
                        caster.getX() + Math.cos(a) * radius, caster.getY(), caster.getZ() + Math.sin(a) * radius,
                        power, level, 4 + r * 4, 0.8f + 0.15f * r);
            }
        }
        super.onCast(world, level, caster, source, data);
    }
}

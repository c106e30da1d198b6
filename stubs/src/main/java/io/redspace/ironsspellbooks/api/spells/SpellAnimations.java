// Stand-in for Iron's Spells' SpellAnimations, there so this mod runs here without the game.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.util.AnimationHolder;

public final class SpellAnimations {
    public static final AnimationHolder ANIMATION_LONG_CAST = new AnimationHolder("long_cast", true);
    public static final AnimationHolder CAST_KNEELING_PRAYER = new AnimationHolder("cast_kneeling_prayer", false);
    public static final AnimationHolder CAST_T_POSE = new AnimationHolder("cast_t_pose", false);
    public static final AnimationHolder CHARGE_ANIMATION = new AnimationHolder("charge", false);
    public static final AnimationHolder CHARGE_RAISED_HAND = new AnimationHolder("charge_raised_hand", false);
    public static final AnimationHolder CHARGE_WAVY_ANIMATION = new AnimationHolder("charge_wavy", false);
    public static final AnimationHolder ONE_HANDED_HORIZONTAL_SWING_ANIMATION = new AnimationHolder("horizontal_slash_one_handed", true);
    public static final AnimationHolder ONE_HANDED_VERTICAL_UPSWING_ANIMATION = new AnimationHolder("vertical_slash_one_handed", true);
    public static final AnimationHolder OVERHEAD_MELEE_SWING_ANIMATION = new AnimationHolder("overhead_two_handed_swing", true);
    public static final AnimationHolder SELF_CAST_ANIMATION = new AnimationHolder("self_cast", true);
    public static final AnimationHolder SELF_CAST_TWO_HANDS = new AnimationHolder("self_cast_two_hands", true);
    public static final AnimationHolder STOMP = new AnimationHolder("stomp", true);
    public static final AnimationHolder TOUCH_GROUND_ANIMATION = new AnimationHolder("touch_ground", true);

    private SpellAnimations() {
    }
}

// Stand-in for Minecraft's Mth, there so this mod runs here without the game.
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);

    private Mth() {
    }

    /**
     * Computed exactly in this stub; Minecraft's sin and cos read a precomputed table, so results
     * differ slightly.
     */
    public static float sin(float a) {
        return (float) Math.sin(a);
    }

    public static float cos(float a) {
        return (float) Math.cos(a);
    }

    public static int floor(double v) {
        return (int) Math.floor(v);
    }

    public static int ceil(float v) {
        return (int) Math.ceil(v);
    }

    public static int clamp(int v, int lo, int hi) {
        return Math.min(Math.max(v, lo), hi);
    }

    public static float clamp(float v, float lo, float hi) {
        return Math.min(Math.max(v, lo), hi);
    }

    public static double clamp(double v, double lo, double hi) {
        return Math.min(Math.max(v, lo), hi);
    }

    public static float lerp(float t, float a, float b) {
        return a + t * (b - a);
    }

    public static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    /** The angle in degrees folded into -180..180. */
    public static double wrapDegrees(double a) {
        double w = a % 360.0;
        if (w >= 180.0) w -= 360.0;
        if (w < -180.0) w += 360.0;
        return w;
    }

    public static float wrapDegrees(float a) {
        return (float) wrapDegrees((double) a);
    }

    /** Interpolates between two angles in degrees the short way round. */
    public static float rotLerp(float t, float a, float b) {
        return a + t * wrapDegrees(b - a);
    }
}

// Stand-in for Minecraft's Vec3, there so this mod runs here without the game.
package net.minecraft.world.phys;

import net.minecraft.util.Mth;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The unit look vector for a pitch and yaw in degrees (yaw 0 faces +Z, pitch 90 looks down). */
    public static Vec3 directionFromRotation(float pitch, float yaw) {
        float cy = Mth.cos(-yaw * Mth.DEG_TO_RAD - (float) Math.PI);
        float sy = Mth.sin(-yaw * Mth.DEG_TO_RAD - (float) Math.PI);
        float cp = -Mth.cos(-pitch * Mth.DEG_TO_RAD);
        float sp = Mth.sin(-pitch * Mth.DEG_TO_RAD);
        return new Vec3(sy * cp, sp, cy * cp);
    }

    public Vec3 add(Vec3 o) {
        return add(o.x, o.y, o.z);
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    public Vec3 subtract(Vec3 o) {
        return add(-o.x, -o.y, -o.z);
    }

    public Vec3 scale(double k) {
        return new Vec3(x * k, y * k, z * k);
    }

    public Vec3 multiply(double kx, double ky, double kz) {
        return new Vec3(x * kx, y * ky, z * kz);
    }

    public Vec3 reverse() {
        return scale(-1);
    }

    public double dot(Vec3 o) {
        return x * o.x + y * o.y + z * o.z;
    }

    public Vec3 cross(Vec3 o) {
        return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }

    public double lengthSqr() {
        return dot(this);
    }

    public double length() {
        return Math.sqrt(lengthSqr());
    }

    public double horizontalDistance() {
        return Math.sqrt(x * x + z * z);
    }

    /** The unit vector, or ZERO for a vector too short to have a direction. */
    public Vec3 normalize() {
        double l = length();
        return l < 1.0E-4 ? ZERO : scale(1 / l);
    }

    public double distanceToSqr(Vec3 o) {
        return subtract(o).lengthSqr();
    }

    public double distanceTo(Vec3 o) {
        return Math.sqrt(distanceToSqr(o));
    }

    public Vec3 lerp(Vec3 to, double t) {
        return new Vec3(Mth.lerp(t, x, to.x), Mth.lerp(t, y, to.y), Mth.lerp(t, z, to.z));
    }

    /** Turned about the vertical axis by the angle in radians. */
    public Vec3 yRot(float angle) {
        float c = Mth.cos(angle), s = Mth.sin(angle);
        return new Vec3(x * c + z * s, y, z * c - x * s);
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "(%.2f, %.2f, %.2f)", x, y, z);
    }
}

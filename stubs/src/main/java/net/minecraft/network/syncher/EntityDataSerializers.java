// Stand-in for Minecraft's EntityDataSerializers, there so this mod runs here without the game.
package net.minecraft.network.syncher;

import org.joml.Vector3f;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Vector3f> VECTOR3 = new EntityDataSerializer<>() { };

    private EntityDataSerializers() {
    }
}

// Stand-in for Minecraft's ClientLevel, there so this mod runs here without the game: a level on the client side,
// always in daylight.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {

    public ClientLevel() {
        super(true);
    }

    public float getSkyDarken(float partialTick) {
        return 1.0F;
    }
}

// Stand-in for Minecraft's PathNavigation, there so this mod runs here without the game (mobs here follow no path).
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    private boolean stopped;

    public void stop() {
        stopped = true;
    }

    public boolean isDone() {
        return stopped;
    }
}

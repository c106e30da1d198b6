// Stand-in for NeoForge's Dist, there so this mod runs here without the game.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}

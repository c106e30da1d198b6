// Stand-in for NeoForge's RegisterEvent, there so this mod runs here without the game: posted once on the mod
// bus by the host, it brings every deferred register's entries into being.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}

// Stand-in for Iron's Spells' SpellRarity, there so this mod runs here without the game.
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC,
    LEGENDARY
}

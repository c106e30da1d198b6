// Stand-in for Iron's Spells' MagicData, there so this mod runs here without the game (no mana is kept here).
package io.redspace.ironsspellbooks.api.magic;

public class MagicData {
}

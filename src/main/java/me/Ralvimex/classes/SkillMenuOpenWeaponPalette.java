/*
 * A click action that calls SkillMenu.openWeaponPalette for one weapon. It wraps the caller's
 * OnBack in a callback that reopens openPalettes for the same data and class, so backing out
 * returns to the palette overview, whose own Exit still leads to the original caller.
 */
package me.Ralvimex.classes;

import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;

class SkillMenuOpenWeaponPalette extends CodeSnip {
    final PlayerData data;
    final WeaponType w;
    final ClassType cl;
    final SkillMenu.OnBack onBack;

    SkillMenuOpenWeaponPalette(PlayerData data, WeaponType w, ClassType cl, SkillMenu.OnBack onBack) {
        this.data = data;
        this.w = w;
        this.cl = cl;
        this.onBack = onBack;
    }

    @Override public void run() {
        SkillMenu.openWeaponPalette(data, w, () -> {
            SkillMenu.openPalettes(data, cl, onBack);
        });
    }
}

/*
 * A click action that reports "no choice" by passing null to its OnSpellChoose callback;
 * pickAbility puts it on the None button.
 */
package me.Ralvimex.classes;

import me.Ralvimex.utils.CodeSnip;

class SkillMenuChooseNone extends CodeSnip {
    final SkillMenu.OnSpellChoose onChoose;

    SkillMenuChooseNone(SkillMenu.OnSpellChoose onChoose) {
        this.onChoose = onChoose;
    }

    @Override
    public void run() {
        onChoose.onChoose(null);
    }
}

/*
 * A click action that hands its fixed ability to an OnSpellChoose callback; pickAbility puts one
 * on each book so the click reports that book's ability.
 */
package me.Ralvimex.classes;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.utils.CodeSnip;

class SkillMenuChooseAbility extends CodeSnip {
    final SkillMenu.OnSpellChoose onChoose;
    final Ability ability;

    SkillMenuChooseAbility(SkillMenu.OnSpellChoose onChoose, Ability ability) {
        this.onChoose = onChoose;
        this.ability = ability;
    }

    @Override
    public void run() {
        onChoose.onChoose(ability);
    }
}

package me.Ralvimex.classes;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.utils.CodeSnip;

/**
 * Passes the ability it was built with to the choice callback; its behaviour is the same as
 * SkillMenuChooseAbility.
 */
class SkillMenuPickAbility extends CodeSnip {
    final SkillMenu.OnSpellChoose onChoose;
    final Ability ability;

    SkillMenuPickAbility(SkillMenu.OnSpellChoose onChoose, Ability ability) {
        this.onChoose = onChoose;
        this.ability = ability;
    }

    @Override
    public void run() {
        // Passes on whatever was given at construction, null included, so the callback must handle
        // null.
        onChoose.onChoose(ability);
    }
}

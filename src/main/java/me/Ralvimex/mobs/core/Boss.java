package me.Ralvimex.mobs.core;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.spells.Spell;

/**
 * The ability groups of one boss entity, as the boss manager keeps them.
 */
public class Boss {

    private final List<BossAbilityGroup> mAbilities = new ArrayList<>();

    public Boss(BossAbilityGroup ability) {
        addAbilityGroup(ability);
    }

    public void addAbilityGroup(BossAbilityGroup ability) {
        mAbilities.add(ability);
        // Sets the back-reference so the group can reach its boss.
        ability.setBoss(this);
    }

    public List<BossAbilityGroup> getAbilities() {
        return mAbilities;
    }

    /**
     * The spell one of the groups is channelling, or null.
     */
    public Spell getLastCastingSpell() {
        // Returns the spell of the first channelling group, in the order groups were added.
        for (BossAbilityGroup ability : mAbilities) {
            if (ability.getCastingSpell() != null) {
                return ability.getCastingSpell();
            }
        }
        return null;
    }

    public void death() {
        // Iterates a copy so a group's hook may add groups without breaking the loop.
        for (BossAbilityGroup ability : new ArrayList<>(mAbilities)) {
            ability.death();
        }
    }

    public void unload() {
        // A copy, as in death, so unloading may change the group list.
        for (BossAbilityGroup ability : new ArrayList<>(mAbilities)) {
            ability.unload();
        }
    }
}

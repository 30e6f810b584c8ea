/*
 * Lists the roles a skill can have, each pairing a display name with a custom model data number, 5
 * through 9 in declaration order.
 */
package me.Ralvimex.abilities.core.refactor;

public enum SkillRole {
    PHYISCAL("Physical Damage", 5),
    MAGICAL("Magical Damage", 6),
    TANK("Tank", 7),
    SUPPORT("Support", 8),
    BUFF("Buff", 9);

    private final String mName;
    private final int mCustomModelData;

    SkillRole(String name, int customModelData) {
        this.mName = name;
        this.mCustomModelData = customModelData;
    }

    public String getName() {
        return mName;
    }

    public int getCustomModelData() {
        return mCustomModelData;
    }

}

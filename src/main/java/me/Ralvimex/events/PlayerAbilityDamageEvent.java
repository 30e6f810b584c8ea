package me.Ralvimex.events;

import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.items.types.RPGWeapon;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a player damages an entity with an ability
 */
public class PlayerAbilityDamageEvent extends Event {

    /**
     * Shared by all instances; returned from both getHandlers and getHandlerList as Bukkit
     * requires.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Player mPlayer;
    private LivingEntity mEntity;
    private RPGWeapon mWeapon;
    private double mMultiplier;
    private double mCritMult;
    private double mCritChance;
    private boolean mMelee;
    private double mExtraStats;
    private double mKnockbackBonus;

    private final Ability mAbility;

    /**
     * Creates a Player Ability Damage Event
     * Parameters include basic attributes of damage, including the entity damaged, the factor to multiply damage by,
     * the crit chance, extra stats, and if it's melee damage
     * @param entity The entity damaged
     * @param multiplier The multiplier to multiply damage by
     * @param critMult The crit multiplier
     * @param critChance The crit chance
     * @param melee Whether it's melee damage or not
     * @param extraStats The other stats of the player
     */
    public PlayerAbilityDamageEvent(Player player, RPGWeapon weapon, LivingEntity entity, double multiplier, double critMult, double critChance, boolean melee, double extraStats, Ability ability) {
        // Delegates with a knockback bonus of 0, so callers that omit knockback add none.
        this(player, weapon, entity, multiplier, critMult, critChance, melee, extraStats, ability, 0);
    }

    /**
     * Creates a Player Ability Damage Event
     * Parameters include basic attributes of damage, including the entity damaged, the factor to multiply damage by,
     * the crit chance, extra stats, and if it's melee damage
     * @param entity The entity damaged
     * @param multiplier The multiplier to multiply damage by
     * @param critMult The crit multiplier
     * @param critChance The crit chance
     * @param melee Whether it's melee damage or not
     * @param extraStats The other stats of the player
     */
    public PlayerAbilityDamageEvent(Player player, RPGWeapon weapon, LivingEntity entity, double multiplier, double critMult, double critChance, boolean melee, double extraStats, Ability ability, double knockback) {

        // Player and ability are final; every damage figure below stays mutable so listeners can
        // adjust it before the caller reads the values back.
        this.mPlayer = player;

        this.mWeapon = weapon;
        this.mEntity = entity;
        // The multiplier, crit values and extra stats are stored without range checks; their units
        // and the crit chance scale are set by the caller.
        this.mMultiplier = multiplier;
        this.mCritMult = critMult;
        this.mCritChance = critChance;
        this.mMelee = melee;
        this.mExtraStats = extraStats;

        this.mAbility = ability;

        this.mKnockbackBonus = knockback;
    }

    public Ability getAbility() {
        return this.mAbility;
    }

    public RPGWeapon getWeapon() { return this.mWeapon; }

    public Player getPlayer() {
        return this.mPlayer;
    }

    /**
     * Returns the entity damaged
     * This can be null, so be extra careful
     *
     * @return the entity damaged
     */
    public LivingEntity getDamagee() {
        // Only the reference is final-free here, but no setter changes it after construction.
        return this.mEntity;
    }

    /**
     * Gets the damage multiplier of the attack
     *
     * @return the damage multiplier
     */
    public double getDamageMultiplier() {
        return this.mMultiplier;
    }

    /**
     * Sets the damage multiplier of the attack
     *
     * @param multiplier The new damage multiplier
     */
    public void setDamageMultiplier(double multiplier) {
        this.mMultiplier = multiplier;
    }

    /**
     * The damage multiplier split by damage type as {physical, magical}. A hit carries one
     * multiplier, which applies to whichever type the hit deals, so both entries hold it.
     *
     * @return a new array; changing it changes nothing until passed to setMultipliers
     */
    public double[] getMultipliers() {
        return new double[]{this.mMultiplier, this.mMultiplier};
    }

    /**
     * Sets the multiplier from a {physical, magical} pair. The hit keeps the larger entry, so a
     * listener that raises either type's share raises the hit.
     */
    public void setMultipliers(double[] multipliers) {
        this.mMultiplier = Math.max(multipliers[0], multipliers[1]);
    }

    public double getCritMult() {
        return this.mCritMult;
    }

    public void setCritMult(double mCritMult) {
        this.mCritMult = mCritMult;
    }

    public double getCritChance() {
        return this.mCritChance;
    }

    public void setCritChance(double mCritChance) {
        this.mCritChance = mCritChance;
    }

    public boolean isMelee() {
        return this.mMelee;
    }

    public void setMelee(boolean mMelee) {
        this.mMelee = mMelee;
    }

    public double getExtraStats() {
        return this.mExtraStats;
    }

    public void setExtraStats(double mExtraStats) {
        this.mExtraStats = mExtraStats;
    }

    public double getKnockbackBonus() {
        return this.mKnockbackBonus;
    }

    /**
     * Replaces the bonus given at construction rather than adding to it.
     */
    public void setKnockbackBonus(double knockbackBonus) {
        this.mKnockbackBonus = knockbackBonus;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}

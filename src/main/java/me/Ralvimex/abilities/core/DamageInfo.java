/*
 * Holds the settings for one hit, filled through chained setters that return this. The result
 * fields resultingMagicalDamage, resultingPhysicalDamage and crit are set by no method here.
 */
package me.Ralvimex.abilities.core;

import me.Ralvimex.items.types.RPGWeapon;

import org.bukkit.entity.LivingEntity;

public class DamageInfo {
	/**
	 * Static counter shared by all instances; each call returns the current value and then
	 * increments it, giving 0, 1, 2 in turn.
	 */
	private static int ABILITY_DAMAGE_ID = 0;
	
	public static int getAbilityDamageId() {
		return ABILITY_DAMAGE_ID++;
	}
	
	public RPGWeapon weapon;
	public AbilityElement element = null;
	/**
	 * Starts as a two-element array of zeros; multipliers() replaces the reference with the
	 * caller's array.
	 */
	public double[] multipliers = new double[2];
	public LivingEntity entity;
	public double critMult = 2;
	public double critChance = 0;
	private AttackType attackType = AttackType.SKILL;
	public boolean melee = false;
	public boolean magical = false;
	private double damageMultiplier = 1;
	public double extraStats = 0;
	public double statBoost = 0;
	public double penetration = 0;
	public Ability ability = null;
	public double threatMultiplier = 1;
	public double extraPower = 0;
	public double knockbackBonus = 0;
	/**
	 * Holds whatever number damageID is given; nothing here links it to getAbilityDamageId.
	 */
	private int mDamageID;
	
	public int resultingMagicalDamage = 0;
	public int resultingPhysicalDamage = 0;
	public boolean crit = false;

	public DamageInfo() { }
	
	public DamageInfo(LivingEntity target) {
		this();
		entity = target;
	}
	
	/**
	 * This and each setter below assigns one field and returns this, so calls chain, e.g. new
	 * DamageInfo(target).melee(true).critChance(0.2).
	 */
	public DamageInfo weapon(RPGWeapon weapon) {
		this.weapon = weapon;
		return this;
	}

	public DamageInfo multipliers(double[] multipliers) {
		this.multipliers = multipliers;
		return this;
	}
	
	public DamageInfo target(LivingEntity entity) {
		this.entity = entity;
		return this;
	}
	
	public DamageInfo threatMultiplier(double threatMultiplier) {
		this.threatMultiplier = threatMultiplier;
		return this;
	}
	
	public DamageInfo melee(boolean melee) {
		this.melee = melee;
		return this;
	}
	
	public DamageInfo attackType(AttackType attackType) {
		this.attackType = attackType;
		return this;
	}
	
	public AttackType attackType() {
		return attackType;
	}
	
	public DamageInfo magical(boolean magical) {
		this.magical = magical;
		return this;
	}
	
	public DamageInfo damageMultiplier(double damageMultiplier) {
		this.damageMultiplier = damageMultiplier;
		return this;
	}
	
	public double damageMultiplier() {
		return damageMultiplier;
	}
	
	public DamageInfo knockbackBonus(double knockbackBonus) {
		this.knockbackBonus = knockbackBonus;
		return this;
	}
	
	public DamageInfo penetration(double penetration) {
		this.penetration = penetration;
		return this;
	}
	
	public DamageInfo ability(Ability ability) {
		this.ability = ability;
		return this;
	}
	
	public DamageInfo element(AbilityElement element) {
		this.element = element;
		return this;
	}
	
	public DamageInfo critChance(double critChance) {
		this.critChance = critChance;
		return this;
	}
	
	public DamageInfo damageID(int damageID) {
		mDamageID = damageID;
		return this;
	}
	
}

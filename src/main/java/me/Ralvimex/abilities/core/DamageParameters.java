/*
 * Collects the settings for one ability hit through chained setters. These are a target, element,
 * crit, threat, knockback and penetration values, an owning Ability or refactor Skill, and an
 * AttackParameters object holding the attacker's base stats. The damage type starts as PHYSICAL
 * and is re-derived from the stats whenever attackParameters() is called. mDamageResult and crit
 * start at zero and false, and no method here writes them.
 */
package me.Ralvimex.abilities.core;

import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.items.types.RPGWeapon;

import org.bukkit.entity.LivingEntity;

public class DamageParameters {
	
	private AttackParameters mParameters;
	public AbilityElement element = null;
	public LivingEntity entity;
	public double critMult = 2;
	public double critChance = 0;
	private DamageType damageType = DamageType.PHYSICAL;
	private AttackType attackType = AttackType.SKILL;
	private double damageMultiplier = 1;
	public double extraStats = 0;
	public double statBoost = 0;
	public double penetration = 0;
	public Ability ability = null;
	public double threatMultiplier = 1;
	public double extraPower = 0;
	public double knockbackBonus = 0;
	public int mDamageResult = 0;
	public boolean crit = false;
	private me.Ralvimex.abilities.refactor.Skill skill = null;

	public DamageParameters() {
		// Default stats used until weapon() or attackParameters() supplies others; Multislash
		// builds the same defaults when its caster has no entity data.
		mParameters = new AttackParameters(1, 1.0, 3.0, 1, null);
	}
	
	public DamageParameters(LivingEntity target) {
		this( );
		entity = target;
	}
	
	public DamageParameters weapon(RPGWeapon weapon) {
		// Unlike attackParameters(), this takes the weapon's stats and leaves damageType at its
		// current value.
		mParameters = weapon.getAttackParameters();
		return this;
	}

	public DamageParameters target(LivingEntity entity) {
		this.entity = entity;
		return this;
	}
	
	public LivingEntity target() {
		return entity;
	}
	
	public DamageParameters threatMultiplier(double threatMultiplier) {
		this.threatMultiplier = threatMultiplier;
		return this;
	}
	
	public DamageParameters damageType(DamageType damageType) {
		this.damageType = damageType;
		return this;
	}
	
	public DamageType damageType() {
		return damageType;
	}
	
	public DamageParameters attackType(AttackType attackType) {
		this.attackType = attackType;
		return this;
	}
	
	public AttackType attackType() {
		return attackType;
	}
	
	public DamageParameters damageMultiplier(double damageMultiplier) {
		this.damageMultiplier = damageMultiplier;
		return this;
	}
	
	public double damageMultiplier() {
		return damageMultiplier;
	}
	
	public DamageParameters knockbackBonus(double knockbackBonus) {
		this.knockbackBonus = knockbackBonus;
		return this;
	}
	
	public DamageParameters penetration(double penetration) {
		this.penetration = penetration;
		return this;
	}
	
	public DamageParameters ability(Ability ability) {
		this.ability = ability;
		return this;
	}
	
	public DamageParameters skill(me.Ralvimex.abilities.refactor.Skill skill) {
		this.skill = skill;
		return this;
	}
	
	public me.Ralvimex.abilities.refactor.Skill skill() {
		return skill;
	}
	
	public DamageParameters element(AbilityElement element) {
		this.element = element;
		return this;
	}
	
	public DamageParameters critChance(double critChance) {
		this.critChance = critChance;
		return this;
	}
	
	public DamageParameters attackParameters(AttackParameters parameters) {
		mParameters = parameters;
		// Call order decides the type: a later damageType() call overrides the type derived here,
		// and a later attackParameters() call replaces a type set earlier.
		damageType = parameters.isMagical() ? DamageType.MAGICAL : DamageType.PHYSICAL;
		return this;
	}
	
	public AttackParameters getAttackParameters() {
		return mParameters;
	}
	
	/**
	 * Derived only from attackType, so the default SKILL type gives false.
	 */
	public boolean isMelee() {
		return attackType == AttackType.MELEE;
	}
	
}

/*
 * Builds one registry of skill objects and one of auto-attack strings, both filled once in the
 * constructor with the plugin, and answers lookups over them. Every query walks its registry in
 * registration order. For each match it returns the result of that entry's newInstance() rather
 * than the registered object. filterSkills matches class and weapon exactly. getSkillsForClass
 * adds a level gate and two looser cases for generic and class-wide skills. The id lookups return
 * the first match or null.
 */
package me.Ralvimex.abilities.refactor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.classes.cleric.Barrier;
import me.Ralvimex.abilities.refactor.classes.cleric.Heal;
import me.Ralvimex.abilities.refactor.classes.cleric.Restore;
import me.Ralvimex.abilities.refactor.classes.cleric.Savior;
import me.Ralvimex.abilities.refactor.classes.cleric.Soothe;
import me.Ralvimex.abilities.refactor.classes.rogue.Assault;
import me.Ralvimex.abilities.refactor.classes.rogue.DusksEdge;
import me.Ralvimex.abilities.refactor.classes.rogue.FirstBlood;
import me.Ralvimex.abilities.refactor.classes.rogue.HungeringShred;
import me.Ralvimex.abilities.refactor.classes.rogue.KillingSpree;
import me.Ralvimex.abilities.refactor.classes.rogue.Persistency;
import me.Ralvimex.abilities.refactor.classes.rogue.ShadowsShroud;
import me.Ralvimex.abilities.refactor.classes.rogue.SpinalRip;
import me.Ralvimex.abilities.refactor.classes.warrior.GuardiansPact;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.AxeHeavy;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.AxeLight;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.BowLong;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.BowShort;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.CatalystStaff;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.CatalystTome;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.CatalystWand;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.DaggerNormal;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.DaggerThrow;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.ScytheNormal;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.SpearNormal;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.SwordHeavy;
import me.Ralvimex.abilities.refactor.weapons.attacks.weapons.SwordLight;
import me.Ralvimex.abilities.refactor.weapons.axes.Bash;
import me.Ralvimex.abilities.refactor.weapons.axes.BraveSwing;
import me.Ralvimex.abilities.refactor.weapons.axes.CrossSlash;
import me.Ralvimex.abilities.refactor.weapons.axes.DeepCleave;
import me.Ralvimex.abilities.refactor.weapons.axes.Rushdown;
import me.Ralvimex.abilities.refactor.weapons.axes.Slam;
import me.Ralvimex.abilities.refactor.weapons.axes.Whirlwind;
import me.Ralvimex.abilities.refactor.weapons.axes.WildAdvance;
import me.Ralvimex.abilities.refactor.weapons.bows.BarbedShot;
import me.Ralvimex.abilities.refactor.weapons.bows.HailStorm;
import me.Ralvimex.abilities.refactor.weapons.bows.ImpactArrow;
import me.Ralvimex.abilities.refactor.weapons.bows.KeenShot;
import me.Ralvimex.abilities.refactor.weapons.bows.Rapidity;
import me.Ralvimex.abilities.refactor.weapons.bows.ShaftSmack;
import me.Ralvimex.abilities.refactor.weapons.bows.SpreadShot;
import me.Ralvimex.abilities.refactor.weapons.bows.TripleFire;
import me.Ralvimex.abilities.refactor.weapons.bows.VortexArrow;
import me.Ralvimex.abilities.refactor.weapons.bows.WindburstArrow;
import me.Ralvimex.abilities.refactor.weapons.catalysts.Burst;
import me.Ralvimex.abilities.refactor.weapons.catalysts.MagicBarrage;
import me.Ralvimex.abilities.refactor.weapons.catalysts.ManaLance;
import me.Ralvimex.abilities.refactor.weapons.catalysts.ManaPulse;
import me.Ralvimex.abilities.refactor.weapons.catalysts.Manablast;
import me.Ralvimex.abilities.refactor.weapons.catalysts.Repulsion;
import me.Ralvimex.abilities.refactor.weapons.catalysts.Rift;
import me.Ralvimex.abilities.refactor.weapons.catalysts.Ripple;
import me.Ralvimex.abilities.refactor.weapons.catalysts.Rise;
import me.Ralvimex.abilities.refactor.weapons.daggers.AnkleSplitter;
import me.Ralvimex.abilities.refactor.weapons.daggers.Backstab;
import me.Ralvimex.abilities.refactor.weapons.daggers.Eviscerate;
import me.Ralvimex.abilities.refactor.weapons.daggers.Exploitation;
import me.Ralvimex.abilities.refactor.weapons.daggers.FleetingStab;
import me.Ralvimex.abilities.refactor.weapons.daggers.Flurry;
import me.Ralvimex.abilities.refactor.weapons.daggers.Gash;
import me.Ralvimex.abilities.refactor.weapons.daggers.GhostTear;
import me.Ralvimex.abilities.refactor.weapons.daggers.Maul;
import me.Ralvimex.abilities.refactor.weapons.daggers.VitalTear;
import me.Ralvimex.abilities.refactor.weapons.scythes.Carve;
import me.Ralvimex.abilities.refactor.weapons.scythes.DebilitatingSlash;
import me.Ralvimex.abilities.refactor.weapons.scythes.Decapitation;
import me.Ralvimex.abilities.refactor.weapons.scythes.GrimWheel;
import me.Ralvimex.abilities.refactor.weapons.scythes.Laceration;
import me.Ralvimex.abilities.refactor.weapons.scythes.Puncture;
import me.Ralvimex.abilities.refactor.weapons.scythes.Rupture;
import me.Ralvimex.abilities.refactor.weapons.scythes.SpiralRend;
import me.Ralvimex.abilities.refactor.weapons.scythes.Twirl;
import me.Ralvimex.abilities.refactor.weapons.scythes.Upheaval;
import me.Ralvimex.abilities.refactor.weapons.spears.CircleSwing;
import me.Ralvimex.abilities.refactor.weapons.spears.Collapse;
import me.Ralvimex.abilities.refactor.weapons.spears.DoubleStab;
import me.Ralvimex.abilities.refactor.weapons.spears.Impale;
import me.Ralvimex.abilities.refactor.weapons.spears.PiercingFeint;
import me.Ralvimex.abilities.refactor.weapons.spears.PlungingStrike;
import me.Ralvimex.abilities.refactor.weapons.spears.RecklessPursuit;
import me.Ralvimex.abilities.refactor.weapons.spears.SoaringStrike;
import me.Ralvimex.abilities.refactor.weapons.spears.TenaciousBarrage;
import me.Ralvimex.abilities.refactor.weapons.swords.BladeCascade;
import me.Ralvimex.abilities.refactor.weapons.swords.BladeWhack;
import me.Ralvimex.abilities.refactor.weapons.swords.CyclonicStrike;
import me.Ralvimex.abilities.refactor.weapons.swords.FallingSlash;
import me.Ralvimex.abilities.refactor.weapons.swords.Multislash;
import me.Ralvimex.abilities.refactor.weapons.swords.RisingSlash;
import me.Ralvimex.abilities.refactor.weapons.swords.Thrust;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;

public class SkillManager
{
	/**
	 * Registered skills shared by every lookup; list order is the order of results and decides
	 * which entry wins when two share an id, since the id lookups stop at the first match.
	 */
	private final List<Skill> mSkills = new ArrayList<>();
	/**
	 * Registered auto-attack strings, searched by id in the same first-match order.
	 */
	private final List<AttackString> mAttackStrings = new ArrayList<>();

	/**
	 * Entries are added only here, each built with the same plugin, so a skill or attack string
	 * missing from these lists is never found by any lookup.
	 */
	public SkillManager(Core plugin)
	{
		// The blank-line grouping is layout only; the lookups see one flat list, and each skill's
		// position here fixes where it appears in result lists.
		mSkills.addAll(Arrays.asList(new Multislash(plugin), new Thrust(plugin), new BladeWhack(plugin),
			new CyclonicStrike(plugin), new RisingSlash(plugin), new FallingSlash(plugin), new BladeCascade(plugin),

			new Slam(plugin), new Bash(plugin), new DeepCleave(plugin), new Whirlwind(plugin), new WildAdvance(plugin),

			new BraveSwing(plugin), new Rushdown(plugin), new CrossSlash(plugin),

			new DoubleStab(plugin), new RecklessPursuit(plugin), new PiercingFeint(plugin),

			new CircleSwing(plugin), new Collapse(plugin), new SoaringStrike(plugin), new PlungingStrike(plugin),
			new Impale(plugin),

			new TenaciousBarrage(plugin), new Eviscerate(plugin), new Flurry(plugin), new Gash(plugin),
				new AnkleSplitter(plugin),

			new VitalTear(plugin), new GhostTear(plugin), new FleetingStab(plugin), new Backstab(plugin),

			new Maul(plugin), new Exploitation(plugin), new Carve(plugin), new Laceration(plugin),

			new DebilitatingSlash(plugin), new Twirl(plugin), new GrimWheel(plugin), new SpiralRend(plugin),

			new Upheaval(plugin), new Rupture(plugin), new Decapitation(plugin), new Puncture(plugin), new TripleFire(plugin),

			new SpreadShot(plugin),

			new ShaftSmack(plugin), new ImpactArrow(plugin),

			new HailStorm(plugin), new VortexArrow(plugin),

			  new WindburstArrow(plugin),

			new BarbedShot(plugin), new KeenShot(plugin),

			new Rapidity(plugin),

			new MagicBarrage(plugin),

			new Repulsion(plugin), new Rise(plugin), new Burst(plugin),

			new Manablast(plugin), new ManaLance(plugin),

			new Rift(plugin), new Ripple(plugin),

			new ManaPulse(plugin),

			new GuardiansPact(plugin),

			new FirstBlood(plugin), new DusksEdge(plugin), new Persistency(plugin),

			new Assault(plugin), new KillingSpree(plugin),

			new SpinalRip(plugin), new HungeringShred(plugin), new ShadowsShroud(plugin),

			new Heal(plugin), new Soothe(plugin), new Restore(plugin), new Savior(plugin), new Barrier(plugin)


		));

		// Matched by getId(), so an attack string that repeats an earlier entry's id is never
		// returned.
		mAttackStrings.addAll(Arrays.asList(
			new SwordLight(plugin), new SwordHeavy(plugin),
			new AxeLight(plugin), new AxeHeavy(plugin),
			new SpearNormal(plugin),
			new ScytheNormal(plugin),
			new DaggerNormal(plugin), new DaggerThrow(plugin),
			new BowShort(plugin), new BowLong(plugin),
			new CatalystWand(plugin), new CatalystStaff(plugin), new CatalystTome(plugin)
		));
	}

	/**
	 * Compares class and weapon with ==, so passing null for either matches only skills whose own
	 * value is null; for example, a class with a null weapon yields that class's weapon-less
	 * skills. No level check applies, and no match gives an empty list.
	 */
	public List<Skill> filterSkills(ClassType classType, WeaponType type)
	{
		List<Skill> skills = new ArrayList<>();

		for (Skill s : mSkills)
		{
			if (s.getClassType() == classType && s.getWeaponType() == type)
				skills.add(s.newInstance());
		}

		return skills;
	}

	/**
	 * Three cases qualify: a generic skill (no class) whose weapon is among
	 * classType.getWeapons(); a class-wide skill (no weapon) of this class, whatever weapon is
	 * passed; and a skill of this class tied to exactly the given weapon, which needs a non-null
	 * weapon.
	 */
	public List<Skill> getSkillsForClass(ClassType classType, WeaponType weapon, int level)
	{
		List<Skill> skills = new ArrayList<>();

		for (Skill s : mSkills)
		{
			// Inclusive gate: with level 3, a skill whose getLevel() is 3 passes and one at 4 is
			// skipped even if it matches.
			if (s.getLevel() > level)
				continue;

			// Set when the generic branch has already added this skill, so the later branches
			// cannot add it again.
			boolean foundSkill = false;

			// Generic skill types
			if (s.getClassType() == null)
			{
				// A generic skill whose weapon matches none of these is left out, because the
				// later branches need the skill's class to equal classType.
				for (WeaponType w : classType.getWeapons())
				{
					if (s.getWeaponType() != null && s.getWeaponType() == w)
					{
						skills.add(s.newInstance());
						foundSkill = true;
						// Stops at the first matching weapon, so a class listing a weapon twice
						// still gets the skill once.
						break;
					}
				}
			}

			if (foundSkill)
			{
				continue;
			}

			// Class-wide skills ignore the weapon argument and so appear for every weapon.
			if (s.getClassType() != null && s.getWeaponType() == null && s.getClassType() == classType)
			{
				skills.add(s.newInstance());
			}
			else if (weapon != null && s.getClassType() == classType && s.getWeaponType() == weapon) // Regular case
			{
				skills.add(s.newInstance());
			}
		}

		return skills;
	}

	/**
	 * Returns null when no id matches; a null id never matches because equals(null) is false.
	 */
	public AttackString getAutoAttackString(String id)
	{
		for (AttackString a : mAttackStrings)
		{
			if (a.getId().equals(id))
				return a.newInstance();
		}

		return null;
	}

	/**
	 * Same first-match search by getSkillId(), giving null for an unknown id.
	 */
	public Skill getNewSkillInstance(String id)
	{
		for (Skill s : mSkills)
		{
			if (s.getSkillId().equals(id))
				return s.newInstance();
		}

		return null;
	}

}

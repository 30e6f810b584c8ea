/*
 * Keeps a registry of ability templates and turns an ability id into a new instance bound to one
 * player. The constructor builds every template with the plugin and a null player. It also builds
 * a second, separate list of tutorial and quest entries, which getGivenAbilities returns.
 * getAbility looks up a template by mId and reflectively calls that class's (Core, Player)
 * constructor. filterAbilities picks templates by visibility, class and weapon type and hands back
 * the templates themselves. Nothing here changes the lists after construction, so the registry
 * stays fixed unless a caller edits the list returned by getAbilities.
 */
package me.Ralvimex.abilities.core;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.classes.caster.ArcaneBlitz;
import me.Ralvimex.abilities.classes.caster.Blink;
import me.Ralvimex.abilities.classes.caster.EnigmaticHailfire;
import me.Ralvimex.abilities.classes.caster.Fireball;
import me.Ralvimex.abilities.classes.caster.Flicker;
import me.Ralvimex.abilities.classes.caster.FrostWave;
import me.Ralvimex.abilities.classes.caster.Lightning;
import me.Ralvimex.abilities.classes.cleric.Barrier;
import me.Ralvimex.abilities.classes.cleric.EnchantedRaiment;
import me.Ralvimex.abilities.classes.cleric.Heal;
import me.Ralvimex.abilities.classes.cleric.HolyThrust;
import me.Ralvimex.abilities.classes.cleric.Restore;
import me.Ralvimex.abilities.classes.cleric.ResurrectionLesser;
import me.Ralvimex.abilities.classes.ranger.HuntersMark;
import me.Ralvimex.abilities.classes.ranger.Marksmanship;
import me.Ralvimex.abilities.classes.ranger.Suppress;
import me.Ralvimex.abilities.classes.ranger.ThrowingMastery;
import me.Ralvimex.abilities.classes.rogue.AcrobaticsRogue;
import me.Ralvimex.abilities.classes.rogue.Ambidextrous;
import me.Ralvimex.abilities.classes.rogue.Assault;
import me.Ralvimex.abilities.classes.rogue.Gut;
import me.Ralvimex.abilities.classes.rogue.ShurikenToss;
import me.Ralvimex.abilities.classes.rogue.Vanish;
import me.Ralvimex.abilities.classes.rogue.sword.TwilightBlades;
import me.Ralvimex.abilities.classes.warrior.BattleCry;
import me.Ralvimex.abilities.classes.warrior.Brandish;
import me.Ralvimex.abilities.classes.warrior.Charge;
import me.Ralvimex.abilities.classes.warrior.GroundStomp;
import me.Ralvimex.abilities.classes.warrior.Guardstance;
import me.Ralvimex.abilities.classes.warrior.Provoke;
import me.Ralvimex.abilities.classes.warrior.Retaliate;
import me.Ralvimex.abilities.classes.warrior.Taunt;
import me.Ralvimex.abilities.misc.AbilityTutorial;
import me.Ralvimex.abilities.misc.AbilityTutorialNew;
import me.Ralvimex.abilities.misc.DualWieldTutorial;
import me.Ralvimex.abilities.misc.GuardStanceBlockQuest;
import me.Ralvimex.abilities.misc.orbs.Invigoration;
import me.Ralvimex.abilities.weapons.axes.Bash;
import me.Ralvimex.abilities.weapons.axes.BraveSwing;
import me.Ralvimex.abilities.weapons.axes.CrossSlash;
import me.Ralvimex.abilities.weapons.axes.CrushingBlows;
import me.Ralvimex.abilities.weapons.axes.DeepCleave;
import me.Ralvimex.abilities.weapons.axes.HeavySwing;
import me.Ralvimex.abilities.weapons.axes.Massive;
import me.Ralvimex.abilities.weapons.axes.Rushdown;
import me.Ralvimex.abilities.weapons.axes.Whirlwind;
import me.Ralvimex.abilities.weapons.axes.WildAdvance;
import me.Ralvimex.abilities.weapons.bows.ChargedShot;
import me.Ralvimex.abilities.weapons.bows.EvasiveShot;
import me.Ralvimex.abilities.weapons.bows.Focus;
import me.Ralvimex.abilities.weapons.bows.Hailstorm;
import me.Ralvimex.abilities.weapons.bows.ImpactArrow;
import me.Ralvimex.abilities.weapons.bows.Quickshot;
import me.Ralvimex.abilities.weapons.bows.ShaftSmack;
import me.Ralvimex.abilities.weapons.bows.SpreadShot;
import me.Ralvimex.abilities.weapons.bows.Strafe;
import me.Ralvimex.abilities.weapons.bows.TripleShot;
import me.Ralvimex.abilities.weapons.bows.Volley;
import me.Ralvimex.abilities.weapons.catalysts.Burst;
import me.Ralvimex.abilities.weapons.catalysts.Insight;
import me.Ralvimex.abilities.weapons.catalysts.MagicBarrage;
import me.Ralvimex.abilities.weapons.catalysts.ManaLance;
import me.Ralvimex.abilities.weapons.catalysts.ManaShield;
import me.Ralvimex.abilities.weapons.catalysts.Manablast;
import me.Ralvimex.abilities.weapons.catalysts.Repulsion;
import me.Ralvimex.abilities.weapons.catalysts.Rift;
import me.Ralvimex.abilities.weapons.catalysts.Ripple;
import me.Ralvimex.abilities.weapons.catalysts.Rise;
import me.Ralvimex.abilities.weapons.daggers.AnkleSplitter;
import me.Ralvimex.abilities.weapons.daggers.Backstab;
import me.Ralvimex.abilities.weapons.daggers.Eviscerate;
import me.Ralvimex.abilities.weapons.daggers.FleetingStab;
import me.Ralvimex.abilities.weapons.daggers.Flurry;
import me.Ralvimex.abilities.weapons.daggers.Gash;
import me.Ralvimex.abilities.weapons.daggers.GhostTear;
import me.Ralvimex.abilities.weapons.daggers.VitalStab;
import me.Ralvimex.abilities.weapons.scythes.Carve;
import me.Ralvimex.abilities.weapons.scythes.CruelRevolution;
import me.Ralvimex.abilities.weapons.scythes.DebilitatingSlash;
import me.Ralvimex.abilities.weapons.scythes.Decapitation;
import me.Ralvimex.abilities.weapons.scythes.GrimWheel;
import me.Ralvimex.abilities.weapons.scythes.Laceration;
import me.Ralvimex.abilities.weapons.scythes.Puncture;
import me.Ralvimex.abilities.weapons.scythes.Rupture;
import me.Ralvimex.abilities.weapons.scythes.SpiralRend;
import me.Ralvimex.abilities.weapons.scythes.Twirl;
import me.Ralvimex.abilities.weapons.scythes.Upheaval;
import me.Ralvimex.abilities.weapons.spears.CircleSwing;
import me.Ralvimex.abilities.weapons.spears.Collapse;
import me.Ralvimex.abilities.weapons.spears.DoubleStab;
import me.Ralvimex.abilities.weapons.spears.Impale;
import me.Ralvimex.abilities.weapons.spears.PiercingFeint;
import me.Ralvimex.abilities.weapons.spears.PlungingStrike;
import me.Ralvimex.abilities.weapons.spears.RecklessPursuit;
import me.Ralvimex.abilities.weapons.spears.SoaringStrike;
import me.Ralvimex.abilities.weapons.spears.TenaciousBarrage;
import me.Ralvimex.abilities.weapons.swords.BladeCascade;
import me.Ralvimex.abilities.weapons.swords.BladeSurge;
import me.Ralvimex.abilities.weapons.swords.BladeWhack;
import me.Ralvimex.abilities.weapons.swords.CyclonicStrike;
import me.Ralvimex.abilities.weapons.swords.FallingSlash;
import me.Ralvimex.abilities.weapons.swords.FocusedSlash;
import me.Ralvimex.abilities.weapons.swords.Momentum;
import me.Ralvimex.abilities.weapons.swords.Multislash;
import me.Ralvimex.abilities.weapons.swords.OmniStrikeFinale;
import me.Ralvimex.abilities.weapons.swords.Parry;
import me.Ralvimex.abilities.weapons.swords.Pierce;
import me.Ralvimex.abilities.weapons.swords.RisingSlash;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.items.WeaponType;

import org.bukkit.entity.Player;

/**
 * One manager serves every player because it holds only player-less templates; each player-bound
 * ability is a new object made by getAbility.
 */
public class AbilityManager {

	/**
	 * Passed as the Core argument to every template and to each instance built in getAbility.
	 */
	private Core mPlugin;
	/**
	 * Master list searched in order by getAbility and filterAbilities; its order decides which
	 * entry wins when two share an mId, and the order of filterAbilities results.
	 */
	private List<Ability> mAbilities;
	/**
	 * Holds its own instances of the tutorial and quest classes, distinct objects from the
	 * matching entries in mAbilities, so a field set on one is not seen through the other.
	 */
	private List<Ability> mGivenAbilities;
	
	/**
	 * Builds all templates eagerly, so each ability constructor must accept a null player; an
	 * exception from any of them aborts the construction of the manager.
	 */
	public AbilityManager(Core plugin) {
		mPlugin = plugin;
		mAbilities = new ArrayList<Ability>();
		mGivenAbilities = new ArrayList<Ability>();
		// Template instances; real instances are created per player in getAbility
		mAbilities.addAll(Arrays.asList(
				new Multislash(plugin, null), 
				new Pierce(plugin, null), 
				new RisingSlash(plugin, null), 
				new FallingSlash(plugin, null), 
				new BladeWhack(plugin, null),
				new Parry(plugin, null), 
				new CyclonicStrike(plugin, null), 
				new BladeSurge(plugin, null), 
				new OmniStrikeFinale(plugin, null),
				new FocusedSlash(plugin, null), 
				new BladeCascade(plugin, null), 
				new Momentum(plugin, null),
				new HeavySwing(plugin, null), 
				new DeepCleave(plugin, null), 
				new Bash(plugin, null), 
				new WildAdvance(plugin, null), 
				new Whirlwind(plugin, null), 
				new BraveSwing(plugin, null), 
				new CrossSlash(plugin, null), 
				new Rushdown(plugin, null), 
				new CrushingBlows(plugin, null), 
				new Massive(plugin, null), 
				new DoubleStab(plugin, null), 
				new Collapse(plugin, null), 
				new CircleSwing(plugin, null), 
				new TenaciousBarrage(plugin, null),
				new SoaringStrike(plugin, null), 
				new PlungingStrike(plugin, null), 
				new RecklessPursuit(plugin, null), 
				new PiercingFeint(plugin, null), 
				new Impale(plugin, null), 
				new Flurry(plugin, null), 
				new AnkleSplitter(plugin, null),
				new Eviscerate(plugin, null), 
				new GhostTear(plugin, null), 
				new FleetingStab(plugin, null), 
				new Backstab(plugin, null), 
				new VitalStab(plugin, null), 
				new Gash(plugin, null),
				new Carve(plugin, null), 
				new Laceration(plugin, null), 
				new Decapitation(plugin, null), 
				new Upheaval(plugin, null),
				new SpiralRend(plugin, null), 
				new Twirl(plugin, null), 
				new GrimWheel(plugin, null), 
				new DebilitatingSlash(plugin, null), 
				new Rupture(plugin, null), 
				new Puncture(plugin, null), 
				new CruelRevolution(plugin, null),
				new ChargedShot(plugin, null), 
				new Quickshot(plugin, null), 
				new TripleShot(plugin, null), 
				new SpreadShot(plugin, null), 
				new Hailstorm(plugin, null), 
				new ShaftSmack(plugin, null), 
				new EvasiveShot(plugin, null), 
				new Volley(plugin, null), 
				new ImpactArrow(plugin, null), 
				new Strafe(plugin, null), 
				new Focus(plugin, null),
				new MagicBarrage(plugin, null), 
				new Repulsion(plugin, null), 
				new Rise(plugin, null), 
				new Burst(plugin, null), 
				new Manablast(plugin, null), 
				new Ripple(plugin, null), 
				new ManaLance(plugin, null), 
				new ManaShield(plugin, null), 
				new Rift(plugin, null), 
				new Insight(plugin, null), 
				new Guardstance(plugin, null),
				new Charge(plugin, null),
				new Brandish(plugin, null),
				new Retaliate(plugin, null),
				new GroundStomp(plugin, null),
				new BattleCry(plugin, null),
				new Taunt(plugin, null),
				new Provoke(plugin, null),
				new HuntersMark(plugin, null),
				new Marksmanship(plugin, null),
				new Suppress(plugin, null),
				new ThrowingMastery(plugin, null),
				new Fireball(plugin, null), 
				new Flicker(plugin, null), 
				new FrostWave(plugin, null), 
				new Lightning(plugin, null), 
				new Blink(plugin, null), 
				new ArcaneBlitz(plugin, null),
				new EnigmaticHailfire(plugin, null),
				new Vanish(plugin, null), 
				new Gut(plugin, null),
				new Assault(plugin, null),
				new ShurikenToss(plugin, null),
				new Ambidextrous(plugin, null),
				new AcrobaticsRogue(plugin, null),
				new TwilightBlades(plugin, null),
				new Heal(plugin, null),
				new Restore(plugin, null),
				new HolyThrust(plugin, null),
				new Barrier(plugin, null),
				new EnchantedRaiment(plugin, null),
				new ResurrectionLesser(plugin, null),
				new AbilityTutorial(plugin, null),
				new DualWieldTutorial(plugin, null),
				new GuardStanceBlockQuest(plugin, null),
				new AbilityTutorialNew(plugin, null),
				new Invigoration(plugin, null)
				));
		
		// Every class here also appears in mAbilities, so getAbility can still build player
		// instances of these by id; this list only decides what getGivenAbilities reports.
		mGivenAbilities.addAll(Arrays.asList(
				new AbilityTutorial(plugin, null),
				new DualWieldTutorial(plugin, null),
				new GuardStanceBlockQuest(plugin, null),
				new AbilityTutorialNew(plugin, null)
				));
	}
	
	/**
	 * Returns a new Ability for the player, or null when no template has this id or construction
	 * fails. Because the try wraps the whole loop, a reflection failure on the matched class ends
	 * the search at once with a stack trace and null, rather than moving on to later entries. The
	 * class must declare an accessible constructor taking (Core, Player), or
	 * getDeclaredConstructor or newInstance throws. Each call creates another object, so two calls
	 * for the same player give two separate instances.
	 */
	public Ability getAbility(String id, Player player) {
		try {
            for (Ability ability : mAbilities) {
                // A null id never matches, since equals(null) is false; otherwise the first
                // template in list order with an equal mId wins, and the comparison is
                // case-sensitive.
                if (ability.mId.equals(id))
                    return ability.getClass().getDeclaredConstructor(Core.class, Player.class).newInstance(mPlugin, player);
            }
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            // Covers a missing or inaccessible constructor, and also an exception thrown inside
            // the ability's own constructor, which arrives wrapped as InvocationTargetException;
            // the error is printed, not rethrown.
            e.printStackTrace();
        }
        // Reached both when no id matched and after a caught reflection error, so callers cannot
        // tell the two apart and must null-check.
        return null;
    }
	
	/**
	 * Returns the live internal list, not a copy; adding or removing through it changes what
	 * getAbility and filterAbilities see.
	 */
	public List<Ability> getAbilities() {
		return mAbilities;
	}
	
	/**
	 * Also the live list, and its entries are instances built with a null player.
	 */
	public List<Ability> getGivenAbilities() {
		return mGivenAbilities;
	}
	
	/**
	 * Collects visible templates whose class and weapon type both equal the arguments, in registry
	 * order. Enum constants are compared with ==, so a null cl or weapon matches only templates
	 * whose field is also null. The result is a new list on each call and is empty when nothing
	 * matches. Its elements are the shared null-player templates, not per-player instances.
	 */
	public List<Ability> filterAbilities(ClassType cl, WeaponType weapon) {
		List<Ability> abilities = new ArrayList<Ability>();
		for (Ability abil : mAbilities) {
			if (abil.mVisible && abil.mClass == cl && abil.mWeaponType == weapon) {
				abilities.add(abil);
			}
		}
		return abilities;
	}
	
}

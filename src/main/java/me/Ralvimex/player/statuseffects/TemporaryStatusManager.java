/*
 * Keeps two kinds of status effects for the plugin: coded temporary statuses applied to living
 * entities, and data-defined statuses read from JSON files. Each coded status class is
 * instantiated once in the constructor as a template, and getStatus with an enum value builds a
 * fresh instance of the matching template by reflection, which callers then pass to addEffect and
 * later to removeEffect. The active list is searched per entity by unique ID for lookups and stun
 * checks, with isStunned preferring the entity's own EntityData list when one exists. loadStatuses
 * walks the statuses data folder recursively and replaces the JSON-defined list, which getStatus
 * by name then searches.
 */
package me.Ralvimex.player.statuseffects;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.statuses.enchantments.SwayingSeaResistance;
import me.Ralvimex.player.statuseffects.statuses.enchantments.WaveSlashSlowness;
import me.Ralvimex.player.statuseffects.statuses.misc.SprintDash;
import me.Ralvimex.player.statuseffects.statuses.mobs.bosses.bukser.BukserArmorCut;
import me.Ralvimex.player.statuseffects.statuses.mobs.bosses.daric.DaricSlamSlow;
import me.Ralvimex.player.statuseffects.statuses.mobs.bosses.eric.EricCyclonicSlow;
import me.Ralvimex.player.statuseffects.statuses.mobs.bosses.eric.EricGroundStomp;
import me.Ralvimex.player.statuseffects.statuses.mobs.bosses.eric.EricRally;
import me.Ralvimex.player.statuseffects.statuses.mobs.bosses.ranar.RanarCounterstrike;
import me.Ralvimex.player.statuseffects.statuses.mobs.bosses.veleno.DebilitationSplutter;
import me.Ralvimex.player.statuseffects.statuses.mobs.bosses.veleno.VelenoPlague;
import me.Ralvimex.player.statuseffects.statuses.mobs.bosses.veleno.VelenoPoison;
import me.Ralvimex.player.statuseffects.statuses.mobs.bosses.visceri.VisceriBleed;
import me.Ralvimex.player.statuseffects.statuses.mobs.bosses.visceri.WebSpraySlow;
import me.Ralvimex.player.statuseffects.statuses.mobs.misc.CocoonLocked;
import me.Ralvimex.player.statuseffects.statuses.mobs.misc.ElliaYouCanDoIt;
import me.Ralvimex.player.statuseffects.statuses.mobs.misc.NoThreat;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.caster.BlinkSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.caster.FlickerDamage;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.caster.FrostWaveSlow;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.caster.LightningStun;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.BarrierAbsorption;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.BarrierHealing;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.BarrierPrevent;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.HolyThrustWeakness;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.ResurrectionSlowness;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.SootheHealing;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.ranger.HuntersMark;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.AssaultDamage;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.GutBleed;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.ShurikenTossSlow;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.TwilightSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.VanishDamage;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue.VanishInvisibility;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior.BattleCryBuff;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior.BattleCryThreat;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior.BrandishDamage;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior.GroundStompArmor;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior.ProvokeDemoralize;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.warrior.TauntFrenzy;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.ClobberDamage;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.ClobberSlowness;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.CrossSlashDamageBonus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.DeepCleaveBleed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.HeavySwingSlow;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.MassiveWeakness;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.RushdownSpeedI;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.RushdownSpeedII;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.WhirlwindMovement;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.WildAdvanceAttackSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.ChargedShotSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.EvasiveShotAttackSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.EvasiveShotSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.FocusI;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.FocusII;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.FocusIII;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.HailstormAttackSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.HailstormAttackSpeedII;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.QuickshotSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.ShaftSmackSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.StrafeI;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.StrafeII;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.StrafeIII;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.VolleySlow;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.catalysts.InsightDamage;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.catalysts.ManaShieldAbsorption;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.catalysts.RiseDamage;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers.AnkleSplitterSlow;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers.TempoBuff;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers.TempoI;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers.TempoII;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.CruelRevolutionSlow;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.CruelRevolutionSlowII;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.HookSlashAttackSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.LacerationBleed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.PuncturePenetration;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.ReapI;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.ReapII;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.ReapIII;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.SoulHarvesterI;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.SoulHarvesterII;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.UpheavalDamageBonus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.spears.ImpaleSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.spears.PlungingStrikeSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.spears.RecklessPursuitDamageBonus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.spears.TenaciousBarrageAttackSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords.BladeCascadeArmorRend;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords.BladeSurgeEffect;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords.CycloneStrikeSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords.FallingSlashAttackSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords.FocusedStrikeSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords.MomentumBonus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords.MultislashDamageBonus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords.ParryDamageBonus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords.RisingSlashDamageBonus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords.RisingSlashSpeed;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords.SurgeBuffII;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.LivingEntity;

public class TemporaryStatusManager {
	
	/**
	 * Active statuses currently applied to entities; addEffect lets in only statuses whose mEntity
	 * is non-null, which the UUID comparisons below rely on.
	 */
	private List<TemporaryStatus> mStatuses;
	/**
	 * Template instances, one per coded status class, used only to find a class by its linked enum
	 * value and copy it; they are never applied themselves.
	 */
	private List<TemporaryStatus> mRegisteredStatuses = new ArrayList<TemporaryStatus>();
	private Core mPlugin;
	
	/**
	 * Statuses defined by JSON files, emptied and refilled on each loadStatuses call.
	 */
	private List<RPGStatus> mRPGStatuses = new ArrayList<RPGStatus>();
	
	public TemporaryStatusManager(Core plugin) {
		mStatuses = new ArrayList<TemporaryStatus>();
		mPlugin = plugin;
		
		// List order matters: getStatus with an enum returns a copy of the first template whose
		// linked status matches, so if two classes were linked to the same enum value the earlier
		// one would win. A status class not listed here can never be produced by enum lookup, and
		// each listed class needs a constructor taking exactly one Core argument, because that is
		// the signature getStatus reflects on.
		mRegisteredStatuses.addAll(Arrays.asList(
				new CycloneStrikeSpeed(plugin),
				new MultislashDamageBonus(plugin),
				new ParryDamageBonus(plugin),
				new RisingSlashDamageBonus(plugin),
				new RisingSlashSpeed(plugin),
				new FallingSlashAttackSpeed(plugin),
				new FocusedStrikeSpeed(plugin),
				new BladeSurgeEffect(plugin),
				new SurgeBuffII(plugin),
				new MomentumBonus(plugin),
				new BladeCascadeArmorRend(plugin),
				new ClobberDamage(plugin),
				new ClobberSlowness(plugin),
				new CrossSlashDamageBonus(plugin),
				new DeepCleaveBleed(plugin),
				new HeavySwingSlow(plugin),
				new MassiveWeakness(plugin),
				new RushdownSpeedI(plugin),
				new RushdownSpeedII(plugin),
				new WhirlwindMovement(plugin),
				new WildAdvanceAttackSpeed(plugin),
				new ImpaleSpeed(plugin),
				new PlungingStrikeSpeed(plugin),
				new RecklessPursuitDamageBonus(plugin),
				new TenaciousBarrageAttackSpeed(plugin),
				new AnkleSplitterSlow(plugin),
				new TempoBuff(plugin),
				new TempoI(plugin),
				new TempoII(plugin),
				new CruelRevolutionSlow(plugin),
				new CruelRevolutionSlowII(plugin),
				new HookSlashAttackSpeed(plugin),
				new LacerationBleed(plugin),
				new PuncturePenetration(plugin),
				new ReapI(plugin),
				new ReapII(plugin),
				new ReapIII(plugin),
				new SoulHarvesterI(plugin),
				new SoulHarvesterII(plugin),
				new UpheavalDamageBonus(plugin),
				new ChargedShotSpeed(plugin),
				new EvasiveShotAttackSpeed(plugin),
				new EvasiveShotSpeed(plugin),
				new FocusI(plugin),
				new FocusII(plugin),
				new FocusIII(plugin),
				new HailstormAttackSpeed(plugin),
				new HailstormAttackSpeedII(plugin),
				new QuickshotSpeed(plugin),
				new ShaftSmackSpeed(plugin),
				new StrafeI(plugin),
				new StrafeII(plugin),
				new StrafeIII(plugin),
				new VolleySlow(plugin),
				new InsightDamage(plugin),
				new ManaShieldAbsorption(plugin),
				new RiseDamage(plugin),
				new BattleCryBuff(plugin),
				new BattleCryThreat(plugin),
				new BrandishDamage(plugin),
				new GroundStompArmor(plugin),
				new ProvokeDemoralize(plugin),
				new TauntFrenzy(plugin),
				new HuntersMark(plugin),
				new BlinkSpeed(plugin),
				new FlickerDamage(plugin),
				new FrostWaveSlow(plugin),
				new LightningStun(plugin),
				new AssaultDamage(plugin),
				new GutBleed(plugin),
				new ShurikenTossSlow(plugin),
				new TwilightSpeed(plugin),
				new VanishDamage(plugin),
				new VanishInvisibility(plugin),
				new BarrierAbsorption(plugin),
				new BarrierHealing(plugin),
				new BarrierPrevent(plugin),
				new HolyThrustWeakness(plugin),
				new SootheHealing(plugin),
				new ResurrectionSlowness(plugin),
				new SwayingSeaResistance(plugin),
				new WaveSlashSlowness(plugin),
				new SprintDash(plugin),
				new BukserArmorCut(plugin),
				new DaricSlamSlow(plugin),
				new EricCyclonicSlow(plugin),
				new EricGroundStomp(plugin),
				new EricRally(plugin),
				new RanarCounterstrike(plugin),
				new DebilitationSplutter(plugin),
				new VelenoPlague(plugin),
				new VelenoPoison(plugin),
				new VisceriBleed(plugin),
				new WebSpraySlow(plugin),
				new CocoonLocked(plugin),
				new ElliaYouCanDoIt(plugin),
				new NoThreat(plugin)
				));
	}
	
	public TemporaryStatus getStatus(TemporaryStatuses statusEnum) {
		for(TemporaryStatus mregstatus : mRegisteredStatuses) {
			// Templates with no linked status are skipped, so they cannot be produced through this
			// method.
			if(mregstatus.mLinkedStatus != null) {
				if(mregstatus.mLinkedStatus == statusEnum) {
					Class[] constructorTypes = new Class[1];
					constructorTypes[0] = Core.class;
					try {
						// A new instance is built on every call so that each application carries
						// its own entity and timing state instead of sharing the template's; it
						// receives the same plugin the templates were built with.
						return (TemporaryStatus) mregstatus.getClass().getDeclaredConstructor(constructorTypes).newInstance(mPlugin);
					} catch (InstantiationException | IllegalAccessException | InvocationTargetException
							| NoSuchMethodException e) {
						// A reflection failure is only printed; the loop goes on to any later
						// matching template, and if nothing succeeds the method returns null, so
						// callers must check for null.
						e.printStackTrace();
					} 
				}
			}
		}
		
		return null;
	}
	
	public void addEffect(TemporaryStatus effect) {
		// A status with no entity is dropped silently, which keeps getStatuses and isStunned from
		// dereferencing a null mEntity.
		if(effect.mEntity != null)
			mStatuses.add(effect);
	}
	
	public void removeEffect(TemporaryStatus effect) {
		// List.remove(Object) compares with equals and removes only the first occurrence; removing
		// a status that is not present does nothing, and an instance added twice needs two
		// removals.
		mStatuses.remove(effect);
	}
	
	public List<TemporaryStatus> getStatuses(LivingEntity entity) {
		// Returns a new list on every call, so changing it does not touch the active list.
		// Entities are matched by unique ID rather than by reference, so a different Bukkit object
		// for the same entity still matches; the entity argument must not be null.
		List<TemporaryStatus> statuses = new ArrayList<TemporaryStatus>();
		for(TemporaryStatus status : mStatuses) {
			if(status.mEntity.getUniqueId().equals(entity.getUniqueId()))
				statuses.add(status);
		}
		return statuses;
	}
	
	/**
	 * Enum constants are compared by identity, which is exact because each constant exists once;
	 * the whole per-entity list is built first and then scanned.
	 */
	public boolean hasStatus(LivingEntity entity, TemporaryStatuses status) {
		List<TemporaryStatus> statuses = getStatuses(entity);
		for(TemporaryStatus stats : statuses)
			if(stats.mLinkedStatus == status)
				return true;
		return false;
	}
	
	/**
	 * When an entity holds several statuses of the same kind, the one added earliest is returned,
	 * since getStatuses keeps insertion order.
	 */
	public TemporaryStatus getStatus(LivingEntity entity, TemporaryStatuses status) {
		List<TemporaryStatus> statuses = getStatuses(entity);
		for(TemporaryStatus stats : statuses)
			if(stats.mLinkedStatus == status)
				return stats;
		return null;
	}
	
	public boolean isStunned(LivingEntity entity) {
		// Entities known to the entity manager are checked only against their own EntityData
		// status list; the manager's active list is consulted only when no data exists.
		EntityData data = mPlugin.mEntityManager.getEntityData(entity);
		
		// For example, an entity with EntityData holding one status whose mStun is true is
		// reported stunned without scanning mStatuses at all, while an entity without data is
		// stunned only if some active status matching its UUID has mStun set.
		if(data != null) {
			for(TemporaryStatus status : data.mStatuses) {
				if(status.mStun)
					return true;
			}
		}else {
			for(TemporaryStatus status : mStatuses) {
				if(status.mEntity.getUniqueId().equals(entity.getUniqueId()))
					if(status.mStun)
						return true;
			}
		}
		
		return false;
	}
	
	public List<RPGStatus> getStatuses() {
		// Returns the live field rather than a copy, so callers see, and can alter, the same list
		// that loadStatuses clears and refills.
		return mRPGStatuses;
	}
	
	/**
	 * Name matching ignores case, so "bleed" finds a status named "Bleed". With duplicate names
	 * the earliest loaded wins, and that order follows the directory listing, which File.listFiles
	 * does not guarantee. A null name returns null, because equalsIgnoreCase(null) is false.
	 */
	public RPGStatus getStatus(String name) {
		for(RPGStatus status : mRPGStatuses)
			if(status.mName.equalsIgnoreCase(name))
				return status;
		
		return null;
	}

	public void loadStatuses() {
		// Clearing first makes a reload replace the old definitions instead of appending
		// duplicates; until loading finishes, name lookups see only the statuses read so far.
		mRPGStatuses.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Status Effects...");
		JsonParser parser = new JsonParser();
		// Definitions live under a statuses folder inside the plugin data folder, created if
		// missing, so a first run loads zero statuses instead of looking in a folder that does not
		// exist.
		File folder = new File(mPlugin.getDataFolder() + File.separator + "statuses");
		if(!folder.exists())
			folder.mkdirs();
		int loaded = 0;

		// Each top-level entry may be a file or a folder; loadStatusFiles recurses into folders
		// and returns how many statuses it added.
		for(File file : folder.listFiles()) {
			loaded += loadStatusFiles(parser, file);
		}
		
		// The count covers only files that were parsed and constructed successfully; files skipped
		// or failing with printed exceptions add nothing.
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Status Effects!");
	}
	
	/**
	 * Returns how many statuses were added from this file or folder tree. For example, a folder
	 * holding a.json, b.txt and a subfolder with c.json yields 1 + 0 + 1 = 2.
	 */
	private int loadStatusFiles(JsonParser parser, File file) {
		int loaded = 0;

		if(file.isDirectory()) {
			for(File f : file.listFiles()) {
				loaded += loadStatusFiles(parser, f);
			}
		}else if(file.getName().endsWith(".json")) {
			// try-with-resources closes the reader whether parsing and construction succeed or
			// throw.
			try (FileReader reader = new FileReader(file)) {
				// The file's root must be a JSON object, because getAsJsonObject is called on
				// whatever the parser returns; the RPGStatus constructor then reads its fields
				// from that object.
				JsonObject json = parser.parse(reader).getAsJsonObject();
				
				RPGStatus status = new RPGStatus(mPlugin, json);
				
				// The status is added and counted only after both parsing and construction
				// succeed, so the list and the count stay in step.
				mRPGStatuses.add(status);
				loaded++;
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException and must be caught before it;
				// either way the trace is printed and the file contributes nothing to the count.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return loaded;
	}
	
}

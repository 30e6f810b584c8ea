package me.Ralvimex.abilities.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityBindEvent;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.events.AbilityLearnEvent;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.events.AutoAttackStringEvent;
import me.Ralvimex.events.CalculateStatsEvent;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.events.PlayerSwingOffhandEvent;
import me.Ralvimex.events.ShieldBlockEvent;
import me.Ralvimex.events.StatsCalculatedEvent;
import me.Ralvimex.events.ThreatGeneratedEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class Ability {
	protected static final Random RANDOM = new Random();
	private static final DecimalFormat df = new DecimalFormat("#.#");
	
	public Core mPlugin;
	// The id of the ability
	public String mId;
	public Player mPlayer;
	// The display name of the ability
	public String mName = "Ability";
	protected String mShortName = null;
	public String mDescription = "An ability.";
	public String mRange = null;
	public String mLore = null;
	public String mNote = null;
	public boolean mVisible = true;
	// Cooldown passed to the cooldown manager
	public int mCooldown = 0;
	// Cost in mana
	protected int mManaCost = 0;
	// Base class this ability is designed for
	public ClassType mClass = null;
	// Base weapon this is associated with
	public WeaponType mWeaponType = null;
	// An ability's upgrades
	protected AbilityUpgrades mUpgrades;
	// For abilities requiring charges
	public int mCharges = 1;
	public int mMaxCharges = 1;
	protected int mLevel = 1;
	// Boolean for abilities requiring a second cast
	public boolean mCastable = false;
	public boolean mUnlocked = true;
	// If the ability was given by other means, adds it to the quickcast list but won't count towards a player's upgrade points
	public boolean mGiven = false;
	// How much this ability costs to learn
	public int mPointCost = 2;
	// Upgrade Level
	public int mUpgradeLevel = 0;
	
	// CHANNELING
	// Channel duration in ticks
	protected int mChannelTime = 0;
	// Current time for channel runnable to keep track of overall channel time
	private int mCurrentTime = 0;
	// The current channeling runnable - if it's null, then don't cancel it since it isn't channeled
	private BukkitRunnable mChannelRunnable = null;
	// The current weapon being channeled with
	private RPGWeapon mWeapon = null;
	// Appended to the "Casting <skill>..." boss bar title
	private String mTargetName = "";
	
	public Ability(Core plugin, Player player) {
		mId = "Ability";
		mPlugin = plugin;
		mPlayer = player;
		mUpgrades = new AbilityUpgrades(this);
	}
	
	/**
	 * Main code for ability cast to be placed
	 * @param weapon Weapon that is being cast
	 * @return Failure message that gets sent to the player as an action bar call
	*/
	public String cast(RPGWeapon weapon) {
		return "";
	}
	
	/**
	 * Called when the channel actually starts
	 * @param weapon Weapon that triggers the channel
	 */
	protected void onChannelStart(RPGWeapon weapon) {}
	
	/**
	 * Called on each tick of channeling once it has begun
	 * @param weapon Weapon that triggers the channel
	 * @param ticks Number of ticks it has been channeling for
	 */
	protected void onChannelTick(RPGWeapon weapon, int ticks) {}
	
	/**
	 * Called on ending a channel successfully. Called by the runnable (beginChannel()) once the cast time is up.
	 * Do not call this for failing a channel! Use failChannel() to do that.
	 * @param weapon Weapon that triggers the channel
	 */
	protected void onChannelFinish(RPGWeapon weapon) {}
	
	/**
	 * Called on failing a channel once it has begun.
	 * Do not call this for ending a channel successfully! Use finishChannel() to do that.
	 * @return an optional message
	 */
	protected String onChannelFail() {
		return null;
	}
	
	/**
	 * Starts a channel of mChannelTime ticks on the given weapon. onChannelStart runs before the
	 * bar appears, so it can still call setChannelTargetName to change the title.
	 */
	public void beginChannel(RPGWeapon weapon, Runnable onChannelEnd) {
		mWeapon = weapon;

		onChannelStart(weapon);

		mOnChannelEnd = onChannelEnd;
		// The title shows the full channel time in seconds at one decimal, e.g. mChannelTime 30
		// gives "1.5s"; the run loop counts it down each tick.
		BossBar bar = Bukkit.createBossBar(Utils.getColor("#fcad03") + "[" + Utils.getColor("#ffe175") + "Casting " + mName + mTargetName + "... (" + df.format(mChannelTime / 20d) + "s)" + Utils.getColor("#fcad03") + "]", BarColor.YELLOW, BarStyle.SEGMENTED_10);
		bar.setProgress(0);
		bar.setVisible(true);
		bar.addPlayer(mPlayer);
		mCurrentTime = 0;
		Party party = mPlugin.mPartyManager.getParty(mPlayer);
		
		// The channel runs as a timer starting at once and firing every tick; mCurrentTime counts
		// ticks, so the channel finishes on the tick where it reaches mChannelTime.
		this.mChannelRunnable = new BukkitRunnable() {
			@Override 
			public void cancel() {
				Bukkit.getScheduler().runTask(mPlugin, () -> {
					if (party != null) {
						party.updateBoards(mPlugin);
					}
				});
				super.cancel();
				bar.setVisible(false);
			}
			
			@Override
			public void run() {
				mCurrentTime++;
				if (party != null) {
					party.updateBoards(mPlugin);
				}
				
				// Capped at 1 so the bar never overflows; with mChannelTime 0 the division gives
				// NaN or infinity, and the cap keeps the progress at 1 on the first tick.
				double progress = Math.min(mCurrentTime / (double) mChannelTime, 1);
				bar.setProgress(progress);
				bar.setTitle(Utils.getColor("#fcad03") + "[" + Utils.getColor("#ffe175") + "Casting " + mName + mTargetName + "... (" + df.format((mChannelTime - mCurrentTime) / 20d) + "s)" + Utils.getColor("#fcad03") + "]");
				
				onChannelTick(weapon, mCurrentTime);
				
				// The tick hook runs before the finish check, so the last tick still sees
				// onChannelTick with ticks equal to mChannelTime.
				if (mCurrentTime >= mChannelTime) {
					finishChannel(weapon);
				}
			}
		};
		this.mChannelRunnable.runTaskTimer(mPlugin, 0, 1L);
	}
	
	/**
	 * Completes a channel: stops the timer, spends one charge and the mana cost, starts the
	 * cooldown, then clears channel state. The caller's end callback runs last and only once,
	 * because it is nulled after use.
	 */
	public void finishChannel(RPGWeapon weapon) {
		if (mChannelRunnable != null) {
			mChannelRunnable.cancel();
			mChannelRunnable = null;
		}
		
		onChannelFinish(weapon);
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		// Charge and mana are only taken here, on success; failChannel takes neither.
		mCharges--;
		data.updateMana(-mManaCost);
		putOnCooldown();
		mTargetName = "";
		mWeapon = null;
		
		if (mOnChannelEnd != null) {
			mOnChannelEnd.run();
			mOnChannelEnd = null;
		}
	}
	
	/**
	 * Aborts a channel without spending charges, mana or cooldown, plays the fizzle sounds and
	 * smoke, and still runs the end callback so the caller can tidy up.
	 */
	public void failChannel() {
		if (mChannelRunnable != null) {
			mChannelRunnable.cancel();
			mChannelRunnable = null;
		}
		
		// The optional message returned by onChannelFail is not used here.
		onChannelFail();
		World world = mPlayer.getWorld();
		world.playSound(mPlayer.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 0.85f);
		world.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.85f);
		ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.1f, 25, mPlayer.getLocation().add(0, 1, 0), 40.0);
		mTargetName = "";
		mWeapon = null;

		if (mOnChannelEnd != null) {
			mOnChannelEnd.run();
			mOnChannelEnd = null;
		}
	}
	
	private Runnable mOnChannelEnd = null;
	
	/**
	 * A JSON including information about each ability
	 * ID of ability is the key, so their variable names can be anything
	 * @return The JsonObject of the player's ability
	 */
	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		
		JsonObject upgradeJson = new JsonObject();
		for (AbilityUpgrade upgrade : mUpgrades.getUpgrades()) {
			if (upgrade != null && upgrade.isActive()) {
				upgradeJson.addProperty(upgrade.getId(), true);
			}
		}
		// Append upgrades to json object
		json.add("upgrades", upgradeJson);
		
		return json;
	}
	
	/**
	 * Generates an ability based off previously saved data
	 * @param json JSON which was used to save this ability
	 */
	public void loadData(JsonObject json) {
		if (json.has("upgrades")) {
			JsonObject upgradeJson = json.get("upgrades").getAsJsonObject();

			for (Map.Entry<String, JsonElement> entry : upgradeJson.entrySet()) {
				AbilityUpgrade upgrade = getUpgrade(entry.getKey());
				if (upgrade != null) {
					upgrade.setActive(entry.getValue().getAsBoolean());
				} else {
					FormattedMessage.sendMessage(mPlayer, MessageFormat.SKILLS, ChatColor.RED + "One of the Upgrades for " + mName + " no longer exists! As such, your points have been refunded.");
				}
			}
		}
		
		refreshAbilityProperties();
	}
	
	/**
	 * @param id ID of upgrade to get
	 * @return The AbilityUpgrade, or null
	 */
	protected AbilityUpgrade getUpgrade(String id) {
		for (AbilityUpgrade upgrade : mUpgrades.getUpgrades()) {
			if (upgrade != null && upgrade.getId().equals(id)) {
				return upgrade;
			}
		}
		
		return null;
	}
	
	/**
	 * A simple check to see if an upgrade is active. If the upgrade does not exist, it is automatically returned as false.
	 * @param id ID of the upgrade to check
	 * @return Whether or not the upgrade is active
	 */
	protected boolean isUpgradeActive(String id) {
		AbilityUpgrade upgrade = getUpgrade(id);
		if (upgrade != null) {
			return upgrade.isActive();
		}
		return false;
	}
	
	/**
	 * Gets the short name that appears on the hotbar UI
	 * Defaults to the ability name, and if that is null, the ablity id
	 * @return Hotbar short name
	 */
	public String getHotbarShortName() {
		// Falls back to the name, then to the id, when no short name is set.
		if (mShortName == null) {
			return mName == null ? mId : mName;
		}
		return mShortName;
	}
	
	/**
	 * Gets the base cooldown of the ability
	 * @return Ability cooldown
	 */
	public int getCooldown() {
		return mCooldown;
	}
	
	public int getManaCost() {
		return mManaCost;
	}
	
	/**
	 * Gets ability level
	 * @return Ability level
	 */
	public int getLevel() {
		return mLevel;
	}
	
	public int getChannelTime() {
		return mChannelTime;
	}
	
	public int getCurrentChannelTime() {
		return mCurrentTime;
	}
	
	public void setChannelTargetName(String name) {
		// The arrow separator is added here, so callers pass only the bare target name;
		// beginChannel and both end paths reset it to empty.
		this.mTargetName = " \u21d2 " + name;
	}
	
	public boolean isChanneling() {
		// True only while a timer exists and is not cancelled; both end paths null the field, so a
		// finished channel reads as not channeling.
		return mChannelRunnable != null && !mChannelRunnable.isCancelled();
	}
	
	public RPGWeapon getChannelWeapon() {
		return this.mWeapon;
	}
	
	public String getShortName() {
		return mShortName;
	}
	
	/**
	 * Refreshes properties loaded by other means like proc rate modifications
	 */
	public void refreshAbilityProperties() {}
	
	/**
	 * Refreshes any magic effects from death/dismount, etc.
	 */
	public void refreshAbilityAfterDeath() {}
	
	/**
	 * Called when a player acquires the ability
	 */
	public void onPickup() {}
	/**
	 * Called on destroy of ability, such as on removal or when the collection is cleared
	 */
	public void destroy() {}
	
	/**
	 * Called when casted, put this ability on cooldown
	 */
	public void putOnCooldown() {
		// An existing cooldown is left as it is, so recasting while on cooldown never restarts or
		// extends it.
		if (!mPlugin.mCooldowns.isOnCooldown(mPlayer, mId)) {
			mPlugin.mCooldowns.updateCooldown(mPlayer, mId, mCooldown, true);
		}
	}
	
	/**
	 * Checks if ability is on cooldown
	 * @return true if on cooldown, false otherwise
	 */
	public boolean isOnCooldown() {
		return mPlugin.mCooldowns.isOnCooldown(mPlayer, mId);
	}
	
	/**
	 * @param player Player in question
	 * @return True if meets requirements, false otherwise
	 */
	public boolean meetsRequirements(Player player) {
		return false;
	}
	
	
	/**
	 * Called on cooldown reset/charge gain
	 */
	public void offCooldown() { }
	
	/**
	 * Called on every tick
	 * @param ticks Number of ticks since runnable began
	 */
	public void onTick(int ticks) {}
	
	/**
	 * Called when cast again during 2nd-cast capabilities
	 * @return To start the cooldown immediately after second cast
	 */
	public boolean onAbilityRecast() {
		return false;
	}
	
	/**
	 * Called on player cast
	 * @param event Ability cast event that was called
	 * @return True if it was successful, false if something prevented it from succeeding
	 */
	public boolean onAbilityCast(AbilityCastEvent event) {
		return true;
	}
	
	/**
	 * Called on player auto attack
	 * @param event AutoAttackStringEvent that was called
	 * @return True if it was successful, false if something prevented it from succeeding
	 */
	public boolean onAutoAttack(AutoAttackStringEvent event) {
		return true;
	}
	
	/**
	 * Called when a player shoots a bow
	 * @param event EntityShootBowEvent that was called
	 * @return True if it successfully shot the bow, false if it was cancelled
	 */
	public boolean onBowShoot(EntityShootBowEvent event) {
		return true;
	}
	
	/**
	 * Called on player bow auto attack
	 * @param event ArrowAutoAttackCastEvent that was called
	 * @return True if it successfully shot the bow, false if it was cancelled
	 */
	public boolean onBowAutoShoot(ArrowAutoAttackCastEvent event) {
		return true;
	}
	
	/**
	 * Called when a player interacts with something
	 * @param event PlayerInteractEvent that was called
	 */
	public boolean onInteract(PlayerInteractEvent event) {
		return true;
	}
	
	/**
	 * Called when a player animates/swings their weapon
	 * @param event PlayerAnimationEvent that was called
	 */
	public boolean onAnimate(PlayerAnimationEvent event) {
		return true;
	}
	
	/**
	 * Called when someone is going to calculate stats
	 * @param event CalculateStatsEvent that was called
	 */
	public void onCalculateStats(CalculateStatsEvent event) {}
	
	/**
	 * Called when someone is done calculating stats
	 * @param event StatsCalculatedEvent that was called
	 */
	public void onStatsCalculated(StatsCalculatedEvent event) {}
	
	/**
	 * Called when a player deals ability damage to someone
	 * @param event PlayerAbilityDamageEvent that was called
	 * @return True if it successfully caused damage, false if cancelled
	 */
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		return true;
	}
	
	/**
	 * Called on ability damage
	 * @param event AbilityDamageEvent that was called
	 * @return True if it successfully caused damage, false if cancelled
	 */
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		return true;
	}
	
	/**
	 * Called when a player is dealt ability damage from someone
	 * @param event AbilityDamageEvent that was called
	 * @return True if it successfully caused damage, false if cancelled
	 */
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		return true;
	}
	
	/**
	 * Called when a player is dealt damage by an entity
	 * @param event EntityDamageByEntityEvent that was called
	 * @return True if it successfully caused damage, false if cancelled
	 */
	public boolean onDamaged(EntityDamageByEntityEvent event) {
		return true;
	}
	
	/**
	 * Called during attack/damage of entity by a player
	 * @param event EntityDamageByEntityEvent that was called
	 * @return True if it successfully caused damage, false if cancelled
	 */
	public boolean onDamage(EntityDamageByEntityEvent event) {
		return true;
	}
	
	/**
	 * Called when someone generates threat for a mob
	 * @param event ThreatGeneratedEvent that was called
	 * @return True if successful, false if cancelled
	 */
	public boolean onThreatGenerate(ThreatGeneratedEvent event) {
		return true;
	}
	
	/**
	 * Called when player toggles flight
	 * @param event PlayerToggleFlightEvent that was called
	 * @return True if successful, false if cancelled
	 */
	public boolean onFlightActivation(PlayerToggleFlightEvent event) {
		return true;
	}
	
	/**
	 * Called when player toggles sprint
	 * @param event PlayerToggleSprintEvent that was called
	 * @return True if successful, false if cancelled
	 */
	public boolean onSprintActivation(PlayerToggleSprintEvent event) {
		return true;
	}
	
	/**
	 * Called when player changes hotbar slots
	 * @param event PlayerItemHeldEvent that was called
	 * @return True if successful, false if cancelled
	 */
	public boolean onItemHeld(PlayerItemHeldEvent event) {
		return true;
	}
	
	/**
	 * Called on player offhand swing
	 * @param event PlayerSwingOffhandEvent that was called
	 * @return True if successful, false if cancelled
	 */
	public boolean onSwingOffHand(PlayerSwingOffhandEvent event) {
		return true;
	}
	
	/**
	 * Called on player blocking with shield
	 * @param event ShieldBlockEvent that was called
	 * @return True if successful, false if cancelled
	 */
	public boolean onShieldBlock(ShieldBlockEvent event) {
		return true;
	}
	
	/**
	 * Called on ability learn
	 * @param event AbilityLearnEvent that was called
	 * @return True if successful, false if cancelled
	 */
	public boolean onAbilityLearn(AbilityLearnEvent event) {
		return true;
	}
	
	/**
	 * Called on ability bind to wheel
	 * @param event AbilityBindEvent that was called
	 * @return True if successful, false if cancelled
	 */
	public boolean onAbilityBind(AbilityBindEvent event) {
		return true;
	}
	
	/**
	 * Called on player dash
	 * @return True if successful, false if cancelled
	 */
	public boolean onDashActivation() {
		return true;
	}
	
	/**
	 * Called when a charged attack happens
	 */
	public void onChargedAttack() {}
	
	public int getTotalCost() {
		return this.mPointCost;
	}
}

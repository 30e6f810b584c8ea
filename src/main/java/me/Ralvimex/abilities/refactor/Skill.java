package me.Ralvimex.abilities.refactor;

import com.destroystokyo.paper.ClientOption;

import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.observers.SkillObserver;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityAttackEvent;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.EntityLeaveCombatEvent;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.events.ThreatGeneratedEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.mobs.rpg.MobAbility;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MainHand;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * One instance is bound to a single user through prepareUser, and newInstance builds fresh copies
 * by reflection, so each subclass needs a public constructor taking only Core.
 */
public class Skill extends Spell {

	/**
	 * Which skill levels each tier of upgrades begins at
	 * Changing the order or size of this array is not recommended
	 */
	public static final int[] UPGRADE_TIER_LEVELS =
		new int[] { 4, 7, 10 };

	/**
	 * Potency gained per skill level
	 */
	public static final double POTENCY_MULTIPLIER_PER_LEVEL = 0.10;

	/**
	 * Amount to multiply potency in order to reduce it for cleave mechanics
	 */
	public static final double CLEAVE_POTENCY_REDUCTION = 0.80;

	protected final Core mPlugin;

	protected String mId;
	protected String mName;
	protected String mShortName;
	protected String mDescription;
	protected List<String> mDescriptionLines = new ArrayList<>();
	protected String mNote = null;
	protected int mLevel = 1;

	/**
	 * Three upgrade slots, one per entry of UPGRADE_TIER_LEVELS; setUpgradeInTier writes tier N
	 * into slot N-1.
	 */
	protected SkillData mSkillData = new SkillData(0, new String[3]);

	protected int mMaxSkillLevel = 10;

	protected int mCooldown;
	protected int mMana;

	//Time in ticks to channel before onSuccessfulCast is ran.
	protected int mChannelTime = 0;

	//Number of ticks that have passed since channeling started.
	//Used to time onTickCast.
	protected int mChannelTicks = 0;
	private BukkitRunnable mChannelRunnable = null;

	//Amount of times this skill can be stored at once.
	//A charge is consumed whenever the skill is used.
	protected int mCharges = 1;

	//Maximum amount of times this skill can be stored at once.
	protected int mMaxCharges = 1;

	protected boolean mPassive = false;

	//When true, allows upgrades to be purchased for this passive ability
	protected boolean mUpgradablePassive = false;

	//Always active abilities cannot be disabled
	protected boolean mAlwaysActive = false;

	protected boolean mStance = false;
	private boolean mStanceActive = false;

	//Base potency of the skill, for abilities that should scale with skill level
	protected double mBasePotency = 1.0;

	//Used in combination with base potency and potency multipliers to produce a multiplier for a skill's potency
	protected List<SkillMultiplier> mSkillMultipliers = new ArrayList<>();

	protected List<SkillUpgrade> mUpgrades = new ArrayList<>();

	//The class that is allowed to use this ability.
	//Set to null to not lock an ability to a particular class.
	protected ClassType mClass = null;

	//Weapon requirement to use this skill
	protected WeaponType mWeaponType = null;

	//Threat role.
	protected SkillRole mRole = SkillRole.PHYISCAL;

	protected LivingEntity mEntity;
	protected EntityData mData = null;
	protected AttackParameters mParameters = null;
	protected Location mLocation;

	//Used when running an SkillMechanicCast.
	//For the duration of the cast, the mechanic target will be set to whatever is passed into executeMechanicWithTarget
	private Entity mMechanicTarget;

	//Used when running an SkillMechanicCast.
	//For the duration of the cast, the mechanic location will be set to whatever is passed into executeMechanicWithLocation
	private Location mMechanicLocation;

	//All SkillMechanicCasts to be used with this skill.
	//Indexes past the end return a mechanic that does nothing.
	protected FallbackArrayList<SkillMechanicCast> mCastMechanics = new FallbackArrayList<>(() -> {return false;});

	private final List<SkillObserver> mObservers = new ArrayList<>();

	private boolean mMultiplierOverride = false;

	private double mRange = -1.0;

	public Skill(Core plugin) {
		mPlugin = plugin;
	}

	//Activated ability

	@Override
	public void run() {
		// Skills with a channel time are started through onChannelStart, so running here too would
		// begin the cast twice.
		if (getChannelTime() <= 0) {
			beginCast();
		}
	}

	@Override
	public int cooldownTicks() {
		// The channel time is added so the next attempt is not allowed before the current channel
		// can finish; with no channel the gap is 100 ticks.
		return 100 + getChannelTime();
	}

	@Override
	public boolean canRun() {
		if (mEntity instanceof Mob mob) {
			// A non-positive mRange means no range check. Any non-mob user returns false here.
			return mob.getTarget() != null && (mRange <= 0 || mob.getTarget().getLocation().distance(mEntity.getLocation()) <= mRange) && prepareSkill() == null;
		}
		return false;
	}

	@Override
	protected void onChannelStart() {
		beginCast();
	}

	//Basics

	public String getSkillId() {
		return mId;
	}

	@Override
	public String getId() {
		return getSkillId();
	}

	@Override
	public String getName() {
		return mName;
	}

	public String getShortName() {
		return mShortName;
	}

	public void loadData(SkillData skillData) {
		if (skillData != null) {
			mSkillData = skillData;
		} else {
			// Resets to level 0 with empty upgrade slots rather than keeping the previous user's
			// data.
			mSkillData = new SkillData(0, new String[3]);
		}
	}

	public Skill prepareUser(LivingEntity entity, Location loc) {
		mEntity = entity;
		mLocation = loc;
		mData = mPlugin.mEntityManager.getEntityData(entity);
		if (mData != null) {
			mParameters = mData.getAttackParameters();
			// A positive range replaces only the reach and copies the other attack values; the
			// magical flag is copied separately because the constructor does not take it.
			if (mRange > 0) {
				mParameters = new AttackParameters(mParameters.getBaseDamage(), mParameters.getAttackSpeed(), mRange, mParameters.getKnockback(), mParameters.getLevel(), mParameters.getWeapon());
				mParameters.setMagical(mData.getAttackParameters().isMagical());
			}
		} else {
			// Used when the entity has no data: base damage 1, attack speed 1.0, reach of mRange
			// or 3 blocks.
			mParameters = new AttackParameters(1, 1.0, mRange > 0 ? mRange : 3, 1, null);
		}
		return this;
	}

	public void putOnCooldown() {
		// Only players get cooldowns, and an existing cooldown is never restarted or extended.
		if (mEntity instanceof Player && !mPlugin.mCooldowns.isOnCooldown(mEntity, mId)) {
			mPlugin.mCooldowns.updateCooldown(mEntity, mId, getCooldown(), true);
		}
	}

	public boolean isOnCooldown() {
		return mPlugin.mCooldowns.isOnCooldown(mEntity, mId);
	}

	/**
	 * If the skill cannot be used by the player for some reason, this function will return the reason.
	 * If it returns null, it can be used.
	 */
	public String prepareSkill() {
		return null;
	}

	public LivingEntity getEntity() {
		return mEntity;
	}

	public Location getLocation() {
		return mLocation;
	}

	public int getLevel() {
		return mLevel;
	}

	public double getBaseSkillPotency() {
		return mBasePotency;
	}

	public double getSkillPotencyAddition(int level) {
		// Each level adds 10%; for example level 3 gives 1.0 + 0.10 * 3 = 1.3.
		return 1.0 + (POTENCY_MULTIPLIER_PER_LEVEL * level);
	}

	public double getSkillPotency() {
		return mBasePotency * getSkillPotencyAddition(getSkillData().getSkillLevel());
	}

	public int getSkillLevel() {
		if (mSkillData != null) {
			return mSkillData.getSkillLevel();
		} else {
			return 0;
		}
	}

	/**
	 * Get the description for the user's level
	 * @return Description
	 */
	public String getDescription() {
		List<Integer> multipliers = new ArrayList<>();
		for (SkillMultiplier multiplier : mSkillMultipliers) {
			multipliers.add(getIntSkillMultiplier(multiplier, mSkillData.getSkillLevel()));
		}
		// Multiplier values fill the format arguments in list order, so mDescription must hold at
		// most that many placeholders.
		return String.format(mDescription, multipliers.toArray(new Integer[0]));
	}

	public List<String> getDescriptionLines() {
		List<Integer> multipliers = new ArrayList<>();
		for (SkillMultiplier multiplier : mSkillMultipliers) {
				multipliers.add(getIntSkillMultiplier(multiplier, mSkillData.getSkillLevel()));
		}
		List<String> lines = new ArrayList<>();
		if (mDescription != null && !mDescription.isEmpty()) {
			lines.add(getDescription());
		}
		if (mDescriptionLines.size() > 0) {
			StringBuilder line = new StringBuilder();
			for (String l : mDescriptionLines) {
				line.append(l).append("\n");
			}
			// The lines are joined before formatting so that placeholders across all lines use a
			// single argument sequence, then split apart again.
			String formatted = String.format(line.toString(), multipliers.toArray(new Integer[0]));
			lines.addAll(Arrays.asList(formatted.split("\n")));
		}
		return lines;
	}

	public String getNote() {
		return mNote;
	}

	public List<SkillMultiplier> getSkillMultipliers() {
		return new ArrayList<>(mSkillMultipliers);
	}

	public double getSkillMultiplier(SkillMultiplier multiplier) {
		return getSkillMultiplier(multiplier, mSkillData.getSkillLevel());
	}

	public double getSkillMultiplier(SkillMultiplier multiplier, int skillLevel) {
		// Skills whose multiplier includes the channel time are scaled over cooldown plus channel
		// ticks.
		return multiplier.multiplyBasePotency(skillLevel, mBasePotency, mCooldown + (multiplier.shouldIncludeChannel() ? mChannelTime : 0));
	}

	public int getIntSkillMultiplier(SkillMultiplier multiplier, int skillLevel) {
		return multiplier.toInteger(skillLevel, mBasePotency, mCooldown + (multiplier.shouldIncludeChannel() ? mChannelTime : 0));
	}

	public Skill getOverride(LivingEntity entity) {
		return this;
	}

	public boolean hasMultiplierOverrides() {
		return mMultiplierOverride;
	}

	//Upgrades

	public boolean isUpgradeActive(String id) {
		return mSkillData.isUpgradeActive(id);
	}

	public List<SkillUpgrade> getUpgrades() {
		return new ArrayList<>(mUpgrades);
	}

	public void setUpgradeInTier(SkillUpgrade upgrade, int tier) {
		// Tiers outside 1 to 3 are ignored without any error.
		if (tier > 0 && tier < 4) {
			mSkillData.getUpgradeChoices()[tier-1] = upgrade != null ? upgrade.getId() : null;
		}
	}

	public List<SkillUpgrade> getUpgrades(int tier) {
		List<SkillUpgrade> upgrades = new ArrayList<>();
		for (SkillUpgrade upgrade : mUpgrades) {
			if (upgrade.getTier() == tier) {
				upgrades.add(upgrade);
			}
		}
		return upgrades;
	}

	//Windup and Combat

	public int getCharges() { return mCharges; }

	public void setCharges(int charges) {
		// Clamped to the range 0 to mMaxCharges. successfulCast decrements directly and skips this
		// clamp.
		mCharges = Math.max(0, Math.min(getMaxCharges(), charges));
	}

	public int getMaxCharges() {
		return mMaxCharges;
	}

	public int getManaCost() {
		return mMana;
	}

	public int getCooldown() {
		return mCooldown;
	}

	@Override
	public int getChannelTime() {
		return mChannelTime;
	}

	public int getChannelTicks() {
		return mChannelTicks;
	}

	public WeaponType getWeaponType() {
		return mWeaponType;
	}

	//Misc

	public ClassType getClassType() { return mClass; }

	public SkillData getSkillData() { return mSkillData; }

	public int getMaxSkillLevel() { return mMaxSkillLevel; }

	public boolean isPassive() { return mPassive; }

	public boolean isUpgradablePassive() {
		return !isPassive() || mUpgradablePassive;
	}

	public boolean isStance() {
		return mStance;
	}

	public boolean isStanceActive() {
		if (isStance()) {
			return mStanceActive;
		}
		return false;
	}

	public void setStanceActive(boolean active) {
		mStanceActive = active;
	}

	public boolean isAlwaysActive() {
		return mAlwaysActive;
	}

	public SkillRole getRole() { return mRole; }

	/**
	 * Call when the entity starts casting this spell
	 */
	public void beginCast() {
		onBeginCast();

		for (SkillObserver observer : mObservers) {
			observer.onChannelBegin();
		}

		// With no channel time, or with ticks already reached, the cast finishes at once and no
		// runnable is created.
		if (getChannelTime() <= 0) {
			successfulCast();
		} else if (mChannelTicks >= mChannelTime) {
			successfulCast();
		} else {
			mChannelRunnable = new BukkitRunnable() {

				@Override
				public void run() {
					tickCast();
					if (mChannelTicks >= mChannelTime) {
						// Cancelled before successfulCast, which clears the runnable reference.
						cancel();
						successfulCast();
					}
				}
			};
			// Runs every tick with no delay, so tickCast first fires on the same tick and
			// mChannelTime ticks pass before the finish.
			mChannelRunnable.runTaskTimer(mPlugin, 0, 1);
		}
	}

	/**
	 * Call the onTickCast event, update channeling ticks
	 */
	public void tickCast() {
		mChannelTicks++;
		onTickCast(mChannelTicks);
		for (SkillObserver observer : mObservers) {
			observer.onChannelTick(mChannelTicks);
		}
	}

	/**
	 * Fires when the entity has successfully channeled for the required amount of time
	 */
	public void successfulCast() {
		// Cleared first so isCasting is false by the time the hooks and observers run.
		resetCastingTimer();
		mCharges--;
		putOnCooldown();
		if (mEntity != null) {
			EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
			if (data instanceof PlayerData pData) {
				pData.updateMana(-mMana);
			}
		}

		onSuccessfulCast();
		for (SkillObserver observer : mObservers) {
			observer.onChannelFinish();
		}

	}
	/**
	 * Fires when the entity tried to cast, but failed
	 */
	public void failCast() {
		resetCastingTimer();
		onFailedCast();
		for (SkillObserver observer : mObservers) {
			observer.onChannelFail();
		}
		// Assumes mEntity is set; it is dereferenced here without a null check.
		World world = mEntity.getWorld();
		world.playSound(mEntity.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1, 0.85f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0.85f);

		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 25, mEntity.getLocation().add(0, 1.0, 0), 40);
	}

	private void resetCastingTimer() {
		mChannelTicks = 0;
		if (mChannelRunnable != null) {
			mChannelRunnable.cancel();
			mChannelRunnable = null;
		}
	}

	protected void onBeginCast() {

	}

	protected void onTickCast(int ticks) {

	}

	protected void onSuccessfulCast() {
	}

	protected void onFailedCast() {
	}

	public void onStanceInitialize() {

	}

	public boolean onRecast() {
		return false;
	}

	public boolean isCasting() {
		return mChannelRunnable != null && !mChannelRunnable.isCancelled();
	}

	/**
	 * Executes the mechanic linked to the skill
	 * @param mechanic The mechanic to execute
	 * @param target The target for the mechanic
	 * @return Result of the mechanic
	 */
	protected boolean executeMechanicWithTarget(SkillMechanicCast mechanic, Entity target) {
		// The target only exists during execute and is cleared afterwards, so a mechanic must read
		// it synchronously, not from a scheduled task.
		mMechanicTarget = target;
		boolean success = mechanic.execute();
		mMechanicTarget = null;
		return success;
	}

	/**
	 * Gets the target for the mechanic.  This will be passed in via executeMechanicWithTarget.
	 * Use this when creating mechanics that need a target, otherwise the mechanic won't work.
	 * @return The mechanic's target
	 */
	protected Entity getMechanicTarget() {
		return mMechanicTarget;
	}

	/**
	 * Executes the mechanic linked to the skill
	 * @param mechanic The mechanic to execute
	 * @param loc The location for the mechanic
	 * @return Result of the mechanic
	 */
	protected boolean executeMechanicWithLocation(SkillMechanicCast mechanic, Location loc) {
		// A clone is stored so the mechanic can change the location without altering the caller's
		// object.
		mMechanicLocation = loc.clone();
		boolean success = mechanic.execute();
		mMechanicLocation = null;
		return success;
	}

	/**
	 * Gets the location for the mechanic.  This will be passed in via executeMechanicWithLocation.
	 * Use this when creating mechanics that need a location, otherwise the mechanic won't work.
	 * @return The mechanic's location
	 */
	protected Location getMechanicLocation() {
		return mMechanicLocation;
	}

	// Events

	/**
	 * The skill's entity hit something.
	 *
	 * @param event The event fired when hitting someone.
	 */
	public void onAutoAttack(EntityAttackStringEvent event) {

	}

	/**
	 * The skill's entity hit something
	 *
	 * @param event The event fired when the entity dealt damage with a skill.
	 */
	public void onSkillDamage(SkillDamageEvent event) {

	}

	/**
	 * The skill's entity was hit by something
	 *
	 * @param event The event fired when the entity was damaged by a skill.
 	 */
	public void onSkillDamaged(SkillDamageEvent event) {

	}

	/**
	 * The skill's entity dealt damage to something
	 * @param event The event fired when the entity hits something.
	 */
	public void onAttack(EntityAttackEvent event) {

	}

	/**
	 * The skill's entity shot a bow.
	 *
	 * @param event The event fired when the entity shoots a bow.
	 */
	public void onBowShoot(EntityShootBowEvent event) {
	}

	/**
	 * The skill's entity healed someone or something.
	 *
	 * @param event The event fired when the entity healed something.
	 */
	public void onHeal(EntityHealEvent event) {
	}

	/**
	 * The skill's entity generated or lost threat.
	 */
	public void onThreatGenerate(ThreatGeneratedEvent event) {
	}

	/**
	 * The skill's entity interacted with something.
	 *
	 * @param event The event that is fired when a player interacts with a block or air.
	 */
	public void onInteract(PlayerInteractEvent event) {
	}

	/**
	 * The skill's entity activated or deactivated their sprint toggle.
	 *
	 * @param event The event that is fired when a player toggles their sprint.
	 */
	public void onSprintActivation(PlayerToggleSprintEvent event) {
	}

	/**
	 * The skill's entity's held item was changed.
	 *
	 * @param event The event that is fired when a player's held item slot is changed.
	 */
	public void onItemHeld(PlayerItemHeldEvent event) {
	}

	/**
	 * The skill's entity left combat
	 *
	 * @param event The event that is fired when an entity leaves combat.
	 */
	public void onLeaveCombat(EntityLeaveCombatEvent event) {
	}

	/**
	 * Add a SkillObserver to this skill.  Useful for adding extra functionality to an ability.
	 * @param observer Observer to add
	 */
	public void addSkillObserver(SkillObserver observer) {
		mObservers.add(observer);
	}

	/**
	 * Checks if the user's hand is mirrored to a left handed orientation
	 * @return True if the hand is mirrored
	 */
	protected boolean isHandMirrored() {
		return mEntity != null && mEntity instanceof Player player && player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT;
	}

	protected Vector getEntityDirection() {
		if (mEntity instanceof Player player) {
			return player.getLocation().getDirection();
		} else if (mEntity instanceof Creature creature && creature.getTarget() != null) {
			// Creatures aim at their target rather than where they face.
			return Utils.getDirectionTo(creature.getTarget().getLocation(), creature.getLocation());
		}
		return mEntity.getLocation().getDirection();
	}

	/**
	 * WARNING:  This will not work for non-static inner classes.
	 * Inheriting Skill to define a skill should only ever be done publicly in its own file if possible!
	 *
	 * @return A new instance of the skill
	 */
	public Skill newInstance() {
		return newInstance(null);
	}

	/**
	 * A version of newInstance that applies a mob ability's damages, potency, channel time and range.
	 * WARNING:  This will not work for non-static inner classes.
	 * Inheriting Skill to define a skill should only ever be done publicly in its own file if possible!
	 *
	 * @return A new instance of the skill
	 */
	public Skill newInstance(MobAbility ability) {
		try {
			// Uses the runtime subclass, so the copy gets that subclass's defaults and not this
			// instance's state.
			Skill instance = getClass().getDeclaredConstructor(Core.class).newInstance(mPlugin);
			if (ability != null) {
				List<Integer> damages = ability.getDamages();
				if (damages.size() > 0) {
					// Marks that the multipliers no longer scale with level or potency.
					instance.mMultiplierOverride = true;
					for (int i = 0; i < damages.size(); i++) {
						// Extra damages past the number of multipliers are dropped; multiplier i
						// returns damages[i] whatever the level.
						if (i < instance.mSkillMultipliers.size()) {
							SkillMultiplier multiplier = instance.mSkillMultipliers.get(i);
							final int finalI = i;
							multiplier.function((skillLevel, basePotency, cooldownTicks) -> damages.get(finalI));
						}
					}
				} else {
					// Potency from the ability is used only when no damages are given.
					instance.mBasePotency = ability.getPotency();
				}

				instance.mChannelTime = ability.getChannelTime();

				// A non-positive range keeps the skill's own value.
				if (ability.getRange() > 0) {
					instance.mRange = ability.getRange();
				}
			}
			return instance;
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			// Reflection failures return null, so callers must check for it.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gets an itemstack representation of this skill.
	 *
	 * @param lowLevel Whether the player can't unlock the skill yet and should see the level requirement
	 * @return An ItemStack for the skill
	 */
	public ItemStack getIcon(boolean lowLevel) {
		List<String> lore = new ArrayList<>();
		ItemStack item = new ItemStack(Material.BOOK);
		ItemMeta meta = item.getItemMeta();

		// A role switches the icon to paper with a role-specific model.
		if (mRole != null) {
			item.setType(Material.PAPER);
			meta.setCustomModelData(mRole.getCustomModelData());
		}

		if (mShortName != null) {
			if (lowLevel) {
				meta.setDisplayName(Utils.getColor("#00a2ff") + mName + Utils.getColor("#7acfff") + " [" + mShortName + "] " + ChatColor.RED + "[Requires Lvl. " + mLevel + "]");
			} else {
				meta.setDisplayName(Utils.getColor("#00a2ff") + mName + Utils.getColor("#7acfff") + " [" + mShortName + "]");
			}
		} else if (lowLevel) {
			meta.setDisplayName(Utils.getColor("#00a2ff") + mName + " " + ChatColor.RED + "[Requires Lvl. " + mLevel + "]");
		} else {
			meta.setDisplayName(Utils.getColor("#00a2ff") + mName);
		}

		lore.add(Utils.getColor("#7acfff") + "Skill Lv. " + mSkillData.getSkillLevel());

		for (String line : getDescriptionLines()) {
			for (String str : Utils.getSplitLore(line, 25)) {
				lore.add(Utils.getColor("#a6deff") + str);
			}
		}

		if (mNote != null) {
			lore.add("");
			for (String str : Utils.getSplitLore("Note: " + mNote, 25)) {
				lore.add(ChatColor.GRAY + str);
			}
		}

		if (mCooldown > 0 || mChannelTime > 0 || mMaxCharges > 1 || mMana > 0) {
			lore.add("");
			if (mCooldown > 0) {
				// Integer division: for example 30 ticks shows as 1s.
				lore.add(" " + Utils.getColor("#ff8d36") + (mCooldown / 20) + "s " + Utils.getColor("#00ff66") + "Cooldown");
			}
			if (mChannelTime > 0) {
				DecimalFormat df = new DecimalFormat("#.##");
				// Shows up to two decimals; for example 30 ticks shows 1.5s.
				lore.add(" " + Utils.getColor("#fcad03") + df.format((double)mChannelTime / 20d) + "s " + Utils.getColor("#00ff66") + "Channel Time");
			}
			// A single charge is not listed.
			if (mMaxCharges > 1) {
				lore.add(" " + Utils.getColor("#fcad03") + mMaxCharges + Utils.getColor("#00ff66") + " Charges");
			}
			if (mMana > 0) {
				lore.add(" " + Utils.getColor("#00a2ff") + mMana + "\u2b50 " + Utils.getColor("#00ff66") + "Mana");
			}
		}

		meta.setLore(lore);

		item.setItemMeta(meta);
		return item;
	}
}

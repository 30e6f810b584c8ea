package me.Ralvimex.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.events.AbilityDeathEvent;
import me.Ralvimex.events.EntityAttackEvent;
import me.Ralvimex.events.EntityEnterCombatEvent;
import me.Ralvimex.events.EntityLeaveCombatEvent;
import me.Ralvimex.events.EntitySkillDeathEvent;
import me.Ralvimex.events.HealType;
import me.Ralvimex.events.ShieldBlockEvent;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.events.VelocityChangeEvent;
import me.Ralvimex.events.VelocityChangeType;
import me.Ralvimex.items.Stat;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.player.DamageRange;
import me.Ralvimex.player.EntityNameTag;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.Seat;
import me.Ralvimex.player.statuseffects.StatusCC;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * The combat state of one living entity: its stats, defenses, statuses, shield block, threat links
 * and combat timers. Mobs get one from EntityManager.initializeEntityData; PlayerData extends it
 * and overrides the parts that come from a player's equipment and class.
 *
 * Damage always flows from the attacker's data to the target: generateDamage rolls the amount from
 * the attacker's stats, and damage mitigates it by the target's defenses, lets SkillDamageEvent
 * listeners change it, and finally hands it to the host entity.
 */
public class EntityData {

	/**
	 * Shared source for the dodge roll in dealDamage.
	 */
	public static final Random RANDOM = new Random();

	/**
	 * Ticks an entity stays in combat with another after the last hit between them (5 seconds).
	 */
	private static final int COMBAT_TICKS = 100;
	/**
	 * Velocity per point of knockback strength, in blocks per tick.
	 */
	private static final double KNOCKBACK_SCALE = 0.1;

	public final Core mPlugin;
	public final LivingEntity mEntity;
	public String mName;

	/**
	 * The live stats read by getStat. PlayerData refills it from equipment (which already folds in
	 * mExtraStats); for other entities calculateStats copies mExtraStats into it.
	 */
	public final Map<Stat, Double> mStats = new HashMap<>();
	/**
	 * Bonus stats granted by statuses and skills, changed through addExtraStat and removeExtraStat.
	 */
	public final Map<Stat, Double> mExtraStats = new HashMap<>();
	/**
	 * Statuses on this entity. addTemporaryStatus adds them, and TemporaryStatus.cancel removes them.
	 * Loops over it see the statuses present when the loop began, so a status may cancel itself
	 * from a hook while its owner loops over the list.
	 */
	public final List<TemporaryStatus> mStatuses = new StatusList();

	/**
	 * Flat defenses used by reduceDamage; for non-players the matching stats are added on top
	 * there.
	 */
	public double mDefense = 0;
	public double mArmor = 0;
	public double mResistance = 0;

	/**
	 * Current shield block, its maximum, and how much is recovered per second while not blocking.
	 */
	public double mBlock = 0;
	public double mMaxBlock = 0;
	public double mBlockRecovery = 0;

	public Seat mSeat = null;
	public RPGMob mRPGMob = null;
	/**
	 * Base movement speed of a mob; 0 leaves the entity's own speed alone.
	 */
	public double mSpeed = 0;
	/**
	 * The data of whoever dealt the killing blow, or null.
	 */
	public EntityData mKillerData = null;

	private int mLevel = 1;
	/**
	 * May be null, and getAttackParameters then returns null.
	 */
	private final AttackParameters mAttackParameters;
	private EntityNameTag mNameTag = null;
	/**
	 * Only true while a shield is in use, because setBlocking never sets it otherwise.
	 */
	private boolean mBlocking = false;

	private AttackString mMainHandAttack = null;
	private AttackString mOffHandAttack = null;

	/**
	 * Players who have this entity as their target, so their target bars can follow its health.
	 */
	private final Set<UUID> mTargetedBy = new HashSet<>();
	/**
	 * A non-empty set counts as being in combat even with no combat timers running.
	 */
	private final Set<RPGMobBoss> mMobsThreatened = new HashSet<>();
	private final List<LivingEntity> mMinions = new ArrayList<>();

	/**
	 * Entities this one has exchanged hits with, and the ticks left before it leaves combat with
	 * each of them.
	 */
	private final Map<UUID, LivingEntity> mCombatTargets = new LinkedHashMap<>();
	/**
	 * Holds the same keys as mCombatTargets; the combat task removes an entry from both maps
	 * together.
	 */
	private final Map<UUID, Integer> mCombatTimers = new HashMap<>();
	/**
	 * At most one task per entity; it is null while no combat timers are left.
	 */
	private BukkitRunnable mCombatRunnable = null;

	/**
	 * attackParameters may be null; PlayerData passes null and gives its weapon's parameters
	 * instead.
	 */
	public EntityData(Core plugin, LivingEntity entity, AttackParameters attackParameters) {
		mPlugin = plugin;
		mEntity = entity;
		mAttackParameters = attackParameters;
		// Taken once here; if it is set to null later, getName falls back to the entity's current
		// name.
		mName = entity.getName();
	}

	public LivingEntity getEntity() {
		return mEntity;
	}

	public String getName() {
		return mName != null ? mName : mEntity.getName();
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		mLevel = level;
	}

	public AttackParameters getAttackParameters() {
		return mAttackParameters;
	}

	public boolean isDead() {
		return mEntity.isDead();
	}

	/**
	 * Created on first use, so entities whose name is never shown send no packets.
	 */
	public EntityNameTag getNameTag() {
		if (mNameTag == null) {
			mNameTag = new EntityNameTag(mEntity);
		}
		return mNameTag;
	}

	// STATS

	/**
	 * Missing stats count as 0.
	 */
	public double getStat(Stat stat) {
		Double value = mStats.get(stat);
		return value != null ? value : 0;
	}

	/**
	 * Adjusts the bonus stat by a, drops the entry when it comes back to 0 (within rounding), and
	 * recalculates at once.
	 */
	public void addExtraStat(Stat stat, double a) {
		double amt = mExtraStats.getOrDefault(stat, 0d) + a;
		// Sums like 0.1 + 0.2 - 0.3 do not come back to exactly 0, so a tolerance removes the
		// entry instead of keeping a near-zero bonus.
		if (Math.abs(amt) < 1e-9) {
			mExtraStats.remove(stat);
		} else {
			mExtraStats.put(stat, amt);
		}
		// Every change recalculates, so n changes in a row cause n recalculations.
		calculateStats();
	}

	public void removeExtraStat(Stat stat, double a) {
		addExtraStat(stat, -a);
	}

	/**
	 * Copies the bonus stats into the live stats and applies movement speed to a mob with a base
	 * speed. A stunned entity does not move. Example: base 0.25 with +20 MOVEMENT_SPEED and -50
	 * MOVEMENT_SPEED_MULTIPLICATIVE gives 0.25 * 1.2 * 0.5 = 0.15.
	 */
	public void calculateStats() {
		// The live stats are rebuilt from scratch, so anything put straight into mStats is lost at
		// the next recalculation.
		mStats.clear();
		mStats.putAll(mExtraStats);

		if (mSpeed > 0) {
			AttributeInstance speed = mEntity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
			if (speed != null) {
				// The additive and multiplicative percents multiply rather than add together.
				double multiplier = (1 + getStat(Stat.MOVEMENT_SPEED) / 100.0) * (1 + getStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE) / 100.0);
				if (isStunned()) {
					multiplier = 0;
				}
				// A total of -100% or lower gives a multiplier of 0 or less; the clamp keeps the
				// speed at 0 instead of negative.
				speed.setBaseValue(Math.max(0, mSpeed * multiplier));
			}
		}
	}

	/**
	 * Converts an attack interval in ticks into the interval after ATTACK_SPEED. Example: 20 ticks
	 * with +25 attack speed gives round(20 / 1.25) = 16.
	 */
	public int getAttackSpeedTime(int ticks) {
		// The floor of 0.1 keeps the divisor positive at -90 attack speed or lower; at the floor,
		// 20 ticks become 200.
		double speed = Math.max(0.1, 1 + getStat(Stat.ATTACK_SPEED) / 100.0);
		return (int) Math.round(ticks / speed);
	}

	public boolean isDualWielding() {
		return false;
	}

	// STATUSES

	/**
	 * Makes a fresh instance of the registered status and adds it to this entity. The caller sets
	 * its fields and calls run() to start it. Returns null when no status class is registered for
	 * the constant.
	 */
	public TemporaryStatus addTemporaryStatus(TemporaryStatuses status) {
		// When no status is registered, the null lookup result is passed through and comes back as
		// null.
		return addTemporaryStatus(mPlugin.mStatusManager.getStatus(status));
	}

	/**
	 * Adds the status to this entity and returns it. Its entity defaults to this one; the caller
	 * sets the rest and calls run().
	 */
	public <T extends TemporaryStatus> T addTemporaryStatus(T status) {
		if (status != null) {
			// An entity the caller already set is kept.
			if (status.mEntity == null) {
				status.mEntity = mEntity;
			}
			// Adding the same status twice keeps a single entry.
			if (!mStatuses.contains(status)) {
				mStatuses.add(status);
			}
		}
		return status;
	}

	/**
	 * The first status of the given class, or null.
	 */
	public <T extends TemporaryStatus> T getStatus(Class<T> type) {
		for (TemporaryStatus status : mStatuses) {
			if (type.isInstance(status)) {
				return type.cast(status);
			}
		}
		return null;
	}

	/**
	 * The first status of the given class that the given entity applied, or null.
	 */
	public <T extends TemporaryStatus> T getStatus(LivingEntity applier, Class<T> type) {
		for (TemporaryStatus status : mStatuses) {
			// A null applier on either side never matches.
			if (type.isInstance(status) && status.mApplier != null && applier != null
				&& status.mApplier.getUniqueId().equals(applier.getUniqueId())) {
				return type.cast(status);
			}
		}
		return null;
	}

	/**
	 * The first status linked to the constant that the given entity applied, or null.
	 */
	public TemporaryStatus getStatus(LivingEntity applier, TemporaryStatuses type) {
		for (TemporaryStatus status : mStatuses) {
			if (status.mLinkedStatus == type && status.mApplier != null && applier != null
				&& status.mApplier.getUniqueId().equals(applier.getUniqueId())) {
				return status;
			}
		}
		return null;
	}

	/**
	 * A copy, so callers may cancel statuses while looping over it.
	 */
	public List<TemporaryStatus> getStatuses() {
		return new ArrayList<>(mStatuses);
	}

	public boolean isStunned() {
		for (TemporaryStatus status : mStatuses) {
			// The mStun flag counts as well as a STUN crowd control.
			if (status.mStun || status.getStatusCC() == StatusCC.STUN) {
				return true;
			}
		}
		return false;
	}

	public boolean isParalyzed() {
		for (TemporaryStatus status : mStatuses) {
			if (status.getStatusCC() == StatusCC.PARALYZE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True while a distract status applied by the given entity is on this one, so this entity
	 * ignores it when picking a target.
	 */
	public boolean isDistractedFrom(LivingEntity entity) {
		for (TemporaryStatus status : mStatuses) {
			// entity must not be null.
			if (status.getStatusCC() == StatusCC.DISTRACT && status.mApplier != null
				&& status.mApplier.getUniqueId().equals(entity.getUniqueId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The absorption left on every status, added up.
	 */
	public double getAbsorption() {
		double absorption = 0;
		for (TemporaryStatus status : mStatuses) {
			// Zero or negative absorption adds nothing to the total.
			if (status.mAbsorption > 0) {
				absorption += status.mAbsorption;
			}
		}
		return absorption;
	}

	/**
	 * Lets the statuses' absorption soak up the damage, oldest status first, and returns what is
	 * left. A status whose absorption runs out gets onAbsorptionExpire but keeps running. Example:
	 * 30 damage against 10 and 50 absorption leaves 0 and 30 absorption and returns 0.
	 */
	public double absorptionReduction(double damage) {
		// Iterates over a copy, so onAbsorptionExpire may cancel statuses during the loop.
		for (TemporaryStatus status : new ArrayList<>(mStatuses)) {
			if (damage <= 0) {
				break;
			}
			if (status.mAbsorption > 0) {
				double absorbed = Math.min(status.mAbsorption, damage);
				status.mAbsorption -= absorbed;
				damage -= absorbed;
				if (status.mAbsorption <= 0) {
					status.mAbsorption = 0;
					status.onAbsorptionExpire();
				}
			}
		}
		// Negative input damage comes back as 0.
		return Math.max(0, damage);
	}

	// SHIELD

	/**
	 * The current block is trimmed to the new maximum.
	 */
	public void setShieldStats(double maxBlock, double blockRecovery) {
		// Negative values are clamped to 0, so a negative maximum means no shield.
		mMaxBlock = Math.max(0, maxBlock);
		mBlockRecovery = Math.max(0, blockRecovery);
		if (mBlock > mMaxBlock) {
			mBlock = mMaxBlock;
		}
	}

	public boolean isUsingShield() {
		return mMaxBlock > 0;
	}

	public void setBlocking(boolean blocking) {
		mBlocking = blocking && isUsingShield();
	}

	/**
	 * Blocking needs a raised shield with some block left.
	 */
	public boolean isBlocking() {
		return mBlocking && mBlock > 0;
	}

	/**
	 * Recovers block for the given number of ticks. Example: 20 recovery per second gives 1 per
	 * tick.
	 */
	public void recoverBlockTick(double ticks) {
		if (mBlock < mMaxBlock) {
			// The result is capped at mMaxBlock; example: 20 per second over 10 ticks adds 10.
			mBlock = Math.min(mMaxBlock, mBlock + mBlockRecovery * ticks / 20.0);
		}
	}

	/**
	 * Soaks a hit from the front with the shield and returns the damage that gets through. Hits
	 * from behind are not blocked. A ShieldBlockEvent listener may cancel the block.
	 */
	private double blockDamage(LivingEntity attacker, double damage) {
		// Only the horizontal direction counts, so looking up or down does not change which side
		// is the front.
		Vector facing = mEntity.getLocation().getDirection().setY(0);
		Vector toAttacker = attacker.getLocation().toVector().subtract(mEntity.getLocation().toVector()).setY(0);
		// A negative dot product means the attacker is more than 90 degrees from the facing
		// direction. If either vector is zero, for example when looking straight up, the hit is
		// blocked.
		if (facing.lengthSquared() > 0 && toAttacker.lengthSquared() > 0 && facing.dot(toAttacker) < 0) {
			return damage;
		}
		double blocked = Math.min(mBlock, damage);
		// The shield breaks when the hit uses up all the block left. Example: 30 block against 50
		// damage blocks 30, breaks, and lets 20 through.
		boolean broke = blocked >= mBlock;
		ShieldBlockEvent event = new ShieldBlockEvent(mEntity, attacker, blocked > 0, broke);
		Bukkit.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return damage;
		}
		// Block is only spent once the event went through uncancelled.
		mBlock -= blocked;
		if (broke) {
			mBlock = 0;
			mBlocking = false;
		}
		return damage - blocked;
	}

	// ATTACKS

	public AttackString getMainHandAttack() {
		return mMainHandAttack;
	}

	public AttackString getOffHandAttack() {
		return mOffHandAttack;
	}

	/**
	 * The string may be swapped for the override it gives this entity; the one actually kept is
	 * returned, or null when the hand is cleared.
	 */
	public AttackString setMainHandAttack(AttackString attack) {
		if (attack != null) {
			// The override may be a different object, so the flag is set on the one that is kept.
			attack = attack.getOverride(mEntity);
			attack.setIsOffhand(false);
		}
		mMainHandAttack = attack;
		return attack;
	}

	public AttackString setOffHandAttack(AttackString attack) {
		if (attack != null) {
			attack = attack.getOverride(mEntity);
			attack.setIsOffhand(true);
		}
		mOffHandAttack = attack;
		return attack;
	}

	/**
	 * Starts one auto attack: the skills listening to EntityAttackEvent swing the hand's attack
	 * string. Dead and stunned entities do not attack.
	 */
	public void attack(boolean offhand, boolean enhanced) {
		if (isDead() || isStunned()) {
			return;
		}
		Bukkit.getPluginManager().callEvent(new EntityAttackEvent(mEntity, offhand, enhanced));
	}

	// DAMAGE

	/**
	 * Rolls the damage of info from this entity's stats and stores it on info, with the crit
	 * result. It deals no damage itself.
	 */
	public void generateDamage(DamageParameters info) {
		AttackParameters parameters = info.getAttackParameters();
		// Every non-magical type, healing included, uses physical crit power.
		Stat critPower = info.damageType() == DamageType.MAGICAL ? Stat.MAGICAL_CRIT_POWER : Stat.PHYSICAL_CRIT_POWER;
		// A fraction: a base of 0.05 and 10 CRIT_CHANCE gives 0.15 before the power term.
		double critChance = info.critChance + getStat(Stat.CRIT_CHANCE) / 100.0 + Utils.getCritChancePower(getStat(critPower), parameters.getLevel());
		// A chance of 1 or more always crits.
		boolean crit = critChance > 0 && Math.random() < critChance;
		// Example: a multiplier of 1.5 with 50 CRIT_DAMAGE gives 2.0.
		double critMult = info.critMult + getStat(Stat.CRIT_DAMAGE) / 100.0;

		// Percent bonuses: the potency, the damage type's and the attack type's damage stats.
		double bonus = info.statBoost + info.extraStats + getStat(Stat.DAMAGE_POTENCY);
		double power = info.extraPower;
		switch (info.damageType()) {
			case PHYSICAL:
				bonus += getStat(Stat.PHYSICAL_DAMAGE);
				power += getStat(Stat.PHYSICAL_POWER);
				break;
			case MAGICAL:
				bonus += getStat(Stat.MAGICAL_DAMAGE);
				power += getStat(Stat.MAGICAL_POWER);
				break;
			case HEALING:
				bonus += getStat(Stat.HEALING_DONE);
				power += getStat(Stat.HEALING_POWER);
				break;
		}
		// Other attack types get no attack-type bonus.
		switch (info.attackType()) {
			case MELEE:
				bonus += getStat(Stat.ATTACK_DAMAGE);
				power += getStat(Stat.ATTACK_POWER);
				break;
			case SKILL:
				bonus += getStat(Stat.SKILL_DAMAGE);
				power += getStat(Stat.SKILL_POWER);
				break;
			default:
				break;
		}

		// The percent sum becomes a fraction here, e.g. 50 becomes 0.5; no raw damage is added.
		int damage = getDamage(parameters.getBaseDamage(), info.damageMultiplier(), bonus / 100.0, 0, critMult, crit, power,
			parameters.getAttackSpeed(), info.isMelee());
		info.crit = crit;
		info.mDamageResult = damage;
	}

	public int getDamage(int baseDamage, double multiplier, double bonus, int rawDamage, double critMult, boolean crit,
	                     double power, double attackSpeed, boolean melee) {
		return getDamage(baseDamage, multiplier, bonus, rawDamage, critMult, crit, power, attackSpeed, melee, true);
	}

	/**
	 * The damage of one hit around baseDamage, rolled as DamageRange does. With roll false the
	 * expected value is returned instead, for tooltips. Example: base 10, no power, multiplier 2,
	 * attack speed 1 and +50% bonus gives (10 + 0.5) * 2 * 1.5 = 31.5, so 32.
	 */
	public int getDamage(int baseDamage, double multiplier, double bonus, int rawDamage, double critMult, boolean crit,
	                     double power, double attackSpeed, boolean melee, boolean roll) {
		if (roll) {
			return new DamageRange(baseDamage, baseDamage).getDamage(multiplier, bonus, rawDamage, critMult, crit, power, attackSpeed, melee);
		}
		// attackSpeed must be positive; the power part is divided by it.
		double value = baseDamage + Utils.getPowerAmount(power) * (1 / attackSpeed);
		if (value <= 0) {
			// When the scaled base is 0 or less, only rawDamage is dealt.
			return rawDamage;
		}
		// The middle of the rolled range [value, value + 1).
		value += 0.5;
		// Melee ignores attackSpeed as a multiplier; other hits multiply by it.
		double aps = melee ? 1 : attackSpeed;
		return (int) Math.round(value * multiplier * aps * (1 + bonus) * (crit ? critMult : 1) + rawDamage);
	}

	/**
	 * Rolls the damage of info and deals it to info's target. Returns whether it was a crit.
	 */
	public boolean skillDamage(DamageParameters info) {
		generateDamage(info);
		damage(info, info.mDamageResult);
		return info.crit;
	}

	/**
	 * Deals an already rolled amount to info's target: physical unless info is magical. A healing
	 * info heals the target instead.
	 */
	public void damage(DamageParameters info, int damage) {
		// Healing returns before dealDamage, so it causes no combat, threat, knockback or death
		// events.
		if (info.damageType() == DamageType.HEALING) {
			Utils.healEntity(info.target(), mEntity, damage, HealType.SPELL, true);
			return;
		}
		boolean magical = info.damageType() == DamageType.MAGICAL;
		dealDamage(mPlugin, this, info.target(), magical ? 0 : damage, magical ? damage : 0, info);
	}

	/**
	 * Deals fixed physical and magical damage to the target, attributed to this entity, for
	 * example from a mob's spell.
	 */
	public void damage(LivingEntity target, double physical, double magical, boolean crit) {
		DamageParameters info = new DamageParameters(target);
		// Without attack parameters, info keeps its own defaults.
		if (getAttackParameters() != null) {
			info.attackParameters(getAttackParameters());
		}
		info.crit = crit;
		dealDamage(mPlugin, this, target, physical, magical, info);
	}

	/**
	 * Deals fixed damage that no entity is to blame for. penetration is the percent of the
	 * target's defenses ignored.
	 */
	public static void unspecificDamage(Core plugin, LivingEntity target, int physical, int magical, boolean crit,
	                                    boolean melee, int penetration) {
		DamageParameters info = new DamageParameters(target)
			.attackType(melee ? AttackType.MELEE : AttackType.SKILL)
			.penetration(penetration);
		info.crit = crit;
		dealDamage(plugin, null, target, physical, magical, info);
	}

	/**
	 * The shared damage path. The target's defenses reduce each part (never below 1 in total),
	 * SkillDamageEvent listeners may change or cancel a sourced hit, a raised shield soaks what it
	 * can, and the rest reaches the host entity. With a source, the hit goes through the host as
	 * that entity's damage, so its damage listeners (absorption, damage tables) see it; melee hits
	 * knock back, and the source gains threat on a boss. Both sides enter combat with each other.
	 * A kill fires EntitySkillDeathEvent, and AbilityDeathEvent (the enchantments' on-kill hook)
	 * when an entity dealt it. Returns the damage dealt, which is also stored on info.
	 */
	protected static int dealDamage(Core plugin, EntityData source, LivingEntity target, double physical, double magical,
	                                DamageParameters info) {
		// A total of 0 or less deals nothing and starts no combat.
		if (target == null || target.isDead() || !target.isValid() || physical + magical <= 0) {
			return 0;
		}
		LivingEntity damager = source != null ? source.mEntity : null;
		EntityData targetData = plugin.mEntityManager.getEntityData(target);
		if (targetData != null) {
			if (targetData.isDead()) {
				return 0;
			}
			// DODGE is a percent chance to take no damage at all.
			if (RANDOM.nextDouble() * 100 < targetData.getStat(Stat.DODGE)) {
				// With 100 or more DODGE, every hit is dodged.
				return 0;
			}
		}

		AttackParameters parameters = info.getAttackParameters();
		// With a source, or a target without data, the hit's level is used; unsourced damage to a
		// tracked entity uses the target's own level.
		int level = source != null || targetData == null ? parameters.getLevel() : targetData.getLevel();
		double raw = physical + magical;
		double damage = raw;
		if (targetData != null) {
			// Mitigation alone never goes below 1, but the event and the shield below can still
			// bring the damage to 0.
			damage = Math.max(1, targetData.reduceDamage(physical, magical, info.penetration, level, source));
		}

		// Listeners look the damager up, so damage without a source skips the event.
		if (damager != null) {
			// Listeners get the raw and the mitigated amount.
			SkillDamageEvent event = new SkillDamageEvent(damager, target, info.skill(), parameters, raw, damage);
			Bukkit.getPluginManager().callEvent(event);
			if (event.isCancelled()) {
				return 0;
			}
			damage = event.getFinalDamage();
		}

		// Unsourced damage is never blocked, since blocking needs the attacker's position.
		if (targetData != null && damager != null && targetData.isBlocking()) {
			damage = targetData.blockDamage(damager, damage);
		}
		// Rounding can end a hit here: 0.4 becomes 0, and then there is no combat and no event.
		int dealt = (int) Math.round(damage);
		// Stored before the zero check, so info also shows a hit that ended at 0.
		info.mDamageResult = dealt;
		if (dealt <= 0) {
			return 0;
		}

		if (source != null) {
			source.markCombat(target);
		}
		// With no damager, markCombat returns without effect.
		if (targetData != null) {
			targetData.markCombat(damager);
		}

		// Hits may come faster than the vanilla invulnerability window.
		target.setNoDamageTicks(0);
		if (damager != null) {
			target.damage(dealt, damager);
		} else {
			// No damage event reaches the listeners that spend absorption, so it is spent here and
			// the rest taken straight off the health.
			double rest = targetData != null ? targetData.absorptionReduction(dealt) : dealt;
			if (rest > 0) {
				// Health never goes below 0.
				target.setHealth(Math.max(0, target.getHealth() - rest));
			}
		}

		if (source instanceof PlayerData playerData) {
			// The player's DPS meter counts what was dealt.
			playerData.mDamageRecorder.addDamage(dealt);
			// Each call counts as one hit.
			playerData.mDamageRecorder.addHits(1);
		}
		if (source != null) {
			if (info.isMelee()) {
				// Example: knockback 2 with 50 KNOCKBACK and a bonus of 0.5 gives 3.5, lifting at
				// 0.35.
				double knockback = parameters.getKnockback() * (1 + source.getStat(Stat.KNOCKBACK) / 100.0) + info.knockbackBonus;
				if (knockback > 0) {
					source.knockbackTarget(target, knockback, 0.1 * knockback, VelocityChangeType.MELEE);
				}
			}
			// Threat equals the damage dealt times the multiplier; generateThreat ignores targets
			// that are not bosses.
			source.generateThreat(target, dealt * info.threatMultiplier);
		}

		// Checked after knockback and threat, so those still apply to the killing blow.
		if (target.isDead() || target.getHealth() <= 0) {
			if (targetData != null) {
				// Unsourced kills leave mKillerData null.
				targetData.mKillerData = source;
			}
			// Fires even when no entity dealt the kill.
			Bukkit.getPluginManager().callEvent(new EntitySkillDeathEvent(damager, target, parameters, info));
			if (damager != null) {
				Bukkit.getPluginManager().callEvent(new AbilityDeathEvent(damager, target, parameters.getWeapon()));
			}
		}
		return dealt;
	}

	/**
	 * Reduces each part by the defenses that apply to it: defense and armor against physical,
	 * defense and resistance against magical, as Utils.getDamageReduction gives them against an
	 * attacker of the given level. Penetration (percent, from the hit and the attacker's stats)
	 * ignores that share of a defense.
	 */
	private double reduceDamage(double physical, double magical, double penetration, int level, EntityData attacker) {
		double defense = effectiveDefense(mDefense, Stat.DEFENSE_RAW, Stat.DEFENSE)
			* (1 - penetrationShare(penetration, attacker, Stat.DEFENSE_PENETRATION));
		double armor = effectiveDefense(mArmor, Stat.ARMOR_RAW, Stat.ARMOR)
			* (1 - penetrationShare(penetration, attacker, Stat.ARMOR_PENETRATION));
		double resistance = effectiveDefense(mResistance, Stat.RESISTANCE_RAW, Stat.RESISTANCE)
			* (1 - penetrationShare(penetration, attacker, Stat.RESISTANCE_PENETRATION));

		double damage = 0;
		if (physical > 0) {
			// Defense and armor are summed before the reduction; the sum is clamped at 0 so
			// negative defenses never raise damage.
			damage += physical * (1 - Utils.getDamageReduction(Math.max(0, defense + armor), level));
		}
		if (magical > 0) {
			damage += magical * (1 - Utils.getDamageReduction(Math.max(0, defense + resistance), level));
		}
		return damage;
	}

	/**
	 * Players fold the defense stats into their defenses when their equipment is calculated; for
	 * other entities they are applied here, the flat stat first and then the percent.
	 */
	private double effectiveDefense(double base, Stat raw, Stat percent) {
		if (this instanceof PlayerData) {
			return base;
		}
		// Example: base 10 with 5 raw and 20 percent gives (10 + 5) * 1.2 = 18.
		return (base + getStat(raw)) * (1 + getStat(percent) / 100.0);
	}

	private static double penetrationShare(double penetration, EntityData attacker, Stat stat) {
		// Example: 30 from the hit and 20 from the attacker ignore half the defense; 100 or more
		// ignores all of it.
		double share = penetration + (attacker != null ? attacker.getStat(stat) : 0);
		return Math.max(0, Math.min(1, share / 100.0));
	}

	/**
	 * Pushes the target away from this entity. strength scales the horizontal push and y is the
	 * upward speed; VelocityChangeEvent listeners may change or cancel it.
	 */
	public void knockbackTarget(LivingEntity target, double strength, double y, VelocityChangeType type) {
		Vector direction = target.getLocation().toVector().subtract(mEntity.getLocation().toVector()).setY(0);
		// When both entities stand at the same spot, the push follows this entity's facing.
		if (direction.lengthSquared() == 0) {
			direction = mEntity.getLocation().getDirection().setY(0);
		}
		// If the facing is also vertical, only the upward part is applied.
		if (direction.lengthSquared() > 0) {
			// Example: strength 3 gives 0.3 blocks per tick horizontally.
			direction.normalize().multiply(strength * KNOCKBACK_SCALE);
		}
		// The upward speed is set as given, without KNOCKBACK_SCALE.
		direction.setY(y);
		VelocityChangeEvent event = new VelocityChangeEvent(target, direction, type);
		Bukkit.getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			target.setVelocity(event.getVelocity());
		}
	}

	// THREAT AND COMBAT

	/**
	 * Adds threat from this entity to the target when the target is a boss. THREAT_GENERATION
	 * scales it, e.g. 100 threat at +20% gives 120.
	 */
	public void generateThreat(LivingEntity target, double threat) {
		if (target != null && target.hasMetadata(Constants.MOBRPGBOSS_METAKEY)) {
			// Only the first metadata value is used, and it must be an RPGMobBoss.
			RPGMobBoss boss = (RPGMobBoss) target.getMetadata(Constants.MOBRPGBOSS_METAKEY).get(0).value();
			boss.addThreat(mEntity, threat * (1 + getStat(Stat.THREAT_GENERATION) / 100.0));
		}
	}

	/**
	 * Called by a boss whose threat table holds this entity; being threatened keeps it in combat.
	 */
	public void addThreatenedMob(RPGMobBoss boss) {
		boolean inCombat = isInCombat();
		// add is false for a boss already held, so the event fires only for a new boss while the
		// entity was out of combat. The event has no other entity.
		if (mMobsThreatened.add(boss) && !inCombat) {
			Bukkit.getPluginManager().callEvent(new EntityEnterCombatEvent(mEntity, null));
		}
	}

	public void removeThreatenedMob(RPGMobBoss boss) {
		// Dropping the last boss fires no leave event.
		mMobsThreatened.remove(boss);
	}

	/**
	 * A copy, so threat may change while callers loop over it.
	 */
	public List<RPGMobBoss> getMobsThreatened() {
		return new ArrayList<>(mMobsThreatened);
	}

	public boolean isInCombat() {
		return !mMobsThreatened.isEmpty() || !mCombatTargets.isEmpty();
	}

	/**
	 * Starts or refreshes combat with the other entity. The first one fires EntityEnterCombatEvent;
	 * each leaves COMBAT_TICKS after the last hit, with an EntityLeaveCombatEvent.
	 */
	private void markCombat(LivingEntity other) {
		// Hits on itself do not start combat.
		if (other == null || other.getUniqueId().equals(mEntity.getUniqueId())) {
			return;
		}
		// Read before the put, so the enter event fires only when the entity changes from out of
		// combat to in combat.
		boolean inCombat = isInCombat();
		mCombatTargets.put(other.getUniqueId(), other);
		// Each hit resets the timer to the full duration.
		mCombatTimers.put(other.getUniqueId(), COMBAT_TICKS);
		if (!inCombat) {
			Bukkit.getPluginManager().callEvent(new EntityEnterCombatEvent(mEntity, other));
		}
		if (mCombatRunnable == null) {
			mCombatRunnable = new BukkitRunnable() {
				@Override
				public void run() {
					Iterator<Map.Entry<UUID, Integer>> it = mCombatTimers.entrySet().iterator();
					List<LivingEntity> left = new ArrayList<>();
					while (it.hasNext()) {
						Map.Entry<UUID, Integer> entry = it.next();
						// The task runs every 5 ticks, so 5 are taken off each time; 100 ticks end
						// after 20 runs.
						int ticks = entry.getValue() - 5;
						// An invalid entity leaves combat with everyone at the next run.
						if (ticks <= 0 || !mEntity.isValid()) {
							it.remove();
							left.add(mCombatTargets.remove(entry.getKey()));
						} else {
							entry.setValue(ticks);
						}
					}
					// Fired after the loop, so listeners that call markCombat do not change the
					// map while it is being iterated.
					for (LivingEntity target : left) {
						Bukkit.getPluginManager().callEvent(new EntityLeaveCombatEvent(mEntity, target));
					}
					// Checked after the events, so a listener that starts new combat keeps the
					// task running.
					if (mCombatTimers.isEmpty()) {
						this.cancel();
						// Cleared so the next markCombat schedules a new task.
						mCombatRunnable = null;
					}
				}
			};
			// The delay and period must match the 5 ticks taken off per run.
			mCombatRunnable.runTaskTimer(mPlugin, 5L, 5L);
		}
	}

	// TARGETING

	public void addTargetedBy(UUID uuid) {
		mTargetedBy.add(uuid);
	}

	public void removeTargetedBy(UUID uuid) {
		mTargetedBy.remove(uuid);
	}

	/**
	 * Refreshes the target bar of every player targeting this entity; players who left are dropped.
	 */
	public void updateTargetedBys() {
		Iterator<UUID> it = mTargetedBy.iterator();
		while (it.hasNext()) {
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(it.next());
			// Players without data or offline are dropped rather than updated.
			if (data == null || !data.mPlayer.isOnline()) {
				it.remove();
			} else {
				data.updateTargetBar();
			}
		}
	}

	/**
	 * Every player targeting this entity loses the target.
	 */
	public void clearTargetBys() {
		// A copy, so setTarget may change the set during the loop.
		for (UUID uuid : new ArrayList<>(mTargetedBy)) {
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(uuid);
			if (data != null) {
				data.setTarget(null);
			}
		}
		mTargetedBy.clear();
	}

	// MINIONS

	/**
	 * Minions are removed with their summoner; a null minion is ignored.
	 */
	public void addMinion(LivingEntity minion) {
		if (minion != null) {
			mMinions.add(minion);
		}
	}

	public void clearMinions() {
		for (LivingEntity minion : mMinions) {
			if (minion.isValid()) {
				minion.remove();
			}
		}
		// Minions that were already invalid are forgotten as well.
		mMinions.clear();
	}

	/**
	 * A list whose iterators walk a snapshot; removing through an iterator removes the status from
	 * the list itself.
	 */
	private static class StatusList extends ArrayList<TemporaryStatus> {
		@Override
		public Iterator<TemporaryStatus> iterator() {
			// Each call copies the list, so changes made during iteration do not affect the loop.
			final Iterator<TemporaryStatus> snapshot = new ArrayList<>(this).iterator();
			return new Iterator<TemporaryStatus>() {
				private TemporaryStatus mLast = null;

				@Override
				public boolean hasNext() {
					return snapshot.hasNext();
				}

				@Override
				public TemporaryStatus next() {
					mLast = snapshot.next();
					return mLast;
				}

				@Override
				public void remove() {
					// Calling remove before next, or twice in a row, throws as the Iterator
					// contract requires.
					if (mLast == null) {
						throw new IllegalStateException();
					}
					// Removes the first element equal to the last one returned.
					StatusList.this.remove(mLast);
					mLast = null;
				}
			};
		}
	}
}

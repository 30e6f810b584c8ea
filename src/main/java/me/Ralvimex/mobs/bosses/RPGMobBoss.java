/*
 * Runs a hostile RPG mob as a boss ability group. It keeps a damage table for rewards and a threat
 * table for targeting, and draws a three-line name tag with stats, level and name, and spell
 * channel progress. The constructor starts two repeating tasks. One runs every tick for leashing,
 * ambient sounds, tick actions, model stand placement and the fade-out after despawn. The other
 * runs every second to decay threat, heal when idle, and pull in targets of nearby mobs. The
 * damage, target, status and heal events all end in updateThreat and findTarget, which prune the
 * threat table and set the mob's target. On death, XP, quest components and loot go to the top
 * damager or their nearby party.
 */
package me.Ralvimex.mobs.bosses;

import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.models.Model;
import com.playmonumenta.scriptedquests.models.ModelPart;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.ticxo.modelengine.api.model.ActiveModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.events.StatusApplyEvent;
import me.Ralvimex.events.ThreatGeneratedEvent;
import me.Ralvimex.mobs.core.Boss;
import me.Ralvimex.mobs.core.BossBarManager;
import me.Ralvimex.mobs.core.spell_managers.patterns.SpellPatternManager;
import me.Ralvimex.mobs.models.MeleeStateSoundAction;
import me.Ralvimex.mobs.models.MobModel;
import me.Ralvimex.mobs.models.ModelMeleeState;
import me.Ralvimex.mobs.rpg.ConditionalLootTable;
import me.Ralvimex.mobs.rpg.RPGAI;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spawners.SpawnerEntity;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.scripted.actions.SoundAction;
import me.Ralvimex.mobs.spells.scripted.actions.SpellActions;
import me.Ralvimex.packets.WrapperPlayServerAnimation;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.parties.Party;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.shards.regions.ShardBossRegion;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.NMSUtils;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootTable;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class RPGMobBoss extends BossAbilityGroup {

	/**
	 * Threat lost per second for each block of horizontal distance between the mob and a
	 * threatening entity. For example, 4 blocks removes 20% of that entity's threat each second.
	 */
	private static final double AGGRO_REDUCTION_PER_DIST = 0.05;
	/**
	 * Cap on the share of threat lost per second. At 0.05 per block, the cap is reached at 10
	 * blocks.
	 */
	private static final double MAX_AGGRO_REDUCTION = 0.5;
	public static final String identityTag = "mob_rpg";
	/**
	 * Passed to constructBoss as the detection range of this ability group.
	 */
	public static final int detectionRange = 110;

	private int mTaskID = -1;
	private final Core mPlugin;
	private final LivingEntity mEntity;
	/**
	 * Default melee parameters, replaced by the entity data's parameters in setData.
	 */
	private AttackParameters mAttackParameters = new AttackParameters(1, 1, 3, 1, null);

	public String mName;
	public double mHeight;
	public boolean mHideName = false;

	public RPGMob mMob;
	public HealthBar mHPBar;
	public EntityData mData;
	public RPGAI mAI;
	public LootTable mLootTable;
	public List<SoundAction> mHurtSounds = new ArrayList<SoundAction>();
	public List<SoundAction> mAmbientSounds = new ArrayList<SoundAction>();
	public List<SoundAction> mDeathSounds = new ArrayList<SoundAction>();
	public List<QuestComponent> mComponents = new ArrayList<QuestComponent>();
	/**
	 * Marker armor stands that display a scripted model. Index i matches model part i, which lets
	 * the tick task reposition each stand by its own part offset.
	 */
	public List<ArmorStand> mStands = new ArrayList<ArmorStand>();

	public int mMinXp;
	public int mMaxXp;

	/**
	 * Damage summed per player, counting projectiles by their player shooter. Only used on death
	 * to pick the player who dealt the most damage.
	 */
	public Map<Player, Double> mDamageTable;
	/**
	 * Threat per entity. The entry with the highest value that is not skipped becomes the mob's
	 * target. It decays each second with distance and is pruned in updateThreat.
	 */
	public Map<LivingEntity, Double> mThreatTable;

	private BukkitTask mTask = null;
	private int mMobTaskId = -1;

	public SpellActions mOnTargetHitActions;
	public SpellActions mOnDeathActions;
	public List<SpellActions> mOnTickActions = new ArrayList<SpellActions>();
	public SpellActions mOnDamagedActions;
	public SpellActions mOnAttackActions;

	/**
	 * Set where the mob stood when findTarget first found a target. It anchors the leash range and
	 * the 3x aggro-range check, and is cleared once leashing brings the mob back within 2 blocks.
	 */
	private Location mAggroLocation;
	/**
	 * True while the mob is being pulled back to mAggroLocation. While it is set, the tick task
	 * pathfinds home and updateThreat empties the threat table.
	 */
	private boolean mLeashing = false;

	private ShardBossRegion mRegion = null;

	private ActiveModel mActiveModel;
	private MobModel mMobModel;

	public void setModel(final MobModel mobModel, final ActiveModel model) {
		mMobModel = mobModel;
		mActiveModel = model;
	}

	public void setBossRegion(final ShardBossRegion region) {
		mRegion = region;
	}

	public void updateStatsBar() {
		if (mEntity.isDead() || !mEntity.isValid() || mHideName || mData == null) {
			return;
		}
		String defense = mData.mDefense == 0 ? "" : Utils.getColor("#61ff5c") + " " + (int) mData.mDefense + " \ud83d\udee1";
		String armor = mData.mArmor == 0 ? "" : Utils.getColor("#4dbaff") + " " + (int) mData.mArmor + " \ud83d\udee1";
		String resistance =
			mData.mResistance == 0 ? "" : Utils.getColor("#d359ff") + " " + (int) mData.mResistance + " \ud83d\udee1";

		double health = mEntity.getHealth();
		String color = Utils.getHealthColor(mEntity.getHealth(), mEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH) .getValue());
		if (mData != null) {
			double absorption = mData.getAbsorption();
			if (absorption > 0) {
				color = ChatColor.YELLOW + "";
			}
			health += absorption;
		}
		mData.getNameTag().setLine(0, Utils.getColor(mAI.getHexCode()) + "[" + color + (int) Math.ceil(health) + " \u2764" + defense + armor + resistance + Utils.getColor(mAI.getHexCode()) + "]");
	}

	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new RPGMobBoss(plugin, boss);
	}

	public void setData(EntityData data, String name) {
		mData = data;
		// Name strings accept ampersand color codes, which translateAlternateColorCodes turns into
		// chat colors.
		mData.mName = ChatColor.GOLD + "[Lv. " + mData.getLevel() + "] " + Utils.getColor(mAI.getHexCode()) + ChatColor.translateAlternateColorCodes('&', name);
		mAttackParameters = data.getAttackParameters();

		// Create a new display name for them
		mData.getNameTag().addLine("");
		mData.getNameTag().addLine("");
		mData.getNameTag().addLine("");
		updateStatsBar();
		mData.getNameTag().setLine(1, ChatColor.GOLD + "[Lv. " + mData.getLevel() + "] " + Utils.getColor(mAI.getHexCode()) + ChatColor.translateAlternateColorCodes('&', name));

		for (Player player : mEntity.getTrackedPlayers()) {
			mData.getNameTag().sendPacket(player, true, false);
		}
	}

	public RPGMobBoss(Core plugin, LivingEntity boss) {
		this(plugin, boss, "RPGMob", null, null);
	}

	/**
	 * The name parameter is not read here. A non-null ranged spell becomes the only passive. A
	 * non-null model spawns one armor stand per part.
	 */
	public RPGMobBoss(Core plugin, LivingEntity boss, String name, Spell ranged, Model model) {
		mPlugin = plugin;
		mEntity = boss;

		// Stores this instance on the entity so other code can reach the boss object through the
		// entity's metadata. unload and death remove it again.
		boss.setMetadata("MobRPGBossMetakey", new FixedMetadataValue(plugin, this));

		mHeight = mEntity.getHeight();
		mDamageTable = new HashMap<Player, Double>();
		mThreatTable = new HashMap<LivingEntity, Double>();

		mAI = RPGAI.HOSTILE;

		List<Spell> passives = new ArrayList<Spell>();
		if (ranged != null) {
			passives.add(ranged);
		}

		mHPBar = new HealthBar(boss);

		// Runs one tick later, after constructBoss at the end of this constructor has run, and
		// puts every ability group of the registered boss into idle with its next-active timer at
		// 100.
		Bukkit.getScheduler().runTaskLater(plugin, () -> {
			Boss bossGroup = plugin.mBossManager.getBosses().get(boss.getUniqueId());
			if (bossGroup != null) {
				for (BossAbilityGroup group : bossGroup.getAbilities()) {
					group.mNextActiveTimer = 100;
					group.mIdle = true;
				}
			}
		}, 1);

		if (model != null) {
			mHeight = model.getHeight();
			// Part offsets are rotated around the Y axis by the entity yaw plus the model's own
			// rotation, so the parts are placed relative to the way the mob faces.
			double yaw = mEntity.getLocation().getYaw() + model.mRotation;
			for (ModelPart part : model.getModelParts()) {
				Vector vector = part.getCenterOffset().toVector();
				vector = VectorUtils.rotateYAxis(vector, yaw);
				ArmorStand stand = mEntity.getLocation().getWorld().spawn(mEntity.getLocation().add(vector), ArmorStand.class, armorStand -> {
					part.cloneIntoStand(armorStand, (float) yaw);
					armorStand.setMarker(true);
				});
				// Tag used to find and remove these stands when the plugin is enabled again.
				stand.addScoreboardTag("RemoveOnEnableTag");
				mStands.add(stand);
			}
		}

		// Run once a tick for location updates and text updates
		AtomicInteger t = new AtomicInteger(RANDOM.nextInt(101) + 100);
		AtomicInteger leashTimer = new AtomicInteger();
		// Zero while the mob is alive. Once the entity becomes invalid it counts up each tick, and
		// at 30 the name tag is destroyed and this task cancels itself, about 29 ticks after the
		// stands are removed.
		AtomicInteger disappear = new AtomicInteger();
		AtomicReference<Double> prevYaw = new AtomicReference<>(0D);
		mTask = Bukkit.getScheduler().runTaskTimer(mPlugin, () -> {
			t.getAndDecrement();

			// Disappear
			if (disappear.get() > 0) {
				disappear.addAndGet(1);

				if (disappear.get() >= 30) {
					mData.getNameTag().destroy();
					mTask.cancel();
					return;
				}
				return;
			}

			if (mLeashing) {
				// Counts every tick spent leashing. Once the count reaches 160, the mob is
				// teleported to its aggro location on each leashing tick instead of only walking
				// there.
				if (leashTimer.get() >= 160) {
					mEntity.teleport(mAggroLocation);
				}

				// Within 2 blocks of the anchor the leash ends and the anchor is cleared, so the
				// next target found sets a new one.
				if (mEntity.getLocation().distance(mAggroLocation) <= 2) {
					mLeashing = false;
					mAggroLocation = null;
				} else {
					NMSUtils.pathfind(mEntity, mAggroLocation, 1.0);
				}
				leashTimer.getAndIncrement();
			}

			// First tick after despawn: remove the model stands and start the disappear countdown.
			// The name tag is kept for the countdown period.
			if (!boss.isValid() && disappear.get() <= 0) {
				for (ArmorStand stand : mStands) {
					stand.remove();
				}
				mStands.clear();
				disappear.addAndGet(1);
				return;
			}

			Spell spell = mBoss.getLastCastingSpell();
			if (spell != null) {
				String bar = ChatColor.translateAlternateColorCodes('&', String.format("&6[&e%s: %s&6]", spell.getName(), new ChannelBar(spell)));
				mData.getNameTag().setLine(2, bar);
			} else {
				mData.getNameTag().setLine(2, "");
			}
			if (!boss.isDead() && boss.isValid()) {
				if (t.get() <= 0) {
					// Next ambient sound comes 80 to 180 ticks later.
					t.set(RANDOM.nextInt(101) + 80);

					for (SoundAction sound : mAmbientSounds) {
						sound.playSound(mEntity.getLocation(), null);
					}
				}

				if (!mOnTickActions.isEmpty()) {
					for (SpellActions actions : mOnTickActions) {
						// An action set fires on the ticks where the countdown is a multiple of
						// its tick rate. For example, with tick rate 20 it fires when the counter
						// passes 160, 140 and so on, so it runs about every 20 ticks, with the
						// phase reset whenever the counter is re-rolled.
						if (t.get() % actions.mTickRate == 0) {
							actions.doActions(mEntity, mEntity.getLocation().add(0, mEntity.getHeight() / 2.0, 0));
						}
					}
				}
			}

			if (!mStands.isEmpty()) {
				Location loc = mEntity.getLocation();
				// mStands is only filled when a model was passed in, so the model is available
				// here whenever there are stands.
				double yaw = loc.getYaw() + model.mRotation;
				for (int i = 0; i < mStands.size(); i++) {
					ArmorStand stand = mStands.get(i);
					ModelPart part = model.getModelParts().get(i);
					Vector offset = part.getCenterOffset().toVector();
					offset = VectorUtils.rotateYAxis(offset, yaw);

					stand.teleport(mEntity.getLocation().add(offset));
					// Each stand faces the part's original stand yaw plus the current model yaw.
					stand.setRotation((float) (part.mStand.getLocation().getYaw() + yaw), 0);
				}
				prevYaw.set(yaw);
			}
		}, 0L, 1L);
		mTaskID = mTask.getTaskId();

		AtomicInteger aggroTaskId = new AtomicInteger();
		// Runs every 20 ticks, starting after 20, and cancels itself once the mob is dead or
		// invalid.
		BukkitTask aggroTask = Bukkit.getScheduler().runTaskTimer(mPlugin, () -> {
			if (mEntity.isDead() || !mEntity.isValid()) {
				Bukkit.getScheduler().cancelTask(aggroTaskId.get());
				return;
			}
			/*
			 * Reduce threat every second depending on how far away this mob is
			 * The further away, the quicker the threat will vanish
			 * Max at 50% per second
			 */
			for (LivingEntity entity : mThreatTable.keySet()) {
				if (entity.getWorld().equals(mEntity.getWorld())) {
					Location loc1 = entity.getLocation();
					Location loc2 = mEntity.getLocation();
					// Y is flattened so only horizontal distance counts. Put replaces values for
					// existing keys, so the key set being iterated does not change size.
					loc1.setY(loc2.getY());
					double distance = loc1.distance(loc2);
					double totalReduction = Math.min(MAX_AGGRO_REDUCTION, distance * AGGRO_REDUCTION_PER_DIST);
					mThreatTable.put(entity, mThreatTable.get(entity) * (1 - totalReduction));
				}
			}
			updateThreat();

			// Idle logic below runs only when no entity holds threat and the mob's chunk is
			// loaded.
			if (!mThreatTable.isEmpty() || !mEntity.getLocation().getChunk().isLoaded()) {
				return;
			}
			/*
			 * Nothing threatens the mob, heal it for 20% of its health
			 * Max detection range is 2/3 the vision range of the mob
			 * Targets of nearby mobs will be added to the threat table
			 */
			Utils.healEntity(mEntity, mMob.mHealth * 0.20);
			Boss bossGroup = plugin.mBossManager.getBosses().get(mEntity.getUniqueId());
			if (bossGroup != null) {
				for (BossAbilityGroup group : bossGroup.getAbilities()) {
					group.mNextActiveTimer = 100;
					group.mIdle = true;
				}
			}
			// For example, a vision of 30 gives a search cube of 20 blocks in each direction.
			double range = mMob.mVision * (2d / 3d);
			for (Entity entity : mEntity.getNearbyEntities(range, range, range)) {
				if (!(entity instanceof Mob mob)) {
					continue;
				}
				LivingEntity target = mob.getTarget();
				// Takes only the first nearby mob whose target is valid and is not this mob, and
				// only for non-neutral AI. The target enters with zero threat, which is enough to
				// be chosen by highestThreat.
				if (target != null &&
					!target.getUniqueId().equals(mEntity.getUniqueId()) &&
					Utils.isValidTarget(mMob, target) &&
					mMob.mAI != RPGAI.NEUTRAL
				) {
					addThreat(target, 0, false);
					break;
				}
			}

			// When idle and back within 2 blocks of its seat with no cloud present, the mob snaps
			// onto the seat and sits.
			if (mData.mSeat != null && mData.mSeat.mLoc.distance(mEntity.getLocation()) < 2 && mData.mSeat.mCloud == null) {
				mEntity.teleport(mData.mSeat.mLoc);
				mData.mSeat.sit();
			}
		}, 20, 20);
		aggroTaskId.set(aggroTask.getTaskId());

		super.constructBoss(plugin, identityTag, boss, null, passives, detectionRange, null);
	}

	/**
	 * Runs each quest component against the player. Prerequisites are checked per player.
	 */
	private void runComponents(Player player) {
		for (QuestComponent component : mComponents) {
			component.doActionsIfPrereqsMet(Plugin.getInstance(), player, mEntity);
		}
	}

	/**
	 * Rewards experience to players who hit this damageable.
	 */
	@Override
	public void death() {
		// The order matters: sounds, stands, death actions, region ticket, statuses, minions and
		// threat links are handled before rewards. The name tag lines are then replaced with the
		// XP and killer display.
		for (SoundAction sound : mDeathSounds) {
			sound.playSound(mEntity.getLocation(), null);
		}
		for (ArmorStand stand : mStands) {
			stand.remove();
		}
		if (mOnDeathActions != null) {
			mOnDeathActions.doActions(mEntity, mEntity.getLocation().add(0, mEntity.getHeight() / 2.0, 0));
		}
		if (mRegion != null) {
			mRegion.deactivateTicket();
		}
		for (TemporaryStatus status : mData.getStatuses()) {
			status.onDeath();
			status.cancel();
		}

		clearMinions();
		for (LivingEntity entity : mThreatTable.keySet()) {
			EntityData data = mPlugin.mEntityManager.getEntityData(entity);
			if (data != null) {
				data.removeThreatenedMob(this);
			}
		}
		mThreatTable.clear();

		Player highest = null;
		// Rewards only happen if some player damaged the mob. Otherwise only the main loot table
		// drops, attuned to no player.
		if (mDamageTable.size() > 0) {
			int give = mMob.mXP;
			mData.getNameTag().setLine(
				1,
				ChatColor.WHITE + "[" + ChatColor.GRAY + "+" + give + Utils.getColor("#4accff") + " XP" + ChatColor.WHITE + "]"
			);
			// Find the player who dealt the most damage to the mob
			double mostDamage = 0;
			// A strict greater-than means the first player found with the top damage wins ties.
			// HashMap iteration order decides which one is first.
			for (Player player : mDamageTable.keySet()) {
				double damage = mDamageTable.get(player);
				if (damage > mostDamage) {
					mostDamage = damage;
					highest = player;
				}
			}

			if (highest != null) {
				Party party = mPlugin.mPartyManager.getParty(highest);

				// Party sharing applies to parties with at least two members. Members count as
				// nearby when they are online, in the top damager's world and within 50 blocks of
				// them.
				if (party != null && party.getPlayerUUIDs().size() >= 2) {
					List<UUID> players = party.getPlayerUUIDs();
					List<Player> nearby = new ArrayList<Player>();

					for (UUID uuid : players) {
						Player player = Bukkit.getPlayer(uuid);
						if (player != null && player.isOnline() && player.getWorld().equals(highest.getWorld()) && player.getLocation().distance(highest.getLocation()) <= 50) {
							nearby.add(player);
						}
					}

					// Each nearby player beyond the first adds 75% of the base XP, and the total
					// is split evenly. For example, base 100 with 3 nearby gives 100 × 2.5 = 250,
					// and each player gets 250 / 3 = 83.
					give = (int) (give * (1 + (((double) nearby.size() - 1) * .75f)));
					mData.getNameTag().setLine(
						1,
						ChatColor.WHITE + "[" + ChatColor.GRAY + "+" + give + Utils.getColor("#4accff") + " XP" + ChatColor.WHITE + "]"
					);
					int xp = give / nearby.size();

					for (Player player : nearby) {
						PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
						// Only members with class data get XP, quest components and conditional
						// loot. Each qualifying player gets their own conditional drops.
						if (data.mClassData != null) {
							data.giveXP(xp);
							runComponents(player);
							for (ConditionalLootTable conditionalLootTable : mMob.mConditionalLootTables) {
								if (conditionalLootTable.canDrop(player, mEntity)) {
									dropLoot(conditionalLootTable.mLootTable, player);
								}
							}
						}
					}

					mData.getNameTag().setLine(0, ChatColor.WHITE + "[" + Utils.getColor("#ffbb00") + highest .getName() + "'s Party" + ChatColor.WHITE + "]");
				} else {
					PlayerData data = mPlugin.mPlayerManager.getPlayerData(highest.getUniqueId());

					data.giveXP(give);
					mData.getNameTag().setLine(0, ChatColor.WHITE + "[" + Utils.getColor("#ffbb00") + highest.getName() + ChatColor.WHITE + "]");
					runComponents(highest);

					for (ConditionalLootTable conditionalLootTable : mMob.mConditionalLootTables) {
						if (conditionalLootTable.canDrop(highest, mEntity)) {
							dropLoot(conditionalLootTable.mLootTable, highest);
						}
					}
				}
			}
		}
		// A mob from a spawner starts the spawner's cooldown and frees its slot before the
		// metadata link is removed.
		if (mEntity.hasMetadata("SpawnerGroupMetakey")) {
			SpawnerEntity spawner = (SpawnerEntity) mEntity.getMetadata("SpawnerGroupMetakey").get(0).value();
			spawner.startCooldown();
			spawner.mEntity = null;
			mEntity.removeMetadata("SpawnerGroupMetakey", mPlugin);
		}
		mData.clearTargetBys();
		// The main loot table drops once, attuned to the top damager, or to null when there was
		// none.
		dropLoot(mLootTable, highest);
		mEntity.removeMetadata("MobRPGBossMetakey", mPlugin);
	}

	@Override
	public void bossDamagedEntity(EntityDamageByEntityEvent event) {
		LivingEntity entity = (LivingEntity) event.getEntity();

		// The melee only starts if checkOnceThisTick lets this target through for this tick. It is
		// skipped entirely while the mob is stunned or paralyzed.
		if (MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey")) {
			if (!mData.isStunned() && !mData.isParalyzed()) {
				if (mMobModel != null) {
					ModelMeleeState state = mMobModel.getRandomMeleeState();
					if (state != null) {
						for (MeleeStateSoundAction sound : state.getAnimSounds()) {
							sound.playSound(mEntity.getLocation(), null);
						}
						// With an animated model, the hit lands after the melee state's hit delay,
						// so damage lines up with the animation. The metadata check is called
						// again before the delayed melee.
						Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> {
							MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
							melee(entity);
						}, state.getHitDelay());
						// Plays the chosen melee animation state on the active model right away,
						// while the damage waits for the delay.
						mActiveModel.addState(state.getState(), 0, 0, 1);
					} else {
						melee(entity);
					}
				} else {
					melee(entity);
				}
			}
		}
		updateThreat();
	}

	/**
	 * Deals melee skill damage through the entity data with the current attack parameters.
	 * Target-hit actions then run at the target's mid-height, and attack actions at the mob's
	 * mid-height.
	 */
	private void melee(LivingEntity entity) {
		MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobMeleeMetakey");

		mData.skillDamage(
			new DamageParameters()
				.attackParameters(mAttackParameters)
				.attackType(AttackType.MELEE)
				.target(entity)
		);

		if (mOnTargetHitActions != null) {
			mOnTargetHitActions.doActions(entity, entity.getLocation().add(0, entity.getHeight() / 2.0, 0));
		}
		if (mOnAttackActions != null) {
			mOnAttackActions.doActions(mEntity, mEntity.getLocation().add(0, mEntity.getHeight() / 2.0, 0));
		}
	}

	/**
	 * Invisible entities and those the mob is distracted from are skipped but stay in the table.
	 * Spectators are removed from both tables and unlinked. Because ties use greater-or-equal, the
	 * last tied entity in iteration order wins. Returns null when the table is empty or every
	 * entry is skipped.
	 */
	public LivingEntity highestThreat() {
		if (!mThreatTable.isEmpty()) {
			// Get highest threat
			double highThreat = Integer.MIN_VALUE;
			LivingEntity highest = null;
			Iterator<LivingEntity> iterator = mThreatTable.keySet().iterator();
			while (iterator.hasNext()) {
				LivingEntity entity = iterator.next();

				if (entity.hasPotionEffect(PotionEffectType.INVISIBILITY) || mData.isDistractedFrom(entity)) {
					continue;
				}

				if (entity instanceof Player) {
					Player player = (Player) entity;
					if (player.getGameMode() == GameMode.SPECTATOR) {
						iterator.remove();
						mThreatTable.remove(player);
						mDamageTable.remove(player);
						EntityData data = mPlugin.mEntityManager.getEntityData(player);
						if (data != null) {
							data.removeThreatenedMob(this);
						}
						continue;
					}
				}

				double threat = mThreatTable.get(entity);

				if (threat >= highThreat) {
					highThreat = threat;
					highest = entity;
				}
			}
			return highest;
		}
		return null;
	}

	@Override
	public void bossDamagedByEntity(EntityDamageByEntityEvent event) {
		for (SoundAction sound : mHurtSounds) {
			sound.playSound(mEntity.getLocation(), null);
		}
		if (mOnDamagedActions != null) {
			mOnDamagedActions.doActions(mEntity, mEntity.getLocation().add(0, mEntity.getHeight() / 2.0, 0));
		}
		if (mActiveModel != null) {
			mActiveModel.addState("hurt", 0, 0, 1);
		}
		// Broadcasts entity animation 1 for the mob, shown to clients as the hurt animation.
		WrapperPlayServerAnimation animation = new WrapperPlayServerAnimation();
		animation.setEntityID(mEntity.getEntityId());
		animation.setAnimation(1);
		animation.broadcastPacket();

		Entity damager = event.getDamager();
		// Damage from a projectile counts toward the player who shot it.
		if (damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Player) {
			damager = (Player) ((Projectile) damager).getShooter();
		}
		if (damager instanceof Player && !damager.hasMetadata("NPC")) {
			Player player = (Player) damager;

			if (!mDamageTable.containsKey(player)) {
				mDamageTable.put(player, event.getDamage());
			} else {
				mDamageTable.put(player, event.getDamage() + mDamageTable.get(player));
			}
		} else {
			// If NPC health minimum has been set, cannot drop below it
			if (mMob.mNPCHealthMinimum > 0 && mMob.mNPCHealthMinimum < 1) {
				double minimum = mEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() * mMob.mNPCHealthMinimum;
				if (mEntity.getHealth() - event.getDamage() < minimum) {
					double newDamage = mEntity.getHealth() - minimum;
					event.setDamage(newDamage < 0 ? 0 : newDamage);
				}
			}
		}

		updateThreat();
		// The stats bar is refreshed one tick later so it shows health after the damage has been
		// applied.
		Bukkit.getScheduler().runTaskLater(mPlugin, this::updateStatsBar, 1);
	}

	@Override
	public void bossHealEvent(EntityHealEvent event) {
		Bukkit.getScheduler().runTaskLater(mPlugin, this::updateStatsBar, 1);
	}

	/**
	 * @return true if a target is found, and false otherwise
	 */
	public boolean updateThreat() {
		// Prunes the threat table, then picks a target through findTarget. It only works for Mob
		// entities.
		if (mEntity.isDead() || !mEntity.isValid()) {
			return false;
		}
		if (mEntity instanceof Mob) {
			// Recorded before pruning so findTarget can tell whether the mob just lost all its
			// threats and needs to reset.
			boolean threatened = !mThreatTable.isEmpty();

			// Leaving the leash range drops all threat and damage records and sends the mob home.
			// Combat resumes only after a new target is found.
			if (mAggroLocation != null && mAggroLocation.distance(mEntity.getLocation()) > mMob.mLeash) {
				mLeashing = true;
			}

			if (mLeashing) {
				for (Iterator<LivingEntity> it = mThreatTable.keySet().iterator(); it.hasNext(); ) {
					LivingEntity next = it.next();
					it.remove();
					mThreatTable.remove(next);
					mDamageTable.remove(next);
					EntityData data = mPlugin.mEntityManager.getEntityData(next);
					if (data != null) {
						data.removeThreatenedMob(this);
					}
				}
				NMSUtils.pathfind(mEntity, mAggroLocation, 1.0);
			}

			for (Iterator<LivingEntity> it = mThreatTable.keySet().iterator(); it.hasNext(); ) {
				LivingEntity next = it.next();
				EntityData data = mPlugin.mEntityManager.getEntityData(next);
				// Entities without entity data are dropped from both tables.
				if (data == null) {
					it.remove();
					mDamageTable.remove(next);
					continue;
				}
				// Each kept entity is linked back to this mob, and the link is removed whenever
				// the entity is pruned.
				data.addThreatenedMob(this);

				// An entry is dropped when it is the mob itself, farther than the aggro range from
				// the mob, farther than three times the aggro range from the aggro anchor, dead or
				// invalid, or no longer a valid target.
				if (next.getUniqueId().equals(mEntity.getUniqueId()) ||
						next.getWorld().equals(mEntity.getWorld()) && (next.getLocation().distance(mEntity.getLocation()) > mMob.mAggroRange) ||
						mAggroLocation != null && next.getWorld().equals(mAggroLocation.getWorld()) && next.getLocation().distance(mAggroLocation) > mMob.mAggroRange * 3 ||
						next.isDead() || !next.isValid() ||
						!Utils.isValidTarget(mMob, next)) {
					it.remove();
					mThreatTable.remove(next);
					mDamageTable.remove(next);
					data.removeThreatenedMob(this);
					continue;
				}

				if (next instanceof Player) {
					Player player = (Player) next;
					PlayerData pData = (PlayerData) data;
					// A player stays only while their player data has no body and they are not in
					// spectator mode. Otherwise they are removed from both tables.
					if (pData.mBody == null && player.getGameMode() != GameMode.SPECTATOR) {
						continue;
					}
					it.remove();
					mThreatTable.remove(next);
					mDamageTable.remove(next);
					data.removeThreatenedMob(this);
				}
			}
			return findTarget(threatened);
		}
		return false;
	}

	/**
	 * With a target, it shows every ability group's boss bar, sets the aggro anchor on first
	 * engagement, and clears a seat cloud by teleporting to the seat. Without one, it clears the
	 * target, and if threats existed before pruning it hides and resets the boss bars and resets
	 * all ability groups.
	 */
	public boolean findTarget(boolean threatened) {
		if (mEntity instanceof Mob) {
			Boss boss = mPlugin.mBossManager.getBosses().get(mEntity.getUniqueId());
			// Get entity with highest threat
			LivingEntity highest = highestThreat();

			// Found was not null, update the boss target with the new entity to target
			if (highest != null) {
				// The target is only switched when the mob already has a different one. A null
				// current target is left as it is here.
				if (((Mob) mEntity).getTarget() != null && !highest.getUniqueId().equals(((Mob) mEntity) .getTarget().getUniqueId())) {
					((Mob) mEntity).setTarget(highest);
				}

				if (boss != null) {
					for (BossAbilityGroup group : boss.getAbilities()) {
						BossBarManager manager = group.getBossBar();
						if (manager != null) {
							manager.getBossBar().setVisible(true);
						}
					}
				}

				if (mAggroLocation == null) {
					mAggroLocation = mEntity.getLocation();
				}

				if (mData.mSeat != null && mData.mSeat.mCloud != null) {
					mData.mSeat.mCloud.remove();
					mData.mSeat.mCloud = null;
					mEntity.teleport(mData.mSeat.mLoc);
				}

				return true;
			} else {
				// There was no target
				((Mob) mEntity).setTarget(null);

				if (threatened && boss != null) {
					for (BossAbilityGroup group : boss.getAbilities()) {
						BossBarManager manager = group.getBossBar();
						if (manager != null) {
							manager.getBossBar().setVisible(false);
							manager.reset();
						}
						group.reset();
					}
				}

				// Roaming
				return false;
			}
		}
		return false;
	}

	public Map<LivingEntity, Double> getThreatTable() {
		return mThreatTable;
	}

	public void addThreat(LivingEntity damager, double threat) {
		addThreat(damager, threat, true);
	}

	/**
	 * The ThreatGeneratedEvent lets listeners change the amount before it is stored. The first
	 * threat added to an empty table engages every ability group and takes it out of idle. Threat
	 * adds up for repeated sources.
	 */
	public void addThreat(LivingEntity damager, double threat, boolean update) {
		if (!Utils.isValidTarget(mMob, damager)) {
			return;
		}
		ThreatGeneratedEvent calledEvent = new ThreatGeneratedEvent(mEntity, damager, threat);
		Bukkit.getPluginManager().callEvent(calledEvent);

		if (mThreatTable.isEmpty()) {
			Boss boss = mPlugin.mBossManager.getBosses().get(mEntity.getUniqueId());
			if (boss != null) {
				for (BossAbilityGroup group : boss.getAbilities()) {
					group.engage();
					group.mIdle = false;
				}
			}
		}

		if (!mThreatTable.containsKey(damager)) {
			mThreatTable.put(damager, calledEvent.getThreat());
		} else {
			mThreatTable.put(damager, calledEvent.getThreat() + mThreatTable.get(damager));
		}

		updateThreat();
	}

	@Override
	public void bossTargetLivingEntity(EntityTargetLivingEntityEvent event) {
		LivingEntity target = event.getTarget();
		EntityTargetEvent.TargetReason reason = event.getReason();

		// FORGOT_TARGET events are passed through without touching threat.
		if (reason == EntityTargetEvent.TargetReason.FORGOT_TARGET) {
			return;
		}

		// A target within vision range, in the same world, not invisible, not in creative mode and
		// valid is added with zero threat. The target event is cancelled when no target comes out
		// of updateThreat.
		if (target != null && target.getWorld().equals(mEntity.getWorld()) && target.getLocation().distance(mEntity.getLocation()) <= mMob.mVision && !target.hasPotionEffect(PotionEffectType.INVISIBILITY)
				&& (!(target instanceof Player) || ((Player) target).getGameMode() != GameMode.CREATIVE)
				&& Utils.isValidTarget(mMob, target)) {
			addThreat(target, 0, false);
		}

		if (!updateThreat()) {
			event.setCancelled(true);
		}
	}

	@Override
	public void bossStatusApplyEvent(StatusApplyEvent event) {
		// Status changes can affect distraction, so the target is chosen again. This uses whether
		// the table is non-empty as the threatened flag.
		findTarget(!mThreatTable.isEmpty());
	}

	@Override
	public void unload() {
		super.unload();
		// A live mob is removed along with its tick task and name tag. Region ticket, minions,
		// threat links, entity data and metadata are cleaned up in both cases.
		if (!mEntity.isDead()) {
			if (mTask != null && !mTask.isCancelled()) {
				mTask.cancel();
			}
			mEntity.remove();
			if (mData != null) {
				mData.getNameTag().destroy();
				mData.clearTargetBys();
			}
		}
		if (mRegion != null) {
			mRegion.deactivateTicket();
		}

		clearMinions();
		for (LivingEntity entity : mThreatTable.keySet()) {
			EntityData data = mPlugin.mEntityManager.getEntityData(entity);
			if (data != null) {
				data.removeThreatenedMob(this);
			}
		}
		mThreatTable.clear();
		mPlugin.mEntityManager.removeData(mEntity);
		mEntity.removeMetadata("MobRPGBossMetakey", mPlugin);
		mEntity.removeMetadata("SpawnerGroupMetakey", mPlugin);
	}

	/**
	 * A null loot table drops nothing. Each generated item drops at the mob's mid-height, gets the
	 * drop tag, cannot be picked up by mobs, and is attuned to the given player.
	 */
	private void dropLoot(LootTable lootTable, Player player) {
		if (lootTable != null) {
			Collection<ItemStack> loot = Utils.generateLoot(lootTable);
			for (ItemStack itemStack : loot) {
				Item item = mEntity.getWorld().dropItemNaturally(
					mEntity.getLocation().add(0, mEntity.getHeight() / 2.0, 0),
					itemStack,
					dropped -> {
						dropped.addScoreboardTag("ItemDropTag");
						dropped.setCanMobPickup(false);
					}
				);
				Utils.attuneDrop(item, player, false);
			}
		}
	}

	@Override
	public void engage() {
		if (mRegion != null) {
			mRegion.activateTicket();
		}
		// Engage components run for every player within 50 blocks.
		for (Player player : Utils.getNearbyPlayers(mEntity.getLocation(), 50)) {
			for (QuestComponent component : mMob.mOnEngage) {
				component.doActionsIfPrereqsMet(Plugin.getInstance(), player, mEntity);
			}
		}
		clearMinions();
		if (mActiveSpells != null) {
			mActiveSpells.engage();
		}
	}

	@Override
	public void reset() {
		if (mRegion != null) {
			mRegion.deactivateTicket();
		}
		clearMinions();
		if (mActiveSpells != null) {
			mActiveSpells.reset();
			// A pattern-based spell manager gets its next-active timer set to 0 on reset.
			if (mActiveSpells instanceof SpellPatternManager) {
				mNextActiveTimer = 0;
			}
		}
		// Disengage components run for players within 50 blocks, the counterpart of engage.
		for (Player player : Utils.getNearbyPlayers(mEntity.getLocation(), 50)) {
			for (QuestComponent component : mMob.mOnDisenage) {
				component.doActionsIfPrereqsMet(Plugin.getInstance(), player, mEntity);
			}
		}
	}

	@Override
	public void bossChannelStart(Spell spell) {

	}

	@Override
	public void bossChannelTick(Spell spell) {
		ChannelBar bar = new ChannelBar(spell);
		mData.getNameTag().setLine(2, ChatColor.translateAlternateColorCodes('&', "&6[&e" + spell.getName() + "&6: " + bar + "&6]"));
	}

	@Override
	public void bossChannelFinish(Spell spell) {
		mData.getNameTag().setLine(2, "");
	}

	/**
	 * Minions are owned by the entity data, so clearing goes through it.
	 */
	private void clearMinions() {
		mData.clearMinions();
	}

	private class HealthBar {
		private LivingEntity mEntity;

		public HealthBar(LivingEntity entity) {
			mEntity = entity;
		}

		/**
		 * The bar is five pipes, the integer health digits, then five pipes. Each character lights
		 * when the health fraction is at least its index over the length. Digits at index 5 onward
		 * use the dark shades. For example, 37 of 100 health gives 12 characters, so indexes 0 to
		 * 4 light and the digits 3 and 7 stay dark gray.
		 */
		public String toString() {
			int health_length = ("" + (int) mEntity.getHealth()).length();
			char[] chars = ("|||||" + (int) mEntity.getHealth() + "|||||").toCharArray();
			double percentPerChar = 1.0 / chars.length;
			double percent = mEntity.getHealth() / mEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
			String str = "";
			for (int i = 0; i < chars.length; i++) {
				if (percent >= percentPerChar * i) {
					if (i >= 5 && health_length > 0) {
						health_length--;
						str += ChatColor.DARK_RED + Character.toString(chars[i]);
					} else {
						str += ChatColor.RED + Character.toString(chars[i]);
					}
				} else {
					if (i >= 5 && health_length > 0) {
						health_length--;
						str += ChatColor.DARK_GRAY + Character.toString(chars[i]);
					} else {
						str += ChatColor.BLACK + Character.toString(chars[i]);
					}
				}
			}

			return str;
		}
	}

	private static class ChannelBar {
		private final Spell mSpell;

		public ChannelBar(Spell spell) {
			mSpell = spell;
		}

		/**
		 * There are 12 segments, and segment i is gold when the channel progress is at least i/12.
		 * For example, 0.5 lights indexes 0 to 6, 7 gold and 5 black. The first segment is gold
		 * even at zero progress.
		 */
		public String toString() {
			char[] chars = "||||||||||||".toCharArray();
			double percentPerChar = 1.0 / chars.length;
			double percent = mSpell.getChannelProgress();
			StringBuilder str = new StringBuilder();
			for (int i = 0; i < chars.length; i++) {
				if (percent >= percentPerChar * i) {
					str.append(ChatColor.GOLD).append(chars[i]);
				} else {
					str.append(ChatColor.BLACK).append(chars[i]);
				}
			}

			return str.toString();
		}
	}

	private static final Random RANDOM = new Random();
}

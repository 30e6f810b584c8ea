/*
 * Runs a spider-queen boss fight in three phases. The constructor builds three randomised spell
 * pools and a boss bar whose events at 50 and 25 swap the active pool through changePhase. The
 * passive list is kept across every swap. A lethal hit is cancelled and replaced by a timed death
 * sequence that sets health to zero itself. reset restores the first pool, and the static cocoon
 * helper binds an entity to a spawned cocoon mob with a per-tick task.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.core.BossBarManager;
import me.Ralvimex.mobs.core.spell_managers.random.SpellRandomManager;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.viscerisburrows.visceri.SpellAwakening;
import me.Ralvimex.mobs.spells.viscerisburrows.visceri.SpellCaptivatingWeb;
import me.Ralvimex.mobs.spells.viscerisburrows.visceri.SpellDeadlyFangs;
import me.Ralvimex.mobs.spells.viscerisburrows.visceri.SpellHydraulicSlam;
import me.Ralvimex.mobs.spells.viscerisburrows.visceri.SpellQueensCalling;
import me.Ralvimex.mobs.spells.viscerisburrows.visceri.SpellViciousFeast;
import me.Ralvimex.mobs.spells.viscerisburrows.visceri.SpellWebBarrage;
import me.Ralvimex.mobs.spells.viscerisburrows.visceri.SpellWebSpray;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class VisceriBoss extends BossAbilityGroup {
	/**
	 * Passed to constructBoss so the boss is registered under this tag.
	 */
	public static final String identityTag = "boss_visceri";
	public static final int detectionRange = 110;

	private static final Random RANDOM = new Random();

	private Core mPlugin;
	private LivingEntity mBoss;
	private EntityData mData;
	/**
	 * Captured once at construction and handed to every SpellCaptivatingWeb, so reset keeps the
	 * same anchor point.
	 */
	private Location mOrigin;
	
	/**
	 * Shared by all three phases; reset replaces it with a fresh list.
	 */
	List<Spell> passiveSpells;

	/**
	 * Builds a new instance from the live entity; no stored state is read back.
	 */
	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new VisceriBoss(plugin, boss);
	}

	/**
	 * Stuns an entity inside a cocoon mob; when the status timer runs out, the entity takes damage
	 * through the boss's EntityData.
	 */
	public static void cocoon(Core plugin, LivingEntity boss, LivingEntity entity) {
		EntityData data = plugin.mEntityManager.getEntityData(boss);
		EntityData eData = plugin.mEntityManager.getEntityData(entity);
		
		TemporaryStatus status = plugin.mStatusManager.getStatus(entity, TemporaryStatuses.COCOON_LOCKED);
		// An entity already cocooned only gets its timer refreshed to 240 and no second cocoon. An
		// entity without data is skipped entirely.
		if (eData == null || status != null) {
			if (status != null) {
				status.mTime = 240;
			}
			return;
		}

		// The status is configured and started before the cocoon spawns, so the entity is stunned
		// from the first tick.
		status = eData.addTemporaryStatus(TemporaryStatuses.COCOON_LOCKED);
		status.mEntity = entity;
		status.mTime = 240;
		status.mStun = true;
		status.run();

		RPGMob mob = plugin.mMobManager.getMob("cocoon_mob");
		Location loc = entity.getLocation();
		World world = loc.getWorld();
		LivingEntity cocoon = mob.spawnMob(loc);

		world.playSound(loc, Sound.ENTITY_SPIDER_STEP, 1.0F, 1.25F);
		world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 1.0F, 1.75F);
		world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.0F, 0.75F);
		world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.0F, 0.85F);
		ParticleEffect.ITEM_CRACK.display(boss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4F, 0.4F, 0.4F, 0.2F, 60, loc.clone().add(0, 1, 0), 40);
		ParticleEffect.CRIT.display(boss, 0.4F, 0.4F, 0.4F, 0.35F, 60, loc.clone().add(0, 1, 0), 40);
		ParticleEffect.EXPLOSION_NORMAL.display(boss, 0.4F, 0.4F, 0.4F, 0.15F, 30, loc.clone().add(0, 1, 0), 40);

		// The reassigned local cannot be captured by the anonymous task, so a final copy is taken.
		final TemporaryStatus finalStatus = status;
		new BukkitRunnable() {
			int t = 0;

			@Override
			public void run() {
				t++;
				// Runs every tick while the cocoon lives. If the captive dies first, the cocoon,
				// this task and the status are all ended together.
				if (!cocoon.isDead() && cocoon.isValid()) {
					if (Utils.isDead(plugin, entity)) {
						cocoon.remove();
						this.cancel();
						finalStatus.cancel();
						return;
					}
					// Teleporting each tick keeps the captive pinned to the cocoon even if the
					// cocoon is moved.
					entity.teleport(cocoon.getLocation());
					ParticleEffect.ITEM_CRACK.display(entity, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4F, 0.4F, 0.4F, 0.05F, 2, cocoon.getLocation().add(0, 1, 0), 40);
					// The task only watches mTime and never changes it. Expiry removes the cocoon,
					// deals the damage, and plays the burst at the original spawn location.
					if (finalStatus.mTime <= 0) {
						this.cancel();
						data.damage(entity, 85.0, 45.0, false);
						cocoon.remove();

						ParticleEffect.CRIT.display(boss, 0.4F, 0.4F, 0.4F, 0.35F, 60, loc.clone().add(0, 1, 0), 40);
						ParticleEffect.EXPLOSION_NORMAL.display(boss, 0.4F, 0.4F, 0.4F, 0.15F, 30, loc.clone().add(0, 1, 0), 40);
						world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.0F, 0.85F);
						world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.0F, 1.15F);
						world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.0F, 0.85F);
					}
				} else {
					// The cocoon was killed or became invalid, so the status is cancelled early
					// and the captive is freed without damage.
					this.cancel();
					ParticleEffect.CRIT.display(boss, 0.4F, 0.4F, 0.4F, 0.35F, 60, loc.clone().add(0, 1, 0), 40);
					ParticleEffect.EXPLOSION_NORMAL.display(boss, 0.4F, 0.4F, 0.4F, 0.15F, 30, loc.clone().add(0, 1, 0), 40);
					world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.0F, 0.85F);
					world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.0F, 1.15F);
					world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.0F, 0.85F);
					finalStatus.cancel();
				}
			}
		}.runTaskTimer(plugin, 0L, 1L);
	}

	public VisceriBoss(Core plugin, LivingEntity boss) {
		mPlugin = plugin;
		mBoss = boss;
		mData = plugin.mEntityManager.getEntityData(mBoss);
		
		mOrigin = mBoss.getLocation();

		// Phase one pool; each phase raises the SpellCaptivatingWeb value, from 20 here to 25 and
		// then 30.
		SpellRandomManager activeSpells = new SpellRandomManager(Arrays.asList(
				new SpellWebSpray(mPlugin, mBoss, mData, false),
				new SpellWebBarrage(mPlugin, mBoss, mData),
				new SpellDeadlyFangs(mPlugin, mBoss, mData),
				new SpellCaptivatingWeb(mPlugin, mBoss, mData, mOrigin, 20.0)
		));
		// Phase two swaps SpellWebBarrage for SpellHydraulicSlam.
		SpellRandomManager phase2Spells = new SpellRandomManager(Arrays.asList(
				new SpellHydraulicSlam(mPlugin, mBoss, mData),
				new SpellWebSpray(mPlugin, mBoss, mData, false),
				new SpellDeadlyFangs(mPlugin, mBoss, mData),
				new SpellCaptivatingWeb(mPlugin, mBoss, mData, mOrigin, 25.0)
		));
		// Phase three replaces SpellDeadlyFangs with SpellViciousFeast and passes true to
		// SpellWebSpray.
		SpellRandomManager phase3Spells = new SpellRandomManager(Arrays.asList(
				new SpellHydraulicSlam(mPlugin, mBoss, mData),
				new SpellWebSpray(mPlugin, mBoss, mData, true),
				new SpellViciousFeast(mPlugin, mBoss, mData),
				new SpellCaptivatingWeb(mPlugin, mBoss, mData, mOrigin, 30.0)
		));

		passiveSpells = Arrays.asList(
				new SpellQueensCalling(mPlugin, mData)
		);

		Map<Integer, BossBarManager.BossHealthAction> events = new HashMap<>();
		// Each threshold runs SpellAwakening and sets the inherited mNextActiveTimer to 160 before
		// installing the next pool.
		events.put(50, bossEntity -> {
			new SpellAwakening(mPlugin, mData).run();
			mNextActiveTimer = 160;
			this.changePhase(phase2Spells, passiveSpells, null);
		});
		events.put(25, bossEntity -> {
			new SpellAwakening(mPlugin, mData).run();
			mNextActiveTimer = 160;
			this.changePhase(phase3Spells, passiveSpells, null);
			// Targets may include non-players, so runPlayer limits the warning to players within
			// 40 blocks.
			for (LivingEntity entity : Utils.targetsInRange(bossEntity, bossEntity.getLocation(), 40)) {
				Utils.runPlayer(entity, player -> {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&c!&4] &cVisceri is beginning to &4ENRAGE! &cYou need to kill her NOW!"));
				});
			}
		});

		BossBarManager bossBar = new BossBarManager(plugin, boss, mData.mName, 110, BarColor.RED, BarStyle.SEGMENTED_10, events);
		// Called last, because it needs the finished pools and boss bar.
		super.constructBoss(plugin, identityTag, mBoss, activeSpells, passiveSpells, 110, bossBar);
	}

	@Override
	public void bossDamagedByEntity(EntityDamageByEntityEvent event) {
		// Example: with 30 health and a 45 final-damage hit, newHealth is -15. The hit is zeroed
		// and the death sequence starts instead of a normal death.
		double newHealth = mBoss.getHealth() - event.getFinalDamage();
		if (newHealth <= 0) {
			event.setDamage(0);
			
			final World world = mBoss.getWorld();
			// Invulnerability, cleared spells and disabled AI keep the boss standing and inert
			// while the sequence plays.
			mBoss.setInvulnerable(true);
			this.changePhase(null, null, null);
			mBoss.setAI(false);
			final Location loc = mBoss.getLocation();

			// Pushes anything within 6 blocks away from the body at the start of the sequence.
			for (LivingEntity entity : Utils.targetsInRange(mBoss, loc, 6)) {
				Utils.KnockAway(mBoss.getLocation(), entity, 0.6f);
			}

			// Period 13 with no delay, so runs fall on ticks 0, 13, 26, 39 and 52. The fifth run,
			// at tick 52, finishes the sequence.
			new BukkitRunnable() {
				int t = 0;
				
				@Override
				public void run() {
					t++;
					world.playSound(loc, Sound.ITEM_TOTEM_USE, 3.0F, 0.85F);
					world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_HURT, 3.0F, 1.4F);
					world.playSound(loc, Sound.ENTITY_SPIDER_HURT, 3.0F, 0.75F);
					ParticleEffect.EXPLOSION_LARGE.display(mBoss, 3.0F, 3.0F, 3.0F, 0.15F, 20, loc, 40);
					ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.BlockData(Material.WHITE_WOOL, (byte) 0), 1.0F, 0.4F, 1.0F, 0.175F, 100, loc, 40);
					ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 1.0F, 0.25F, 1.0F, 0.15F, 40, loc, 40);
					
					if (t >= 5) {
						this.cancel();
						world.playSound(loc, Sound.ENTITY_WITHER_DEATH, 3.0F, 1.5F);
						// Only players within 40 blocks of the boss get the defeat notice and
						// sound.
						for (Player player : Utils.getNearbyPlayers(mBoss.getLocation(), 40.0)) {
							FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&cVisceri &fhas been &edefeated!"));
							player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 5.0F, 1.15F);
						}
						// Particle effect when death
						new BukkitRunnable() {
							// Each tick grows the ring radius six times by 0.5, drawing 30 points
							// per ring at 12-degree steps.
							double r = 0;
							double max = 25;

							@Override
							public void run() {
								for (int j = 0; j < 6; j++) {
									r += 0.5;
									for (double i = 0; i < 360; i += 12) {
										double radian1 = Math.toRadians(i);
										// loc is shifted in place and then shifted back, so every
										// point is measured from the same centre.
										loc.add(FastMath.cos(radian1) * r, 0.1, FastMath.sin(radian1) * r);
										ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.1F, 0.1F, 0.1F, 0.215F, 2, loc, 40);
										ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.WHITE_WOOL, (byte) 0), 0.2F, 0.2F, 0.2F, 0.1F, 5, loc, 40);
										loc.subtract(FastMath.cos(radian1) * r, 0.1, FastMath.sin(radian1) * r);
									}

									// cancel only stops future runs, so the run that reaches 25
									// still draws its remaining rings.
									if (r >= max) this.cancel();
								}
							}
						}.runTaskTimer(mPlugin, 0L, 1L);

						// Health is set to zero only after the ring task is scheduled, so the real
						// death happens at the end of the sequence.
						mBoss.setHealth(0.0);
					}
				}
			}.runTaskTimer(mPlugin, 0L, 13L);
		}
	}

	@Override
	public void engage() {
		mBoss.setGlowing(true);
	}

	@Override
	public void reset() {
		// Restores full health and rebuilds fresh phase-one spells. Invulnerability from an
		// interrupted death sequence is also cleared here.
		mBoss.setHealth(mBoss.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
		SpellRandomManager activeSpells = new SpellRandomManager(Arrays.asList(
				new SpellWebSpray(mPlugin, mBoss, mData, false),
				new SpellWebBarrage(mPlugin, mBoss, mData),
				new SpellDeadlyFangs(mPlugin, mBoss, mData),
				new SpellCaptivatingWeb(mPlugin, mBoss, mData, mOrigin, 20.0)
		));
		mBoss.setGlowing(false);
		mBoss.setInvulnerable(false);
		passiveSpells = Arrays.asList(
				new SpellQueensCalling(mPlugin, mData)
		);
		this.changePhase(activeSpells, passiveSpells, null);
		mBoss.removePotionEffect(PotionEffectType.SLOW);
	}
}

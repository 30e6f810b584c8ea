/*
 * Keeps a boss suspended from a web strand below the nearest solid block overhead and has it fire
 * a web bolt on a countdown. The constructor finds the hook, teleports the boss to it and switches
 * gravity off. It then stores a per-tick task in mRunnable that pulls the boss toward its spawn
 * spot and redraws the strand as a chain of invisible marker armor stands. The task's cancel()
 * clears mRunnable, restores gravity and removes the strand; unload() and death() call it while
 * mRunnable is still set. The bolt spell is the one ability handed to constructBoss.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.SpellBaseBolt;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class HangingSpiderBoss extends BossAbilityGroup {
	public static final String identityTag = "boss_hangingspider";
	public static final int detectionRange = 110;

	private Core mPlugin;
	private LivingEntity mBoss;
	/**
	 * Entity data used by the bolt's hit callback to deal skill damage.
	 */
	private EntityData mData;
	private Location mHangPoint;
	private Location mHook;
	/**
	 * Holds the strand task while it runs. It is null once the task is cancelled, so unload() and
	 * death() skip it.
	 */
	private BukkitRunnable mRunnable = null;

	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new HangingSpiderBoss(plugin, boss);
	}

	public HangingSpiderBoss(Core plugin, LivingEntity boss) {
		mBoss = boss;
		mPlugin = plugin;
		mData = plugin.mEntityManager.getEntityData(mBoss);
		mHangPoint = mBoss.getLocation();
		mHook = mBoss.getLocation();
		// Raise the hook until it reaches a solid block
		for (int i = 0; i < 50; i++) {
			if (!mHook.getBlock().getType().isSolid()) {
				mHook.add(0, 0.5, 0);
			}
		}
		mHook.subtract(0, 0.5, 0);
		// The boss starts at the hook while mHangPoint stays at the spawn spot, so the pull in the
		// task draws it back down toward where it spawned.
		mBoss.teleport(mHook);

		World world = mBoss.getWorld();
		mBoss.setGravity(false);
		mRunnable = new BukkitRunnable() {
			final List<ArmorStand> stands = new ArrayList<>();

			private ArmorStand createStrand(Location loc) {
				return loc.getWorld().spawn(loc, ArmorStand.class, (stand) -> {
					stand.setInvulnerable(true);
					stand.setVisible(false);
					stand.setMarker(true);
					stand.setSmall(true);
					stand.setSilent(true);
					stand.setGravity(false);
					stand.getEquipment().setHelmet(new ItemStack(Material.WHITE_WOOL));
					stand.addScoreboardTag("RemoveOnEnableTag");
				});
			}

			@Override
			public void cancel() {
				super.cancel();
				// Clearing the field lets unload() and death() skip a task that has already ended.
				mRunnable = null;
				mBoss.setGravity(true);
				for (ArmorStand stand : stands) {
					ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.15f, 6, stand.getLocation(), 40);
					stand.remove();
				}
				stands.clear();
				world.playSound(mBoss.getLocation(), Sound.ENTITY_SHEEP_SHEAR, 1.5f, 0.85f);
				world.playSound(mBoss.getLocation(), Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 1.5f, 2f);
			}

			@Override
			public void run() {
				if (!mBoss.isDead() && mBoss.isValid()) {
					Vector velocity = mBoss.getVelocity();
					Vector dir = Utils.getDirectionTo(mHangPoint, mBoss.getLocation(), false);
					// The pull toward the hang point is at most 0.1 per tick, added to the current
					// velocity, with total speed capped at 0.6. Gravity stays off, so the boss
					// hovers around its spawn spot.
					if (dir.length() > 0.1) {
						dir = dir.normalize().multiply(0.1);
					}
					velocity.add(dir);
					if (velocity.length() > 0.6) {
						velocity = velocity.normalize().multiply(0.6);
					}
					mBoss.setVelocity(velocity);

					// Lay out the web strand from the boss up to the hook
					Location loc = mBoss.getLocation();
					// Half-block steps toward the hook, up to 99 of them. Stands are placed at the
					// step points themselves, with no downward offset.
					Vector dir2 = Utils.getDirectionTo(mHook, mBoss.getLocation()).multiply(0.5);
					int i = 1;
					while (i < 100) {
						Location prevLoc = loc.clone();
						loc.add(dir2);
						try {
							// A non-finite step is undone, and the stand reuses the previous
							// point.
							loc.checkFinite();
						} catch (Exception e) {
							loc = prevLoc;
						}

						ArmorStand stand;
						if (stands.size() < i) {
							stand = createStrand(loc);
							stands.add(stand);
						} else {
							stand = stands.get(i - 1);
							stand.teleport(loc);
						}

						// Near the hook, the current stand and all later ones are removed, which
						// trims the chain as the boss gets closer.
						if (loc.distance(mHook) < 0.8) {
							while (stands.size() >= i) {
								stand = stands.get(i - 1);
								stand.remove();
								stands.remove(stand);
							}

							break;
						}
						i++;
					}
				} else {
					cancel();
				}

			}
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);

		super.constructBoss(plugin, identityTag, mBoss, null, Arrays.<Spell>asList(new Spell() {
			// Starts at zero, so the bolt fires on the first run() call. After each cast, 45 means
			// nine calls count down to zero and the tenth casts again.
			int t = 0;

			@Override
			public void run() {
				if (t <= 0) {
					// The four callbacks are as follows. The first gets the entity and a tick
					// count: sounds play only on tick 1 and cobweb particles on every call. The
					// second gets the entity and plays spit and blast effects at the boss. The
					// third gets a location and draws a cloud and cobweb puff there. The fourth
					// gets the entity, a location and a blocked flag, and plays impact effects.
					new SpellBaseBolt(plugin, mBoss, 20, 30, 1.35d, 32d, 0.65d, true, true, (e, tick) -> {
						if (tick == 1) {
							world.playSound(mBoss.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0.8f);
							world.playSound(mBoss.getLocation(), Sound.ENTITY_SPIDER_STEP, 1.5f, 0.75f);
						}
						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 10, mBoss.getLocation(), 40);
					}, (e) -> {
						Location loc = mBoss.getLocation();
						world.playSound(loc, Sound.ENTITY_LLAMA_SPIT, 1.5f, 1f);
						world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 1.5f, 1.5f);
						ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.175f, 20, loc, 40);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 30, loc, 40);
						ParticleEffect.CRIT.display(0, 0, 0, 1.15f, 50, loc, 40);
					}, (loc) -> {

						ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0f, 1, loc, 40);
						ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.2f, 0.2f, 0.2f, 0.05f, 5, loc, 40);

					}, (e, loc, blocked) -> {
						ParticleEffect.EXPLOSION_NORMAL.display(0, 0, 0, 0.2f, 20, loc, 40);
						ParticleEffect.CRIT.display(0, 0, 0, 1.15f, 50, loc, 40);
						world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 1f);
						world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 1.5f, 1.4f);
						world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.5f, 0.8f);

						// Damage is applied only when the hit was not blocked, at a multiplier of
						// 1.
						if (!blocked) {
							MetadataUtils.checkOnceThisTick(mPlugin, e, "MobAbilityMetakey");
							mData.skillDamage(new DamageParameters().target(e).damageMultiplier(1d));
						}
					}).run();
					t = 45;
				} else {
					t = t - 5;
				}
			}

			@Override
			public int cooldownTicks() {
				// Zero; the t counter paces the bolt instead.
				return 0;
			}
		}), detectionRange, null);
	}


	@Override
	public void unload() {
		// The strand task is cancelled after the framework unload, so its stands are removed and
		// gravity is restored.
		super.unload();
		if (mRunnable != null) {
			mRunnable.cancel();
		}
	}

	@Override
	public void death() {
		// Cancelling here removes the strand as soon as the boss dies, rather than waiting for the
		// task's next tick to notice the death.
		if (mRunnable != null) {
			mRunnable.cancel();
		}
	}
}

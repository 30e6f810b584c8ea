/*
 * Hangs a boss from a web strand anchored under the first solid block above it and lets the boss
 * drop once it has a target. The constructor finds the hook point, then hook() teleports the boss
 * there and starts a per-tick task. While no threat exists, the task pulls the boss toward its
 * spawn spot with gravity off; otherwise it lets the boss fall until it lands. Each tick the task
 * also redraws the strand as a chain of invisible marker armor stands wearing white wool. The
 * task's cancel() removes the strand and restores gravity, and reset() reruns hook() to hang the
 * boss again.
 */
package me.Ralvimex.mobs.bosses.viscerisburrows;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.bosses.BossAbilityGroup;
import me.Ralvimex.mobs.bosses.RPGMobBoss;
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

public class BungeeBoss extends BossAbilityGroup {
	public static final String identityTag = "boss_bungee";
	public static final int detectionRange = 110;

	private Core mPlugin;
	private LivingEntity mBoss;
	private Location mHangPoint;
	private Location mHook;

	public static BossAbilityGroup deserialize(Core plugin, LivingEntity boss) throws Exception {
		return new BungeeBoss(plugin, boss);
	}

	private void hook() {
		World world = mBoss.getWorld();
		mBoss.teleport(mHook);
		mBoss.setGravity(false);

		// The boss's RPG state is read from the first value under its metadata key;
		// highestThreat() decides between hanging and dropping.
		RPGMobBoss rpgBoss = (RPGMobBoss) mBoss.getMetadata("MobRPGBossMetakey").get(0).value();

		new BukkitRunnable() {
			List<ArmorStand> stands = new ArrayList<>();

			private ArmorStand createStrand(Location loc) {
				return loc.getWorld().spawn(loc.clone().subtract(0, 0.5, 0), ArmorStand.class, (stand) -> {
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
				for (ArmorStand stand : stands) {
					ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.15f, 3, stand.getLocation(), 40);
					stand.remove();
				}
				stands.clear();
				mBoss.setGravity(true);
				world.playSound(mBoss.getLocation(), Sound.ENTITY_SHEEP_SHEAR, 1.5f, 0.85f);
				world.playSound(mBoss.getLocation(), Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 1.5f, 2f);
			}

			@Override
			public void run() {
				if (!mBoss.isDead() && mBoss.isValid()) {
					// The pull toward the hang point is capped at 0.1 per tick and added to the
					// current velocity. The velocity's length is then capped at 0.6, so the boss
					// swings back toward its spawn spot rather than snapping there.
					Vector dir = Utils.getDirectionTo(mHangPoint, mBoss.getLocation(), false);
					if (rpgBoss.highestThreat() == null) {
						Vector velocity = mBoss.getVelocity();
						if (dir.length() > 0.1) {
							dir = dir.normalize().multiply(0.1);
						}
						velocity.add(dir);
						if (velocity.length() > 0.6) {
							velocity = velocity.normalize().multiply(0.6);
						}
						mBoss.setVelocity(velocity);
						mBoss.setGravity(false);
					} else {
						// Landing ends the task, which removes the strand. Until then gravity is
						// on, so the boss falls while the strand keeps stretching after it.
						if (mBoss.isOnGround()) {
							cancel();
							return;
						}
						mBoss.setGravity(true);
					}
					// Lay out the web strand from the boss up to the hook
					Location loc = mBoss.getLocation();
					// Steps 0.5 along the line to the hook. Stand i-1 is reused if it exists and
					// created otherwise, so the list only grows as far as the strand has ever
					// reached.
					Vector dir2 = Utils.getDirectionTo(mHook, mBoss.getLocation()).multiply(0.5);
					int i = 1;
					while (i < 200) {
						Location prevLoc = loc.clone();
						loc.add(dir2);
						try {
							// Location.checkFinite throws on NaN or infinite coordinates. The step
							// is then undone and the stand is placed at the previous point.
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
							// Stands sit 0.5 lower than the step point, matching the offset used
							// in createStrand.
							stand.teleport(loc.clone().subtract(0, 0.5, 0));
						}

						// Within 0.8 of the hook, the current stand and every later one are
						// dropped. Example: with the boss 10 blocks below the hook, step 19 comes
						// within 0.5 of it, so stands 19 onward go and 18 remain.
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
		}.runTaskTimer(mPlugin, 0, 1);
	}

	public BungeeBoss(Core plugin, LivingEntity boss) {
		mBoss = boss;
		mPlugin = plugin;
		mHangPoint = mBoss.getLocation();
		mHook = mBoss.getLocation();
		// Raise the hook until it reaches a solid block
		for (int i = 0; i < 100; i++) {
			if (!mHook.getBlock().getType().isSolid()) {
				mHook.add(0, 0.5, 0);
			}
		}
		// Backs off half a step so the hook sits just under the solid block. Example: starting at
		// y 10 with a solid block at y 14, the hook stops at 14 and ends at 13.5. With no solid
		// block within 100 steps, it ends 49.5 above the start.
		mHook.subtract(0, 0.5, 0);
		hook();

		// No abilities are passed, so the hanging task is all the behaviour this boss adds.
		super.constructBoss(plugin, identityTag, mBoss, null, null, detectionRange, null);
	}

	@Override
	public void reset() {
		hook();
	}
}

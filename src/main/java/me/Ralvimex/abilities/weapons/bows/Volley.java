/*
 * Fires a targeted arrow storm. cast traces the player's line of sight to a target point and plays
 * a cosmetic barrage of upward arrows. After 20 ticks it calls rainArrows on that point.
 * rainArrows then spawns falling spectral arrows and ring particles every tick. Damage comes from
 * an area check around the point, not from the arrows, and each entity can be hit again after a
 * 5-tick gap.
 */
package me.Ralvimex.abilities.weapons.bows;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.SpectralArrow;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Volley extends Ability {

	/**
	 * A single shared random source for arrow spread, arrow counts and sound pitch.
	 */
	private static final Random RANDOM = new Random();
	
	public Volley(Core plugin, Player player) {
		super(plugin, player);
		mId = "Volley";
		mName = "Volley";
		mShortName = "VOL";
		mCooldown = 300;
		mWeaponType = WeaponType.BOW;
		mCastable = true;
		mManaCost = 15;
		mDescription = "Target the location you’re looking at and fire a barrage of arrows into the sky. After 1 second, a rain of arrows will fall on the target "
				+ "location for 3 seconds, dealing 50% Physical Damage every 0.25 seconds to all enemies within.";
	}

	/**
	 * loc is the rain centre. It is shifted and restored inside the loop, so it ends each tick
	 * unchanged.
	 */
	public void rainArrows(RPGWeapon weapon, Location loc) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = loc.getWorld();
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 0.85f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 0.85f);
		// The rain area is 4 blocks out from the centre, or 6 at upgrade level 1 or higher.
		int rainRadius = mUpgradeLevel >= 1 ? 6 : 4;
		// Rain length in ticks: 130 at level 3 or higher, otherwise 70.
		int duration = (int) (mUpgradeLevel >= 3 ? (100 * 1.3) : (100 * 0.7));
		Ability abil = this;
		new BukkitRunnable() {
			int minimum = -rainRadius;
			int maximum = rainRadius;
			int t = 0;
			// Entities hit within the last 5 ticks, kept so one entity is not damaged twice in
			// that window.
			List<UUID> hit = new ArrayList<UUID>();
			// One block beyond the rain area; it is used both for the particle ring and for the
			// damage box.
			double radius = rainRadius + 1;
			double rotation = 0;
			@Override
			public void run() {
				t++;
				// Turns the particle ring 4° per tick.
				rotation += 4;
				// Five cloud points 60° apart on the ring, added to loc and then subtracted back
				// out.
				for (int i = 0; i < 5; i++) {
					final double radian = FastMath.toRadians(i * 60 + rotation);
					loc.add(FastMath.cos(radian) * radius, 0.1D, FastMath.sin(radian) * radius);
					ParticleEffect.CLOUD.display(player, 0f, 0f, 0f, 0f, 1, loc, 40D);
					loc.subtract(FastMath.cos(radian) * radius, 0.1D, FastMath.sin(radian) * radius);
				}
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.1f + (RANDOM.nextFloat() * 0.5f));
				
				// The bound is redrawn on every check, so each tick spawns between 4 and 6 arrows.
				for (int i = 0; i < 4 + RANDOM.nextInt(3); i++) {
					// nextInt(2r) minus r plus a fraction gives an offset in [-r, r); with r = 4
					// that is -4 up to just under 4.
					final double x = RANDOM.nextInt(maximum - minimum) + minimum + RANDOM.nextDouble();
					final double z = RANDOM.nextInt(maximum - minimum) + minimum + RANDOM.nextDouble();
					Location l = loc.clone().add(x, 15, z);
					int tries = 0;
					// Steps down from 15 blocks up until the spot is not solid. Reaching the
					// centre's height restarts from the top, and after 15 restarts it stops with l
					// wherever the search left it.
					while (l.getBlock().getType().isSolid()) {
						l.subtract(0, 1, 0);
						if (l.getY() <= loc.getY()) {
							// in case of a bug, this limits how many tries it gets
							l = loc.clone().add(x, 15, z);
							tries++;
							if (tries >= 15) {
								break;
							}
						}
					}
					ParticleEffect.CLOUD.display(player, 0f, 0f, 0f, 0.05f, 1, l, 40D);
					ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.35f, 6, l, 40D);
					SpectralArrow arrow = l.getWorld().spawn(l, SpectralArrow.class);
					arrow.setVelocity(new Vector(0, -1.75D, 0));
					arrow.setShooter(mPlayer);
					SpecializedProjectile sProj = new SpecializedProjectile(arrow);
					// The callback is empty; these arrows deal no damage themselves.
					sProj.setFunctions(new CodeSnip() {
						
						@Override
						public void run() {
							
						}
					});
				}
				
				// Damage starts on tick 5. It hits entities in a box reaching radius blocks from
				// the centre on each axis, at 0.5 times weapon damage.
				if (t >= 5) {
					for (Entity e : loc.getWorld().getNearbyEntities(loc, radius, radius, radius)) {
						if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(player, e)) {
							data.skillDamage(new DamageParameters((LivingEntity) e).weapon(weapon).ability(abil).damageMultiplier(0.5));
							hit.add(e.getUniqueId());
							// the entity can be hit again after 5 ticks
							Bukkit.getScheduler().runTaskLater(mPlugin, () -> hit.remove(e.getUniqueId()), 5L);
						}
					}

				}

				// The rain ends once the worked-out duration has passed.
				if (t >= duration) {
					this.cancel();
				}

			}

		}.runTaskTimer(mPlugin, 0, 1);
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		// Walks from the eye in 0.5-block steps, up to 24 steps (12 blocks).
		Location loc = player.getEyeLocation();
		Vector dir = loc.getDirection().multiply(0.5D);
		World world = loc.getWorld();
		boolean cancel = false;
		for (int i = 0; i < 24; i++) {
			loc.add(dir);
			ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0, 2, loc, player);

			// The first damageable entity near the current step ends the trace, and the target
			// moves to that entity's location.
			for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
				if (Utils.canBeDamaged(player, e)) {
					cancel = true;
					loc = e.getLocation();
					break;
				}

			}

			if (cancel == true) {
				break;
			}

			// On hitting a solid block, steps back one step so the target stays in open space.
			if (loc.getBlock().getType().isSolid() == true) {
				loc.subtract(dir);
				break;
			}

		}
		ParticleEffect.CRIT.display(player, 0.1f, 0.1f, 0.1f, 0.75f, 70, loc, player);
		ParticleEffect.CLOUD.display(player, 0.1f, 0.1f, 0.1f, 0.125f, 30, loc, player);
		List<SpectralArrow> arrows = new ArrayList<SpectralArrow>();
		new BukkitRunnable() {
			int t = 0;

			@Override
			public void run() {
				// cancel() only stops later runs, so this run still fires. That gives six bursts
				// (t = 0 to 5) of 15 arrows each.
				if (t >= 5) {
					this.cancel();
				}

				Location loc = player.getLocation();
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.135f, 30, loc, 40D);
				ParticleEffect.SMOKE_NORMAL.display(player, 0f, 0f, 0f, 0.15f, 70, loc, 40D);
				ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 60, loc, 40D);
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.25f);
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.0f);
				world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.5f, 1.4f);
				world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.85f);
				world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.5f, 1.0f);
				
				for (int i = 0; i < 15; i++) {
					// Mostly upward velocity with random sideways drift of up to 0.75 in x and z.
					Vector vel = new Vector(RANDOM.nextDouble(-1, 1) * 0.75D, 2, RANDOM.nextDouble(-1, 1) * 0.75D);
					SpectralArrow arrow = world.spawn(player.getLocation().add(0, 2.25D, 0), SpectralArrow.class);
					arrow.setVelocity(vel);
					arrows.add(arrow);
				}
				
				t++;
			}
		}.runTaskTimer(mPlugin, 0, 1);
		// Removes every cosmetic arrow 15 ticks after the cast.
		new BukkitRunnable() {
			@Override
			public void run() {
				for(SpectralArrow arrow : arrows) {
					arrow.remove();
					
				}
				arrows.clear();
				
			}
			
		}.runTaskLater(mPlugin, 3 * 5);

		// The target is copied so the delayed rain uses the point chosen now.
		Location l = loc.clone();
		new BukkitRunnable() {
			@Override
			public void run() {
				// Starts the rain 20 ticks (1 second) after the cast.
				rainArrows(weapon, l);
			}
		}.runTaskLater(mPlugin, 20L);

		putOnCooldown();

		return null;
	}
	
}

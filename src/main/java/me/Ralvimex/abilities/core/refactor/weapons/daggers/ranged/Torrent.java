/*
 * Runs a dagger skill that lifts the caster up and then throws three volleys of daggers at the
 * ground below. onSuccessfulCast teleports the caster upward, limited by any block overhead, and 8
 * ticks later finds the ground under the caster's new position. It then expands a ring on the
 * ground and, once per tick for three ticks, throws seven cosmetic daggers and runs the single
 * damage mechanic centred on that ground point. throwDagger and particleEffect are visual helpers
 * called from that sequence.
 */
package me.Ralvimex.abilities.core.refactor.weapons.daggers.ranged;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.objects.AbilityProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Torrent extends Skill {

	private static final double RADIUS = 4.0;

	public Torrent(Core plugin) {
		super(plugin);

		mId = "Torrent";
		mName = "Torrent";
		mShortName = "TORR";
		mCooldown = 160;
		mWeaponType = WeaponType.DAGGER;
		mMana = 8;
		mLevel = 9;
		mDescription = "Blinks into the air, then throws down 3 volley of Lightning Daggers, each dealing %d%% Physical Lightning Damage to enemies within 4 blocks of you.";

		mSkillMultipliers.add(new SkillMultiplier("Torrent Damage", 0.75, 2.0, 3));
		mCastMechanics.add((SkillMechanicCast) () -> {
			Location loc = getMechanicLocation();
			boolean hit = false;

			// Damage is centred on the location passed to executeMechanicWithLocation, not on the
			// caster, and reaches 4 blocks on each axis of a box.
			for (Entity e : loc.getWorld().getNearbyEntities(loc, RADIUS, RADIUS, RADIUS)) {
				if (Utils.canBeDamaged(mEntity, e)) {
					LivingEntity le = (LivingEntity) e;
					mData.skillDamage(new DamageParameters(le)
							.attackParameters(mParameters)
							.skill(this)
							.element(AbilityElement.LIGHTNING)
							.damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
					hit = true;
				}
			}

			return hit;
		});
	}

	@Override
	protected void onSuccessfulCast() {
		final ItemStack item = mEntity.getEquipment().getItemInMainHand();
		// The trace starts at the top of the caster's bounding box, so a low ceiling stops the
		// blink.
		Location loc = mEntity.getLocation().add(0, mEntity.getBoundingBox().getHeight(), 0);
		World world = loc.getWorld();
		// Casts upward for at most 3 blocks, ignoring fluids and passable blocks. If nothing is
		// hit, the target is 3 blocks above the head.
		RayTraceResult result = loc.getWorld().rayTraceBlocks(loc, new Vector(0, 2.5, 0), 3, FluidCollisionMode.NEVER, true);
		Location to;
		if (result != null) {
			to = result.getHitPosition().toLocation(loc.getWorld());
		} else {
			// Location.add changes loc and returns it, so in this branch "to" and loc are the same
			// object and the later subtract moves loc too. The sounds played at loc then come from
			// the teleport point.
			to = loc.add(0, 3, 0);
		}
		// Dropping 2 blocks keeps the caster below the hit point. In open air with a
		// 1.8-block-tall caster, the feet go from y to y + 1.8 + 3 − 2 = y + 2.8.
		to.subtract(0, 2, 0);
		mEntity.teleport(to);
		mEntity.setVelocity(new Vector(0, 0.75, 0));
		particleEffect(to);

		world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 1.5f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.5f, 1.15f);

		// The volley waits 8 ticks so the upward velocity can act before the ground is searched
		// for.
		Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
			world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 1.35f);

			// Searches up to 10 blocks below the caster's current position. If no block is found,
			// the damage centre is taken as 10 blocks down.
			RayTraceResult groundResults = loc.getWorld().rayTraceBlocks(mEntity.getLocation(), new Vector(0, -1, 0), 10, FluidCollisionMode.NEVER, true);
			Location hitArea;
			if (groundResults != null) {
				hitArea = groundResults.getHitPosition().toLocation(world);
			} else {
				hitArea = mEntity.getLocation().subtract(0, 10, 0);
			}

			new BukkitRunnable() {
				double radius = 0;
				final Location loc = hitArea.clone().add(0, 0.15, 0);
				@Override
				public void run() {
					// Adds 0.33 to the ring radius twice per tick. The 14th step reaches about
					// 4.62, which is at least 4.5, so the ring cancels after 7 ticks and returns
					// at once.
					for (int i = 0; i < 2; i++) {
						radius += 0.33;
						for (int degree = 0; degree < 360; degree += 8) {
							double radian = Math.toRadians(degree);
							Vector vec = new Vector(FastMath.cos(radian) * radius, 0, FastMath.sin(radian) * radius);
							Location l = loc.clone().add(vec);
							ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
									new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), (float) (this.radius / 4.5)), 1.0f),
									0, 0, 0, 1, 1, l, 40);
						}
						if (radius >= 4.5D) {
							this.cancel();
							return;
						}
					}
				}
			}.runTaskTimer(mPlugin, 0, 1);

			new BukkitRunnable() {
				int t = 0;
				final int[] ANGLES = {45, 0, -45};
				final int[] CIRCLE_ANGLES = {30, 0, -30};
				final Location finalHitArea = hitArea;
				float soundPitch = 1.1f;
				@Override
				public void run() {
					for (int i = 0; i < 7; i++) {
						// Each dagger points straight down with a random horizontal drift of up to
						// ±1 on x and z, before being normalised in throwDagger.
						Vector dir = new Vector(Math.random() - Math.random(), -1, Math.random() - Math.random());
						throwDagger(item, mEntity.getLocation().add(0, 1, 0), dir);
					}

					Location loc = mEntity.getLocation().add(0, 0.25, 0);
					loc.setPitch(90);
					Utils.drawCleaveArc(mPlugin, loc.clone(), 2.5, ANGLES[t], 0, 180, false, 5, 0, 0, 0.25, 60, (l, rings) -> {
						ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
								new Particle.DustOptions(Utils.getTransition(Color.fromRGB(175, 95, 255), rings / 6.0), 0.75f + 0.1f * rings),
								0, 0, 0, 1, 1, l, 40);
					});

					loc.setPitch(CIRCLE_ANGLES[t]);
					Utils.drawParticleCircleExplosion(mEntity, loc, 0, 0.5, 0, 0, 0.1, 0, 0, 60, 2.0f, true, ParticleEffect.CRIT_MAGIC);

					world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.5f, soundPitch);
					world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1.5f, 1f);
					soundPitch += 0.15f;
					t++;

					// The damage always centres on the ground point found when the volleys
					// started, even if the caster drifts while they are thrown. t has already been
					// increased at this point, so the check below stops the timer after three
					// volleys.
					if (executeMechanicWithLocation(mCastMechanics.get(0), finalHitArea)) {
						world.playSound(finalHitArea, Sound.ITEM_TRIDENT_HIT, 1f, 1.15f);
					}

					if (t >= 3) {
						this.cancel();
					}
				}
			}.runTaskTimer(mPlugin, 0, 1L);

		}, 8);

	}

	private void throwDagger(ItemStack dagger, Location loc, Vector dir) {
		World world = loc.getWorld();
		// Works on a copy so the held item is unchanged. The copy's custom model data is increased
		// by 50,000.
		dagger = dagger.clone();
		dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50_000));
		AbilityProjectile projectile = new AbilityProjectile(dagger, null);
		projectile.setRange(8D);
		// The landing callback gets a Location. It plays a hit sound there and throws up crack
		// particles of the material of the block the projectile hit.
		projectile.setOnLand(landed -> {
			Location l = (Location) landed;
			world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.5f);
			ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0, 0, 0, 0.175f, 10, l, 40);
		});
		projectile.setFlat(true);
		// normalize() changes dir in place, and the result is scaled to a velocity of length 2.
		projectile.shoot(loc, dir.normalize().clone().multiply(2));
	}
	
	/**
	 * Shows the burst and plays the sounds at the point the caster teleports to.
	 */
	private void particleEffect(Location loc) {
		ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.65f, 45, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 15, loc, 40);
		ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, 
				new Particle.DustOptions(Utils.getTransition(AbilityElement.LIGHTNING.getColor(), 0.5),1.15f), 
				0.4f, 0.4f, 0.4f, 1, 40, loc, 40);
		World world = loc.getWorld();
		world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1f, 1.45f);
		world.playSound(loc, Sound.ENTITY_PUFFER_FISH_BLOW_OUT, 1, 0.75f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1, 1.2f);
	}
}

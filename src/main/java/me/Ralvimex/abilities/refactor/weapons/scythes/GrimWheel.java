/*
 * Implements a scythe skill in which the caster leaps and, a few ticks later, damages every
 * damageable entity around them. onSuccessfulCast sets the caster's velocity, plays launch sounds
 * and particles, then schedules wheel() seven ticks later. wheel() runs the single registered cast
 * mechanic, plays extra sounds only when it reports a hit, and draws a particle half arc. Range is
 * read from mParameters when the swing happens, not at cast time.
 */
package me.Ralvimex.abilities.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class GrimWheel extends Skill
{
	public GrimWheel(Core plugin)
	{
		super(plugin);

		mId = "Grim Wheel";
		mName = "Grim Wheel";
		mShortName = "WHL";
		mCooldown = 200;

		mWeaponType = WeaponType.SCYTHE;
		mMana = 10;

		mLevel = 5;

		mDescription = "Leap upward and swing your scythe in a wide vertical circle, dealing %d%% Physical Damage to all nearby enemies.";

		// This is the only multiplier, and the cast mechanic reads it by index 0.
		mSkillMultipliers.add(new SkillMultiplier("Grim Wheel Damage", 0.7, 2.0));

		mCastMechanics.add(() ->
		{
			boolean hit = false;

			// This is the half-size of the search box on every axis, vertical included; an attack
			// range of 3 gives a box reaching 3.5 blocks each way from the caster.
			double range = mParameters.getAttackRange() + 0.5;

			for (Entity e : mEntity.getNearbyEntities(range, range, range))
			{
				if (Utils.canBeDamaged(mEntity, e))
				{
					// The cast relies on canBeDamaged passing only LivingEntity instances,
					// otherwise it throws ClassCastException.
					LivingEntity entity = (LivingEntity) e;
					mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));

					Location loc = entity.getLocation().add(0, 1, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0F, 0.0F, 0.0F, 0.15F, 15, loc, 40);
					ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.0F, 0.0F, 0.0F, 0.2F, 30, loc, 40);

					hit = true;
				}
			}

			return hit;
		});
	}

	private void wheel()
	{
		World world = mEntity.getWorld();

		world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.85f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.85f);
		world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 0.5f);

		double range = mParameters.getAttackRange() + 0.5;

		// Damage happens here, seven ticks after the cast, so it is centred on wherever the leap
		// has carried the caster by then.
		if (mCastMechanics.get(0).execute())
		{
			world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
			world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);
			world.playSound(mEntity.getLocation(), Sound.ITEM_AXE_SCRAPE, 1.25f, 0.9f);
		}

		Location loc = mEntity.getLocation().add(0, 1, 0);
		// Zeroing pitch means the location passed to drawHalfArc keeps only the caster's yaw,
		// whatever angle they look at.
		loc.setPitch(0);
		loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.9f);

		// The arc radius is range minus 1.75, so an attack range of 3 gives range 3.5 and a
		// 1.75-block arc.
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75, -75, 50, 395, isHandMirrored(), 8, -12, 0, 0.25, true, (l, rings) ->
		{
			// Colour moves along the transition by rings / 8.0, and size grows 0.1 per ring, so
			// ring 0 is 1.1 and ring 4 is 1.5.
			ParticleEffect.DUST_COLOR_TRANSITION.display
				(
					mEntity,
					new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, (rings / 8.0)), 1.1f + (0.1f * rings)),
					0, 0, 0, 1, 1, l, 40
				);

			// Rings 3 and up add magic crits, and rings 5 and up also add smoke and sparks.
			if (rings >= 3)
			{
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);

				if (rings >= 5)
				{
					ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
				}
			}
		});
	}

	@Override
	protected void onSuccessfulCast()
	{
		World world = mEntity.getWorld();

		// The facing is scaled to length 0.25 before Y is replaced by 0.75, so the forward push
		// shrinks with pitch: looking level gives 0.25 forward, and looking 60 degrees down gives
		// about 0.125, both with 0.75 upward.
		Vector vel = mEntity.getLocation().getDirection().normalize().multiply(0.25).setY(0.75);

		Utils.setVelocity(mEntity, vel);

		Location loc = mEntity.getLocation();

		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.15f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.75f);

		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.0F, 0.0F, 0.0F, 0.15F, 40, loc, 40);
		ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0F, 0.0F, 0.0F, 0.65F, 60, loc, 40);
		ParticleEffect.CLOUD.display(mEntity, 0.0F, 0.0F, 0.0F, 0.15F, 20, loc, 40);

		// Zeroing both yaw and pitch gives the ground circles the same orientation whichever way
		// the caster faces.
		Location l = mEntity.getLocation().add(0, 0.15, 0);
		l.setPitch(0);
		l.setYaw(0);

		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);

		world.playSound(l, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.25f, 0.85f);
		world.playSound(l, Sound.BLOCK_GRINDSTONE_USE, 1.25f, 0.75f);

		// Swing the wheel a few ticks into the leap
		new BukkitRunnable()
		{
			@Override
			public void run()
			{
				wheel();
			}
		}.runTaskLater(mPlugin, 7);
	}
}

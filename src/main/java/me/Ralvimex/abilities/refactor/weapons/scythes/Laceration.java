/*
 * Implements a scythe skill that damages damageable entities in a forward cone and keeps a bleed
 * status on each one hit. onSuccessfulCast plays cast effects and runs the single cast mechanic at
 * once. It plays hit sounds when the mechanic reports a hit, then draws a half arc whose outer
 * rings show red fragments only after a hit. The mechanic uses multiplier 0 for the slash and
 * multiplier 1 for the bleed.
 */
package me.Ralvimex.abilities.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.LacerationBleed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class Laceration extends Skill
{
	public Laceration(Core plugin)
	{
		super(plugin);

		mId = "Laceration";
		mName = "Laceration";
		mShortName = "LAC";
		mCooldown = 200;

		mWeaponType = WeaponType.SCYTHE;
		mMana = 10;

		mDescription = "Swing your scythe diagonally, dealing %d%% Physical Damage to all enemies in a cone and wounding them. Wounded enemies bleed for 20 seconds, dealing them %d%% Physical Damage every second and reducing incoming Healing by 20%%.";

		mSkillMultipliers.add(new SkillMultiplier("Slash Damage", 0.5, 2.0));
		// Index 1 is read only when a new bleed is created; entries are looked up by position, so
		// their order matters.
		mSkillMultipliers.add(new SkillMultiplier("Laceration Wound Damage", 0.5, 2.0, 20));

		mCastMechanics.add(() ->
		{
			Location loc = mEntity.getLocation().add(0, 1.15, 0);
			Vector dir = mEntity.getEyeLocation().getDirection().normalize();

			double range = mParameters.getAttackRange() + 0.5;

			boolean hit = false;

			// The box is centred on the caster's feet with half-sizes range, 4, range. Vertical
			// reach is therefore fixed at 4 blocks, while horizontal reach follows the attack
			// range.
			for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range))
			{
				if (Utils.canBeDamaged(mEntity, e))
				{
					// This vector runs from chest height (1.15 above the feet) to the target's
					// feet and is made unit length, so the dot below is a cosine. A dot above 0.2
					// means within about 78 degrees of the look direction.
					Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

					// Only enemies within the cone in front of the caster
					if (dir.dot(toMobVector) > 0.2)
					{
						// The cast relies on canBeDamaged passing only LivingEntity instances.
						LivingEntity le = (LivingEntity) e;

						mData.skillDamage(new DamageParameters(le).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
							.skill(this).attackParameters(mParameters));

						hit = true;

						Location l = e.getLocation().add(0, e.getHeight() / 2, 0);

						ParticleEffect.CRIT.display(0, 0, 0, 0.7f, 20, l, 40);

						ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 20, l, 40);
						ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 40, l, 40);

						EntityData eData = mPlugin.mEntityManager.getEntityData(le);

						// An entity with no EntityData still takes the slash but never gets a
						// bleed.
						if (eData != null)
						{
							TemporaryStatus status = eData.getStatus(mEntity, LacerationBleed.class);

							if (status == null)
							{
								// A new bleed reads the wound multiplier now, gets this caster as
								// applier and an mTime of 400 (20 * 20), and is started once with
								// run().
								status = eData.addTemporaryStatus(new LacerationBleed(plugin, mData, mParameters, getSkillMultiplier(mSkillMultipliers.get(1)), this));

								status.mApplier = mEntity;
								status.mTime = 20 * 20;

								status.run();
							}
							else
							{
								// An existing bleed only has its mTime reset to 400, so a repeat
								// hit refreshes the duration without a second run() or a new
								// multiplier.
								status.mTime = 20 * 20;
							}
						}
					}
				}
			}

			return hit;
		});
	}

	@Override
	protected void onSuccessfulCast()
	{
		Location loc = mEntity.getLocation().add(0, 1.15, 0);
		World world = loc.getWorld();

		ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0F, 0.0F, 0.0F, 0.15F, 18, mEntity.getLocation(), 40);
		ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0F, 0.0F, 0.0F, 0.75F, 70, mEntity.getLocation(), 40);

		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.65f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.8f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.0f, 0.7f);

		double range = mParameters.getAttackRange() + 0.5;

		// hit is assigned once and is effectively final, which lets the arc lambda below read it.
		boolean hit = mCastMechanics.get(0).execute();

		if (hit)
		{
			world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.0f, 1.4f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.0f, 0.85f);
			world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1.0f, 1.5f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.85f);
		}

		// The radius is range minus 2.25, so an attack range of 3 gives range 3.5 and a 1.25-block
		// arc.
		Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, 180, -50, 210, isHandMirrored(), 8, 0, 0, 0.25, true, (l, rings) ->
		{
			ParticleEffect.DUST_COLOR_TRANSITION.display
				(
					mEntity,
					new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, (rings / 8.0)), 1.1f + (0.1f * rings)),
					0, 0, 0, 1, 1, l, 40
				);

			// Rings 4 and up add magic crits, 5 and up add smoke and sparks, and 7 and up add
			// redstone fragments, but only when the slash hit something.
			if (rings >= 4)
			{
				ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);

				if (rings >= 5)
				{
					ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
					ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);

					if (rings >= 7)
					{
						if (hit)
						{
							ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.1f, 0.1f, 0.1f, 0.075f, 1, l, 40);
						}
					}
				}
			}
		});
	}
}

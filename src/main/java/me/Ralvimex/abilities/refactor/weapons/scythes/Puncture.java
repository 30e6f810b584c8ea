/*
 * Implements a scythe skill in two stages. A cast traces a ray from the caster's chest height
 * along their view. On the first damageable entity it hits, it deals the lodge share of damage,
 * records that entity in mTarget and slows both caster and target. The scythe is then pulled out
 * by pullScythe, either when the caster makes a scythe normal attack or when a task scheduled 20
 * ticks later finds mTarget still set. The pull deals the dislodge share with half armor
 * penetration and cancels both slows. mTarget is the shared state: non-null means the scythe is
 * lodged, and it is cleared on each new cast and after each pull.
 */
package me.Ralvimex.abilities.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe.PunctureSlow;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;

public class Puncture extends Skill {

  /**
   * Entity the scythe is lodged in, or null when nothing is lodged; both pull paths test it, so
   * clearing it is what stops a second pull.
   */
  private LivingEntity mTarget;

  public Puncture(Core plugin) {
    super(plugin);
    mId = "Puncture";
    mName = "Puncture";
    mShortName = "PUN";
    mCooldown = 180;
    mWeaponType = WeaponType.SCYTHE;
    mMana = 9;
    mLevel = 10;
    mDescription = "Extend your scythe outward to lodge it in a single enemy in front of you, dealing %d%% Physical Damage and slowing yourself and the enemy by 80%% for 1 second. You may Normal Attack within 1 second of hitting an enemy with Puncture to pull your scythe out, dealing %d%% Physical Damage that ignores 50%% armor and removing the slowness debuff.";
    // Index 0 is the lodge hit and index 1 the dislodge hit; the mechanics fetch them by index, so
    // this order matters. The two values sum to 1, so a full combo splits the whole base
    // multiplier between the two hits.
    mSkillMultipliers.add(new SkillMultiplier("Puncture Lodge Damage", 0.2222222222222222, 1d));
    mSkillMultipliers.add(new SkillMultiplier("Puncture Dislodge Damage", 0.7777777777777778, 1d));

    // Mechanic 0, the lodge; it returns true only when the ray hits an entity, and
    // onSuccessfulCast reads that result before touching mTarget.
    mCastMechanics.add((SkillMechanicCast) () -> {
      Location loc = mEntity.getLocation().add(0, 1.15, 0);
      World world = loc.getWorld();
      // Half a block past the attack range; the 0.5 ray size passed below widens the ray, so a
      // target slightly off the view line still counts.
      double range = mParameters.getAttackRange() + 0.5;
      RayTraceResult result = loc.getWorld().rayTrace(loc, loc.getDirection(), range, FluidCollisionMode.NEVER, true, 0.5, candidate -> Utils.canBeDamaged(mEntity, candidate));

      if (result != null && result.getHitEntity() != null) {
        LivingEntity entity = (LivingEntity) result.getHitEntity();

        mData.skillDamage(new DamageParameters(entity).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))).attackParameters(mParameters).skill(this));

        // Set only after the damage call, so from here on the scythe counts as lodged.
        mTarget = entity;

        // Blood effects
        Location eLoc = entity.getLocation().add(0, 1, 0);
        ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 20, eLoc, 40);
        ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 20, eLoc, 40);
        ParticleEffect.CRIT.display(0, 0, 0, 0.7f, 50, eLoc, 40);
        ParticleEffect.CRIT_MAGIC.display(0, 0, 0, 0.7f, 50, eLoc, 40);

        // Hit effects
        world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);

        world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 0.8f);
        world.playSound(eLoc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
        world.playSound(eLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.1f);
        world.playSound(eLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);

        // The caster's own slow records the target as its applier; mechanic 1 looks it up by that
        // same entity, so the two must stay in step.
        TemporaryStatus status = mData.addTemporaryStatus(new PunctureSlow(mPlugin));
        status.mTime = 20;
        status.mApplier = mTarget;
        status.mEntity = mEntity;
        status.run();

        EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
        if(eData != null) {
          // Mirror slow on the target with the caster as applier, applied only when the entity
          // manager has data for that entity.
          TemporaryStatus entityStatus = eData.addTemporaryStatus(new PunctureSlow(mPlugin));
          entityStatus.mTime = 20;
          entityStatus.mApplier = mEntity;
          entityStatus.mEntity = entity;
          entityStatus.run();
        }

        // Automatic pull after 20 ticks, one second at the normal server tick rate, matching the
        // slows' mTime; if a normal attack already pulled, mTarget is null and this does nothing.
        Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
          if(mTarget != null) pullScythe();
        }, 20);
        return true;
      }

      return false;
    });

    // Mechanic 1, the dislodge; it needs mTarget set, and its only caller, pullScythe, runs only
    // after a null check. Penetration 0.5 gives the armor-ignoring part of the hit.
    mCastMechanics.add((SkillMechanicCast) () -> {
      mData.skillDamage(new DamageParameters(mTarget).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(1))).attackParameters(mParameters).penetration(0.5).skill(this));

      // Make sure the slow is removed
      TemporaryStatus status = mData.getStatus(mTarget, PunctureSlow.class);
      if(status != null) status.cancel();

      EntityData eData = mPlugin.mEntityManager.getEntityData(mTarget);
      if(eData != null) {
        TemporaryStatus eStatus = eData.getStatus(mEntity, PunctureSlow.class);
        if(eStatus != null) {
          eStatus.cancel();
        }
      }

      return true;
    });
  }

  @Override
  public void onAutoAttack(EntityAttackStringEvent event) {
    // Consumes a scythe normal attack to pull the scythe; setNoAttack stops the normal attack from
    // landing, so the pull is the only hit.
    if(event.getAttackString_2().getWeaponType() == WeaponType.SCYTHE && mTarget != null) {
      pullScythe();
      event.setNoAttack(true);
    }
  }

  @Override
  protected void onSuccessfulCast() {
    // Cleared first so that a miss leaves no lodged target from an earlier cast.
    mTarget = null;

    // Generic cast effects
    Location loc = mEntity.getLocation().add(0, 1.15, 0);
    World world = loc.getWorld();
    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 18, mEntity.getLocation(), 40);
    ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0f, 0.0f, 0.0f, 0.75f, 70, mEntity.getLocation(), 40);
    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.65f);
    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);
    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.7f);

    // Particle effects for extending scythe
    double range = mParameters.getAttackRange() + 0.5;
    // The arc radius is range minus 2.25, that is attack range minus 1.75; with attack range 3,
    // range is 3.5 and the radius is 1.25. The callback scales with each ring: ring 4 gets colour
    // fraction 4/8 = 0.5 and dust size 1.5, crit particles are added from ring 3 and sparks and
    // ash from ring 4.
    Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75 - 0.5, -60, -60, 150, isHandMirrored(), 8, 0, 0, 0.25, true, (l, rings) -> {
      ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8d), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
      ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
      if(rings >= 3) {
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
        if(rings >= 4) {
          ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
          ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
        }
      }
    });

    // Activate main skill logic if hit a mob
    if(mCastMechanics.get(0).execute()) {
      // Blood effects
      Location eLoc = mTarget.getLocation().add(0, 1, 0);
      // mTarget is set here because mechanic 0 returns true only after assigning it.
      ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 20, eLoc, 40);
      ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.135f, 20, eLoc, 40);
      ParticleEffect.CRIT.display(0, 0, 0, 0.7f, 50, eLoc, 40);
      ParticleEffect.CRIT_MAGIC.display(0, 0, 0, 0.7f, 50, eLoc, 40);

      // Hit effects
      world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 1.4f);

      world.playSound(eLoc, Sound.ENTITY_ENDER_DRAGON_HURT, 1.25f, 0.5f);
      world.playSound(eLoc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.75f);
      world.playSound(eLoc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.85f);
      world.playSound(eLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.75f);
      world.playSound(eLoc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
    }
  }

  // Pulls the scythe out of the target on a scythe normal attack or once the lodge time runs out
  private void pullScythe() {
    // Generic cast effects
    Location loc = mEntity.getLocation().add(0, 1.15, 0);
    World world = loc.getWorld();
    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 18, mEntity.getLocation(), 40);
    ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0f, 0.0f, 0.0f, 0.75f, 70, mEntity.getLocation(), 40);
    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.65f);
    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 0.8f);
    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.75f);
    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.85f);

    // Particle effects
    Location arcLoc = loc.clone().setDirection(Utils.getDirectionTo(mTarget.getLocation(), mEntity.getLocation()));
    double range = mParameters.getAttackRange() + 0.5;
    Utils.drawHalfArc(mPlugin, arcLoc, range - 1.75 - 0.5, 60, 40, 210, isHandMirrored(), 8, 0, 0, 0.25, (l, rings) -> {
      ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 8d), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);
      ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
      if(rings >= 3) {
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
        if(rings >= 4) {
          ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
          ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
        }
      }
    });

    // Blood effects
    Location eLoc = mTarget.getLocation().add(0, 1, 0);
    ParticleEffect.CRIT.display(0, 0, 0, 0.7f, 50, eLoc, 40);
    ParticleEffect.CRIT_MAGIC.display(0, 0, 0, 0.7f, 50, eLoc, 40);
    ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0.4f, 0.4f, 0.4f, 0.175f, 50, eLoc, 40);
    ParticleEffect.ITEM_CRACK.display(mTarget, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0.4f, 0.4f, 0.4f, 0.175f, 30, eLoc, 40);

    // Hit effects
    world.playSound(eLoc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.25f, 0.8f);
    world.playSound(eLoc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
    world.playSound(eLoc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 0.75f);
    world.playSound(eLoc, Sound.ENTITY_TURTLE_EGG_BREAK, 1.25f, 0.75f);
    world.playSound(eLoc, Sound.BLOCK_RESPAWN_ANCHOR_SET_SPAWN, 1.25f, 1.5f);
    world.playSound(eLoc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.85f);

    // The dislodge damage and slow cancelling run before mTarget is cleared, since mechanic 1
    // reads mTarget.
    mCastMechanics.get(1).execute();

    // Clearing marks the scythe as free, so the scheduled task and later scythe attacks won't pull
    // again.
    mTarget = null;
  }
}

/*
 * Defines a dagger skill that hits damageable entities in a forward cone five times in quick
 * succession. The single cast mechanic does the targeting and damage, and reports whether anything
 * was struck. onSuccessfulCast schedules a repeating task. On each of its five runs the task plays
 * sounds, draws a particle arc and invokes that mechanic again, so each slice is its own damage
 * pass. getOverride swaps the skill for Scatter when the caster is a Ranger player.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.weapons.daggers.ranged.Scatter;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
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

public class Flurry extends Skill {
    public Flurry(Core plugin) {
        super(plugin);

        mId = "Flurry";
        mName = "Flurry";
        mShortName = "FLU";
        mCooldown = 100;
        mWeaponType = WeaponType.DAGGER;
        mMana = 5;
        mLevel = 2;
        mDescription = "Unleash a flurry of 5 slices, each dealing %d%% Physical Damage to all enemies in a cone.";
        mSkillMultipliers.add(new SkillMultiplier("Flurry Slice Damage", 0.75, 2.0, 5));

        // Registered as mechanic 0, which onSuccessfulCast calls once per slice. It returns true
        // if at least one entity was damaged, so the caller knows whether to play hit sounds.
        mCastMechanics.add(() -> {
            Vector dir = mEntity.getEyeLocation().getDirection().normalize();
            Location loc = mEntity.getLocation().add(0, 1.15, 0);
            // Reach is the attack range plus half a block. With an attack range of 3, the search
            // box extends 3.5 blocks horizontally and 3 vertically around the feet.
            double range = mParameters.getAttackRange() + 0.5;
            boolean hit = false;
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 3, range)) {
                if (!Utils.canBeDamaged(mEntity, e)) {
                    continue;
                }
                // Measured from a point 1.15 above the caster's feet toward the target's feet,
                // then normalized, so the dot product with the look direction is the cosine of the
                // angle between them.
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                // Only entities inside the cone in front of the caster are hit
                if (dir.dot(toMobVector) > 0.4) {
                    LivingEntity le = (LivingEntity) e;
                    // Each slice applies the slice multiplier independently, so an entity that
                    // stays in the cone for all five runs is damaged five times.
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))).skill(this));
                    Location eloc = e.getLocation().add(0, e.getHeight() / 2, 0);
                    ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);
                    hit = true;
                }
            }
            return hit;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        double range = mParameters.getAttackRange() + 0.5;
        // Runs at once and then every 2 ticks, so the five slices span 8 ticks after the first.
        new BukkitRunnable() {
            int slashes = 0;
            boolean mirror = false;
            // Per-slice tables indexed by slashes - 1. Each holds exactly five entries to match
            // the five runs before the task cancels.
            final int[] angles = {210, 325, 125, 350, 230};
            final float[] anglePitch = {0, -10, 0, 0, 0};
            final float[] soundPitch = {1.1f, 1.3f, 1.5f, 1.75f, 1.1f};
            final double[] height = {0.3, -0.2, 0, 0.6, 0};

            @Override
            public void run() {
                // Incremented before use, so the first run reads index 0 and the fifth reads index
                // 4.
                slashes++;
                Location loc = mEntity.getLocation().add(0, 1.15, 0);
                World world = loc.getWorld();
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.45f);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.1f);
                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, soundPitch[slashes - 1]);
                loc.add(0, height[slashes - 1], 0);
                // The arc radius is one block less than the hit reach, so a reach of 3.5 gives
                // 2.5, and the last slice uses 160 instead of 140. Higher ring indices move
                // further along the colour transition and draw larger dust: ring 2 gives
                // transition 0.5 and size 0.95. Extra particles are layered on from ring 2, and
                // more from ring 3.
                Utils.drawHalfArc(mPlugin, loc, range - 1, angles[slashes - 1], 0, slashes == 5 ? 160 : 140, isHandMirrored(), 4, 10, anglePitch[slashes - 1], 0.2, (l, rings) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 4.0), 0.75f + 0.1f * rings), 0f, 0f, 0f, 1f, 1, l, 40);
                    if (rings >= 2) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 3, l, 40);
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.3f, 1, l, 40);
                        if (rings >= 3) {
                            ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0f, 2, l, 40);
                        }
                    }
                });
                // Damage is dealt here, after the arc is drawn, from the caster's position and
                // facing at this tick, so moving or turning between slices changes who is hit.
                if (mCastMechanics.get(0).execute()) {
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.4f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 1f);
                    // Only the final slice adds the closing trident sound, and only when something
                    // was struck.
                    if (slashes >= 5) {
                        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.9f);
                    }
                }
                mirror = !mirror;
                // cancel stops later runs, but the rest of this run still executes, so the
                // finishing sounds and particles play once, on the fifth slice.
                if (slashes >= 5) {
                    cancel();
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.5f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.65f);
                    Location l = mEntity.getLocation().add(0, 0.1, 0);
                    // Pitch and yaw are cleared so the location handed to the circle draw carries
                    // no facing from the caster.
                    l.setPitch(0);
                    l.setYaw(0);
                    Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0.1, 0, 0, 70, 2f, false, ParticleEffect.CRIT_MAGIC);
                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40);
                }
            }
        }.runTaskTimer(mPlugin, 0L, 2L);
    }

    @Override
    public Skill getOverride(LivingEntity entity) {
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);
        if (data instanceof PlayerData) {
            PlayerData pData = (PlayerData) data;
            if (pData.getClassType() == ClassType.RANGER) {
                return new Scatter(mPlugin);
            }
        }
        return this;
    }
}

/*
 * Implements a spear skill where the caster leaps backwards and then, a few ticks later, thrusts
 * forward in a line from wherever they have landed. onSuccessfulCast applies the leap and
 * schedules a delayed task. That task draws the stabs and runs the single cast mechanic. Unlike a
 * channelled skill, the mechanic keeps no state between calls: each call builds its own hit list
 * and traces the whole line at once.
 */
package me.Ralvimex.abilities.refactor.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PiercingFeint extends Skill {
    public PiercingFeint(Core plugin) {
        super(plugin);
        mId = "Piercing Feint";
        mName = "Piercing Feint";
        mShortName = "PiFe";
        mCooldown = 180;
        mWeaponType = WeaponType.SPEAR;
        mMana = 9;
        mLevel = 3;
        mDescription = "Leap backwards before thrusting your spear forward, dealing %d%% Physical Damage to the first enemy you hit, and %d%% Physical Damage for all remaining enemies in a straight line.";
        mSkillMultipliers.add(new SkillMultiplier("Thrust Damage", 0.8, 1.0));
        mSkillMultipliers.add(new SkillMultiplier("Thrust Pierce Damage", 0.2, 1.0));
        // Reads the caster's position when it runs, which is after the leap, not where the cast
        // began.
        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation().add(0, 1, 0);
            Vector dir = loc.getDirection().normalize();
            // Half a block past attack range. Range 3 gives 3.5 blocks and 11 steps of a third of
            // a block.
            double range = mParameters.getAttackRange() + 0.5;
            // The hit list is local, so each execution starts with no hits. An entity is damaged
            // at most once per thrust, and the first one reached gets the thrust multiplier.
            List<UUID> hit = new ArrayList<>();
            for (int i = 0; i < range * 3; i++) {
                loc.add(dir.clone().multiply(0.3333));
                for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                    if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e)) {
                        LivingEntity entity = (LivingEntity) e;
                        mData.skillDamage(new DamageParameters(entity)
                                .attackParameters(mParameters)
                                .skill(this)
                                .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(hit.isEmpty() ? 0 : 1))));
                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 35, loc, 40);
                        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);
                        hit.add(entity.getUniqueId());
                    }
                }
            }
            return hit.size() > 0;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation().add(0, 0, 0);
        // The reversed look direction, so the leap goes away from where the caster faces.
        Vector dir = loc.getDirection().normalize().multiply(-1);
        ParticleEffect.CLOUD.display(mEntity, 0f, 0f, 0f, 0.125f, 30, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0f, 0f, 0f, 0.125f, 60, loc, 40);
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65F);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.65F);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8F);

        // Replacing Y with 0.325 and then normalizing gives a unit launch vector. Looking level,
        // the horizontal part becomes about 0.95 and Y about 0.31. Looking straight down, the
        // reversed vector has no horizontal part, so the result is (0, 1, 0): a straight vertical
        // hop.
        Vector vel = dir.clone().setY(0.325).normalize().multiply(1);
        Utils.setVelocity(mEntity, vel);

        // Stab visuals use range - 1, so they stop a block short of the damage line.
        double range = mParameters.getAttackRange() + 0.5;

        new BukkitRunnable() {
            // Two opposite stab angles draw a single diagonal slash instead of the four-way cross.
            final int[] angles = new int[] {
                    -45,
                    135
            };
            @Override
            public void run() {
                // Execute Damage
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.15f, 12, mEntity.getLocation(), 40);
                ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 50, mEntity.getLocation(), 40);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15F);
                world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15F);

                // Shadows the outer leap location with the caster's position at fire time, so the
                // stabs and hit sounds follow the leap.
                Location loc = mEntity.getLocation().add(0, 1.1, 0);
                for (int angle : angles) {
                    Utils.drawCurvedStab(mPlugin, loc, 0, range - 1, angle, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
                        ParticleEffect.DUST_COLOR_TRANSITION.display(
                                mEntity,
                                new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5.0), 1.1f + 0.05f * ring), 0, 0, 0, 1, 1, l, 40
                        );
                        if (ring >= 1) ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                    });
                }
                // Hit sounds play at the thrust origin, not at the target, and only when the
                // mechanic reports at least one hit.
                if (mCastMechanics.get(0).execute()) {
                    loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.75F);
                    loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1F);
                }
            }
        }.runTaskLater(mPlugin, 3);
    }
}

/*
 * Implements a two-stab spear skill. A successful cast schedules a task that runs twice, five
 * ticks apart. Each run draws two curved stab trails and calls the one cast mechanic, which walks
 * a line in the look direction and damages what it meets. The shared counter mStabs tells the
 * mechanic whether it is resolving the first or the second stab, so it must be reset before the
 * task starts and raised only after each mechanic call.
 */
package me.Ralvimex.abilities.refactor.weapons.spears;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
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

public class DoubleStab extends Skill {

    /**
     * Number of stabs already resolved in the current cast: 0 during the first mechanic call and 1
     * during the second.
     */
    private int mStabs = 0;

    public DoubleStab(Core plugin) {
        super(plugin);
        mId = "Double Stab";
        mName = "Double Stab";
        mShortName = "DStb";
        mCooldown = 120;
        mWeaponType = WeaponType.SPEAR;
        mMana = 6;
        mDescription = "Quickly thrusts your spear forward twice, dealing %d%% and %d%% Physical Damage respectively to the first enemy you hit, then piercing through and dealing %d%% and %d%% Physical Damage respectively for all remaining enemies in a straight line.";

        mSkillMultipliers.add(new SkillMultiplier("First Stab Damage", 0.4 * 0.8, 1));
        mSkillMultipliers.add(new SkillMultiplier("First Stab Pierce Damage", 0.4 * 1.2, 1));
        mSkillMultipliers.add(new SkillMultiplier("Second Stab Damage", 0.1 * 0.8, 1));
        mSkillMultipliers.add(new SkillMultiplier("Second Stab Pierce Damage", 0.1 * 1.2, 1));

        // Steps from chest height along the look direction in thirds of a block, checking a 1x1x1
        // box at each step. With attack range 3 the range becomes 3.5 and the loop makes 11 steps,
        // reaching about 3.67 blocks. It returns true when at least one entity took damage.
        mCastMechanics.add((SkillMechanicCast) () -> {
            final Location loc = mEntity.getLocation().add(0, 1.1, 0);
            final Vector dir = loc.getDirection().normalize();

            boolean sound = false;
            // UUIDs already hit in this call; the boxes of neighbouring steps overlap, so without
            // this list one target would be damaged at several steps.
            final List<UUID> hit = new ArrayList<>();
            final double range = mParameters.getAttackRange() + 0.5;
            for (int i = 0; i < range * 3; i++) {

                loc.add(dir.clone().multiply(0.3333));
                for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                    if (!hit.contains(e.getUniqueId()) && Utils.canBeDamaged(mEntity, e)) {
                        LivingEntity entity = ((LivingEntity) e);
                        double damage;
                        // The first entity found uses multiplier index 1 on the first stab or
                        // index 3 on the second, and every later one uses index 0 or 2; the choice
                        // depends only on whether anything was hit earlier in this call.
                        if (hit.isEmpty()) damage = getSkillMultiplier(mSkillMultipliers.get(mStabs == 1 ? 3 : 1));
                        else damage = getSkillMultiplier(mSkillMultipliers.get(mStabs == 1 ? 2 : 0));
                        mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).skill(this).damageMultiplier(damage));

                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 35, loc, 40);
                        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);

                        // The hit sounds play once per call, however many entities are struck.
                        if (!sound) {
                            loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.85f);
                            loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1f, 1.15f);
                            sound = true;
                        }

                        hit.add(entity.getUniqueId());
                    }
                }
            }

            return hit.size() > 0;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        mStabs = 0;
        final World world = mEntity.getWorld();
        final int period = 5;
        final double range = mParameters.getAttackRange() + 0.5;
        // A delay of 0 and a period of 5 make the stabs fire on the cast tick and five ticks
        // later.
        new BukkitRunnable() {
            int t = 0;
            final int[] angles = new int[]{-45, 135};

            @Override
            public void run() {

                t++;

                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40);
                ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 50, mEntity.getLocation(), 40);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.15f);
                world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.15f);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.0f, 1.25f);

                final Location loc = mEntity.getLocation().add(0, 1.1, 0);

                for (int angle : angles) {
                    // Even ticks negate the angles, so the first stab draws at -45 and 135 and the
                    // second at 45 and -135, mirroring the trails.
                    angle *= t % 2 == 0 ? -1 : 1;
                    Utils.drawCurvedStab(mPlugin, loc, 0, range - 1, angle, -15, 120, false, 3, 0, 0, 0.25,
                            (l, ring) -> {
                                // ring / 5d is the colour transition fraction, and the dust size
                                // grows by 0.05 per ring; sparks start at ring 1 and ash at ring
                                // 2.
                                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, ring / 5d), 1.1f + (0.05f * ring)), 0, 0, 0, 1.0f, 1, l, 40);

                                if (ring >= 1) {
                                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                                    if (ring >= 2) ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0.0f, 1, l, 40);
                                }
                            });
                }

                // When the mechanic reports a hit, the same hit sounds are played again here at
                // the caster's chest location.
                if (mCastMechanics.get(0).execute()) {
                    loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 0.85f);
                    loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1f, 1.15f);
                }

                // Raised after the mechanic call so the first call sees 0; the task stops itself
                // once t reaches 2, so it runs exactly twice.
                mStabs++;
                if (t >= 2) this.cancel();
            }
        }.runTaskTimer(mPlugin, 0, period);
    }
}

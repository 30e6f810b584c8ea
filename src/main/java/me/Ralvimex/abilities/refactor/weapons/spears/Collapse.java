/*
 * Implements a spear leap-and-slam skill. A successful cast launches the caster upward and starts
 * a per-tick task that draws a falling trail and waits for landing. Landing triggers sounds,
 * particles, an expanding dirt ring and the one cast mechanic that damages nearby targets. The
 * running task is kept in mRunnable, which also serves as the "in the air" flag that onAutoAttack
 * reads. mForceFall lets one normal attack per leap become a fast dive, and recasting cancels the
 * old task before starting a new one.
 */
package me.Ralvimex.abilities.refactor.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Collapse extends Skill {

    /**
     * Landing-watch task of the current leap, or null when no leap is in progress; onAutoAttack
     * uses it to tell that the caster is airborne. It is cleared both on landing and before a
     * recast.
     */
    private BukkitRunnable mRunnable = null;
    /**
     * Set once a normal attack has turned this leap into a dive, so later attacks in the same leap
     * are handled normally; it is reset on each cast.
     */
    private boolean mForceFall = false;

    public Collapse(Core plugin) {
        super(plugin);
        mId = "Collapse";
        mName = "Collapse";
        mShortName = "COLL";
        mCooldown = 200;
        mMana = 10;
        mWeaponType = WeaponType.SPEAR;
        mLevel = 5;
        mDescription = "Leap into the air and slam your spear on the ground when you land, dealing %d%% Physical Damage to all nearby enemies. You may Normal Attack while mid-air to accelerate downward.";

        mSkillMultipliers.add(new SkillMultiplier("Collapse Slam Damage", 0.75, 2));

        // Damages each entity that Utils.canBeDamaged accepts within attack range horizontally and
        // 4 blocks vertically of the caster's position at that moment, using the first multiplier.
        // It is run from the landing branch, so the centre is where the caster came down, and it
        // reports success even when nothing was in reach.
        mCastMechanics.add((SkillMechanicCast) () -> {
            final Location loc = mEntity.getLocation();
            final double range = mParameters.getAttackRange();
            for (Entity near : loc.getWorld().getNearbyEntities(loc, range, 4, range))
                if (Utils.canBeDamaged(mEntity, near))
                    mData.skillDamage(new DamageParameters((LivingEntity) near).attackParameters(mParameters).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))).skill(this));
            return true;
        });
    }

    @Override
    public void onAutoAttack(EntityAttackStringEvent event) {
        // This runs only while a leap is airborne and not yet dived: the attack is cancelled and
        // replaced by a downward velocity of -0.8, which is below the -0.5 threshold in the trail
        // task, so the dive draws crit rings.
        if (mRunnable != null && !mForceFall) {
            event.setNoAttack(true);
            mForceFall = true;
            mEntity.setVelocity(new Vector(0, -0.8, 0));

            final World world = mEntity.getWorld();
            Location l = mEntity.getLocation().add(0, 0.15, 0);

            world.playSound(l, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.85f);
            world.playSound(l, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.85f);
            world.playSound(l, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.25f, 0.85f);
            l.setPitch(0);
            l.setYaw(0);
            Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 1, 0, 0, 65,
                    1.8F, false, ParticleEffect.CRIT);

            Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 1, 0, 0, 65,
                    1.5F, false, ParticleEffect.SMOKE_NORMAL);
        }

    }

    @Override
    protected void onSuccessfulCast() {
        // Cancelling any previous landing task first stops two tasks from both slamming on the
        // same landing.
        if (mRunnable != null) {
            mRunnable.cancel();
            mRunnable = null;
        }
        mForceFall = false;

        final double range = mParameters.getAttackRange();
        final World world = mEntity.getWorld();
        final Location loc = mEntity.getLocation();

        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.1f);
        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 20, loc, 40);
        Location l = mEntity.getLocation().add(0, 0.15, 0);
        l.setPitch(0);
        l.setYaw(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 65,
                1.8F, false, ParticleEffect.CRIT);

        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 65,
                0.4F, false, ParticleEffect.SMOKE_NORMAL);

        // Upward launch; the watching task below starts in this same tick because its delay is 0.
        mEntity.setVelocity(new Vector(0, 1, 0));

        mRunnable = new BukkitRunnable() {
            int t = 0;

            @Override
            public void run() {
                t++;
                final double yVel = mEntity.getVelocity().getY();
                // The trail is drawn only while falling faster than 0.15 per tick: crit rings
                // below -0.5, smoke rings between -0.5 and -0.15, and nothing while rising.
                if (yVel < -0.15) {
                    Location l = mEntity.getLocation().add(0, 0.15, 0);
                    l.setPitch(0);
                    l.setYaw(0);
                    if (yVel < -0.5)
                        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 1, 0, 0, 30,
                                1.7F, false, ParticleEffect.CRIT);
                    else
                        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 1, 0, 0, 30,
                                1.3F, false, ParticleEffect.SMOKE_NORMAL);
                }
                // The first four ticks skip the landing check, which gives the launch velocity
                // time to lift the caster off the ground it stands on; without the wait the slam
                // could fire at once.
                if (t >= 5) {

                    // Standing on ground or being inside a liquid block counts as landing. The
                    // task then stops itself and clears mRunnable, so further auto attacks are no
                    // longer turned into dives.
                    if (mEntity.isOnGround() || mEntity.getLocation().getBlock().isLiquid()) {
                        cancel();
                        mRunnable = null;
                        final Location loc = mEntity.getLocation();

                        world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 2f);
                        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.75f);
                        world.playSound(loc, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 1.25f, 0.9f);
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT_GROUND, 1.25f, 0.85f);
                        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);

                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.175f, 40, loc, 40);
                        ParticleEffect.FLAME.display(mEntity, 0, 0, 0, 0.175f, 75, loc, 40);
                        Location l = mEntity.getLocation().add(0, 0.15, 0);
                        l.setPitch(0);
                        l.setYaw(0);
                        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0.5, 0, 0, 75,
                                0.5F, false, ParticleEffect.EXPLOSION_NORMAL);


                        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 65,
                                0.4F, false, ParticleEffect.SMOKE_NORMAL);


                        // Expanding ring centred on the landing spot. Each tick adds two rings one
                        // block apart, with 36 points each (every 10 degrees), and the task stops
                        // once the radius reaches the attack range; with range 5 it draws radii 1
                        // to 6 over three ticks.
                        new BukkitRunnable() {
                            double radius = 0;
                            final Location loc = mEntity.getLocation();

                            public void run() {
                                for (int j = 0; j < 2; j++) {
                                    radius++;
                                    for (double i = 0; i < 360; i += 10) {
                                        double radian1 = Math.toRadians(i);
                                        // The offset is added and later subtracted so the same
                                        // Location object returns to the centre before the next
                                        // point.
                                        loc.add(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
                                        ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.15f, 2, loc, 40);
                                        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.05f, 0.05f, 0.05f, 0.1f, 3, loc, 40);
                                        ParticleEffect.FLAME.display(mEntity, 0.05f, 0.05f, 0.05f, 0.065f, 1, loc, 40);
                                        loc.subtract(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
                                    }
                                }
                                if (radius >= range) this.cancel();
                            }
                        }.runTaskTimer(Core.getInstance(), 0, 1);


                        // Damage is dealt in the same tick as the landing effects, centred on the
                        // caster's position at that moment.
                        mCastMechanics.get(0).execute();
                    }
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);
    }
}

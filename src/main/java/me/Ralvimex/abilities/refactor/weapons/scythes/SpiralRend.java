/*
 * Implements a scythe skill that sweeps damage around the caster and may repeat once. After
 * channelling, onSuccessfulCast calls rend, which resets mHits and runs cast mechanic 0 to damage
 * and count every damageable entity in a box around the caster; a swing arc is drawn after it. If
 * that first sweep counted 4 or more hits, a task runs 14 server ticks later. The task sets
 * mRecast, calls rend again so the same mechanic applies the second multiplier, then clears the
 * flag. mHits is not tested after the recast, so the skill repeats at most once.
 */
package me.Ralvimex.abilities.refactor.weapons.scythes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class SpiralRend extends Skill {

    /**
     * Hits counted by the latest rend call: rend zeroes it and mechanic 0 adds one per damaged
     * entity. onSuccessfulCast tests it right after the first sweep.
     */
    private int mHits = 0;

    /**
     * Set while the automatic recast sweeps, so the mechanic uses the recast multiplier.
     */
    private boolean mRecast = false;

    public SpiralRend(Core plugin) {
        super(plugin);
        mId = "Spiral Rend";
        mName = "Spiral Rend";
        mShortName = "SRen";
        mCooldown = 160;
        mWeaponType = WeaponType.SCYTHE;
        mMana = 8;
        mChannelTime = 20;
        mLevel = 6;

        mDescription = "Sweep your scythe around you, dealing %d%% Physical Damage to all nearby enemies. " +
                "Hitting at least 4 enemies will automatically recast Spiral Rend, dealing %d%% Physical Damage.";

        // Index 0 scales the normal sweep and index 1 the recast; mRecast picks between them in
        // the mechanic.
        mSkillMultipliers.add(new SkillMultiplier("Rend Slash Damage", 0.6, 2.0));
        mSkillMultipliers.add(new SkillMultiplier("Recast Slash Damage", 0.8, 2.0));

        // Damage all nearby enemies and count the hits
        mCastMechanics.add((SkillMechanicCast) () -> {
            // loc only supplies the world here.
            Location loc = mEntity.getLocation().add(0.0, 1.25, 0.0);
            double range = mParameters.getAttackRange() + 0.5;

            // The box is centred on the caster's feet: with an attack range of 3, range is 3.5 and
            // the box spans 7 by 8 by 7 blocks.
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 4, range)) {
                if (Utils.canBeDamaged(mEntity, e)) {
                    // The cast requires every entity that canBeDamaged accepts to be a
                    // LivingEntity.
                    LivingEntity le = (LivingEntity) e;

                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this)
                            .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(mRecast ? 1 : 0))));
                    mHits++;

                    Location l = e.getLocation().add(0.0, e.getHeight() / 2.0, 0.0);
                    ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.55f, 35, l, 40);
                    ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.55f, 35, l, 40);
                    ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 8, l, 40);
                }
            }

            // mHits is only zeroed in rend, so this result covers just the current sweep when the
            // mechanic is reached through rend.
            return mHits > 0;
        });
    }

    @Override
    protected void onBeginCast() {
        Location l = mEntity.getLocation().add(0,0.15,0);
        // Pitch and yaw are zeroed so the caster's facing is not carried into the location given
        // to the circle helper.
        l.setPitch(0);
        l.setYaw(0);
        Utils.drawParticleCircleExplosion(mEntity,l,0,0.5,0,0,0,0,0,65,1.5f,false,ParticleEffect.CRIT);
        Utils.drawParticleCircleExplosion(mEntity,l,0,0.5,0,0,0,0,0,50,0.4f,false,ParticleEffect.SMOKE_NORMAL);

        World world = l.getWorld();
        world.playSound(l, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.25f, 0.85f);
        world.playSound(l, Sound.BLOCK_GRINDSTONE_USE, 1.25f, 0.75f);

    }

    @Override
    protected void onTickCast(int ticks) {
        // Runs on each channel tick and ignores the tick count.
        ParticleEffect.ASH.display(mEntity,0.4f,0.4f,0.4f,0,10,mEntity.getLocation().add(0,1,0),40);
        ParticleEffect.SMOKE_NORMAL.display(mEntity,0.4f,0.4f,0.4f,0.05f,5,mEntity.getLocation().add(0,1,0),40);
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1, 0);
        // Pitch is cleared so the caster's vertical look angle is not passed to drawHalfArc.
        loc.setPitch(0);
        loc.getWorld().playSound(loc,Sound.ITEM_TRIDENT_RIPTIDE_2,1.25f,0.90f);

        double range = mParameters.getAttackRange() + 0.5;

        // rend runs before the test below, so mHits holds this sweep's count when it is checked.
        rend();
        // The arc radius is range minus 1.75, which is 1.75 for an attack range of 3.
        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1.75, 195, 130, 480, isHandMirrored(), 8, -12, 0, 0.25, true,
                (l, rings) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition
                            (Constants.WEAPON_SKILL_COLOR, rings / 8.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);

                    if (rings >= 3) {
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                        if (rings >= 4) {
                            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                            ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
                        }
                    }
                });

        // Recast automatically after hitting enough enemies
        if (mHits >= 4) {

            // Reached when the first sweep damaged 4 or more entities; a sweep with 3 hits skips
            // the recast.
            Location particleLoc = mEntity.getLocation().add(0,0.15,0);
            particleLoc.setPitch(0);
            particleLoc.setYaw(0);
            Utils.drawParticleCircleExplosion(mEntity,particleLoc,0,0.5,0,0,0,0,0,65,1.5f,false,ParticleEffect.CRIT);
            Utils.drawParticleCircleExplosion(mEntity,particleLoc,0,0.5,0,0,0,0,0,50,0.4f,false,ParticleEffect.SMOKE_NORMAL);

            World world = particleLoc.getWorld();
            world.playSound(particleLoc,Sound.BLOCK_GRINDSTONE_USE,1.25f,0.65f);

            // The task runs 14 server ticks later and reads the caster's location at that moment.
            // range was captured at cast time, so the recast arc keeps the original radius while
            // the recast damage box uses the current attack range.
            Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
                Location newLoc = mEntity.getLocation().add(0, 1, 0);
                newLoc.setPitch(0);
                newLoc.getWorld().playSound(newLoc,Sound.ITEM_TRIDENT_RIPTIDE_2,1.25f,0.75f);

                // The recast uses the same index 0 mechanic, with mRecast set so it deals the
                // second multiplier at index 1.
                mRecast = true;
                // The flag is cleared right after this synchronous call, so the recast multiplier
                // applies to this one sweep only.
                rend();
                mRecast = false;
                // Passes the opposite mirror flag from the first arc and uses a grey base colour.
                Utils.drawHalfArc(mPlugin, newLoc.clone(), range - 1.75, 195, 130, 480, !isHandMirrored(), 8, -12, 0, 0.25, true,
                        (l, rings) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition
                                    (Color.fromRGB(175, 175, 175), rings / 8.0), 1.1f + 0.1f * rings), 0, 0, 0, 1, 1, l, 40);

                            if (rings >= 3) {
                                ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.3f, 1, l, 40);
                                if (rings >= 4) {
                                    ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.035f, 1, l, 40);
                                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                                    ParticleEffect.ASH.display(mEntity, 0.15f, 0.15f, 0.15f, 0, 3, l, 40);
                                }
                            }
                        });
            }, 14);
        }

    }

    /**
     * mHits is reset before mechanic 0 runs, so the count covers this sweep alone.
     */
    private void rend() {
        mHits = 0;

        Location loc = mEntity.getLocation().add(0.0, 1.25, 0.0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 18, mEntity.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0, 0, 0, 0.75f, 70, mEntity.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.8f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.7f);

        // The mechanic's return value is not used; the mHits test below decides whether the hit
        // sounds play.
        mCastMechanics.get(0).execute();

        if (mHits > 0) {
            world.playSound(loc,Sound.BLOCK_GILDED_BLACKSTONE_BREAK,0.75f,1.4f);
            world.playSound(loc,Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH,0.75f,0.85f);
            world.playSound(loc,Sound.ENTITY_PLAYER_HURT,0.75f,1.5f);
            world.playSound(loc,Sound.ENTITY_PLAYER_ATTACK_CRIT,0.75f,0.85f);
        }

    }
}

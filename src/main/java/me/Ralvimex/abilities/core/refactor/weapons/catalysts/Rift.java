/*
 * Runs a catalyst skill whose channel sends a ground-following bolt forward and records each
 * position it reaches in mPoints. A recast during the channel stops that bolt and launches two
 * bolts at right angles from its front, each lasting only the remaining channel time. onTickCast
 * completes the cast once every bolt runnable in mRunnables has cancelled. onSuccessfulCast calls
 * rift, which after 8 ticks raises particle columns over every recorded point for 140 ticks and
 * runs the damage mechanic at each column's top. The mechanic uses mHits to damage an entity at
 * most once per 10 ticks and applies or refreshes a RiftSlowness status.
 */
package me.Ralvimex.abilities.core.refactor.weapons.catalysts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.catalysts.RiftSlowness;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Rift extends Skill {
    /**
     * Shared by all instances, and used only to choose between the two particle colours.
     */
    private static final Random RANDOM = new Random();
    /**
     * Appended to once per tick by each live bolt; onRecast reads the last entry as the bolt
     * front, and rift reads the whole list on every tick.
     */
    private final List<Vector> mPoints = new ArrayList<>();
    /**
     * Holds the first bolt; it is set to null on recast, so a second recast in the same channel
     * returns false.
     */
    private BukkitRunnable mMainRift = null;
    /**
     * Captured at cast start, possibly with pitch; drawRift flattens whatever direction it is
     * given.
     */
    private Vector mDir = null;
    /**
     * Holds the UUIDs hit in the last 10 ticks; because every column runs the mechanic every tick,
     * this keeps an entity standing near many points from being hit many times.
     */
    private final Set<UUID> mHits = new HashSet<>();
    /**
     * Holds every bolt started in the current cast; onTickCast waits until all of them are
     * cancelled.
     */
    private final List<BukkitRunnable> mRunnables = new ArrayList<>();

    public Rift(Core plugin) {
        super(plugin);
        mId = "Rift";
        mName = "Rift";
        mShortName = "RIFT";
        mCooldown = 280;
        mWeaponType = WeaponType.CATALYST;
        mMana = 14;
        mChannelTime = 30;
        mLevel = 8;
        mRole = SkillRole.MAGICAL;
        mDescription = "Conjure a bolt of mana that travels on the ground and creates a rift that lingers for 8 seconds, dealing %d%% Magic Damage every 0.5 seconds to enemies within and reducing their Movement Speed by 10%% for 3 seconds. You may recast Rift while channeling to cause the bolt to instead split and travel in opposite directions perpendicular to its location.";

        // The mechanic fetches this multiplier by index 0, so it must stay first.
        mSkillMultipliers.add(new SkillMultiplier("Rift Damage", 0.9, 2, 16, true).setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));
        mCastMechanics.add((SkillMechanicCast) () -> {
            // rift runs this mechanic through executeMechanicWithLocation with the top of a
            // particle column as the location.
            Location loc = getMechanicLocation();

            // Half-extents of 1, 6 and 1 make a box 2 wide and 12 tall, centred on the mechanic
            // location.
            for (Entity entity : loc.getWorld().getNearbyEntities(loc, 1.0, 6.0, 1.0)) {
                if (Utils.canBeDamaged(mEntity, entity)) {
                    LivingEntity le = (LivingEntity) entity;

                    // Set.add returns false for a UUID already present, so a repeat hit is skipped
                    // until the scheduled removal 10 ticks later.
                    if (mHits.add(le.getUniqueId())) {
                        mData.skillDamage(new DamageParameters(le).skill(this).attackParameters(mParameters).damageType(DamageType.MAGICAL).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                        Bukkit.getScheduler().runTaskLater(plugin, () -> mHits.remove(le.getUniqueId()), 10L);

                        EntityData eData = mPlugin.mEntityManager.getEntityData(le);

                        if (eData != null) {
                            TemporaryStatus status = eData.getStatus(RiftSlowness.class);

                            // A target without the status gets a new one that is set up and
                            // started; a target that already has it only has its timer reset to 60
                            // ticks, so slows never stack.
                            if (status == null) {
                                status = eData.addTemporaryStatus(new RiftSlowness(plugin));

                                status.mEntity = le;
                                status.mTime = 3 * 20;
                                status.mApplier = mEntity;

                                status.run();
                            } else {
                                status.mTime = 3 * 20;
                            }
                        }
                    }
                }
            }
            return true;
        });
    }

    @Override
    public boolean onRecast() {
        // This only acts while channeling and before any earlier recast in this channel, because
        // mMainRift is null after the first one.
        if (isCasting() && mMainRift != null) {
            mMainRift.cancel();
            mMainRift = null;

            // The front is the last recorded point; if the bolt has not recorded one yet, the
            // caster's position raised by 0.1 is used.
            Vector frontPoint = !mPoints.isEmpty() ? mPoints.get(mPoints.size() - 1) : mEntity.getLocation().add(0, 0.1, 0).toVector();
            Location loc = frontPoint.toLocation(mEntity.getWorld());

            ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.0f, 0.0f, 0.0f, 0.175f, 65, loc, 40.0);
            ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.2f, 30, loc, 40.0);
            loc.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.5f, 2.0f);
            loc.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.9f);

            for (int i = 0; i < 2; i++) {
                // Rotating by 90 and by 270 degrees about Y gives the two perpendiculars; each
                // bolt gets its own clone because drawRift moves the location it is given.
                loc.setDirection(VectorUtils.rotateYAxis(mDir, 90 + i * 180));
                // Each split bolt runs only for the channel time left, so if getChannelTicks()
                // reports 12 of 30 ticks, each bolt runs for 18 ticks.
                drawRift(loc.clone(), mChannelTime - getChannelTicks());
            }

            return true;
        }
        return false;
    }

    @Override
    protected void onBeginCast() {
        // The hit set, points and runnable list are cleared here, so nothing from the previous
        // cast carries over; mRunnables is cleared before drawRift registers the new bolt.
        mHits.clear();
        mPoints.clear();

        Location loc = mEntity.getLocation().add(0, 0.1, 0);
        mDir = loc.getDirection();

        mRunnables.clear();
        mMainRift = drawRift(loc, mChannelTime);
    }

    @Override
    protected void onTickCast(int ticks) {
        // The method returns early while any bolt is still moving, so the cast completes on the
        // first tick when every bolt has stopped, whether by running out of time or by being
        // blocked.
        for (BukkitRunnable runnable : mRunnables) {
            if (!runnable.isCancelled()) {
                return;
            }
        }

        successfulCast();
    }

    @Override
    protected void onSuccessfulCast() {
        rift();
    }

    private BukkitRunnable drawRift(Location loc, int time) {
        BukkitRunnable runnable = new BukkitRunnable() {
            // The direction is flattened and scaled to 0.6 blocks per tick, so a 30-tick bolt
            // travels at most 18 blocks.
            final Vector dir = loc.getDirection().setY(0).normalize().multiply(0.6);
            int t = 0;

            @Override
            public void run() {
                t++;

                loc.add(dir);

                // A bolt inside a solid block's bounding box is lifted by that box's height, which
                // lets it climb a slab or a block; if it is still inside a solid block after that,
                // the bolt stops as if it hit a wall.
                if (loc.getBlock().getType().isSolid()) {
                    Block block = loc.getBlock();
                    BoundingBox box = block.getBoundingBox();

                    if (box.contains(loc.toVector())) {
                        loc.add(0, box.getHeight(), 0);
                        block = loc.getBlock();
                        box = block.getBoundingBox();

                        if (block.getType().isSolid() && box.contains(loc.toVector())) {
                            this.cancel();
                            return;
                        }
                    }
                }

                // With no solid block below, the bolt drops one block at a time for up to two
                // blocks; if there is still no floor beneath it after that, the bolt stops at the
                // ledge.
                if (!loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                    loc.subtract(0, 1, 0);
                    if (!loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                        loc.subtract(0, 1, 0);
                        if (!loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                            this.cancel();
                            return;
                        }
                    }
                }

                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 1.25f);
                loc.getWorld().playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.0f, 1.25f);

                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.1f, 0.1f, 0.1f, 0.065f, 2, loc, 40.0);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.0f, 1, loc, 40.0);
                ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.15f, 0.15f, 0.15f, 1.0f, 5, loc, 40.0);
                ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.15f, 0.15f, 0.15f, 1.0f, 5, loc, 40.0);

                // A point is recorded only after the wall and ledge checks pass, so a tick that
                // cancels adds nothing.
                mPoints.add(loc.toVector());

                // t counts the runs, so a bolt records at most time points.
                if (t >= time) {
                    this.cancel();
                }
            }
        };
        // The bolt starts on the current tick and repeats every tick; it is registered so that
        // onTickCast can wait for it.
        runnable.runTaskTimer(mPlugin, 0, 1);
        mRunnables.add(runnable);
        return runnable;
    }

    public void rift() {
        new BukkitRunnable() {
            @Override
            public void run() {
                Location half = mEntity.getLocation();

                half.getWorld().playSound(half, Sound.ENTITY_BLAZE_SHOOT, 1.35f, 1.25f);
                half.getWorld().playSound(half, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.35f, 1.15f);
                half.getWorld().playSound(half, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.35f, 1.25f);
                half.getWorld().playSound(half, Sound.ENTITY_ZOMBIE_INFECT, 1.35f, 0.75f);
                half.getWorld().playSound(half, Sound.ENTITY_ZOMBIE_INFECT, 1.35f, 1.00f);

                // Each recorded point gets a one-off burst of particles before the columns start.
                for (Vector point : mPoints) {
                    Location loc = point.toLocation(mEntity.getWorld());

                    ParticleEffect.CLOUD.display(mEntity, 0.0f, 0.0f, 0.0f, 0.15f, 10, loc, 40.0);
                    ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.0f, 0.0f, 0.0f, 0.125f, 15, loc, 40.0);
                }

                new BukkitRunnable() {
                    int t = 0;
                    int y = 0;
                    int pointIndex = 0;

                    @Override
                    public void run() {
                        t++;

                        // cancel only stops future runs, so this run still draws and damages,
                        // giving 140 runs in total after the 8-tick delay.
                        if (t >= 140) {
                            this.cancel();
                        }

                        // The columns grow one block per tick until they are 6 high.
                        if (y < 6) {
                            y++;
                        }

                        for (Vector point : mPoints) {
                            Location l = point.toLocation(mEntity.getWorld());

                            // After this loop, l is y blocks above the point, so the mechanic's
                            // search box is centred on the top of the column, for example 6 blocks
                            // up once the column is fully grown.
                            for (int i = 0; i < y; i++) {
                                l.add(0, 1, 0);

                                if (RANDOM.nextBoolean()) {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Constants.WEAPON_SKILL_COLOR, 0.75f), 0.25f, 0.5f, 0.25f, 1.0f, 1, l, 40.0);
                                } else {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, 0.5), 0.75f), 0.25f, 0.5f, 0.25f, 1.0f, 1, l, 40.0);
                                }
                            }
                            executeMechanicWithLocation((SkillMechanicCast) mCastMechanics.get(0), l);
                        }

                        // Two points per tick get a flame column y blocks tall in 0.5-block steps,
                        // and pointIndex wraps to 0, so the flames sweep along the rift
                        // repeatedly.
                        if (!mPoints.isEmpty()) {
                            for (int i = 0; i < 2; i++) {
                                if (pointIndex >= mPoints.size()) {
                                    pointIndex = 0;
                                }

                                Location l = mPoints.get(pointIndex).toLocation(mEntity.getWorld());

                                for (int j = 0; j < y * 2; j++) {
                                    l.add(0, 0.5, 0);
                                    ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.1f, 0.5f, 0.1f, 0.035f, 1, l, 40.0);
                                }
                                pointIndex++;
                            }
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);
            }
        }.runTaskLater(mPlugin, 8);
    }

}

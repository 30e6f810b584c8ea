/*
 * Implements a catalyst skill in two phases. During the channel, one or more ground-following
 * bolts step forward each tick and record their path in a shared point list. When the skill is
 * cast, those points become a lingering rift that damages and slows enemies. drawRift creates and
 * tracks each bolt. onRecast can split the main bolt into two perpendicular bolts while
 * channeling. onTickCast ends the channel early once every tracked bolt has stopped. rift then
 * uses the recorded points for its particle columns and for repeated runs of the single damage
 * mechanic. A per-entity UUID set limits hits to one per 10 ticks.
 */
package me.Ralvimex.abilities.refactor.weapons.catalysts;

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
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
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
    private static final Random RANDOM = new Random();

    /**
     * Path of every bolt in this cast, one entry per surviving bolt step. Points from split bolts
     * are interleaved in the order they are added.
     */
    private final List<Vector> mPoints = new ArrayList<>();

    /**
     * Holds the first bolt only until it is split. Once this is null, further recasts do nothing.
     */
    private BukkitRunnable mMainRift = null;
    /**
     * Caster facing captured at cast start. The split bolts rotate this vector, not the caster's
     * current facing.
     */
    private Vector mDir = null;

    /**
     * UUIDs currently locked out from damage. Each is removed 10 ticks after its hit, giving the
     * 0.5-second damage interval.
     */
    private final Set<UUID> mHits = new HashSet<>();

    /**
     * Every bolt started in this cast, including a cancelled main bolt, used to detect when all
     * bolts have finished.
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
        mDescription = "Conjure a bolt of mana that travels on the ground and creates a rift that lingers for 8 seconds, dealing %d%% Magical Damage every 0.5 seconds to enemies within and reducing their Movement Speed by 10%% for 3 seconds. You may recast Rift while channeling to cause the bolt to instead split and travel in opposite directions perpendicular to its location.";
        mSkillMultipliers.add(new SkillMultiplier("Rift Damage", 0.9, 2.0, 16, true).setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = getMechanicLocation();
            // The box reaches 1 block horizontally and 6 vertically around the point given by
            // executeMechanicWithLocation. An entity inside several columns' boxes is still hit
            // once, because of the UUID set.
            for (Entity entity : loc.getWorld().getNearbyEntities(loc, 1, 6, 1)) {
                if (Utils.canBeDamaged(mEntity, entity)) {
                    LivingEntity le = (LivingEntity) entity;
                    // Set.add returns false for an entity already locked out, so the mechanic can
                    // run every tick at every point but damage each entity only once per 10 ticks.
                    if (mHits.add(le.getUniqueId())) {
                        mData.skillDamage(
                                new DamageParameters(le)
                                        .skill(this)
                                        .attackParameters(mParameters)
                                        .damageType(DamageType.MAGICAL)
                                        .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
                        );

                        // The lock is released after 10 ticks, so the entity can be hit again if
                        // it is still inside the rift.
                        Bukkit.getScheduler().runTaskLater(plugin, () -> mHits.remove(le.getUniqueId()), 10);

                        EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                        if (eData != null) {
                            // If no RiftSlowness is active, a new one is created, bound to the
                            // target and caster, and started for 60 ticks. If one already exists,
                            // only its timer is reset to 60, so repeated hits extend the slow
                            // instead of stacking it.
                            TemporaryStatus status = eData.getStatus(RiftSlowness.class);
                            if (status == null) {
                                status = eData.addTemporaryStatus(new RiftSlowness(plugin));
                                status.mEntity = le;
                                status.mTime = 60;
                                status.mApplier = mEntity;
                                status.run();
                            } else {
                                status.mTime = 60;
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
        // A split is only allowed while channeling and before the main bolt has already been
        // split.
        if (isCasting() && mMainRift != null) {
            mMainRift.cancel();
            mMainRift = null;
            // The split starts where the main bolt last stood. If no step was recorded yet, it
            // starts just above the caster's feet.
            Vector frontPoint = !mPoints.isEmpty() ? mPoints.get(mPoints.size() - 1) : mEntity.getLocation().add(0, 0.1, 0).toVector();
            Location loc  = frontPoint.toLocation(mEntity.getWorld());
            ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.175f, 65, loc, 40);
            ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.2f, 30, loc, 40);
            loc.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.5f, 2f);
            loc.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.9f);

            for (int i = 0; i < 2; i++) {
                // Rotating the cast-start direction by 90 and 270 degrees gives two bolts heading
                // in opposite directions, each perpendicular to the original path. Each bolt gets
                // its own clone because drawRift moves the location it is given.
                loc.setDirection(VectorUtils.rotateYAxis(mDir, 90 + i * 180));
                // Each split bolt only lives for the channel ticks left. For example, splitting at
                // tick 12 of 30 gives each bolt 18 ticks.
                drawRift(loc.clone(), mChannelTime - getChannelTicks());
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onBeginCast() {
        // State is reset before the first bolt is tracked, so a new cast never sees an earlier
        // cast's points, hits or tasks.
        mHits.clear();
        mPoints.clear();
        final Location loc = mEntity.getLocation().add(0, 0.1, 0);
        mDir = loc.getDirection();
        mRunnables.clear();
        // The main bolt can take at most mChannelTime steps; at 0.6 blocks per tick, 30 ticks
        // covers up to 18 blocks.
        mMainRift = drawRift(loc, mChannelTime);
    }

    @Override
    protected void onTickCast(int ticks) {
        // While any bolt is still moving the channel continues. Once all have stopped, from a
        // wall, a drop or running out of time, the cast completes early.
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

    private BukkitRunnable drawRift(Location loc, final int time) {
        BukkitRunnable runnable = new BukkitRunnable() {
            // Flattened and scaled so the bolt moves 0.6 blocks horizontally per tick whatever the
            // pitch.
            final Vector dir = loc.getDirection().setY(0).normalize().multiply(0.6);
            int t = 0;
            @Override
            public void run() {
                t++;
                loc.add(dir);
                // If the bolt has moved inside a solid block's bounding box, it steps up by that
                // box's height. If it is still inside a solid block after that, the obstacle is
                // treated as a wall and the bolt stops.
                if (loc.getBlock().getType().isSolid()) {
                    Block block = loc.getBlock();
                    BoundingBox box = block.getBoundingBox();
                    if (box.contains(loc.toVector())) {
                        loc.add(0, box.getHeight(), 0);
                        block = loc.getBlock();
                        box = block.getBoundingBox();
                        if (block.getType().isSolid() && box.contains(loc.toVector())) {
                            cancel();
                            return;
                        }
                    }
                }
                // Looks for solid ground under the bolt, lowering it one block at a time. It
                // checks up to three blocks below the current position, so the bolt can descend at
                // most two blocks per tick. With no ground in that range, the bolt stops.
                boolean found = true;
                if (loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                    found = false;
                }
                if (found) {
                    loc.subtract(0, 1, 0);
                    if (loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                        found = false;
                    }
                }
                if (found) {
                    loc.subtract(0, 1, 0);
                    if (loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid()) {
                        found = false;
                    }
                }
                if (found) {
                    cancel();
                    return;
                }

                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 1.25f);
                loc.getWorld().playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 1.0f, 1.25f);
                ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.1f, 0.1f, 0.1f, 0.065f, 2, loc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0, 1, loc, 40);
                ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.15f, 0.15f, 0.15f, 1f, 5, loc, 40);
                ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.15f, 0.15f, 0.15f, 1f, 5, loc, 40);
                // Only steps that found ground are recorded, so every rift point sits on a
                // surface.
                mPoints.add(loc.toVector());
                // A bolt ends after `time` steps. If it was given zero or fewer ticks, it still
                // takes one step before it stops.
                if (t >= time) {
                    cancel();
                }
            }
        };
        runnable.runTaskTimer(mPlugin, 0, 1);
        mRunnables.add(runnable);
        return runnable;
    }

    public void rift() {
        // Starts 8 ticks after the cast completes, beginning with a burst of sound and particles
        // over the whole path.
        new BukkitRunnable() {
            @Override
            public void run() {
                Location half = mEntity.getLocation();
                half.getWorld().playSound(half, Sound.ENTITY_BLAZE_SHOOT, 1.35f, 1.25f);
                half.getWorld().playSound(half, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.35f, 1.15f);
                half.getWorld().playSound(half, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.35f, 1.25f);
                half.getWorld().playSound(half, Sound.ENTITY_ZOMBIE_INFECT, 1.35f, 0.75f);
                half.getWorld().playSound(half, Sound.ENTITY_ZOMBIE_INFECT, 1.35f, 1f);
                for (Vector point : mPoints) {
                    Location loc = point.toLocation(mEntity.getWorld());
                    ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.15f, 10, loc, 40);
                    ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0, 0, 0, 0.125f, 15, loc, 40);
                }

                new BukkitRunnable() {
                    int t = 0;
                    int y = 0;
                    int pointIndex = 0;

                    @Override
                    public void run() {
                        t++;
                        // cancel only schedules the stop, so the rest of this tick still runs,
                        // giving 140 ticks of damage and visuals.
                        if (t >= 140) {
                            cancel();
                        }

                        // Columns grow one block per tick until they are 6 blocks tall.
                        if (y < 6) {
                            y++;
                        }

                        for (Vector point : mPoints) {
                            Location l = point.toLocation(mEntity.getWorld());
                            // Each column rises one block per step with randomly mixed colors.
                            // After the loop, l is y blocks above the point.
                            for (int i = 0; i < y; i++) {
                                l.add(0, 1, 0);
                                if (RANDOM.nextBoolean()) {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(
                                            mEntity,
                                            new Particle.DustOptions(
                                                    Constants.WEAPON_SKILL_COLOR,
                                                    0.75f
                                            ),
                                            0.25f,
                                            0.5f,
                                            0.25f,
                                            1f,
                                            1,
                                            l,
                                            40
                                    );
                                } else {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(
                                            mEntity,
                                            new Particle.DustOptions(
                                                    Utils.getTransition(
                                                            Constants.WEAPON_SKILL_COLOR,
                                                            0.5
                                                    ),
                                                    0.75f
                                            ),
                                            0.25f,
                                            0.5f,
                                            0.25f,
                                            1f,
                                            1,
                                            l,
                                            40
                                    );
                                }
                            }

                            // The mechanic is centered at the top of the column, so once y is 6
                            // its 6-block vertical reach covers from the ground point up to 12
                            // blocks above it.
                            executeMechanicWithLocation(mCastMechanics.get(0), l);
                        }

                        // Each tick, a flame column y blocks tall (2y steps of 0.5) is drawn at
                        // two points, cycling through the path and wrapping the index back to the
                        // start.
                        if (!(mPoints.isEmpty())) {
                            for (int i = 0; i < 2; i++) {
                                if (pointIndex >= mPoints.size()) {
                                    pointIndex = 0;
                                }
                                Location l = mPoints.get(pointIndex).toLocation(mEntity.getWorld());
                                for (int j = 0; j < y * 2; j++) {
                                    l.add(0, 0.5, 0);
                                    ParticleEffect.SOUL_FIRE_FLAME.display(mEntity, 0.1f, 0.5f, 0.1f, 0.035f, 1, l, 40);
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

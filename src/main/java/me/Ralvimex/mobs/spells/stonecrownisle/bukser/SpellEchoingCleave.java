/*
 * Gives a boss a travelling crescent slash that cuts armor. A 25-long channel slows the boss,
 * stores its target, fixes mDir at time 22 and calls slash on finish. slash starts a per-tick task
 * that moves a point forward by dir for 30 ticks and draws an arc of particles around it. Each
 * entity the point reaches is damaged once and has the armor-cut status applied or refreshed. run
 * opens a six-second lock in mRunnable, which canRun checks along with the need for a target.
 */
package me.Ralvimex.mobs.spells.stonecrownisle.bukser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellEchoingCleave extends Spell {

    private Core mPlugin;
    private LivingEntity mBoss;
    private EntityData mData;
    private ChargeUpManager mChargeUp;

    private BukkitRunnable mRunnable = null;

    public SpellEchoingCleave(Core plugin, LivingEntity boss, EntityData data) {
        mPlugin = plugin;
        mBoss = boss;
        mData = data;
        mChargeUp = new ChargeUpManager(mBoss, 25, ChatColor.GREEN + "Charging " + ChatColor.YELLOW + "Echoing Cleave...", BarColor.YELLOW, BarStyle.SEGMENTED_10, 25);
        mChannelTime = 25;
        mName = "Echoing Cleave";
    }

    public void slash(Vector dir) {
        // loc is a fresh location 1.1 blocks up, which the task below moves. Its pitch and yaw
        // stay those of the boss at the moment of the slash, fixing the arc's tilt for the whole
        // flight.
        Location loc = mBoss.getLocation().add(0,1.1,0);
        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.85f);
        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1, 0.75f);
        world.playSound(loc, Sound.ENTITY_VINDICATOR_CELEBRATE, 1, 0.8f);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.5f);

        ParticleEffect.SMOKE_NORMAL.display(mBoss, 0, 0, 0, 0.2f, 40, loc, 40);
        ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75f, 40, loc, 40);
        ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.25f, 25, loc, 40);

        new BukkitRunnable() {
            int t = 0;
            List<UUID> hits = new ArrayList<>();
            @Override
            public void run() {
                t++;
                // The slash moves one dir per tick, so over 30 ticks it travels 30 times dir,
                // about 30 blocks for a unit dir.
                loc.add(dir);

                // Thirteen points from 30 to 150 degrees on a radius-2 circle form the crescent.
                // It is tilted 40 degrees about Z, then turned to the stored pitch and yaw.
                for (int degree = 30; degree <= 150; degree += 10) {
                    double radian1 = FastMath.toRadians(degree);
                    Vector vec = new Vector(FastMath.cos(radian1) * 2, 0, FastMath.sin(radian1) * 2);

                    vec = VectorUtils.rotateZAxis(vec, -40);
                    vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                    vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                    Location l = loc.clone().add(vec);

                    ParticleEffect.CRIT.display(mBoss, 0,0,0, 0.1f, 2, l, 40);
                    if (degree % 10 == 0) {
                        ParticleEffect.CLOUD.display(mBoss, 0,0,0, 0.05f, 1, l, 40);
                    }
                    // Only the two tips of the arc get the ash burst.
                    if (degree == 30 || degree == 150) {
                        ParticleEffect.WHITE_ASH.display(mBoss, 0.2f,0.2f,0.2f, 0f, 15, l, 40);

                    }
                }

                for (Entity e : loc.getWorld().getNearbyEntities(loc, 1.5, 1.5, 1.5)) {
                    // UUIDs are kept so each entity is hit once per slash, even though the 1.5 box
                    // overlaps itself on consecutive ticks.
                    if (!hits.contains(e.getUniqueId()) && Utils.canBeDamaged(mBoss, e)) {
                        LivingEntity le = (LivingEntity) e;
                        hits.add(le.getUniqueId());
                        mData.skillDamage(new DamageParameters().target(le).damageMultiplier(1));
                        //Apply armor cut
                        EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                        // The armor cut needs the victim's EntityData; entities without it take
                        // only the damage.
                        if (eData != null) {
                            TemporaryStatus status = mPlugin.mStatusManager.getStatus(le, TemporaryStatuses.BUKSER_ARMOR_CUT);
                            // A new status gets 160 ticks (eight seconds) and is started with run.
                            // An existing one only has its time reset to 160, so repeated slashes
                            // refresh the status rather than stack it.
                            if (status == null) {
                                status = eData.addTemporaryStatus(TemporaryStatuses.BUKSER_ARMOR_CUT);
                                status.mEntity = le;
                                status.mApplier = mBoss;
                                status.mTime = 160;
                                status.run();
                            } else {
                                status.mTime = 160;
                            }
                        }
                    }
                }

                // The counter is checked after each move, so the task runs exactly 30 ticks, t = 1
                // to 30.
                if (t >= 30) {
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);


    }

    @Override
    public void run() {
        mRunnable = new BukkitRunnable() {
            @Override
            public void run() {
                mRunnable = null;
            }
        };
        // 120 ticks, so canRun stays false for six seconds after each run, beside the 100-tick
        // cooldown.
        mRunnable.runTaskLater(mPlugin, 20 * 6);
    }

    private LivingEntity mTarget;private Vector mDir;
    @Override
    protected void onChannelStart() {
        World world = mBoss.getWorld();
        world.playSound(mBoss.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 2, 1.4f);
        world.playSound(mBoss.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 2, 0.75f);
        mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 30, 1));

        Creature c = (Creature)mBoss;
        mTarget = c.getTarget();
    }

    @Override
    protected void onChannelTick(int time) {
        // Aim is taken at time 22 of the 25-long channel, using the target stored at channel
        // start.
        if (time == 22) {
            mDir = Utils.getDirectionTo(mTarget.getLocation(), mBoss.getLocation());
        }
        ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0.1f, 3, mBoss.getLocation(), 40);
    }

    @Override
    protected void onChannelFinish() {
        slash(mDir);
    }

    @Override
    public int cooldownTicks() {
        return 20 * 5;
    }

    @Override
    public boolean canRun() {
        Creature c = (Creature)mBoss;
        LivingEntity target = c.getTarget();
        // There is no range limit: a target at any distance qualifies once the lock is clear.
        return mRunnable == null && target != null;
    }
}

/*
 * Gives a boss a leaping charge at its target. During the 20-long channel the boss is slowed, its
 * target is stored, and at time 15 a direction is fixed in mDir. On finish, charge pops the boss
 * upward and, two ticks later, throws it along a boosted direction. A per-tick task then damages
 * anything the boss passes until it lands. run starts a five-second lock held in mRunnable, and
 * canRun refuses while that lock is set or while the target is within 3 blocks.
 */
package me.Ralvimex.mobs.spells.stonecrownisle.bukser;

import java.util.HashSet;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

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

public class SpellBukserCharge extends Spell {

    private Core mPlugin;
    private LivingEntity mBoss;
    private EntityData mData;
    private ChargeUpManager mChargeUp;

    private BukkitRunnable mRunnable = null;

    public SpellBukserCharge(Core plugin, LivingEntity boss, EntityData data) {
        mId = "sword_charge";
        mPlugin = plugin;
        mBoss = boss;
        mData = data;
        mChargeUp = new ChargeUpManager(mBoss, 20, ChatColor.GREEN + "Charging " + ChatColor.YELLOW + "Charge...", BarColor.YELLOW, BarStyle.SEGMENTED_10, 25);
        mChannelTime = 20;
        mName = "Charge";
    }

    public void charge(Vector dir) {
        World world = mBoss.getWorld();

        world.playSound(mBoss.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1, 2);
        world.playSound(mBoss.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.15f);
        // The upward pop lifts the boss off the ground before the forward velocity is applied two
        // ticks later.
        mBoss.setVelocity(new Vector(0, 0.6, 0));

        double magnitude = 1.4;
        // dir is changed in place, so the caller's vector (mDir) is altered too. For example, dir
        // (1, 0, 0) becomes (1.4, 0.3, 0): horizontal speed times 1.4 plus an extra 0.3 lift.
        dir.setY(dir.getY() + 0.3);
        dir.setX(dir.getX() * magnitude);
        dir.setZ(dir.getZ() * magnitude);

        new BukkitRunnable() {
            @Override
            public void run() {
                mBoss.setVelocity(dir);

                //Start checking for collision
                new BukkitRunnable() {
                    int t = 0;
                    Set<LivingEntity> hit = new HashSet<>();
                    @Override
                    public void run() {
                        t++;
                        Location loc = mBoss.getLocation();
                        ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0, 1, loc, 40);
                        ParticleEffect.FLAME.display(mBoss, 0.1f, 0.1f, 0.1f, 0.05f, 2, loc, 40);

                        for (Entity entity : mBoss.getNearbyEntities(1.5,1.5,1.5)) {
                            if (Utils.canBeDamaged(mBoss, entity)) {
                                LivingEntity le = (LivingEntity) entity;
                                // HashSet.add returns false for an entity already struck, so each
                                // target takes the 1.35 damage and the knockback at most once per
                                // charge.
                                if (hit.add(le)) {
                                    mData.skillDamage(new DamageParameters().target(le).damageMultiplier(1.35));
                                    Utils.KnockAway(mBoss.getLocation(), le, 0.5f);
                                }
                            }
                        }

                        // Checking waits until at least tick 2 so the boss, still on the ground at
                        // launch, does not end the charge at once. Landing on the ground or in
                        // liquid stops it, as does the boss dying, being removed or unloading.
                        if (!mBoss.isValid() || (t >= 2 && (mBoss.isOnGround() || mBoss.getLocation().getBlock().isLiquid()))) {
                            this.cancel();
                        }
                    }
                }.runTaskTimer(mPlugin, 0, 1);
            }
        }.runTaskLater(mPlugin, 2);
    }

    @Override
    public void run() {
        // mRunnable stays non-null for 100 ticks after the spell runs, and canRun refuses while it
        // is set. This makes a second, longer gate beside the 60-tick cooldown.
        mRunnable = new BukkitRunnable() {
            @Override
            public void run() {
                mRunnable = null;
            }
        };
        mRunnable.runTaskLater(mPlugin, 20 * 5);
    }

    private LivingEntity mTarget = null;private Vector mDir;
    @Override
    protected void onChannelStart() {
        World world = mBoss.getWorld();
        world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2, 0.75f);
        world.playSound(mBoss.getLocation(), Sound.ITEM_ARMOR_EQUIP_LEATHER, 2, 0.75f);
        mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 30, 1));

        Creature c = (Creature)mBoss;
        LivingEntity target = c.getTarget();
        mTarget = target;
    }

    @Override
    protected void onChannelTick(int time) {
        // Aim is fixed at time 15 of the 20-long channel, using the target stored at channel
        // start, so that target must still be set.
        if (time == 15) {
            mDir = Utils.getDirectionTo(mTarget.getLocation(), mBoss.getLocation());
        }
        ParticleEffect.CLOUD.display(mBoss, 0, 0, 0, 0.1f, 3, mBoss.getLocation(), 40);
    }

    @Override
    protected void onChannelFinish() {
        charge(mDir);
    }

    @Override
    public int cooldownTicks() {
        return 20 * 3;
    }

    @Override
    public boolean canRun() {
        Creature c = (Creature)mBoss;
        LivingEntity target = c.getTarget();

        if (target != null) {
            // Only a target more than 3 blocks away qualifies, and only once the five-second lock
            // has cleared.
            return mRunnable == null && target.getLocation().distance(mBoss.getLocation()) > 3;
        }
        return false;
    }
}

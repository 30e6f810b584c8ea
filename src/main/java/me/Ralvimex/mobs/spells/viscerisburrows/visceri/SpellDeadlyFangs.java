/*
 * Runs a charged strike for a boss against whatever entity blocks its aim. On cast it warns the
 * boss's current target and holds the boss in place with heavy slowness. Each tick it redraws a
 * red particle line toward that target, and the first entity found on the line becomes the victim.
 * When the charge bar fills, SpellBaseCharge.doCharge sends the boss at that victim for four times
 * skill damage plus the Visceri bleed. A separate 300-tick timer in mRunnable blocks recasting.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.visceri;

import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.mobs.spells.SpellBaseCharge;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellDeadlyFangs extends Spell {
    /**
     * Set at the start of run() and cleared 300 ticks later; canRun() checks it, so the spell
     * cannot be recast within that window even though cooldownTicks() is shorter.
     */
    private BukkitRunnable mRunnable = null;
    private Core mPlugin;
    private LivingEntity mBoss;
    private EntityData mData;
    private ChargeUpManager mChargeUp;

    public SpellDeadlyFangs(Core plugin, LivingEntity boss, EntityData mData) {
        mPlugin = plugin;
        mBoss = boss;
        this.mData = mData;
        // One bar serves every cast; the tick task's cancel() resets it so the next cast starts
        // empty.
        mChargeUp = new ChargeUpManager(mBoss, 60, ChatColor.GREEN + "Charging " + ChatColor.DARK_RED + "Deadly Fangs...", BarColor.WHITE, BarStyle.SEGMENTED_10, 50);
    }

    @Override
    public void run() {
        mRunnable = new BukkitRunnable() {
            @Override
            public void run() {
                mRunnable = null;
            }
        };
        mRunnable.runTaskLater(mPlugin, 300);

        // Amplifier 100 keeps the boss from walking while charging; the tick task's cancel()
        // removes the effect, so the long duration never decides when it ends.
        mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 19980, 100));

        // The boss must be a Creature, and the target read here is reused by every tick for
        // aiming.
        Creature c = (Creature)mBoss;
        LivingEntity target = c.getTarget();
        World world = mBoss.getWorld();
        Utils.runPlayer(target, player -> {
            player.sendTitle(ChatColor.translateAlternateColorCodes('&', "&4[&c!&4]"), ChatColor.translateAlternateColorCodes('&', "&4[&cTargeted for Deadly Fangs!&4]"), 10, 40, 10);
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&c!&4] &cYou have been targeted for &4Deadly Fangs! &cEither &4you or an ally can intercept the charge."));
        });

        BukkitRunnable runnable = new BukkitRunnable() {
            @Override
            public void cancel() {
                super.cancel();
                mBoss.removePotionEffect(PotionEffectType.SLOW);
                mChargeUp.reset();
            }

            int t = 0;
            float pitch = 0.5F;

            @Override
            public void run() {
                if (t % 2 == 0) {
                    world.playSound(mBoss.getLocation(), Sound.ENTITY_SPIDER_AMBIENT, 3, pitch);
                    world.playSound(mBoss.getLocation(), Sound.ENTITY_GENERIC_EXTINGUISH_FIRE, 3, pitch);
                }

                t++;
                // Pitch climbs about 0.0167 per tick, so over a 60-tick charge it rises from 0.5
                // to roughly 1.5.
                pitch += 0.03F / 1.8F;

                Location loc = mBoss.getLocation().add(0, 1, 0);

                // Recomputed each tick from the target's current position, so the line follows the
                // target and an ally can step into it.
                Vector dir = Utils.getDirectionTo(target.getLocation(), mBoss.getLocation()).normalize();
                LivingEntity hit = null;

                // Trace a line toward the target; the first entity in its path takes the charge
                for (int i = 0; i < 100; ++i) {
                    // The line advances one block per step along the unit direction, reaching at
                    // most 100 blocks; an entity within 0.66 of any step point stops it.
                    loc.add(dir);
                    ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(155, 0, 0),1.5f), 0.2f, 0.2f, 0.2f, 1f, 1, loc, 40);
                    List<LivingEntity> entities = Utils.targetsInRange(mBoss, loc, 0.66);

                    if (entities.size() > 0) {
                        hit = entities.get(0);
                        break;
                    }
                }

                // The charge fires only on the tick nextTick() returns true, and the victim is
                // whoever the line found on that same tick.
                if (mChargeUp.nextTick()) {
                    cancel();

                    // If nothing stood on the line at that moment, no charge happens and the cast
                    // ends without damage.
                    if (hit != null) {
                        // Aims 1.25 blocks above the victim's feet and passes the targets within
                        // 32 blocks of the boss; the callbacks add particles and sounds, and the
                        // third one damages and bleeds each entity it receives.
                        SpellBaseCharge.doCharge(hit, mBoss, hit.getLocation().add(0, 1.25, 0), Utils.targetsInRange(mBoss, mBoss.getLocation(), 32), entity -> {
                            ParticleEffect.SMOKE_LARGE.display(mBoss, 0.3f, 0.3f, 0.3f, 0.15F, 125, mBoss.getLocation(), 40);
                            mBoss.getWorld().playSound(mBoss.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1, 1.5f);
                            mBoss.getWorld().playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f);
                        }, (l) -> {
                            ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.5f, 0.5f, 0.5f, 0.04F, 2, l, 49);
                            ParticleEffect.CRIT.display(mBoss, 0.5f, 0.5f, 0.5f, 0.75F, 8, l, 40);
                            ParticleEffect.REDSTONE.display(mBoss, new Particle.DustOptions(Color.fromRGB(155, 0, 0),1.5f), 0.5f, 0.5f, 0.5f, 1F, 3, l, 40);
                            ParticleEffect.SWEEP_ATTACK.display(mBoss, 0.5f, 0.5f, 0.5f, 0.04F, 1, l, 49);
                        }, (entity) -> {
                            ParticleEffect.ITEM_CRACK.display(entity, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte)0), 0.4f, 0.4f, 0.4f, 0.15F, 66, entity.getLocation().add(0,1,0), 40);

                            MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
                            mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(4));

                            EntityData data = mPlugin.mEntityManager.getEntityData(entity);

                            TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.VISCERI_BLEED);
                            // The bleed is given 200 ticks and bound to the hit entity before
                            // run() starts it.
                            status.mTime = 200;
                            status.mEntity = entity;

                            status.run();
                        }, () -> {
                            ParticleEffect.SMOKE_LARGE.display(mBoss, 0.3f, 0.3f, 0.3f, 0.15F, 125, mBoss.getLocation(), 40);
                            mBoss.getWorld().playSound(mBoss.getLocation(), Sound.ENTITY_WITHER_SHOOT, 1, 1.5f);
                            mBoss.getWorld().playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.85f);
                        }, true, true, 32);
                    }
                }
            }
        };
        runnable.runTaskTimer(mPlugin, 0, 1);
        mActiveRunnables.add(runnable);
    }

    @Override
    public int cooldownTicks() {
        return 180;
    }

    @Override
    public boolean canRun() {
        Creature c = (Creature)mBoss;
        LivingEntity target = c.getTarget();
        // Requires both an expired recast lockout and a current target, since run() aims at that
        // target every tick.
        return mRunnable == null && target != null;
    }
}

/*
 * Gives a boss a short lunging sword thrust. When the channel starts, the boss is slowed and its
 * current target is stored. At channel time 21 a direction is taken from the target and boss
 * locations and kept in mDir. When the channel finishes, pierce launches the boss along that
 * direction and sweeps a hit point forward, damaging what it meets. canRun allows the spell only
 * while the boss, cast to Creature, has a target closer than 4 blocks.
 */
package me.Ralvimex.mobs.spells.stonecrownisle;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class SpellPierce extends Spell {

    private Core mPlugin;
    private LivingEntity mBoss;
    private EntityData mData;

    public SpellPierce(Core plugin, LivingEntity boss, EntityData data) {
        mId = "sword_pierce";
        mPlugin = plugin;
        mBoss = boss;
        mData = data;
        mName = "Pierce";
        mChannelTime = 25;
    }

    public void pierce(Vector dir) {
        World world = mBoss.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.15f, 12, mBoss.getLocation(), 40);
        ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75F, 50, mBoss.getLocation(), 40);
        world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.15f);
        world.playSound(mBoss.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.15f);

        Location loc = mBoss.getLocation().add(0, 1.1, 0);
        // The lunge keeps the horizontal part of dir, forces an upward component of 0.28, then
        // scales to length 0.65, so the hop has the same speed whatever the size of dir. vel is
        // reused below to knock victims along the same line.
        Vector vel = dir.clone().setY(0.28).normalize().multiply(0.65);
        mBoss.setVelocity(vel);
        double penetration = 0.2;
        boolean cancel = false;
        double range = 5;
        List<LivingEntity> hit = new ArrayList<LivingEntity>();

        // With range 5 the loop runs 15 steps of 0.3333 times dir, about 5 blocks for a unit dir,
        // starting 1.1 blocks above the boss's feet.
        for (int i = 0; i < (range * 3); i++) {

            loc.add(dir.clone().multiply(0.3333));

            ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.15f, 0.15f, 0.15f, 0.1f, 1, loc, 40);
            ParticleEffect.CRIT.display(mBoss, 0.2f, 0.2f, 0.2f, 0.3f, 5, loc, 40);
            ParticleEffect.CRIT.display(mBoss, 0.05f, 0.05f, 0.05f, 0.1f, 3, loc, 40);
            ParticleEffect.FLAME.display(mBoss, 0.15f, 0.15f, 0.15f, 0.05f, 1, loc, 40);

            // (range - 1) * 3 is 12, so the sweep particles mark only the last three steps, i = 12
            // to 14.
            if (i >= (range - 1) * 3) {
                ParticleEffect.SWEEP_ATTACK.display(mBoss, 0.15f, 0.15f, 0.15f, 0, 1, loc, 40);
            }

            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                // The hit list makes each entity take damage at most once per thrust, even though
                // the small 0.5 box is checked at every step. The cast below relies on
                // canBeDamaged passing only living entities.
                if (!hit.contains(e) && Utils.canBeDamaged(mBoss, e)) {
                    //Enemies
                    LivingEntity entity = (LivingEntity) e;
                    // Only the first entity struck takes the full 1.35 multiplier with the crit
                    // effects. Every later one along the line takes 0.5, both with 0.2
                    // penetration.
                    if (hit.size() <= 0) {
                        DamageParameters info = new DamageParameters().target(entity).damageMultiplier(1.35);
                        info.penetration = penetration;
                        mData.skillDamage(info);

                        ParticleEffect.CRIT.display(mBoss, 0, 0, 0, 0.75F, 35, loc, 40);
                        ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.2f, 20, loc, 40);
                        loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1, 0.85f);
                        loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1, 1.15f);
                    } else {
                        DamageParameters info = new DamageParameters().target(entity).damageMultiplier(0.5);
                        info.penetration = penetration;
                        mData.skillDamage(info);
                    }

                    // Victims are pushed at 1.75 times the boss lunge plus 0.15 upward, so a lunge
                    // of length 0.65 becomes about 1.14 before the lift is added.
                    Utils.setVelocity(entity, vel.clone().multiply(1.75).add(new Vector(0, 0.15, 0)));

                    hit.add(entity);
                }
            }



            if (cancel) {
                break;
            }
        }
    }

    @Override
    public void run() {

    }

    private LivingEntity mTarget = null;
    private Vector mDir = null;
    @Override
    protected void onChannelStart() {
        World world = mBoss.getWorld();
        world.playSound(mBoss.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 2, 0.75f);
        world.playSound(mBoss.getLocation(), Sound.ENTITY_VINDICATOR_AMBIENT, 2, 0.75f);
        mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 30, 1));

        // The target read here is reused at channel time 21, so aiming depends on the boss being a
        // Creature that has a target when the channel starts.
        Creature c = (Creature)mBoss;
        mTarget = c.getTarget();
    }

    @Override
    protected void onChannelTick(int time) {
        // Aim is fixed late in the 25-long channel, so the thrust follows where the target stood
        // near the end of the wind-up rather than at its start.
        if (time == 21) {
            mDir = Utils.getDirectionTo(mTarget.getLocation(), mBoss.getLocation());
        }
    }

    @Override
    protected void onChannelFinish() {
        pierce(mDir);
    }

    @Override
    public int cooldownTicks() {
        // 120 ticks, which is six seconds at 20 ticks per second.
        return 20 * 6;
    }

    @Override
    public boolean canRun() {
        Creature c = (Creature)mBoss;
        LivingEntity target = c.getTarget();

        if (target != null) {
            // The target must be under 4 blocks away in straight-line distance; with no target the
            // spell never runs.
            return target.getLocation().distance(mBoss.getLocation()) < 4;
        }
        return false;
    }
}

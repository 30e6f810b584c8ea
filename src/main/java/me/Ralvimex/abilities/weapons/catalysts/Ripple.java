/*
 * Implements a channelled catalyst ability that marks a spot along the caster's aim, builds an orb
 * above it that sinks while the channel runs, and then sends out three expanding ring shockwaves
 * from that spot. cast chooses the target and stores it in mTarget, and onChannelStart,
 * onChannelTick and onChannelFinish all read that field, so cast has to run before them.
 * onChannelFinish runs a 60-tick timer that calls ripple every 20 ticks. Each ripple is its own
 * timer with its own hit list, so one enemy can be damaged once per ripple, up to three times.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Ripple extends Ability {
    /**
     * Holds a position and an angle for one bolt; tick turns the angle by 5 degrees per call.
     */
    private class RippleBolt {
        private Player mPlayer;
        private Location mLoc;
        private double mRotation;

        public RippleBolt(Player player, Location loc, double rotation) {
            mPlayer = player;
            mRotation = rotation;
            mLoc = loc;
        }

        public void tick() {
            mRotation += 5;
        }
    }

    /**
     * Refilled with three bolts each time a channel starts.
     */
    private final List<RippleBolt> mBolts = new ArrayList<>();

    public Ripple(Core plugin, Player player) {
        super(plugin, player);
        mId = "Ripple";
        mName = "Ripple";
        mShortName = "RIP";
        mCooldown = 220;
        mWeaponType = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 11;
        mChannelTime = 40;
        mDescription = "Conjures 3 bolts of mana above the targeted location and sends one down every second, causing a ripples that deals dealing 140% Magic Damage to all enemies within 8 blocks. Enemies that are hit by all 3 rings get rooted for 1 second and lose 20% Resistance for 5 seconds.";
    }

    /**
     * Draws and resolves one shockwave centred on l; each call keeps its own hit list, so separate
     * ripples from the same cast can each damage the same enemy.
     */
    private void ripple(Location l, PlayerData data, RPGWeapon weapon) {
        Player player = mPlayer;

        World world = l.getWorld();

        world.playSound(l, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.25f, 1.5f);
        world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.25f, 1.4f);
        world.playSound(l, Sound.ENTITY_SHULKER_SHOOT, 1.25f, 1.5f);

        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 60, l, 40);
        ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.125f, 40, l, 40);

        List<UUID> hit = new ArrayList<>();

        Ability abil = this;

        new BukkitRunnable() {
            final Location loc = l.clone();
            // Grows by 0.4 per tick, and the timer stops once it reaches 8, so the wave expands
            // for about 20 ticks, one second.
            double radius = 0;

            @Override
            public void run() {
                radius += 0.4;

                double radian1;

                // Thirty points, one every 12 degrees; each offset is added and then subtracted so
                // loc is back at the centre for the next point and for the entity search.
                for (double i = 0; i < 360; i += 12) {
                    radian1 = FastMath.toRadians(i);

                    loc.add(FastMath.cos(radian1) * radius, 0.1, FastMath.sin(radian1) * radius);

                    Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.3, 0.3, loc, 1);
                    Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.3, 0.3, loc, 1);

                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.175f, 0.175f, 0.175f, 1f, 1, loc, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.175f, 0.175f, 0.175f, 1f, 1, loc, 40);

                    loc.subtract(FastMath.cos(radian1) * radius, 0.1, FastMath.sin(radian1) * radius);
                }

                // The box reaches radius horizontally but only 3 blocks vertically, so targets
                // more than 3 blocks above or below the centre are never considered.
                for (Entity e : loc.getWorld().getNearbyEntities(loc, radius, 3, radius)) {
                    if (Utils.canBeDamaged(player, e)) {
                        LivingEntity le = (LivingEntity) e;
                        Vector leVector = le.getLocation().toVector();
                        Vector locVector = loc.toVector();

                        // An enemy is hit only when the wave front passes it: while radius is 0.4
                        // or 0.8 everything in the box counts, and after that only a 1-block shell
                        // between radius minus 1 and radius, measured in 3D. Because the front
                        // moves 0.4 per tick the shell leaves no gaps; for example, an enemy 5.1
                        // blocks away is caught at radius 5.2.
                        if (radius <= 1 || (leVector.isInSphere(locVector, radius) && !leVector.isInSphere(locVector, radius - 1))) {
                            if (!hit.contains(le.getUniqueId())) {
                                hit.add(le.getUniqueId());

                                data.skillDamage(new DamageParameters()
                                        .target(le)
                                        .damageMultiplier(1.4)
                                        .weapon(weapon)
                                        .damageType(DamageType.MAGICAL)
                                        .ability(abil));
                            }
                        }
                    }
                }

                if (radius >= 8) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public String cast(RPGWeapon weapon) {
        // Walks from the eye in 0.5-block steps for up to 24 steps (12 blocks), stopping at the
        // first step with a damageable entity within 0.5 blocks or one step short of a solid
        // block; otherwise the target is the 12-block point.
        Location loc = mPlayer.getEyeLocation();
        Vector dir = loc.getDirection().multiply(0.5);

        boolean cancel = false;

        for (int i = 0; i < 24; i++) {
            loc.add(dir);

            ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.1f, 0.1f, 0.1f, 1f, 1, loc, mPlayer);
            ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.1f, 0.1f, 0.1f, 1f, 1, loc, mPlayer);

            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if (Utils.canBeDamaged(mPlayer, e)) {
                    cancel = true;
                    break;
                }
            }

            if (cancel) {
                break;
            }

            if (loc.getBlock().getType().isSolid()) {
                // Backed off so the target lies in open space in front of the block.
                loc.subtract(dir);
                break;
            }
        }

        mTarget = loc.clone();

        return null;
    }

    /**
     * Set by cast; the channel hooks clone it without a null check, so a channel that starts
     * before any cast would throw.
     */
    private Location mTarget = null;

    @Override
    protected void onChannelStart(RPGWeapon weapon) {
        // Cleared first so repeated channels do not pile up bolts.
        mBolts.clear();

        mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

        for (int i = 0; i < 3; i++) {
            // Bolts start 120 degrees apart, at 0, 120 and 240, each with its own clone of the
            // target.
            RippleBolt bolt = new RippleBolt(mPlayer, mTarget.clone(), i * 120);
            mBolts.add(bolt);
        }
    }

    @Override
    protected void onChannelTick(RPGWeapon weapon, int time) {
        // The orb stays 10 blocks above the target until time 30, then drops one block per unit of
        // time and reaches the target's height at time 40.
        Location loc = mTarget.clone().add(0, 10 + Math.min(0, 30 - time), 0);

        World world = loc.getWorld();

        // The pitch rises by 0.05 per unit of time, for example 0.55 at time 1 and 2.0 at time 30.
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0.5f + (0.05f * time));

        ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.15f), 1.25f, 1.25f, 1.25f, 1f, 2, loc, 40);
        ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.15f), 1.25f, 1.25f, 1.25f, 1f, 2, loc, 40);

        double radian1, radius, y;

        // One more ring per unit of time, up to 30 rings: ring i sits (i+1)/15 blocks up with
        // radius 1.25·sin((i+1)·π/30), so the rings widen to 1.25 at ring 14 and shrink to almost
        // nothing at ring 29, outlining an orb 2 blocks tall.
        for (int i = 0; i < Math.min(time, 30); i++) {
            y = (i + 1) * (2d / 30d);
            radius = (i + 1) * (Math.PI / 30);

            for (double r = 0; r < 360; r += 12) {
                radian1 = FastMath.toRadians(r);

                loc.add(FastMath.cos(radian1) * Math.sin(radius) * 1.25, y, FastMath.sin(radian1) * Math.sin(radius) * 1.25);

                ParticleEffect.CRIT_MAGIC.display(mPlayer, 0, 0, 0, 0, 1, loc, 40);

                loc.subtract(FastMath.cos(radian1) * Math.sin(radius) * 1.25, y, FastMath.sin(radian1) * Math.sin(radius) * 1.25);
            }
        }
    }

    @Override
    protected void onChannelFinish(RPGWeapon weapon) {
        World world = mTarget.getWorld();

        Location target = mTarget.clone();

        ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0, 0, 0, 0.225f, 175, target, 40);
        ParticleEffect.EXPLOSION_LARGE.display(mPlayer, 0, 0, 0, 0, 1, target, 40);
        ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0, 0, 0, 0.175f, 60, target, 40);

        world.playSound(target, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.4f);
        world.playSound(target, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.9f);
        world.playSound(target, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 1.5f);
        world.playSound(target, Sound.ITEM_TRIDENT_RETURN, 1.5f, 0.9f);
        world.playSound(target, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.2f);

        // Resets the pitch and yaw copied from the eye location before the location is passed to
        // the circle-drawing calls.
        target.setPitch(0);
        target.setYaw(0);

        Utils.drawParticleCircleExplosion(mPlayer, target, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
        Utils.drawParticleCircleExplosion(mPlayer, target, 0, 1.25, 0, 0, 0, 0, 0, 70, 0.35f, true, ParticleEffect.SOUL_FIRE_FLAME);

        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

        // Runs for 60 ticks; ripple fires when t is 0, 20 and 40, checked before t is incremented,
        // giving three waves one second apart.
        new BukkitRunnable() {
            int t = 0;

            double rotation = 0;

            @Override
            public void run() {
                rotation += 5;

                if (t % 20 == 0) {
                    ripple(target.clone(), data, weapon);

                    Utils.drawParticleCircleExplosion(mPlayer, target, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT_MAGIC);
                }

                t++;

                ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 1, 0.1f, 1, 0.065f, 8, target, 40);


                double radian;

                // Five points 60 degrees apart, covering 0 to 240 degrees, orbit at radius 2 and
                // turn 5 degrees per tick; each offset is undone so target stays at the centre for
                // the ripple calls.
                for (int i = 0; i < 5; i++) {
                    radian = FastMath.toRadians((i * 60) + rotation);

                    target.add(FastMath.cos(radian) * 2, 0.1, FastMath.sin(radian) * 2);

                    ParticleEffect.CRIT_MAGIC.display(mPlayer, 0.12f, 0.12f, 0.12f, 0f, 3, target, 40);
                    ParticleEffect.SOUL_FIRE_FLAME.display(mPlayer, 0.12f, 0.12f, 0.12f, 0.06f, 2, target, 40);

                    target.subtract(FastMath.cos(radian) * 2, 0.1, FastMath.sin(radian) * 2);
                }

                if (t >= 60)
                    cancel();
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}

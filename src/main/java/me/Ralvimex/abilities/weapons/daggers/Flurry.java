/*
 * Casts a dagger skill that strikes five times in quick succession. cast captures the player data,
 * the weapon reach and the ability itself. It then starts a repeating task that runs every 2
 * ticks, beginning on the first tick. Each run plays sounds, draws one arc and damages targets in
 * front of the player, and the fifth run cancels the task and plays a closing burst. The cooldown
 * starts as soon as the task is scheduled, not when the last slash lands.
 */
package me.Ralvimex.abilities.weapons.daggers;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Flurry extends Ability {
    public Flurry(Core plugin, Player player) {
        super(plugin, player);
        mId = "Flurry";
        mName = "Flurry";
        mShortName = "FLU";
        mCooldown = 100;
        mWeaponType = WeaponType.DAGGER;
        mCastable = true;
        mManaCost = 5;

        mDescription = "Unleash a flurry of 5 slashes, dealing 40% Physical Damage per slash to all enemies in a cone.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Ability ability = this;
        // Reach is the weapon's attack range plus half a block, and the arc radius below is one
        // block less. For example, a weapon with range 3 gives a 3.5 search box and a 2.5 arc.
        double range = weapon.mAttackRange + 0.5;

        new BukkitRunnable() {
            int slashes = 0;
            boolean mirror = false;
            // Per-slash tables are read at index slashes - 1. Each holds exactly five entries to
            // match the cancel on the fifth slash, so adding a slash means extending all four
            // arrays.
            final int[] angles = new int[] {210, 325, 125, 350, 230};
            final float[] anglePitch = new float[] {0, -10, 0, 0, 0};
            final float[] soundPitch = new float[] {1.1f, 1.3f, 1.5f, 1.75f, 1.1f};
            final double[] height = new double[] {0.3, -0.2, 0, 0.6, 0};

            @Override
            public void run() {
                // The counter is incremented before any table lookup, so the first run reads index
                // 0 and the fifth reads index 4.
                ++slashes;
                Location loc = player.getLocation().add(0, 1.15, 0);
                World world = loc.getWorld();

                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.45f);
                world.playSound(player.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.1f);
                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, soundPitch[slashes - 1]);

                // Facing is read again on every run, so the player can turn between slashes and
                // aim each one separately.
                Vector dir = player.getEyeLocation().getDirection().normalize();
                loc.add(0, height[slashes - 1], 0);

                // The fifth slash sweeps 160 instead of 140, and the arc is mirrored for players
                // whose client main hand is set to left.
                Utils.drawHalfArc(mPlugin, loc, range - 1, angles[slashes - 1], 0, slashes == 5 ? 160 : 140,
                        player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 4, 10,
                        anglePitch[slashes - 1], 0.2, (location, rings) -> {

                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 4d), 0.75f + 0.1f * rings), 0, 0, 0, 1, 1, location, 40);
                    if (rings >= 2) {
                        ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.15f, 3, location, 40);
                        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.3f, 1, location, 40);
                        if (rings >= 3) {
                            ParticleEffect.WHITE_ASH.display(player, 0.1f, 0.1f, 0.1f, 0f, 2, location, 40);
                        }
                    }
                });

                boolean hit = false;
                // The box is centred on the feet with a vertical half-height of 3, while the cone
                // test measures from the raised slash point. A dot product above 0.4 keeps targets
                // within about 66 degrees of the view direction. Each entity can be hit once per
                // slash, so at most five times per cast.
                for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 3, range)) {
                    if (Utils.canBeDamaged(player, e)) {
                        Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                        if (dir.dot(toMobVector) > 0.4) {
                            // The cast requires canBeDamaged to accept only living entities;
                            // anything else would throw here.
                            LivingEntity le = (LivingEntity) e;
                            data.skillDamage(new DamageParameters().target(le).weapon(weapon).damageMultiplier(0.4).ability(ability));

                            Location eloc = e.getLocation().add(0, e.getHeight() / 2d, 0);
                            ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);
                            hit = true;
                        }
                    }
                }

                if (hit) {
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.4f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 1.0f);
                    if (slashes >= 5) {
                        world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.9f);
                    }
                }

                mirror = !mirror;
                // cancel only stops later runs, so the rest of this fifth run still plays the
                // finishing sounds and particles.
                if (slashes >= 5) {
                    cancel();

                    world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.5f);
                    world.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.65f);

                    Location center = player.getLocation().add(0, 0.1, 0);
                    center.setPitch(0);
                    center.setYaw(0);
                    Utils.drawParticleCircleExplosion(player, center, 0, 0.5, 0, 0, 0.1, 0, 0, 70, 2, false, ParticleEffect.CRIT_MAGIC);

                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 12, player.getLocation(), 40);
                }
            }
        }.runTaskTimer(mPlugin, 0, 2);
        putOnCooldown();
        return null;
    }
}

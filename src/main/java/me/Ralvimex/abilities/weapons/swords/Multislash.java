/*
 * Plays a three-hit sword sequence on a one-tick timer that cast schedules before putting the
 * skill on cooldown. The first two slashes hit a narrower frontal cone for 0.5× damage and draw
 * arcs that alternate their start angle. The third slash is a wider cleave for 0.7× damage and
 * ends the timer. mRunnable is shared by cast, the runnable and onAbilityCast, which stops an
 * unfinished sequence. At upgrade level 3 or higher the cleave also grants a temporary
 * damage-bonus status.
 */
package me.Ralvimex.abilities.weapons.swords;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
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

public class Multislash extends Ability {

    /**
     * Holds the running slash sequence, or null when none is active. It is set back to null by the
     * cleave or by onAbilityCast.
     */
    private BukkitRunnable mRunnable = null;

    public Multislash(Core plugin, Player player) {
        super(plugin, player);
        mId = "Multislash";
        mName = "Multislash";
        mShortName = "MlSl";
        mCooldown = 100;
        mWeaponType = WeaponType.SWORD;
        mCastable = true;
        mManaCost = 5;

        mDescription = "Slashes your sword twice in rapid succession, dealing 50% physical damage per slash in front of you. " +
                "Then, cleaves horizontally, dealing 70% physical damage to all enemies hit.";
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        // A cast that is not an auto attack interrupts an unfinished sequence, while auto attacks
        // let it continue. The method returns true either way.
        if (mRunnable != null && !event.isAutoAttack()) {
            mRunnable.cancel();
            mRunnable = null;
        }
        return true;
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // Reach is half a block past the weapon's attack range. For example, range 3.0 gives a 3.5
        // search box and a 2.5 arc radius (range - 1).
        double range = weapon.mAttackRange + 0.5;
        // Inside the anonymous runnable, this would mean the runnable, so the ability reference is
        // saved here for DamageParameters.
        Ability ability = this;
        mRunnable = new BukkitRunnable() {
            // t counts timer runs and slashes counts slashes fired. mirror flips after each slash.
            int t = 0;
            int slashes = 0;
            boolean mirror = false;

            private void slash() {
                slashes++;
                Location loc = player.getLocation().add(0, 1.15, 0);
                World world = loc.getWorld();

                ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.15f, 18, player.getLocation(), 40);
                ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 70, player.getLocation(), 40);
                if (slashes >= 3) {
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.9f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.15f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.4f);
                    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.15f);
                    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.45f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.25f);
                } else {
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
                    world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
                    world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.15f);
                }

                // Both vectors are normalized, so their dot product is the cosine of the angle
                // between the look direction and the line to the target.
                Vector dir = player.getEyeLocation().getDirection().normalize();
                boolean hit = false;

                double damage = slashes >= 3 ? 0.7 : 0.5;
                // As cosines, above 0.66 means within about 48.7° of the look direction for the
                // first two slashes, and above 0.5 means within 60° for the cleave.
                double angle = slashes >= 3 ? 0.5 : 0.66;

                // Candidates come from a box around the player's feet, reaching range blocks each
                // way horizontally and 5 vertically. Only those inside the cone are hit.
                for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
                    if (Utils.canBeDamaged(player, e)) {
                        // Measured from loc, which is 1.15 above the feet, to the target's own
                        // location, so height differences lower the dot product as well.
                        Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

                        if (dir.dot(toMobVector) > angle) {
                            LivingEntity le = (LivingEntity) e;
                            data.skillDamage(new DamageParameters(le).weapon(weapon).ability(ability).damageMultiplier(damage));
                            hit = true;
                        }
                    }
                }

                if (hit) {
                    world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_HIT, 1f, 0.75f);
                }

                double baseSize = 0.8;

                if (slashes >= 3) {
                    // Cleave arc, with the main-hand client option passed as the left-hand flag.
                    // Dust grows by 0.1 per ring from 0.8. Rings 3 and up add sparks, 4 and up add
                    // flame and ash, and ring 6 adds an explosion.
                    Utils.drawHalfArc(mPlugin, loc, range - 1, -10, -30, 160, player.getClientOption(ClientOption.MAIN_HAND)
                            == MainHand.LEFT, 6, 0, 0, 0.25, (l, rings) -> {
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR,
                                Constants.WEAPON_SKILL_COLOR, rings / 5.0), (float) (baseSize + 0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
                        if (rings >= 3) {
                            ParticleEffect.ELECTRIC_SPARK.display(player, 0f, 0f, 0f, 0.125f, 3, l, 40);
                            ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 0.3f, 1, l, 40);
                            if (rings >= 4) {
                                ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.015f, 0.015f, 0.015f, 0.01f, 1, l, 40);
                                ParticleEffect.WHITE_ASH.display(player, 0.1f, 0.1f, 0.1f, 0f, 4, l, 40);
                                if (rings == 6) {
                                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0, 1, l, 40);
                                }
                            }
                        }
                    });
                } else {
                    // The first slash starts at 50 and the second at 120, since mirror is false
                    // and then true.
                    Utils.drawHalfArc(mPlugin, loc, range - 1, mirror ? 120 : 50, 0, 150, player.getClientOption(ClientOption.MAIN_HAND)
                            == MainHand.LEFT, 6, 0, 0, 0.25, (l, rings) -> {
                        ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR,
                                Constants.WEAPON_SKILL_COLOR, rings / 5.0), (float) (baseSize + 0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
                        if (rings >= 3) {
                            ParticleEffect.ELECTRIC_SPARK.display(player, 0f, 0f, 0f, 0.15f, 3, l, 40);
                            ParticleEffect.CRIT_MAGIC.display(player, 0f, 0f, 0f, 0.3f, 1, l, 40);
                            if (rings >= 4) {
                                ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.015f, 0.015f, 0.015f, 0f, 1, l, 40);
                            }
                        }
                    });
                }

                mirror = !mirror;

                if (slashes >= 3) {
                    cancel();
                    mRunnable = null;
                    // From upgrade level 3 the status is added, its time set to 60 and its entity
                    // to the player, and then it is run.
                    if (mUpgradeLevel >= 3) {
                        TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.MULTISLASH_DAMAGE_BONUS);
                        status.mTime = 60;
                        status.mEntity = player;
                        status.run();
                    }
                }
            }

            // Trace: t=0 fires slash 1 and t=4 fires slash 2. After that slashes is 2, so runs 5
            // to 12 do nothing until t=13 fires the cleave, 14 runs in all.
            @Override
            public void run() {
                // two quick slashes four ticks apart, then the cleave from tick 13 on
                if (slashes < 2 && t % 4 == 0) {
                    slash();
                } else if (slashes >= 2 && t >= 13) {
                    slash();
                }

                t++;
            }
        };
        // There is no delay and the period is one tick, so slash 1 fires on the first run.
        mRunnable.runTaskTimer(mPlugin, 0, 1);

        // The cooldown starts when the sequence begins, not when it ends.
        putOnCooldown();

        return null;
    }
}

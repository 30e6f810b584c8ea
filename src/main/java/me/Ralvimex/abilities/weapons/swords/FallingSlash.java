/*
 * Performs a downward sword swing. An airborne caster is first pushed downward. Then each
 * damageable entity in a box that lies roughly ahead of the view direction takes damage and a
 * downward knock, with a higher multiplier for targets off the ground. Impact sounds play only if
 * something was hit, and at level 3 a hit also starts an attack speed status. The arc trail and
 * the cooldown happen whether or not anything was hit.
 */
package me.Ralvimex.abilities.weapons.swords;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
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
import org.bukkit.util.Vector;

public class FallingSlash extends Ability {

    /**
     * The player counts as grounded only when the block 0.1 below the feet is solid.
     */
    private boolean isOnGround() {
        return mPlayer.getLocation().subtract(0, 0.1, 0).getBlock().getType().isSolid();
    }

    public FallingSlash(Core plugin, Player player) {
        super(plugin, player);
        mId = "Falling Slash";
        mName = "Falling Slash";
        mShortName = "FaS";
        mCooldown = 160;
        mWeaponType = WeaponType.SWORD;
        mCastable = true;
        mManaCost = 8;
        mDescription = "Swings your sword downward, dealing 280% Physical Damage and knocking hit enemies down. Airborne enemies take 320% Physical Damage instead. Using this skill mid-air will cause you to accelerate downward.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        Location loc = player.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();
        ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 18, player.getLocation(), 40);
        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 70, player.getLocation(), 40);
        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 0.85f);
        world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1, 1.25f);

        Vector dir = player.getEyeLocation().getDirection().normalize();

        boolean hit = false;
        double range = weapon.mAttackRange + 0.5;

        // The velocity keeps a tiny horizontal push along the look direction (0.015) plus -0.8 on
        // Y.
        if (!isOnGround()) {
            Utils.setVelocity(player,
                    dir.clone().setY(0).normalize().multiply(0.015).add(new Vector(0, -0.8, 0))
            );
        }

        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
            if (Utils.canBeDamaged(player, e)) {
                // The vector runs from chest height to the target's feet. A dot product above 0.2
                // keeps targets within about 78 degrees of the view direction, so targets behind
                // or far to the side are skipped.
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                if (dir.dot(toMobVector) > 0.2) {
                    LivingEntity le = (LivingEntity) e;

                    // The 2.8 or 3.2 multiplier is chosen by the target's own ground flag, not by
                    // isOnGround above.
                    data.skillDamage(new DamageParameters(le).weapon(weapon).ability(this).damageMultiplier(le.isOnGround() ? 2.8 : 3.2));
                    hit = true;
                    Location l = e.getLocation().add(0, e.getHeight() / 2d, 0);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.125f, 12, l, 40);
                    ParticleEffect.CRIT.display(player, 0, 0, 0, 0.7f, 20, l, 40);

                    Utils.KnockAway(loc, le, 0, -0.825f);
                }
            }
        }

        // The hit flag makes the impact sounds play once per cast, however many targets were
        // struck.
        if (hit) {
            world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.1f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.25f, 0.9f);
            world.playSound(loc, Sound.ENTITY_PLAYER_BIG_FALL, 1.25f, 0.5f);
            world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);

            if (mUpgradeLevel >= 3) {
                // The status is fetched from the status manager and restarted with time 80 on each
                // hit cast, rather than being added through the player data.
                TemporaryStatus status = mPlugin.mStatusManager.getStatus(TemporaryStatuses.FALLING_SLASH_ATTACK_SPEED);
                status.mEntity = player;
                status.mTime = 80;
                status.run();
            }
        }
        // Both ends of the colour transition are the same skill colour, so only the particle size
        // varies (0.9 plus 0.1 per ring). Ring 4 and above add flame and smoke, and ring 7 adds a
        // cloud.
        Utils.drawHalfArc(mPlugin, loc, range - 0.75, 255, 10, 150, player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 7, 0, 0, 0.25, (l, rings) -> {
            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(
                    Constants.WEAPON_SKILL_COLOR, Constants.WEAPON_SKILL_COLOR, rings / 7d
            ), 0.9f + (0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
            if (rings >= 4) {
                ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.015f, 0.015f, 0.015f, 0.02f, 1, l, 40);
                ParticleEffect.SMOKE_NORMAL.display(player, 0.015f, 0.015f, 0.015f, 0.1f, 2, l, 40);
                if (rings == 7) {
                    ParticleEffect.CLOUD.display(player, 0, 0, 0, 0, 1, l, 40);
                }
            }
        });
        putOnCooldown();
        return null;
    }
}

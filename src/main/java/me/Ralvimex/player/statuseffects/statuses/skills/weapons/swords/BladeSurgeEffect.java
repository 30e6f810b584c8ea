/*
 * Buff that turns a sword wielder's dash into an attack and lets sword hits bring the dash back
 * sooner. When the holder dashes with a sword as main weapon, onDash damages each entity inside a
 * forward cone, plays sweep sounds, draws a layered particle arc and swings the main hand.
 * onPlayerAbilityDamage shortens the SprintDash cooldown on each melee hit with a sword, by less
 * as attack speed grows.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords;

import com.destroystokyo.paper.ClientOption;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.misc.SprintDash;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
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
import org.bukkit.inventory.MainHand;
import org.bukkit.util.Vector;

public class BladeSurgeEffect extends TemporaryStatus {

    public BladeSurgeEffect(Core plugin) {
        super(plugin, "Blade Surge");
        mLinkedStatus = TemporaryStatuses.BLADE_SURGE_EFFECT;
    }

    @Override
    public void onApply() {
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        }
    }

    @Override
    public void onTick(int tick) {
    	ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
    	ParticleEffect.SPELL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
    	ParticleEffect.WARPED_SPORE.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        }
    }

    @Override
    public boolean onDash() {
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;
            World world = player.getWorld();

            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            RPGWeapon weapon = data.getMainWeapon();
            // With no weapon, or a weapon that is not a sword, no strike happens, but the method
            // still returns true.
            if (weapon != null && weapon.mWeapon == WeaponType.SWORD) {
                double range = weapon.mAttackRange;
                Location loc = player.getLocation().add(0.0d, 1.1d, 0.0d);
                Vector dir = player.getEyeLocation().getDirection().normalize();

                boolean hit = false;
                // The search box reaches range blocks each way horizontally and 5 up and down. For
                // example, range 3 gives a 6 by 10 by 6 block box before the cone test narrows it.
                for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 5, range)) {
                    if (Utils.canBeDamaged(player, e)) {
                        Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();

                        // Both vectors are unit length, so the dot product is the cosine of the
                        // angle between the look direction and the target. Above 0.6 means within
                        // about 53 degrees of where the player looks: a target straight ahead
                        // gives 1.0, one at right angles gives 0.
                        if (dir.dot(toMobVector) > 0.6) {
                            LivingEntity le = (LivingEntity) e;

                            // Each entity in the cone takes one hit at a 1.0 multiplier, dealt
                            // through the player's skill damage path.
                            data.skillDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(1.0));
                            hit = true;
                        }
                    }
                }

                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 0.8f);
                world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.15f);
                world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1.65f);
                world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.15f);
                // These two extra sounds play only if at least one entity was struck.
                if (hit) {
                    world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_HIT, 1.25f, 0.75f);
                    world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.15f);
                }
                // The arc radius is one block short of the weapon's reach. It is mirrored when the
                // client's main hand is set to left.
                Utils.drawHalfArc(mPlugin, loc, weapon.mAttackRange - 1.0, 190, -30, 160, player.getClientOption(ClientOption.MAIN_HAND) == MainHand.LEFT, 6, 0, 0, 0.25, (l, rings) -> {
                    // Colour blends between the two blues by rings / 6.0, and dust size grows 0.1
                    // per ring. For example, rings 3 gives a half blend and size 1.1.
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Utils.getTransition(Color.fromRGB(122, 229, 255), Color.fromRGB(173, 230, 255), rings / 6.0), (float)(0.8 + (0.1f * rings))), 0, 0, 0, 1, 1, l, 40);

                    // Outer rings stack extra particles: from ring 3, sparks and crit; from ring
                    // 4, soul flame and ash; at ring 6, one explosion puff.
                    if (rings >= 3) {
                        ParticleEffect.ELECTRIC_SPARK.display(player, 0, 0, 0, 0.125f, 3, l, 40);
                        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.3f, 1, l, 40);
                        if (rings >= 4) {
                            ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.015f, 0.015f, 0.015f, 0.01f, 1, l, 40);
                            ParticleEffect.WHITE_ASH.display(player, 0.1f, 0.1f, 0.1f, 0, 4, l, 40);
                            if (rings == 6) {
                                ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0, 1, l, 40);
                            }
                        }
                    }
                });

                // mark the following swing as coming from this effect before playing it
                data.mBlockNextMainSwing = true;
                player.swingMainHand();
            }
        }
        return true;
    }

    @Override
    public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
        if (event.isMelee()) {
            Player player = (Player) mEntity;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            RPGWeapon weapon = data.getMainWeapon();
            if (weapon != null && weapon.mWeapon == WeaponType.SWORD) {
                // The negative amount shortens the cooldown by 10 divided by attack speed, and the
                // int cast truncates toward zero. Speed 2.0 gives -5; speed 3.0 gives -3.33, which
                // becomes -3. A SprintDash instance is passed as the ability whose cooldown
                // changes.
                mPlugin.mCooldowns.updateCooldown(player, new SprintDash(null, null), (int)(-10.0 / weapon.getAttackSpeed()));
            }
        }
        return true;
    }
}

/*
 * Runs a two-slash axe attack as a repeating task: two runs 6 ticks apart each draw an arc and
 * ray-trace along the player's look, dealing 2.5x skill damage to the first damageable entity
 * struck, and a third run ends the task. The task's fields remember the last entity struck and
 * whether both slashes struck the same one. If they did, the final run draws two more arcs at that
 * entity and deals a 4.45x execute hit. The cooldown starts as soon as the task is scheduled, not
 * when it finishes.
 */
package me.Ralvimex.abilities.weapons.axes;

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

import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MainHand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;

public class CrossSlash extends Ability {
    public CrossSlash(Core plugin, Player player) {
        super(plugin, player);

        mId = "Cross Slash";
        mName = "Cross Slash";
        mShortName = "CrSl";
        mCooldown = 180;
        mWeaponType = WeaponType.AXE;
        mCastable = true;
        mManaCost = 9;
        mDescription = "Swing your axe diagonally twice, dealing 250% Physical Damage per slash to a single enemy. Execute the enemy if " +
                "they get hit by both slashes, dealing 445% Physical Damage.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
        // Inside the anonymous runnable, this refers to the runnable, so the ability is captured
        // here for the damage parameters.
        Ability abil = this;
        World world = mPlayer.getWorld();
        new BukkitRunnable() {
            // With no delay and a 6-tick period, t is 1 at tick 0, 2 at tick 6 and 3 at tick 12:
            // two slashes, then the finishing run.
            int t = 0;
            // Kept across runs so the second slash can compare targets; the first slash always
            // sees lastHit as null, so only the second slash can set execute.
            LivingEntity lastHit = null;
            boolean execute = false;
            @Override
            public void run() {
                t++;
                // Recomputed on each run, so each slash follows the player's current position and
                // look.
                Location loc = mPlayer.getLocation().add(0, 1.4, 0);
                double range = weapon.mAttackRange;
                if(t < 3) {
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.9f + (t * 0.15f));
                    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1f, 1f + (t * 0.1f));

                    // Only the angle argument differs between the slashes, 60 for the first and
                    // 120 for the second; the radius is range - 1, and the arc is mirrored when
                    // the client's main hand option is LEFT.
                    Utils.drawHalfArc(mPlugin, loc, range - 1, t == 1 ? 60 : 120, 0, 150, mPlayer.getClientOption
                            (ClientOption.MAIN_HAND) == MainHand.LEFT, 5, 0, 0, 0.25, (l, rings) -> {
                        // Both transition ends are the same colour, so only the dust size changes,
                        // growing by 0.1 per ring from 1.1.
                        ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR,
                                        Constants.WEAPON_SKILL_COLOR, rings / 4d), 1.1f + (0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
                        if(rings >= 3) {
                            ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 3, l, 40);
                            ParticleEffect.CRIT.display(mPlayer, 0, 0, 0, 0.3f, 1, l, 40);
                        }
                    });
                    // Ignores fluids and passable blocks, uses a 0.4 ray size, and accepts only
                    // entities that Utils.canBeDamaged allows.
                    RayTraceResult result = loc.getWorld().rayTrace(loc, loc.getDirection(), range, FluidCollisionMode.NEVER,
                            true, 0.4, entity -> Utils.canBeDamaged(mPlayer, entity));
                    // A ray that strikes a block first returns a result with no entity, so no
                    // damage is dealt.
                    if(result != null && result.getHitEntity() != null) {
                        // Both slashes landing on the same target triggers the execute
                        if (lastHit != null)
                            execute = lastHit.getUniqueId().equals(result.getHitEntity().getUniqueId());
                        // Overwritten on every hit: if the second slash strikes a different
                        // entity, execute stays false and lastHit moves to that entity; if the
                        // second slash misses, execute stays false.
                        lastHit = (LivingEntity) result.getHitEntity();
                        data.skillDamage(new DamageParameters(lastHit).weapon(weapon).ability(abil).damageMultiplier(2.5));
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1f, 1.15f);
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1f, 0.85f);
                    }
                }
                if(t >= 3) {
                    cancel();
                    if(execute) {
                        // Starts one block above the target, then steps back range blocks against
                        // the player's look at tick 12; with a range of 3, the arc origin sits 3
                        // blocks back along that look line.
                        loc = lastHit.getLocation().add(0, 1, 0).setDirection(loc.getDirection())
                                .subtract(loc.getDirection().multiply(range));
                        // Each arc gets its own clone of loc, so both arcs start from the same
                        // origin.
                        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, -40, 0, 150, mPlayer.getClientOption
                                (ClientOption.MAIN_HAND) == MainHand.LEFT, 5, 0, 0, 0.3, (l, rings) -> {
                            ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(
                                            Color.fromRGB(255,149,138), Color.fromRGB(255,149,138), rings / 4d),
                                            1.1f + (0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 3, l, 40);
                                ParticleEffect.CRIT.display(mPlayer, 0, 0, 0, 0.3f, 1, l, 40);
                            }
                        });

                        Utils.drawHalfArc(mPlugin, loc.clone(), range - 1, -140, 0, 150, mPlayer.getClientOption
                                (ClientOption.MAIN_HAND) == MainHand.LEFT, 5, 0, 0, 0.3, (l, rings) -> {
                            ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(
                                            Color.fromRGB(255,149,138), Color.fromRGB(255,149,138), rings / 4d),
                                            1.1f + (0.1f * rings)), 0, 0, 0, 1, 1, l, 40);
                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 3, l, 40);
                                ParticleEffect.CRIT.display(mPlayer, 0, 0, 0, 0.3f, 1, l, 40);
                            }
                        });

                        loc = lastHit.getLocation().add(0, 1, 0);
                        // Dealt on top of the two 2.5x slash hits that were already applied.
                        data.skillDamage(new DamageParameters(lastHit).weapon(weapon).ability(abil).damageMultiplier(4.45));
                        world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1f, 0.75f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 1f);
                        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 0.85f);
                        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1f, 0.8f);
                        world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1f, 0.75f);

                        ParticleEffect.ITEM_CRACK.display(lastHit, new ParticleEffect.ItemData(Material.REDSTONE, (byte)0),
                                0, 0, 0, 0.175f, 50, loc, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(lastHit, 0, 0, 0, 0.1f, 15, loc, 40);
                    }
                }
            }
        }.runTaskTimer(mPlugin, 0, 6);
        putOnCooldown();
        return null;
    }
}

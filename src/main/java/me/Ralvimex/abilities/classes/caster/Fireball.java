/*
 * Channels a fire spell for a charge period shown on a boss bar, then launches a projectile that
 * damages the first damageable living entity it reaches. cast() stores a per-tick channel task in
 * mRunnable and calls putOnCooldown right away. When ChargeBar.nextTick reports completion, the
 * task stops itself without the refund path and calls castFireball. onAbilityCast, onItemHeld,
 * logout or a non-null data.mBody instead go through the overridden cancel(), which undoes the
 * mana, charge and cooldown. castFireball runs a second, untracked task that moves a bounding box
 * forward each tick; upgrades add splash damage around the hit.
 */
package me.Ralvimex.abilities.classes.caster;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Fireball extends Ability {
    /**
     * Channel task while channeling, otherwise null; both the completion path and cancel() set it
     * back to null, so the event hooks only act during a channel.
     */
    private BukkitRunnable mRunnable = null;

    public Fireball(Core plugin, Player player) {
        super(plugin, player);
        mId = "Fireball";
        mName = "Fireball";
        mShortName = "FiBa";
        mClass = ClassType.MAGE;
        mManaCost = 7;
        mCooldown = 180;
        mCastable = true;
        mDescription = "Conjures a Fireball for 1.5 seconds, then casts it out in a" +
                " straight path dealing 160% Fire Damage to the target hit.";
        mNote = "Casting a different ability or switching hand items during this time will cancel this," +
                " and refund the mana cost and the cooldown. Using a Scythe or Spear will give the Fireball a range of 8.";
    }

    @Override
    public void refreshAbilityProperties() {
        // Upgrade level 2 or higher gives two charges; mCharges is refilled to the new maximum
        // each time properties refresh.
        if (mUpgradeLevel >= 2) {
            mMaxCharges = 2;
            mCharges = 2;
        } else {
            mMaxCharges = 1;
            mCharges = 1;
        }
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        // Casting any other ability during the channel aborts it through the overridden cancel(),
        // which also clears mRunnable.
        if (mRunnable != null) mRunnable.cancel();
        return true;
    }

    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event) {
        if (mRunnable != null) mRunnable.cancel();
        return true;
    }

    private void castFireball(Player player, PlayerData data, RPGWeapon weapon) {
        // Launch point is 1.15 above the player's feet; direction comes from the player's facing
        // at this moment.
        Location loc = player.getLocation().add(0,1.15 ,0);
        World world = loc.getWorld();
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.85f);
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.0f);
        world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1.0f, 1.15f);
        ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.065f, 50,
                player.getLocation(), 40);
        ParticleEffect.FLAME.display(player, 0.25f, 0.05f, 0.25f, 0.115f, 80,
                player.getLocation(), 40);
        // BoundingBox.of takes half-extents, so this is a 1x1x1 hitbox centred on the launch
        // point; it is shifted in place every step.
        BoundingBox box = BoundingBox.of(loc, 0.5, 0.5, 0.5);
        // Direction is fixed at launch, so the fireball flies straight and ignores later turns.
        Vector dir = loc.getDirection().normalize();
        Location pLoc = loc.clone().add(dir);
        ParticleEffect.FLAME.display(player, 0.0f, 0.0f, 0.0f, 0.115f, 40,
                pLoc, 40);
        // Upgrade level 1 or higher makes a hit also splash nearby entities.
        boolean explode = mUpgradeLevel >= 1;
        // Range is counted in ticks, not blocks: each tick moves 2 × 0.6 = 1.2 blocks. For
        // example, a catalyst with attack range 10 gives 12.5, so t stops at 13 ticks, about 15.6
        // blocks; other weapons stop after 8 ticks, about 9.6 blocks.
        double range = weapon.mWeapon == WeaponType.CATALYST ? weapon.mAttackRange * 1.25 : 8;
        // Inside the anonymous runnable, this is the runnable, so the ability is captured here for
        // DamageParameters.ability.
        Ability abil = this;
        new BukkitRunnable() {
            int t = 0;
            public void run() {
                t++;
                // Two 0.6-block sub-steps per tick keep successive positions of the 1-block box
                // overlapping, so an entity cannot fall between checks.
                for (int i = 0; i < 2; ++i) {
                    // dir is cloned because Vector.multiply mutates it; shift mutates box, so the
                    // position builds up across ticks.
                    box.shift(dir.clone().multiply(0.6));
                    Location l = box.getCenter().toLocation(loc.getWorld());
                    ParticleEffect.FLAME.display(player, 0.275f, 0.275f,
                            0.275f, 0.045f, 3, l, 40);
                    ParticleEffect.CRIT.display(player, 0.175f, 0.175f,
                            0.175f, 0.15f, 2, l, 40);
                    ParticleEffect.SMOKE_NORMAL.display(player, 0.275f, 0.275f,
                            0.275f, 0.065f, 4, l, 40);
                    ParticleEffect.SMOKE_LARGE.display(player, 0.275f, 0.275f,
                            0.275f, 0.05f, 1, l, 40);
                    boolean hit = false;
                    for (Entity ent : l.getWorld().getNearbyEntities(box,
                            e -> e instanceof LivingEntity)) {
                        LivingEntity entity = (LivingEntity) ent;
                        // Entities that fail canBeDamaged are passed over and the fireball keeps
                        // flying.
                        if (!Utils.canBeDamaged(player, entity)) {
                            continue;
                        }
                        DamageParameters info = new DamageParameters();
                        info.ability = abil;
                        info.entity = entity;
                        info.weapon(weapon);
                        info.element = AbilityElement.FIRE;
                        info.damageMultiplier(1.6);
                        data.skillDamage(info);
                        if (explode) {
                            // info.crit is read after skillDamage has processed the direct hit, so
                            // only a critical direct hit at upgrade 3 or higher makes the bigger,
                            // forced-crit explosion.
                            boolean superCrit = mUpgradeLevel >= 3 && info.crit;
                            // Splash crit chance is 1 on a super crit and 0 otherwise, so splash
                            // hits are either always or never critical.
                            double crit = superCrit ? 1 : 0;
                            double radius = superCrit ? 5 : 3;
                            // Bukkit's getNearbyEntities excludes the entity itself, so the direct
                            // target is not also splashed. The radius is a half-extent box of 3 or
                            // 5.
                            for (Entity e : entity.getNearbyEntities(radius, radius, radius)) {
                                if (Utils.canBeDamaged(player, e)) {
                                    // Reassigning info is fine because superCrit was already
                                    // captured from the direct hit.
                                    info = new DamageParameters();
                                    info.entity = (LivingEntity)e;
                                    info.weapon(weapon);
                                    info.damageMultiplier(0.65);
                                    info.critChance = crit;
                                    info.element = AbilityElement.FIRE;
                                    data.skillDamage(info);
                                }
                            }
                            world.playSound(l, Sound.ENTITY_FIREWORK_ROCKET_BLAST,
                                    1.0f, 0.85f);
                            ParticleEffect.SMOKE_LARGE.display(player, 0.0f, 0.0f, 0.0f,
                                    0.15f, 20, l, 40);
                            if (superCrit) {
                                world.playSound(l, Sound.ENTITY_IRON_GOLEM_DEATH,
                                        1.0f, 2.0f);
                                ParticleEffect.FLAME.display(player, 2.5f, 0.1f, 2.5f,
                                        0.05f, 65, l, 40);
                                ParticleEffect.SMOKE_NORMAL.display(player, 2, 0.1f, 2,
                                        0.05f, 30, l, 40);

                            }
                        }
                        world.playSound(l, Sound.ENTITY_ZOMBIE_INFECT,
                                1.0f, 0.85f);
                        world.playSound(l, Sound.ENTITY_BLAZE_SHOOT,
                                1.0f, 1.4f);
                        ParticleEffect.FLAME.display(player, 0.0f, 0.0f, 0.0f,
                                0.175f, 25, l, 40);
                        ParticleEffect.CRIT.display(player, 0.0f, 0.0f, 0.0f,
                                1.15f, 50, l, 40);
                        // Stops this projectile task; hit then breaks the sub-step loop, so only
                        // the first valid entity is ever hit.
                        cancel();
                        hit = true;
                        break;
                    }
                    if (hit) break;
                }
                // Expires the fireball after range ticks when nothing was hit.
                if (t >= range) cancel();
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        World world = player.getWorld();
        BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "["
                        + Utils.getColor("#57c4ff") + "Casting " + mName + "..." +
                        Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10,
                new BarFlag[0]);
        chargeBar.setVisible(true);
        chargeBar.setProgress(0);
        chargeBar.addPlayer(player);
        Ability ability = this;
        // The base charge of 30 is scaled by the weapon; ChargeBar drives the boss bar's progress.
        ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(weapon, 30),
                chargeBar);
        world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.75f);
        // cancel() is overridden so every external or error cancel undoes the cast's costs, while
        // the success path calls super.cancel() to skip that.
        mRunnable = new BukkitRunnable() {
            int t = 0;

            @Override
            public void cancel() {
                // Stop scheduling first so no further run() happens during the refund.
                super.cancel();
                data.updateMana(mManaCost);
                Location loc = player.getLocation().add(0, 1, 0);
                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.0f, 0.75f);
                loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.0f);
                ParticleEffect.SMOKE_LARGE.display(player, 0.4f, 0.4f, 0.4f,
                        0.05f, 15, loc, 40);
                ParticleEffect.LAVA.display(player, 0.4f, 0.4f, 0.4f,
                        0.05f, 9, loc, 40);
                bar.reset();
                // Gives back a charge and clears the cooldown applied by putOnCooldown in cast.
                mCharges++;
                mPlugin.mCooldowns.removeCooldown(player, ability);
                mRunnable = null;
            }

            @Override
            public void run() {
                // Sound is checked before t is incremented, so it plays on ticks 0, 4, 8 and so
                // on, starting immediately.
                if (t % 4 == 0) {
                    mPlayer.getWorld().playSound(mPlayer.getLocation(),
                            Sound.BLOCK_FIRE_AMBIENT, 1.0f, 1.25f);
                }
                ++t;
                // A non-null mBody or a player who logged off aborts the channel with the full
                // refund.
                if (data.mBody != null || !mPlayer.isOnline()) { cancel(); return; }
                Location loc = player.getLocation().add(0, 1, 0);
                ParticleEffect.SMOKE_NORMAL.display(player, 0.4f, 0.4f, 0.4f,
                        0, 2, loc, 40);
                ParticleEffect.FLAME.display(player, 0.25f, 0.05f, 0.25f,
                        0.075f, 3, loc.clone().subtract(0,0.9,0), 40);
                // On completion, super.cancel() avoids the refund. mRunnable is cleared before
                // launch, so later ability or item events cannot affect the fireball task.
                if (bar.nextTick()) {
                    super.cancel();
                    bar.reset();
                    mRunnable = null;
                    castFireball(player, data, weapon);
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);
        // Cooldown applies at channel start; an aborted channel removes it again in cancel().
        putOnCooldown();
        return null;
    }
}

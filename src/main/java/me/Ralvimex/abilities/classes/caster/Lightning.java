/*
 * Casts a channelled lightning strike at the point the player is looking at. cast() marches up to
 * 24 half-block steps (12 blocks) from the eyes and stops at the first entity that
 * Utils.canBeDamaged accepts, or just short of a solid block. It then starts a per-tick runnable,
 * kept in mRunnable, that fills a boss-bar ChargeBar and, when the bar completes, damages and
 * stuns every damageable entity near that point. The runnable's overridden cancel() gives back the
 * mana, a charge and the cooldown. onAbilityCast, onItemHeld and run() itself call it when the
 * channel is interrupted.
 */
package me.Ralvimex.abilities.classes.caster;

import java.util.Collection;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityElement;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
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
import org.bukkit.util.Vector;

public class Lightning extends Ability {
    /**
     * The channel in progress, or null when there is none. Both event hooks cancel it through the
     * refunding cancel(), and either ending of the channel sets it back to null so later events do
     * nothing.
     */
    private BukkitRunnable mRunnable = null;

    public Lightning(Core plugin, Player player) {
        super(plugin, player);
        mId = "Lightning";
        mName = "Lightning";
        mShortName = "LIGHTN";
        mClass = ClassType.MAGE;
        mManaCost = 8;
        mCooldown = 200;
        mCastable = true;
        mDescription = "After channeling for 1.5 seconds, summons a lighting strike at the location you're looking at, dealing 300% Lightning Damage to the target hit. " +
                "If this skill hits multiple targets within 4 blocks its deals 150% Lightning Damage to those targets instead.";
        mNote = "Casting a different ability during this time will cancel this, and refund the mana cost and the cooldown.";
    }

    @Override
    public void refreshAbilityProperties() {
        // Upgrade level 1 or higher allows two charges. Each refresh resets both the maximum and
        // the current count to full.
        if (mUpgradeLevel >= 1) {
            mMaxCharges = 2;
            mCharges = 2;
        }
        else {
            mMaxCharges = 1;
            mCharges = 1;
        }
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        if (mRunnable != null) mRunnable.cancel();
        return true;
    }

    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event) {
        if (mRunnable != null) mRunnable.cancel();
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Location loc = player.getEyeLocation();
        // Half-block step, so the 24 iterations below reach 12 blocks at most.
        Vector dir = loc.getDirection().multiply(0.5);
        World world = loc.getWorld();

        boolean cancel = false;
        for (int i = 0; i < 24; i++) {
            loc.add(dir);
            ParticleEffect.REDSTONE.display(player,
                    new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.1f),
                    0.1f, 0.1f, 0.1f, 1, 2, loc, player);
            ParticleEffect.FIREWORKS_SPARK.display(player, 0.1f, 0.1f, 0.1f, 0.025f, 2, loc, 40.0);
            // A 0.5 half-size box around each step point. On a hit, loc stays at that point, which
            // becomes the strike location.
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                if (Utils.canBeDamaged(player, e)) {
                    cancel = true;
                    break;
                }
            }
            if (cancel) break;
            else if (loc.getBlock().getType().isSolid()) {
                // Steps back so the strike lands in the last open space rather than inside the
                // block.
                loc.subtract(dir);
                break;
            }
        }

        BossBar chargeBar = Bukkit.createBossBar(Utils.getColor("#a8e2ff") + "[" + Utils.getColor("#57c4ff") + "Casting " + mName + "..." + Utils.getColor("#a8e2ff") + "]", BarColor.BLUE, BarStyle.SEGMENTED_10);
        chargeBar.setVisible(true);
        chargeBar.setProgress(0);
        chargeBar.addPlayer(player);
        // Captured because inside the anonymous runnable `this` refers to the runnable, and
        // removeCooldown needs the ability.
        Ability ability = this;
        ChargeBar bar = new ChargeBar(Utils.getScaledChargeTime(weapon, 30), chargeBar);

        // Crit chance is 0.2 only from upgrade level 3, otherwise 0.
        double crit = 0.0 + (mUpgradeLevel >= 3 ? 0.2 : 0.0);
        mRunnable = new BukkitRunnable() {
            int t = 0;
            // Interrupting the channel refunds the mana, the charge and the cooldown
            @Override
            public void cancel() {
                // super.cancel() stops the timer first, so no further ticks run while the refund
                // and effects below are applied.
                super.cancel();
                data.updateMana(mManaCost);
                Location loc = player.getLocation().add(0, 1, 0);
                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1f, 0.75f);
                loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 0);
                ParticleEffect.FIREWORKS_SPARK.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 10, loc, 40.0);
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40.0);
                bar.reset();
                // Gives back the charge spent on this cast, matching the cooldown removal on the
                // next line.
                mCharges++;
                mPlugin.mCooldowns.removeCooldown(player, ability);
                // Cleared so a later item switch or cast does not refund a second time.
                mRunnable = null;
            }

            @Override
            public void run() {
                t++;
                // The channel only progresses while data.mBody is null and the player is online.
                // In any other case the else branch calls the refunding cancel().
                if (data.mBody == null && mPlayer.isOnline()) {
                    Location ploc = player.getLocation();
                    // Plays the sound on even ticks only (t = 2, 4, 6...), halving how often it
                    // repeats.
                    if (t % 2 == 0) world.playSound(ploc, Sound.UI_TOAST_IN, 1.0f, 0.8f);
                    ParticleEffect.FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.065f, 1, ploc.clone().add(0, 1, 0), 40.0);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.15f),
                            0.4f, 0.4f, 0.4f, 1.0f, 2, ploc.clone().add(0, 1, 0), 40.0);
                    if (bar.nextTick()) {
                        // Calls super.cancel() rather than cancel() so that a completed channel
                        // stops the timer without triggering the refund.
                        super.cancel();
                        bar.reset();
                        mRunnable = null;
                        // Draws a 12-block column rising from the strike point: 24 steps of 0.5.
                        Location l = loc.clone();
                        for (int i = 0; i < 24; i++) {
                            l.add(0, 0.5, 0);
                            ParticleEffect.FLAME.display(player, 0.25f, 0.25f, 0.25f, 0.065f, 3, l, 40.0);
                            ParticleEffect.FIREWORKS_SPARK.display(player, 0.25f, 0.25f, 0.25f, 0.075f, 3, l, 40.0);
                            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.15f),
                                    0.3f, 0.3f, 0.3f, 1.0f, 5, l, 40.0);
                        }
                        ParticleEffect.FIREWORKS_SPARK.display(player, 0f, 0f, 0f, 0.275f, 120, loc, 40.0);
                        ParticleEffect.CRIT.display(player, 0f, 0f, 0f, 0.75f, 70, loc, 40.0);
                        ParticleEffect.FLAME.display(player, 0f, 0f, 0f, 0.225f, 70, loc, 40.0);

                        world.playSound(loc, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.5f, 1f);
                        world.playSound(loc, Sound.BLOCK_END_PORTAL_SPAWN, 1.5f, 2f);
                        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.75f);
                        world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.75f);
                        // A box 4 blocks to each side of the strike point. The first loop only
                        // counts damageable entities, because the damage multiplier for every hit
                        // depends on that total before any damage is dealt.
                        Collection<Entity> entities = loc.getWorld().getNearbyEntities(loc, 4, 4, 4);
                        int targets = 0;
                        for (Entity target : entities) {
                            if (Utils.canBeDamaged(player, target)) targets++;
                        }
                        for (Entity entity : entities) {
                            if (Utils.canBeDamaged(player, entity)) {
                                LivingEntity le = (LivingEntity) entity;
                                // The count includes only damageable entities in the box, so 300%
                                // applies when the box holds exactly one target; any second target
                                // drops all hits to 150%.
                                if (targets == 1) data.skillDamage(new DamageParameters().target(le).weapon(weapon).damageMultiplier(3).critChance(crit).element(AbilityElement.LIGHTNING));
                                else data.skillDamage(new DamageParameters().target(le).weapon(weapon).damageMultiplier(1.5).critChance(crit).element(AbilityElement.LIGHTNING));
                                // Entities with no EntityData still take the damage but receive no
                                // stun.
                                EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                                if (eData != null) {
                                    TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.LIGHTNING_STUN);
                                    status.mStun = true;
                                    // mTime is in ticks, as Barrier shows by dividing by 20 for
                                    // seconds, so the stun lasts 10 ticks, half a second.
                                    status.mTime = 10;
                                    status.mEntity = le;
                                    status.mApplier = mPlayer;
                                    status.run();
                                }
                            }
                        }
                    }
                }
                else cancel();
            }
        };
        // No delay and a period of 1, so run() fires on the next tick and every tick after.
        mRunnable.runTaskTimer(mPlugin, 0, 1);
        // The cooldown starts when the channel begins, not when it strikes. An interrupted channel
        // undoes it in cancel().
        putOnCooldown();
        return null;
    }

}

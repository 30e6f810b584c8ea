/*
 * Charges a spear of light for a weapon-scaled number of ticks, then sweeps a line of about nine
 * blocks in front of the caster and damages each target it passes once. cast shows a boss bar,
 * starts a task that runs every tick, and puts the ability on cooldown at once; mRunnable holds
 * that task while it charges. Casting another ability, switching held items, the caster going
 * offline, or data.mBody being set calls the overridden cancel, which refunds mana, gives back a
 * charge and clears the cooldown. A completed charge stops the task through the base cancel
 * instead, so it gives no refund.
 */
package me.Ralvimex.abilities.classes.cleric;

import java.util.HashSet;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.ChargeBar;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class HolyThrust extends Ability {

    /**
     * Non-null only while a charge is running. Both the refunding cancel and a completed thrust
     * set it back to null, so the event hooks below only ever cancel a live task.
     */
    private BukkitRunnable mRunnable = null;

    public HolyThrust(Core plugin, Player player) {
        super(plugin, player);
        mId = "Holy Thrust";
        mName = "Holy Thrust";
        mShortName = "HThr";
        mClass = ClassType.CLERIC;
        mManaCost = 5;
        mCooldown = 180;
        mCastable = true;
        mDescription = "Conjures a spear of light for 1.25 seconds. Afterwards, thrusts it forward 9 blocks, dealing 145% magical damage and piercing through targets.";
        mNote = "Casting a different ability or switching hand items during this time will cancel this, and refund the mana cost and the cooldown.";
    }

    @Override
    public boolean onAbilityCast(AbilityCastEvent event) {
        // Calls the overridden cancel, which refunds mana and cooldown; with no charge running,
        // nothing happens.
        if (mRunnable != null) mRunnable.cancel();
        return true;
    }

    @Override
    public boolean onItemHeld(PlayerItemHeldEvent event) {
        if (mRunnable != null) mRunnable.cancel();
        return true;
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        World world = player.getWorld();

        BossBar chargeBar = Bukkit.createBossBar(
                Utils.getColor("#fffeb5") + "[" + Utils.getColor("#ffe770") + "Conjuring "
                        + mName + "..." + Utils.getColor("#fffeb5") + "]",
                BarColor.WHITE, BarStyle.SEGMENTED_10);
        chargeBar.setVisible(true);
        chargeBar.setProgress(0.0);
        chargeBar.addPlayer(player);

        // The base charge is 15 at upgrade level 2 or higher and 25 below that, then scaled by the
        // weapon; ChargeBar counts those ticks on the boss bar.
        int channel = Utils.getScaledChargeTime(weapon, mUpgradeLevel >= 2 ? 15 : 25);
        Ability ability = this;
        ChargeBar bar = new ChargeBar(channel, chargeBar);

        world.playSound(player.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.5f);
        world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.2f);
        world.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 1.0f, 1.6f);
        mRunnable = new BukkitRunnable() {
            int t = 0;
            float pitch = 0.25f;

            // Interrupted before the thrust: refund mana and cooldown
            @Override
            public void cancel() {
                // Stopping the task first keeps run from firing again after the refund.
                super.cancel();
                data.updateMana(mManaCost);

                Location loc = player.getLocation().add(0, 1, 0);
                loc.getWorld().playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.5f, 0f);
                loc.getWorld().playSound(loc, Sound.BLOCK_FIRE_EXTINGUISH, 1.5f, 0f);
                loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, 0f);
                ParticleEffect.END_ROD.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 25, loc, 40.0);
                ParticleEffect.FIREWORKS_SPARK.display(player, 0.4f, 0.4f, 0.4f, 0.1f, 10, loc, 40.0);
                ParticleEffect.EXPLOSION_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40.0);
                bar.reset();
                // The charge and the cooldown entry set by putOnCooldown in cast are restored
                // together. Clearing mRunnable afterwards keeps a later item switch or cast from
                // refunding a second time.
                mCharges++;
                mPlugin.mCooldowns.removeCooldown(player, ability);
                mRunnable = null;
            }

            @Override
            public void run() {
                t++;
                // The charge advances only while data.mBody is null and the caster is online;
                // otherwise the else branch cancels with a refund.
                if (data.mBody == null && mPlayer.isOnline()) {
                    Location ploc = player.getLocation().add(0.0, 1.0, 0.0);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.15f),
                            0.4f, 0.4f, 0.4f, 1.0f, 1, ploc, 40.0);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.15f),
                            0.4f, 0.4f, 0.4f, 1.0f, 1, ploc, 40.0);
                    Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 252, 105, 0.4, 0.4, 0.4, ploc, 1);
                    Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 254, 181, 0.4, 0.4, 0.4, ploc, 1);
                    // nextTick advances the bar each tick, and the thrust fires in the same tick
                    // it returns true.
                    if (bar.nextTick()) {
                        // This is BukkitRunnable's own cancel, which bypasses the override, so
                        // finishing the charge stops the task without refunding mana or cooldown.
                        super.cancel();
                        bar.reset();
                        mRunnable = null;
                        DamageParameters info = new DamageParameters();
                        info.weapon(weapon);
                        info.damageMultiplier(1.45);
                        info.extraStats = data.getStat(Stat.SKILL_DAMAGE);
                        // At upgrade level 3 and above, the thrust also multiplies threat by 2.25.
                        if (mUpgradeLevel >= 3) { info.threatMultiplier = 2.25; }

                        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.00f, 0.00f, 0.00f, 0.15f, 12, player.getLocation(), 40.0);
                        ParticleEffect.CRIT_MAGIC.display(player, 0.00f, 0.00f, 0.00f, 0.75f, 50, player.getLocation(), 40.0);

                        world.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 1.0f);
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.0f, 1.15f);
                        world.playSound(player.getLocation(), Sound.ENTITY_SHULKER_SHOOT, 1.0f, 1.25f);
                        world.playSound(player.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_3, 1.0f, 1.3f);

                        Location loc = player.getLocation().add(0, 1.1, 0);
                        Vector dir = loc.getDirection().normalize();
                        boolean hit = false;
                        Set<LivingEntity> hits = new HashSet<>();

                        // 27 steps of a third of a block give the nine-block thrust (27 × 0.3333 ≈
                        // 9). The path starts 1.1 above the feet and does not check blocks, so it
                        // always runs all 27 steps.
                        for (int i = 0; i < 27; i++) {
                            loc.add(dir.clone().multiply(0.3333));
                            ParticleEffect.EXPLOSION_NORMAL.display(player, 0.15f, 0.15f, 0.15f, 0.125f, 1, loc, 40.0);
                            ParticleEffect.END_ROD.display(player, 0.2f, 0.2f, 0.2f, 0.05f, 1, loc, 40.0);
                            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.15f),
                                    0.2f, 0.2f, 0.2f, 1.0f, 2, loc, 40.0);
                            ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.15f),
                                    0.2f, 0.2f, 0.2f, 1.0f, 2, loc, 40.0);
                            Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 252, 105, 0.8, 0.8, 0.8, loc, 2);
                            Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 255, 254, 181, 0.8, 0.8, 0.8, loc, 2);
                            // The search box has a half-size of 0.5, so it spans one block while
                            // each step moves only a third of one, and the same entity is found on
                            // several steps. The hits set lets only its first appearance take
                            // damage.
                            for (Entity e : loc.getWorld().getNearbyEntities(loc, 0.5, 0.5, 0.5)) {
                                if (Utils.canBeDamaged(player, e)) {
                                    LivingEntity entity = (LivingEntity) e;
                                    if (hits.add(entity)) {
                                        // One DamageParameters instance is shared by all targets;
                                        // only entity is swapped before each skillDamage call.
                                        info.entity = entity;
                                        data.skillDamage(info);
                                        // At upgrade level 2 and above, each struck target also
                                        // gets the weakness status with mTime 80, recording caster
                                        // and target before run starts it. Missing entity data or
                                        // a null status skips this.
                                        if (mUpgradeLevel >= 2) {
                                            EntityData eData = mPlugin.mEntityManager.getEntityData(entity);
                                            if (eData != null) {
                                                TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.HOLY_THRUST_WEAKNESS);
                                                if (status != null) {
                                                    status.mTime = 80;
                                                    status.mApplier = player;
                                                    status.mEntity = entity;
                                                    status.run();
                                                }
                                            }
                                        }
                                        // The impact particles and sounds play only at the first
                                        // target struck.
                                        if (!hit) {
                                            ParticleEffect.CRIT_MAGIC.display(player, 0.00f, 0.00f, 0.00f, 0.75f, 50, loc, 40.0);
                                            ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.GLOWSTONE_DUST, (byte) 0), 0.00f, 0.00f, 0.00f, 0.35f, 40, loc, 40.0);
                                            loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.85f);
                                            loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.0f, 1.15f);
                                            loc.getWorld().playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.0f, 1.00f);
                                            hit = true;
                                        }
                                    }
                                }
                            }
                        }
                        // loc now sits at the end of the thrust, so the sweep effect marks where
                        // the spear stops.
                        ParticleEffect.SWEEP_ATTACK.display(player, 0.30f, 0.30f, 0.30f, 0.00f, 5,  loc, 40.0);
                    }
                } else {
                    // This is the overridden cancel, so breaking off the charge refunds mana,
                    // charge and cooldown.
                    cancel();
                }
            }
        };
        // The task runs every tick starting now. The cooldown is set right away and is removed
        // again only by the refunding cancel.
        mRunnable.runTaskTimer(mPlugin, 0, 1);
        putOnCooldown();
        return null;
    }
}

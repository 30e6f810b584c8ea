/*
 * Grants an allied player an absorption barrier whose size comes from a damage roll. cast()
 * marches along the look direction for another non-spectator player that Utils.canBeDamaged
 * rejects for the caster, and falls back to the caster when none is found. barrier() refuses a
 * target that still carries BARRIER_PREVENT. Otherwise it adds BARRIER_ABSORPTION and a
 * BARRIER_PREVENT lockout, plays effects, starts a rising particle ring around the target and puts
 * the ability on cooldown.
 */
package me.Ralvimex.abilities.classes.cleric;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Barrier extends Ability {
    private double mSavedAbsorption = -1;
    private BukkitRunnable mRunnable = null;

    public Barrier(Core plugin, Player player) {
        super(plugin, player);
        mId = "Barrier";
        mName = "Barrier";
        mShortName = "BRIR";
        mClass = ClassType.CLERIC;
        mManaCost = 8;
        mCooldown = 120;
        mCastable = true;
        mDescription = "Select an ally and enshroud them with a barrier that is worth 300% magical damage and lasts for 12 seconds. " +
                "The target cannot be targeted again by other Barriers for 30 seconds once applied. Not targeting a player will instead target yourself.";
        mNote = "Using a Sword will give Heal a range of 10.";
    }

    private String barrier(Player caster, Player player, RPGWeapon weapon, PlayerData data) {
        PlayerData pData = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        TemporaryStatus barrierPrevent = mPlugin.mStatusManager.getStatus(player, TemporaryStatuses.BARRIER_PREVENT);
        // A refused target returns early with a message, before putOnCooldown, so the cooldown is
        // not started. mTime is divided by 20 to turn ticks into seconds.
        if (barrierPrevent != null) return "You cannot apply Barrier to this player for another " + (barrierPrevent.mTime/20) + " seconds...";
        World world = caster.getWorld();
        Location loc = caster.getLocation();

        DamageParameters info = new DamageParameters();
        info.weapon(weapon);
        // Upgrade level 1 raises the barrier from 3.0 to 3.5 times the generated damage.
        info.damageMultiplier(mUpgradeLevel >= 1 ? 3.5 : 3.0);
        // Adds the caster's SKILL_DAMAGE stat to the roll. generateDamage then writes the result
        // into info.mDamageResult, which becomes the absorption amount.
        info.extraStats = data.getStat(Stat.SKILL_DAMAGE);
        data.generateDamage(info);
        double absorption = info.mDamageResult;
        // 240 ticks is 12 seconds. Upgrade level 2 shortens it to 200 ticks, 10 seconds.
        int duration = mUpgradeLevel >= 2 ? 200 : 240;

        TemporaryStatus status = pData.addTemporaryStatus(TemporaryStatuses.BARRIER_ABSORPTION);
        status.mAbsorption = absorption;
        status.mTime = duration;
        status.mEntity = player;

        // At level 3 a second roll uses the main weapon, not the casting weapon, at 1x and is
        // stored in mLevel. Lower levels store -1.
        if (mUpgradeLevel >= 3) {
            info = new DamageParameters();
            info.weapon(data.getMainWeapon());
            info.damageMultiplier(1);
            data.generateDamage(info);
            status.mLevel = info.mDamageResult;
        }
        else status.mLevel = -1;
        status.run();

        status = pData.addTemporaryStatus(TemporaryStatuses.BARRIER_PREVENT);
        // 500 ticks is a 25-second lockout before this player can receive another Barrier.
        status.mTime = 500;
        status.mEntity = player;
        status.run();
        // Caster-side effects and the message naming the caster appear only when the target is
        // someone else. A self-cast gets the plain message.
        if (!player.getUniqueId().equals(caster.getUniqueId())) {
            world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 2);
            world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.5f);
            world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.5f);
            ParticleEffect.SPELL.display(caster, 0.4f, 0.4f, 0.4f, 1, 25, loc, 40.0);
            ParticleEffect.SPELL_INSTANT.display(caster, 0.4f, 0.4f, 0.4f, 1, 35, loc, 40.0);
            ParticleEffect.REDSTONE.display(caster, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.0f), 0.4f, 0.4f, 0.4f, 1, 40, loc, 40.0);
            FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&6[&e+" + absorption + " Absorption ❤ from " + caster.getName() + "&6]"));
        }
        else FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&6[&e+" + absorption + " Absorption ❤&6]"));

        // Re-read at the target, so the effects below play on the target in both cases.
        loc = player.getLocation();
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 2);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.5f);
        world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.5f);
        ParticleEffect.SPELL.display(caster, 0.4f, 0.4f, 0.4f, 1, 25, loc, 40.0);
        ParticleEffect.SPELL_INSTANT.display(caster, 0.4f, 0.4f, 0.4f, 1, 35, loc, 40.0);
        ParticleEffect.REDSTONE.display(caster, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.0f), 0.4f, 0.4f, 0.4f, 1, 40, loc, 40.0);

        // Rising ring of particles around the target
        new BukkitRunnable() {
            int t = 0;
            double radius = 0;
            double rotation = 0;
            double y = 0;

            @Override
            public void run() {
                t++;
                // Spins the ring 8 degrees per tick.
                rotation += 8;
                Location loc = player.getLocation().subtract(0, 0.5, 0);
                // Climbs 0.1833 blocks per tick, so the ring reaches the 2.75 stop height after
                // about 15 ticks.
                y += 0.18333333333333332;
                if (y <= 0) y = 2.75;
                // Steps of 72 degrees place five points evenly on a circle of radius 1.25.
                for (double i = 0; i < 360; i += 72) {
                    double radian1 = FastMath.toRadians(rotation + i);
                    // The offset is added and then subtracted on the next line, restoring loc for
                    // the next point without cloning it.
                    loc.add(FastMath.cos(radian1) * 1.25, y, FastMath.sin(radian1) * 1.25);
                    ParticleEffect.SPELL_INSTANT.display(caster, 0.05f, 0.05f, 0.05f, 0, 1, loc, 40.0);
                    ParticleEffect.SPELL.display(caster, 0.05f, 0.05f, 0.05f, 0, 2, loc, 40.0);
                    ParticleEffect.REDSTONE.display(caster, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.0f), 0.1f, 0.1f, 0.1f, 1, 2, loc, 40.0);
                    loc.subtract(FastMath.cos(radian1) * 1.25, y, FastMath.sin(radian1) * 1.25);
                }
                if (y >= 2.75) cancel();
            }
        }.runTaskTimer(mPlugin, 0, 1);
        putOnCooldown();
        return null;
    }


    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Location loc = player.getEyeLocation();
        Vector dir = loc.getDirection().multiply(0.5);
        // Range counts loop iterations of half a block. A sword gives 10 steps (5 blocks).
        // Otherwise, for example, an attack range of 4 gives 6 steps, which is 3 blocks.
        double range = weapon.mWeapon == WeaponType.SWORD ? 10 : weapon.mAttackRange * 1.5;

        Player target = null;
        boolean cancel = false;
        List<Location> points = new ArrayList<>();
        for (int i = 0; i < range && target == null; i++) {
            loc.add(dir);
            points.add(loc.clone());
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 1, 1, 1)) {
                // An ally here is any other player in the 1-block box who is not in spectator mode
                // and whom the caster cannot damage.
                if (!player.getUniqueId().equals(e.getUniqueId()) && !Utils.canBeDamaged(player, e) && (e instanceof Player p && p.getGameMode() != GameMode.SPECTATOR)) {
                    target = (Player)e;
                    cancel = true;
                    break;
                }
            }
            if (cancel) break;
            else if (loc.getBlock().getType().isSolid()) {
                loc.subtract(dir);
                break;
            }
        }
        // The traced path is drawn only when an ally was found.
        if (target != null) {
            for (Location l : points) {
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.1f), 0.1f, 0.1f, 0.1f, 1, 1, l, player);
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.1f), 0.1f, 0.1f, 0.1f, 1, 1, l, 40.0);
            }
            return barrier(player, target, weapon, data);
        }
        return barrier(player, player, weapon, data);
    }

}

/*
 * Heals a targeted ally, or the caster when no ally is on the ray, with an instant heal plus a
 * heal-over-time status. cast walks a half-block ray whose step count depends on the weapon. When
 * it hits an ally, it draws a particle trail along the ray and hands that player to restore.
 * restore computes both amounts from the caster's stats through generateDamage and heals the first
 * one at once. It stores the second as the level of a RESTORE_HEALING status, refreshing an
 * existing status rather than adding a second one.
 */
package me.Ralvimex.abilities.classes.cleric;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.HealType;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Restore extends Ability {

    public Restore(Core plugin, Player player) {
        super(plugin, player);
        mId = "Restore";
        mName = "Restore";
        mShortName = "Rste";
        mClass = ClassType.CLERIC;
        mManaCost = 8;
        mCooldown = 80;
        mCastable = true;
        mDescription = "Target an ally and instantly heal them for 50% magic damage, and then heal them for 175% magic damage over 10 seconds. Not targeting a player will instead target yourself. Using this on a person already under this effect will refresh it. The stronger Restore takes priority.";
        mNote = "Using a Sword will give Heal a range of 10.";
    }

    /**
     * data is the caster's player data; target may be the caster.
     */
    private void restore(PlayerData data, RPGWeapon weapon, Player target) {
        World world = target.getWorld();
        DamageParameters info = new DamageParameters();
        info.weapon(weapon);
        // The instant part is 50% of the weapon's magical damage, using the same mix of skill
        // damage, healing done and healing power as the 175% over-time part below.
        info.damageMultiplier(0.5);
        info.extraStats = data.getStat(Stat.SKILL_DAMAGE) + data.getStat(Stat.HEALING_DONE);
        info.extraPower = data.getStat(Stat.HEALING_POWER);
        data.generateDamage(info);
        Utils.healEntity(target, mPlayer, info.mDamageResult, HealType.SPELL, true);

        Player player = data.mPlayer;
        DamageParameters info1 = new DamageParameters();
        info1.weapon(weapon);
        info1.damageMultiplier(1.75);
        info1.extraStats = data.getStat(Stat.SKILL_DAMAGE) + data.getStat(Stat.HEALING_DONE);
        info1.extraPower = data.getStat(Stat.HEALING_POWER);
        data.generateDamage(info1);
        int heal = info1.mDamageResult;

        PlayerData pData = mPlugin.mPlayerManager.getPlayerData(target.getUniqueId());
        TemporaryStatus status = mPlugin.mStatusManager.getStatus(target, TemporaryStatuses.RESTORE_HEALING);
        // An existing status gets its time reset to 200 and keeps the larger level. With a level
        // of 300, a new heal of 250 only resets the time, while 350 also replaces the level. The
        // instant heal above applies either way.
        if (status != null) {
            status.mTime = 200;
            if (heal > status.mLevel) {
                status.mLevel = heal;
            }
        } else {
            // A fresh status needs its level, time, target and applier set before run starts it.
            status = pData.addTemporaryStatus(TemporaryStatuses.RESTORE_HEALING);
            status.mLevel = heal;
            status.mTime = 200;
            status.mEntity = target;
            status.mApplier = mPlayer;
            status.run();
        }

        world.playSound(target.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.5f);
        world.playSound(target.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 0.75f, 2.0f);
        world.playSound(target.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 0.75f, 2.0f);
        world.playSound(target.getLocation(), Sound.ENTITY_BLAZE_HURT, 0.75f, 1.4f);
        Location loc = target.getLocation().add(0, 1, 0);
        ParticleEffect.END_ROD.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 15, loc, 40.0);
        ParticleEffect.SPELL_INSTANT.display(player, 0.4f, 0.4f, 0.4f, 1.0f, 40, loc, 40.0);
        ParticleEffect.VILLAGER_HAPPY.display(player, 0.4f, 0.4f, 0.4f, 1.0f, 40, loc, 40.0);
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Location loc = player.getEyeLocation();
        Vector dir = loc.getDirection().multiply(0.5);
        // range counts loop steps, not blocks, and each step is half a block. An attack range of
        // 4.5 gives 6.75, so the loop runs 7 steps and covers 3.5 blocks; a sword's 10 covers 5
        // blocks.
        double range = weapon.mWeapon == WeaponType.SWORD ? 10.0 : weapon.mAttackRange * 1.5;
        Player target = null;
        boolean cancel = false;
        List<Location> points = new ArrayList<>();
        for (int i = 0; i < range && target == null; i++) {
            loc.add(dir);
            // Each step position is kept so the trail can be drawn once a target is found.
            points.add(loc.clone());
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 1.0, 1.0, 1.0)) {
                // An ally is another player, not a spectator, that the caster cannot damage.
                if (!player.getUniqueId().equals(e.getUniqueId()) && !Utils.canBeDamaged(player, e) && e instanceof Player p && p.getGameMode() != GameMode.SPECTATOR) {
                    target = p; cancel = true;
                    break;
                }
            }
            if (cancel) break;
            // A solid block stops the search, so with no ally found yet the cast falls back to the
            // caster.
            if (loc.getBlock().getType().isSolid()) {
                loc.subtract(dir);
                break;
            }
        }

        // The trail is drawn only toward an ally; a self-cast shows only the effects restore plays
        // on the caster.
        if (target != null) {
            for (Location l : points) {
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 252, 105), 1.1f),
                        0.1f, 0.1f, 0.1f, 1.0f, 1, l, player);
                ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.1f),
                        0.1f, 0.1f, 0.1f, 1.0f, 1, l, 40.0);
            }
            restore(data, weapon, target);
        } else {
            restore(data, weapon, player);
        }
        // The cooldown starts after the heal, whichever player received it.
        putOnCooldown();
        return null;
    }
}

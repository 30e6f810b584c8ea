/*
 * Heals an ally player in the caster's line of sight after a channel, or heals the caster when no
 * ally is found. cast walks a ray from the eyes to pick the target, then stores that player and
 * its data in mTarget and mData. The channel callbacks read those fields, so cast has to run
 * before them. Each channel tick shows particles and can fail the channel. The finish computes the
 * heal from the caster's stats and applies it to the stored target with sounds and particles.
 */
package me.Ralvimex.abilities.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.HealType;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Heal extends Ability {
    /**
     * Chosen once in cast and kept for the whole channel, so the finish heals this player, not
     * whoever the caster faces at that moment.
     */
    private Player mTarget = null;
    /**
     * Player data of mTarget, read on each channel tick to fail the channel once the target is
     * dead.
     */
    private PlayerData mData = null;

    public Heal(Core plugin, Player player) {
        super(plugin, player);
        mId = "Heal";
        mName = "Heal";
        mShortName = "HEAL";
        mClass = ClassType.CLERIC;
        mManaCost = 7;
        mCooldown = 20;
        mChannelTime = 30;
        mCastable = true;
        mDescription = "Target an ally within 20 blocks of you and blesses them with a holy light, healing them for 125% Magical Damage. Not targeting a player will instead target yourself.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
        Location loc = player.getEyeLocation();
        // Each step moves half a block, so twice the range in iterations reaches 20 blocks from the
        // eyes.
        Vector dir = loc.getDirection().multiply(0.5);
        mTarget = null;
        boolean cancel = false;
        double range = 20.0;
        // The loop ends on the first ally found or after 40 steps. An entity counts as an ally
        // when it is another player, not a spectator, that the caster cannot damage.
        for (int i = 0; i < range * 2 && mTarget == null; i++) {
            loc.add(dir);
            for (Entity e : loc.getWorld().getNearbyEntities(loc, 1.0, 1.0, 1.0)) {
                if (!player.getUniqueId().equals(e.getUniqueId()) && !Utils.canBeDamaged(player, e) && e instanceof Player p && p.getGameMode() != GameMode.SPECTATOR) {
                    mTarget = p; cancel = true;
                    mData = mPlugin.mPlayerManager.getPlayerData(mTarget.getUniqueId());
                    break;
                }
            }
            if (cancel) break;
            // A solid block ends the walk, and loc is moved back to the last open step.
            if (loc.getBlock().getType().isSolid()) {
                loc.subtract(dir);
                break;
            }
        }
        // With no ally on the ray, the heal falls back to the caster.
        if (mTarget == null) {
            mTarget = mPlayer;
        }
        mData = mPlugin.mPlayerManager.getPlayerData(mTarget.getUniqueId());
        setChannelTargetName(mTarget.getName());
        return null;
    }

    @Override
    protected void onChannelStart(RPGWeapon weapon) {
        World world = mPlayer.getWorld();
        world.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 2.0f);
        world.playSound(mPlayer.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.5f);
    }

    @Override
    protected void onChannelTick(RPGWeapon weapon, int time) {
        ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1.0f, 2, mPlayer.getLocation().add(0, 1, 0), 40.0);
        // Death is checked on the target's data, but spectator mode and being online are checked
        // on the caster, so either side can break the channel.
        if (mData.isDead() || mPlayer.getGameMode() == GameMode.SPECTATOR || !mPlayer.isOnline()) failChannel();
    }

    @Override
    protected void onChannelFinish(RPGWeapon weapon) {
        World world = mPlayer.getWorld();
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

        DamageParameters info = new DamageParameters();
        info.weapon(weapon);
        info.damageMultiplier(1.25);
        // The heal goes through the damage pipeline at 125% of the weapon's magical damage. Skill
        // damage and healing done are added as extra stats, and healing power as extra power.
        // generateDamage writes the amount to mDamageResult, which the next line passes to
        // healEntity.
        info.extraStats = data.getStat(Stat.SKILL_DAMAGE) + data.getStat(Stat.HEALING_DONE);
        info.extraPower = data.getStat(Stat.HEALING_POWER);
        data.generateDamage(info);
        Utils.healEntity(mTarget, mPlayer, info.mDamageResult, HealType.SPELL, true);

        world.playSound(mPlayer.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.5f);
        world.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.5f);
        ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1.0f, 45, mPlayer.getLocation().add(0, 1, 0), 40.0);

        world.playSound(mTarget.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.5f);
        world.playSound(mTarget.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 0.75f, 2.0f);
        Location loc = mTarget.getLocation().add(0, 1, 0);
        ParticleEffect.END_ROD.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.05f, 25, loc, 40.0);
        ParticleEffect.FIREWORKS_SPARK.display(mPlayer, 0.4f, 0.4f, 0.4f, 0.05f, 10, loc, 40.0);
        ParticleEffect.SPELL_INSTANT.display(mPlayer, 0.4f, 0.4f, 0.4f, 1.0f, 40, loc, 40.0);
    }
}

/*
 * A catalyst ability that fires once its channel finishes. It sends a line of points forward along
 * the ground each tick. Every damageable entity that the line's box touches takes damage and is
 * knocked up, but only once per wave. cast returns null and does nothing itself. onChannelFinish
 * looks up the player's data and calls castWave, while the other channel hooks only play sounds
 * and particles. Upgrade level 1 raises knockback, and level 2 raises speed and makes hits apply a
 * RISE_DAMAGE temporary status.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Rise extends Ability {

    public Rise(Core plugin, Player player) {
        super(plugin, player);
        mId = "Rise";
        mName = "Rise";
        mShortName = "RISE";
        mCooldown = 240;
        mWeaponType = WeaponType.CATALYST;
        mCastable = true;
        mManaCost = 12;
        mChannelTime = 30;
        mDescription = "Expel a wave of mana that travels along the ground, dealing 440% Magic Damage to all enemies in a line and knocking them up.";
    }

    private void castWave(Player player, PlayerData data, RPGWeapon weapon) {
        Location loc = player.getLocation();
        World world = loc.getWorld();

        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.5f, 0.85f);
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.5f, 1.25f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_MIRROR, 1.5f, 0.9f);

        //Build a line of locations across the player's facing that is moved forward every tick.
        List<Location> locs = new ArrayList<>();
        // i runs over -2, -1.5, … 1.5, giving eight points; 2 itself is excluded, so the line sits
        // slightly off-centre from the player.
        for (double i = -2d; i < 2d; i += 0.5) {
            Vector point = new Vector(i, 0, i);
            point = VectorUtils.rotateYAxis(point, loc.getYaw() + 45.0f + 90.0f);
            // Each point is a separate clone because the tick loop moves these Locations in place
            // with add.
            locs.add(loc.clone().add(point).add(0,0.1,0));
        }

        // Knockback is 0.9 from level 1 and 0.8 below; the wave moves 0.925 blocks per tick from
        // level 2 and 0.825 below.
        float magnitude = mUpgradeLevel >= 1 ? 0.9f : 0.8f;
        double speed = mUpgradeLevel >= 2 ? 0.925 : 0.825;

        //Make wave travel along the ground over time
        new BukkitRunnable() {

            // Y is zeroed before normalizing so the wave stays at ground height whatever the
            // player's pitch.
            Vector dir = loc.getDirection().setY(0).normalize().multiply(speed);
            // Remembers who was hit, because the box overlaps the same entity on several ticks and
            // each may be damaged only once.
            Set<LivingEntity> hits = new HashSet<>();

            int t = 0;
            @Override
            public void run() {
                t++;

                for (Location particleLoc : locs) {
                    // Location.add mutates, so after t ticks every point has moved t times dir
                    // from its start.
                    particleLoc.add(dir);

                    ParticleEffect.CRIT_MAGIC.display(player, 0.15f, 0.1f, 0.15f, 0.45f, 3, particleLoc, 40);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0.15f, 0.1f, 0.15f, 0.03f, 1, particleLoc, 40);
                    Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.6, 0.3, particleLoc, 3);
                    Utils.playColorEffect(player, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.6, 0.3, particleLoc, 3);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.3f, 0.3f, 0.3f, 1.0f, 7, particleLoc, 40);
                    ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.3f, 0.3f, 0.3f, 1.0f, 7, particleLoc, 40);
                }

                // The box spans the two end points of the line and is grown 1.25 up and down to
                // reach standing entities. It is then pushed one more step ahead, so it tests the
                // space the wave enters next.
                BoundingBox box = BoundingBox.of(locs.get(0), locs.get(locs.size() - 1)).expand(0, 1.25, 0);
                box.shift(dir);
                Location l = box.getCenter().toLocation(loc.getWorld());
                for (Entity entity : l.getWorld().getNearbyEntities(box)) {
                    if (Utils.canBeDamaged(player, entity)) {
                        LivingEntity le = (LivingEntity) entity;
                        // add returns false for an entity already in the set, which skips repeat
                        // hits.
                        if(hits.add(le)) {
                            // The push is measured from the player's cast-time position, not from
                            // the wave's current spot.
                            Utils.KnockAway(loc, le, 0, magnitude);
                            // The 4.4 multiplier is the 440% in the description.
                            data.skillDamage(new DamageParameters(le).damageType(DamageType.MAGICAL).weapon(weapon).damageMultiplier(4.4));
                            if(mUpgradeLevel >= 2) {
                                EntityData eData = mPlugin.mEntityManager.getEntityData(le);
                                TemporaryStatus status = eData.addTemporaryStatus(TemporaryStatuses.RISE_DAMAGE);
                                status.mEntity = le;
                                status.mApplier = player;
                                // The duration is set before run() starts the status.
                                status.mTime = 100;
                                status.run();
                            }
                        }
                    }
                }

                // The wave lives for 0.75 of the weapon's attack range in ticks. For example,
                // range 16 gives 12 ticks, covering about 9.9 blocks at 0.825 per tick.
                if(t >= weapon.mAttackRange * 0.75) this.cancel();
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public String cast(RPGWeapon weapon) {
        // Nothing happens on cast; the wave comes from onChannelFinish after the channel
        // completes.
        return null;
    }

    @Override
    protected void onChannelStart(RPGWeapon weapon) {
        World world = mPlayer.getWorld();
        world.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1f, 1.15f);
        world.playSound(mPlayer.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1f, 1.1f);
    }

    @Override
    protected void onChannelTick(RPGWeapon weapon, int time) {
        Location loc = mPlayer.getLocation();
        Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 3);
        Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 3);
    }

    @Override
    protected void onChannelFinish(RPGWeapon weapon) {
        castWave(mPlayer, mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId()), weapon);
    }


}

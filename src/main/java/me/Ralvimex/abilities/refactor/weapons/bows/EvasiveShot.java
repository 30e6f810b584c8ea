/*
 * Gives a bow user a backward leap followed by a short buffed window. A successful cast arms three
 * empowered shots, launches the caster and starts an attack-speed status. Each qualifying bow
 * auto-attack then adds bonus damage and spends one shot. The shot counter and the status share
 * the window, and the bonus stops as soon as either the shots or the status time run out.
 */
package me.Ralvimex.abilities.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.EvasiveShotAttackSpeed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class EvasiveShot extends Skill {
    /**
     * Set only while the buff window is open; it is null before the first cast and after the third
     * empowered shot.
     */
    private TemporaryStatus mStatus = null;
    private int mShots = 0;

    public EvasiveShot(Core plugin) {
        super(plugin);
        mId = "Evasive Shot";
        mName = "Evasive Shot";
        mShortName = "EvS";
        mCooldown = 180;
        mWeaponType = WeaponType.BOW;
        mMana = 9;
        mLevel = 5;
        mDescription = "Leap backwards and gain 200%% bonus Attack Speed on your next 3 Bow Normal Attacks within 3 seconds, each one dealing %d%% bonus Physical Damage.";
        mSkillMultipliers.add(new SkillMultiplier("Evasive Bonus Damage", 0.9, 1.0, 3));

        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation();
            // Flattens the look direction onto the horizontal plane and reverses it, so the leap
            // goes straight back, away from where the caster faces.
            Vector dir = loc.getDirection().setY(0).normalize().multiply(-1);
            // A horizontal speed of 1.75 with a fixed upward 0.4 gives a short hop backwards.
            Utils.setVelocity(mEntity, dir.multiply(1.75).setY(0.4));

            mStatus = mData.addTemporaryStatus(new EvasiveShotAttackSpeed(plugin));
            mStatus.mEntity = mEntity;
            mStatus.mTime = 60;
            mStatus.run();
            return true;
        });
    }

    @Override
    public void onAutoAttack(EntityAttackStringEvent event) {
        AttackString attackString = event.getAttackString_2();
        // All four conditions must hold, so a status whose mTime has reached zero ends the bonus
        // even when shots remain.
        if (attackString.getWeaponType() == WeaponType.BOW && mShots > 0 && mStatus != null && mStatus.mTime > 0) {
            event.setDamage(event.getDamage() + getSkillMultiplier(mSkillMultipliers.get(0)));
            mShots--;
            // Cancelling and dropping the status on the third shot ends the attack-speed boost at
            // once instead of waiting out its timer.
            if (mShots <= 0) {
                mStatus.cancel();
                mStatus = null;
            }
        }
    }

    @Override
    protected void onSuccessfulCast() {
        // Shots are armed before the leap mechanic creates the status, so both are in place
        // together when the cast returns.
        mShots = 3;
        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();
        ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.125f, 30, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0, 0, 0, 0.125f, 60, loc, 40);
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
        world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.65f);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);
        mCastMechanics.get(0).execute();
    }
}

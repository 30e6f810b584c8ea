/*
 * A bow skill that throws the caster backwards, starts a timed attack-speed status and adds flat
 * bonus damage to the next three bow auto-attacks. onSuccessfulCast arms the shot counter and then
 * runs the leap mechanic, which also creates the status. onAutoAttack spends one charge per bow
 * attack while the status is held and has time left, and cancels and drops the status once the
 * charges run out.
 */
package me.Ralvimex.abilities.core.refactor.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackString;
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
     * Status from the most recent cast; null before any cast and after the third bonus shot.
     */
    private TemporaryStatus mStatus = null;
    /**
     * Bonus shots left; set to 3 on each cast and counted down once per qualifying attack.
     */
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

        mDescription = "Leap backwards and gain 200%% bonus Attack Speed on your next 3 Bow Normal Attacks within " +
                "3 seconds, each one dealing %d%% bonus Physical Damage.";

        mSkillMultipliers.add(new SkillMultiplier("Evasive Bonus Damage", 0.9, 1.0, 3));

        mCastMechanics.add(() -> {
            Location loc = mEntity.getLocation();

            // Flattens the look direction and flips it, so facing (1, 0, 0) gives (-1, 0, 0) and
            // then a velocity of (-1.75, 0.4, 0): a backward hop with a small lift.
            Vector dir = loc.getDirection().setY(0).normalize().multiply(-1);
            Utils.setVelocity(mEntity, dir.multiply(1.75).setY(0.4));

            mStatus = mData.addTemporaryStatus(new EvasiveShotAttackSpeed(plugin));

            mStatus.mEntity = mEntity;
            // 60 ticks, the three seconds of the description at 20 ticks per second.
            mStatus.mTime = 3 * 20;

            mStatus.run();

            return true;
        });
    }

    @Override
    public void onAutoAttack(EntityAttackStringEvent event) {
        AttackString attackString = event.getAttackString();
        if (attackString.getWeaponType() == WeaponType.BOW && mShots > 0 && mStatus != null && mStatus.mTime > 0) {
            event.setDamage(event.getDamage() + mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), mCooldown));
            mShots -= 1;

            // Clearing mStatus after cancel makes the null check fail for later attacks until the
            // next cast.
            if (mShots <= 0) {
                mStatus.cancel();
                mStatus = null;
            }
        }
    }

    @Override
    protected void onSuccessfulCast() {
        // Charges are armed before the leap mechanic creates the new status.
        mShots = 3;

        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();

        ParticleEffect.CLOUD.display(mEntity, 0f, 0f, 0f, 0.125f, 30, loc, 40.0);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0f, 0f, 0f, 0.125f, 60, loc, 40.0);

        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
        world.playSound(loc, Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.65f);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 0.8f);

        mCastMechanics.get(0).execute();
    }
}

/*
 * Builds a bow buff skill that strengthens the caster's next 10 normal attacks while a timed
 * status runs. Casting plays effects and then runs the cast mechanic. The mechanic replaces any
 * running status with a new one and resets the shot counter. onAutoAttack spends one shot per
 * attack, adds the skill multiplier to that attack's damage and ends the status once the shots run
 * out.
 */
package me.Ralvimex.abilities.refactor.weapons.bows;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows.HailstormAttackSpeed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;

public class Rapidity extends Skill {

    /**
     * The running buff status, or null when none is active or it was ended early.
     */
    private TemporaryStatus mStatus = null;
    /**
     * Boosted attacks left; only takes effect while mStatus is non-null and its time is positive.
     */
    private int mShots = 0;

    public Rapidity(Core plugin) {
        super(plugin);
        mId = "Rapidity";
        mName = "Rapidity";
        mShortName = "RAP";
        mCooldown = 240;
        mWeaponType = WeaponType.BOW;
        mMana = 12;
        mLevel = 10;

        mDescription = "Gain 200%% bonus Attack Speed on your next 10 Bow Normal Attacks within 6 seconds, each one deals %d%% bonus Physical Damage. Each arrow fired has increased range.";
        mSkillMultipliers.add(new SkillMultiplier("Damage per Arrow", 1.10, 1, 10));

        mCastMechanics.add((SkillMechanicCast) () -> {
            // Cancels a still-running status before adding a new one, so a recast replaces the old
            // buff instead of keeping two.
            if (mStatus != null && mStatus.mTime > 0) {
                mStatus.cancel();
                mStatus = null;
            }
            mStatus = mData.addTemporaryStatus(new HailstormAttackSpeed(plugin));
            mStatus.mEntity = mEntity;
            mStatus.mTime = 120;
            mStatus.run();
            mShots = 10;
            return true;
        });
    }

    public void onAutoAttack(EntityAttackStringEvent event) {
        // Both checks are needed, because the status can run out by time while shots remain, and
        // then attacks stay unboosted.
        if (((mShots > 0) && (mStatus != null && mStatus.mTime > 0))) {
            // The multiplier is added to the attack's damage value, not multiplied into it.
            event.setDamage(event.getDamage() + getSkillMultiplier(mSkillMultipliers.get(0)));
            event.setColorForNextAttack(Constants.WEAPON_SKILL_COLOR);
            mShots--;
            // Worked example: the tenth boosted attack takes mShots from 1 to 0. That cancels the
            // status and clears it, so the buff ends early even if its time remains.
            if (mShots <= 0) {
                mStatus.cancel();
                mStatus = null;
            }
        }
    }

    protected void onSuccessfulCast() {
        Location l = mEntity.getLocation().add(0, 0.15, 0);
        l.setPitch(0);
        l.setYaw(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5f, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5f, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
        Location loc = mEntity.getLocation().add(0, 1, 0);
        World world = mEntity.getWorld();
        world.playSound(loc, Sound.BLOCK_ENDER_CHEST_OPEN, 1, 1.25f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.25f);
        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.75f, 25, loc, 40);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);
        // The mechanic runs after the visual effects, and it always returns true.
        mCastMechanics.get(0).execute();
    }

}

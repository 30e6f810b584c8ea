/*
 * Axe skill that gives the caster an attack-speed status for 120 ticks and arms five empowered
 * melee attacks. The cast mechanic replaces any live status and resets the charge counter.
 * onAutoAttack spends one charge per attack while both the counter and the status are live, and
 * adds flat bonus damage. Spending the last charge cancels the status early.
 */
package me.Ralvimex.abilities.refactor.weapons.axes;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes.WildAdvanceAttackSpeed;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;

public class WildAdvance extends Skill {
    /**
     * Can still be non-null after the status has run out, which is why every check also tests
     * mTime > 0.
     */
    private TemporaryStatus mStatus = null;
    private int mAttacks = 0;
    
    public WildAdvance(Core plugin) {
        super(plugin);
        mId = "Wild Advance";
        mName = "Wild Advance";
        mShortName = "WiA";
        mCooldown = 220;
        mWeaponType = WeaponType.AXE;
        mMana = 11;
        mLevel = 5;
        mDescription = "Gain 100%% bonus attack speed on your next five melee attacks within 6 seconds, each one dealing %d%% bonus Physical Damage.";
        
        mSkillMultipliers.add(new SkillMultiplier("Bonus Attack Damage", 0.65, 2d, 5));
        
        mCastMechanics.add(() -> {
            // A recast while the status is live cancels the old status first, so two attack-speed
            // statuses never stack.
            if (mStatus != null && mStatus.mTime > 0) {
                mStatus.cancel();
                mStatus = null;
            }
            
            mStatus = mData.addTemporaryStatus(new WildAdvanceAttackSpeed(plugin));
            mStatus.mEntity = mEntity;
            // 120 ticks are the 6 seconds of the description.
            mStatus.mTime = 120;
            mStatus.run();
            
            // Charges are set to five, not added, so leftover charges from an earlier cast are
            // discarded.
            mAttacks = 5;
            
            return true;
        });
    }
    
    @Override
    public void onAutoAttack(EntityAttackStringEvent event) {
        // Once the status has expired, any unspent charges give nothing.
        if (mAttacks > 0 && mStatus != null && mStatus.mTime > 0) {
            // The multiplier value is added flat to the event damage rather than scaling it.
            event.setDamage(event.getDamage() + getSkillMultiplier(mSkillMultipliers.get(0)));
            event.setColorForNextAttack(Constants.WEAPON_SKILL_COLOR);
            
            mAttacks--;
            
            // The fifth empowered attack ends the attack-speed status even if time remains.
            if (mAttacks <= 0) {
                mStatus.cancel();
                mStatus = null;
            }
        }
    }
    
    @Override
    protected void onSuccessfulCast() {
        Location l = mEntity.getLocation().add(0, 0.15, 0);
        l.setPitch(0);
        l.setYaw(0);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 65, 1.5f, false, ParticleEffect.CRIT);
        Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0, 0, 0, 50, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
        
        // Runs after the ground particles, so the visuals come first in the same call.
        mCastMechanics.get(0).execute();
    }
}

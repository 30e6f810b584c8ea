/*
 * Passive bow combo that turns both melee swings and bow shots into attacks from the bow's attack
 * string. A swing makes a normal combo attack when the slot is off cooldown. A shot, when the
 * player is not casting, either flies as an ordinary arrow for a weak draw or is cancelled and
 * replaced by an enhanced attack scaled by draw force. autoAttack fires an EntityAttackStringEvent
 * whose listeners set the final damage, the color and whether the attack happens, and then applies
 * attack-speed cooldowns.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.weapons.bows.utils.SpecializedProjectile;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.events.EntityAttackEvent;
import me.Ralvimex.events.EntityAttackStringEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.utils.CodeSnip;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityShootBowEvent;

public class AttackBow extends Skill {
    /**
     * Draw force of a weak arrow; it is set only while that arrow's hit runs the cast mechanic and
     * becomes the hit's damage multiplier.
     */
    private float mForce = 0;

    public AttackBow(Core plugin) {
        super(plugin);
        mId = "Attack Combo: Natural Marksman";
        mName = "Attack Combo: Natural Marksman";
        mCooldown = 0;
        mWeaponType = WeaponType.BOW;
        mMana = 0;
        mPassive = true;
        mAlwaysActive = true;
        mSkillMultipliers.add(new SkillMultiplier("Attack Damage", 1, 1D, 1, false, true)
                .setDamageAttackTypes(DamageType.PHYSICAL, AttackType.MELEE));
        mDescription = "Consecutive shots from a Bow performs an attack combo, each attack dealing %d%% Physical Melee Damage to the first enemy hit." +
                " If the shot can pierce, it will deal 80%% less damage to all other enemies hit.";

        // Damages the arrow's target with the draw force as multiplier; for example, force 0.3
        // deals 0.3 times the attack damage.
        mCastMechanics.add(() -> {
            Entity entity = getMechanicTarget();
            if (entity instanceof LivingEntity le && Utils.canBeDamaged(mEntity, entity)) {
                DamageParameters info = new DamageParameters(le).attackType(AttackType.MELEE).attackParameters(mParameters).damageMultiplier(mForce);
                mData.skillDamage(info);
            }
            return true;
        });
    }

    @Override
    public void onAttack(EntityAttackEvent event) {
        boolean offhand = event.isOffhand();
        AttackString attackString = offhand ? mData.getOffHandAttack() : mData.getMainHandAttack();
        if (attackString != null && attackString.getWeaponType() == mWeaponType) {
            WeaponSlot weaponSlot = attackString.getWeaponSlot();
            // Enhanced attack events and slots still on cooldown are ignored; a damage factor of 1
            // leaves the event's damage unchanged.
            if (!event.isEnhanced() && (weaponSlot == null || !weaponSlot.isOnCooldown())) {
                autoAttack(attackString, 1, event.isEnhanced(), false);
            }
        }
    }

    @Override
    public void onBowShoot(EntityShootBowEvent event) {
        float force = event.getForce();
        AttackString attackString = mData.getMainHandAttack();
        boolean casting = false;
        // Only players can be casting, so shots from other entities are always handled.
        if (mData instanceof PlayerData playerData) {
            casting = playerData.mCasting;
        }
        if (attackString != null && attackString.getWeaponType() == mWeaponType && casting == false) {
            // Shots the combo handles do not use up arrows.
            event.setConsumeItem(false);
            // Below half draw the vanilla arrow keeps flying, and its hit deals force-scaled
            // damage through the mechanic.
            if (force < 0.5) {
                Arrow arrow = (Arrow) event.getProjectile();
                SpecializedProjectile sProj = new SpecializedProjectile(arrow);
                sProj.setFunctions(
                        new CodeSnip() {
                            Location prev = arrow.getLocation();
                            double distance = 0;

                            @Override
                            public void tick() {
                                Location loc = arrow.getLocation();
                                // Adds up the distance the arrow covers between successive ticks.
                                distance += prev.distance(loc);
                                prev = loc.clone();
                            }

                            @Override
                            public void runOnTarget(Entity entity) {
                                // Reset to 0 right after the call, so any later mechanic run that
                                // does not come from a weak arrow uses 0.
                                mForce = force;
                                executeMechanicWithTarget(mCastMechanics.get(0), entity);
                                mForce = 0;
                            }
                        }
                );
            } else {
                // At half draw or more, the vanilla shot is cancelled and replaced by an enhanced
                // attack scaled by force, the weak variant below 0.99; for example, 0.7 gives a
                // weak attack at 0.7 times damage, and a full draw of 1.0 gives the normal one.
                event.setCancelled(true);
                autoAttack(attackString, force, true, force < 0.99);
            }
        }
    }

    private void autoAttack(AttackString attackString, double damage, boolean enhanced, boolean weak) {
        // Listeners of this event may change the damage, choose the next attack's color or stop
        // the attack.
        EntityAttackStringEvent event = new EntityAttackStringEvent(mEntity, attackString, false, enhanced, mSkillMultipliers.get(0).multiplyBasePotency(getSkillPotency(), 0));
        Bukkit.getPluginManager().callEvent(event);
        WeaponSlot weaponSlot = attackString.getWeaponSlot();
        AttackParameters parameters = attackString.getAttackParameters();
        // Attack speed is raised by the ATTACK_SPEED stat as a percentage before it is turned into
        // a cooldown time; speed 1.0 with stat 25 becomes 1.25.
        int time = RPGWeapon.getAttackSpeedTime(parameters.getAttackSpeed() * (1 + mData.getStat(Stat.ATTACK_SPEED) / 100.0));

        // The caller's factor scales the event's damage; event damage 10 with force 0.7 gives 7.
        damage = event.getDamage() * damage;

        if (!event.doesNoAttack()) {
            // Enhanced attacks return here, so they set no item or slot cooldown.
            if (enhanced) {
                if (attackString.getEnhancedAttack() != null) {
                    BasicAttack enhancedAttack = attackString.getEnhancedAttack();
                    if (weak) {
                        enhancedAttack.weakAttack(mPlugin, mEntity, damage);
                    } else {
                        // Uses the default weapon attack color when no listener chose one.
                        enhancedAttack.attack(mPlugin, mEntity, damage, event.getColorForNextAttack() == null ? Constants.WEAPON_ATTACK_COLOR : event.getColorForNextAttack());
                    }
                }
                return;
            }
            attackString.attack(time, damage, event.getColorForNextAttack());
        }

        // Also reached when the event stops the attack, so the cooldown still applies.
        RPGWeapon weapon = parameters.getWeapon();
        if (weapon != null && mEntity instanceof Player player) player.setCooldown(weapon.mMaterial, time);
        if (weaponSlot != null) weaponSlot.setCooldown(time);
    }
}

/*
 * Bow version of the passive attack combo, extending Skill directly rather than AttackStringSkill.
 * Shots below 0.5 force let the vanilla arrow fly, tracked by a SpecializedProjectile. On hit,
 * that projectile runs the single cast mechanic with the draw force as damage multiplier. Stronger
 * shots are cancelled and become enhanced combo attacks through autoAttack. Attack events run a
 * plain combo step. autoAttack fires an EntityAttackStringEvent, scales damage by its result, then
 * sets attack-speed cooldowns.
 */
package me.Ralvimex.abilities.refactor.weapons.attacks;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.refactor.weapons.attacks.core.BasicAttack;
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
     * Draw force of the arrow being resolved. It is non-zero only during the mechanic call in
     * runOnTarget and is read there as the damage multiplier.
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
        mUpgradablePassive = true;
        mSkillMultipliers.add(new SkillMultiplier("Attack Damage",1.0,1,1,false,true)
                .setDamageAttackTypes(DamageType.PHYSICAL, AttackType.MELEE));
        mDescription = "Consecutive shots from a Bow performs an attack combo, each attack dealing %d%% Physical Melee Damage to the first enemy hit. If the shot can pierce, it will deal 80%% less damage to all other enemies hit.";

        mCastMechanics.add((SkillMechanicCast) () -> {
            Entity entity = getMechanicTarget();
            // Only living entities that mEntity may damage are hit. Other targets are ignored, but
            // the mechanic still returns true.
            if (entity instanceof LivingEntity le && Utils.canBeDamaged(mEntity,entity)) {
                DamageParameters info = new DamageParameters(le).attackType(AttackType.MELEE)
                        .attackParameters(mParameters).damageMultiplier(mForce);
                mData.skillDamage(info);
            }
            return true;
        });
    }

    @Override
    public void onAttack(EntityAttackEvent event) {
        // Picks the combo of the hand that attacked; nothing happens unless it belongs to a bow.
        boolean offhand = event.isOffhand();

        AttackString attackString = offhand ? mData.getOffHandAttack() : mData.getMainHandAttack();
        if (attackString != null && attackString.getWeaponType() == mWeaponType) {
            WeaponSlot weaponSlot = attackString.getWeaponSlot();
            // Requires a non-enhanced event and a slot that is absent or off cooldown. The
            // enhanced flag passed on is therefore always false.
            if (!event.isEnhanced() && (weaponSlot == null || !weaponSlot.isOnCooldown())) {
                autoAttack(attackString,1,event.isEnhanced(),false);
            }
        }
    }

    @Override
    public void onBowShoot(EntityShootBowEvent event) {
        float force = event.getForce();
        AttackString attackString = mData.getMainHandAttack();
        boolean casting = false;
        // Only PlayerData carries a casting flag, so shots from other data types are never blocked
        // by casting.
        if (mData instanceof PlayerData playerData) {
            casting = playerData.mCasting;
        }
        if (attackString != null && attackString.getWeaponType() == mWeaponType && !casting) {
            // Ammo is kept in both branches below.
            event.setConsumeItem(false);
            // For example, force 0.3 fires a tracked arrow, 0.7 gives a cancelled shot with a weak
            // enhanced attack, and 1.0 gives a full enhanced attack.
            if (force < 0.5) {
                Arrow arrow = (Arrow) event.getProjectile();

                SpecializedProjectile sProj = new SpecializedProjectile(arrow);

                sProj.setFunctions(new CodeSnip() {
                    // Adds up the distance the arrow travels, one segment per tick.
                    Location prev = arrow.getLocation();
                    double distance = 0;

                    @Override
                    public void tick() {
                        Location loc = arrow.getLocation();
                        distance += prev.distance(loc);
                        prev = loc.clone();
                    }

                    @Override
                    public void runOnTarget(Entity entity) {
                        // Sets mForce around the call so this shot's force scales the damage, then
                        // resets it so later hits start at 0.
                        mForce = force;
                        executeMechanicWithTarget(mCastMechanics.get(0),entity);
                        mForce = 0;
                    }
                });
            } else {
                event.setCancelled(true);
                // Draws at 0.99 force or above count as full, and anything lower counts as weak.
                autoAttack(attackString,force,true, force < 0.99);
            }
        }
    }

    /**
     * damage starts as a base multiplier: 1 for attack events, or the draw force for cancelled
     * shots.
     */
    private void autoAttack(AttackString attackString, double damage, boolean enhanced, boolean weak) {
        EntityAttackStringEvent event = new EntityAttackStringEvent(mEntity,attackString,false,
                enhanced,getSkillMultiplier(mSkillMultipliers.get(0)));

        Bukkit.getPluginManager().callEvent(event);
        WeaponSlot weaponSlot = attackString.getWeaponSlot();
        AttackParameters parameters = attackString.getAttackParameters();
        // Attack speed is raised by the ATTACK_SPEED stat as a percentage. For example, base 1.2
        // with a stat of 50 gives 1.2 * 1.5 = 1.8 before conversion to a tick time.
        int time = RPGWeapon.getAttackSpeedTime(parameters.getAttackSpeed() * (1 + mData.getStat(Stat.ATTACK_SPEED) / 100.0));
        // For example, force 0.8 and an event damage of 1.5 give 1.2.
        damage *= event.getDamage();
        // If a listener cancels the attack, the attack is skipped but the cooldowns below still
        // apply.
        if (!event.doesNoAttack()) {
            if (enhanced) {
                if (attackString.getEnhancedAttack() != null) {
                    BasicAttack enhancedAttack = attackString.getEnhancedAttack();
                    if (weak) {
                        enhancedAttack.weakAttack(mPlugin,mEntity, damage);
                    } else {
                        // Uses the default weapon colour when no listener chose one.
                        enhancedAttack.attack(mPlugin,mEntity,damage,event.getColorForNextAttack()==null ? Constants.WEAPON_ATTACK_COLOR : event.getColorForNextAttack());
                    }
                }
                // Enhanced attacks return here, before the cooldown lines, even when the combo has
                // no enhanced attack.
                return;
            }
            attackString.attack(time,damage,event.getColorForNextAttack());
        }
        RPGWeapon weapon = parameters.getWeapon();
        if (weapon != null && mEntity instanceof Player player) {
            // Players also get a vanilla item cooldown on the weapon's material, lasting the same
            // ticks.
            player.setCooldown(weapon.mMaterial, time);
        }
        if (weaponSlot != null) {
            weaponSlot.setCooldown(time);
        }
    }

}

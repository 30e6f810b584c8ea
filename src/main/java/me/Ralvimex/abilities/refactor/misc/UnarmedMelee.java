/*
 * Bare-handed main-hand swings play a weak swing sound and ray-trace up to 3 blocks from the eyes
 * for the first entity that can be damaged. A hit deals melee skill damage and shows crit
 * particles with a stronger sound. A one-shot 10-tick runnable kept in mRunnable limits the rate,
 * because any attack is ignored while that field is set.
 */
package me.Ralvimex.abilities.refactor.misc;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.events.EntityAttackEvent;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;

public class UnarmedMelee extends Skill {
    private BukkitRunnable mRunnable = null;

    public UnarmedMelee(Core plugin) {
        super(plugin);

        mId = "Unarmed Melee";
        mName = "Unarmed Melee";

        mCooldown = 0;
        mMana = 0;
        mPassive = true;
        mAlwaysActive = true;

        mDescription = "Used for melee combat without a weapon.";
    }

    @Override
    public void onAttack(EntityAttackEvent event) {
        // Off-hand, enhanced or item-holding attacks exit early; a non-null mRunnable means the
        // last unarmed swing was under 10 ticks ago.
        if (mRunnable != null || event.isOffhand() || event.isEnhanced() || mEntity.getEquipment()
                .getItemInMainHand().getType() != Material.AIR) return;

        World world = mEntity.getWorld();
        Location loc = mEntity.getEyeLocation();
        Entity target = null;

        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_WEAK, 1, 1.3F);

        mRunnable = new BukkitRunnable() {
            @Override
            public void run() {
                // Clearing the field, not cancelling, is what allows the next swing once the 10
                // ticks have passed.
                mRunnable = null;
            }
        };
        // The lock is set before the ray trace, so a swing that hits nothing still uses the whole
        // 10-tick window.
        mRunnable.runTaskLater(mPlugin, 10);

        // The ray reaches 3 blocks with a 0.5 margin around entity boxes, and Utils.canBeDamaged
        // judges each candidate against the attacker.
        RayTraceResult result = world.rayTraceEntities(loc, loc.getDirection(), 3, 0.5,
                entity -> Utils.canBeDamaged(mEntity, entity));
        if (result != null) {
            target = result.getHitEntity();
            if (target != null) {
                // The cast relies on every entity passing the filter being a LivingEntity; damage
                // uses AttackParameters(5, 2, 3, holder level, null) with multiplier 1.
                LivingEntity le = (LivingEntity) target;

                mData.skillDamage(new DamageParameters(le)
                        .attackParameters(new AttackParameters(5, 2, 3, mData.getLevel(), null))
                        .damageMultiplier(1)
                        .attackType(AttackType.MELEE));

                Location eloc = result.getHitPosition().toLocation(world);
                ParticleEffect.CRIT.display(0, 0, 0, 0.65F, 15, eloc, 40);

                world.playSound(eloc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1, 1.15F);
            }
        }
    }
}

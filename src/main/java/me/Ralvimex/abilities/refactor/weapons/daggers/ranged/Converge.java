/*
 * Throws two copies of the caster's main-hand item from points offset to either side of the
 * caster's facing. Each copy damages the entity it hits by running the cast mechanic at index 0
 * once per hit. Each side offset is also handed to its projectile as a velocity offset. Two
 * mirrored arcs are drawn as the swing effect.
 */
package me.Ralvimex.abilities.refactor.weapons.daggers.ranged;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.objects.AbilityProjectile;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Converge extends Skill {
    public Converge(Core plugin) {
        super(plugin);
        mId = "Converge";
        mName = "Converge";
        mShortName = "CONV";
        mCooldown = 140;
        mWeaponType = WeaponType.DAGGER;
        mMana = 7;
        mDescription = "Throws 2 Daggers which curve and converge in front, each dealing %d%% Physical Damage to enemies hit.";

        // Index 0, read by the damage mechanic below.
        mSkillMultipliers.add(new SkillMultiplier("Converge Damage", 1, 1, 2));

        // Deals physical damage with no element set. It returns false and does nothing when the
        // target is not a living entity.
        mCastMechanics.add((SkillMechanicCast) () -> {
            if (getMechanicTarget() instanceof LivingEntity le) {
                mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onSuccessfulCast() {
        Location loc = mEntity.getLocation().add(0, 1.25, 0);
        World world = loc.getWorld();

        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25F, 1.15F);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25F, 1.4F);

        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25F, 1.25F);

        world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25F, 1.4F);
        world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25F, 1.5F);

        ItemStack mainhand = mEntity.getEquipment().getItemInMainHand();

        for (int i = 0; i < 2; i++) {
            // i = 0 uses 180 degrees, giving an offset of about (-0.275, 0, 0) before rotation,
            // and i = 1 gives (0.275, 0, 0).
            double angle = i > 0 ? 0 : 180;
            double radian = Math.toRadians(angle);
            Vector vec = new Vector(FastMath.cos(radian) * 0.275, 0, FastMath.sin(radian) * 0.275);
            // Rotating about Z by 0 leaves the vector as is. The pitch rotation and then the yaw
            // rotation turn the sideways offset into the caster's view frame.
            vec = VectorUtils.rotateZAxis(vec, 0);
            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
            vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

            // Both daggers share origin and direction, so only the curve vector differs.
            throwDagger(mainhand, loc, loc.getDirection(), vec);
        }

        double range = mParameters.getAttackRange();
        for (int i = 0; i < 2; i++) {
            // The second arc is mirrored through i > 0. Sparks appear only where rings is 3 or
            // more.
            Utils.drawHalfArc(mPlugin, loc, range - 0.5, 300, 0, 150, i > 0, 3, 12, 0, 0.25, (l, rings) -> {
                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                        new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, rings / 3d), (float) (0.725 + 0.1 * (rings / 3d))), 0, 0, 0, 1, 1, l, 40);
                if (rings >= 3) {
                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                }
            });
        }
    }

    /**
     * Builds and launches one dagger projectile. Land, hit and tick callbacks are registered
     * before shoot, and the curve vector is passed through as the velocity offset.
     */
    private void throwDagger(ItemStack item, Location loc, Vector dir, Vector curve) {
        ItemStack dagger = item.clone();
        World world = loc.getWorld();

        // Only the clone's custom model data is raised by 50000, so the held item is left
        // unchanged.
        dagger.editMeta(m -> m.setCustomModelData(m.getCustomModelData() + 50000));
        AbilityProjectile projectile = new AbilityProjectile(dagger, e -> Utils.canBeDamaged(mEntity, e));
        projectile.setRange(5);
        projectile.setOnLand(l -> {
            world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1f, 1.5f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1f, 0.75f);

            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(),(byte)0), 0,0,0,0.175f, 10, l, 40);
        });
        projectile.onHit((e, l) -> {

            // Damage is applied first, then the impact effects at the hit location.
            executeMechanicWithTarget(mCastMechanics.get(0), e);

            world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1f, 1.15f);
            world.playSound(l, Sound.ENTITY_PLAYER_ATTACK_CRIT, 1f, 1.1f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1f, 0.75f);

            ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.6f, 15, l, 40);
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.REDSTONE, (byte)0), 0,0,0,0.2f, 20, l, 40);
        });
        projectile.onTick(l -> {
            for (int i = 0; i < 3; i++) {
                // Steps back a third of a block along the flight direction three times, sparking a
                // trail about one block long.
                l.add(projectile.getVelocity().normalize().multiply(-0.333));
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
            }
        });
        // Hands the sideways offset and 0.275 to the projectile, which applies them during its
        // flight.
        projectile.setVelocityOffset(curve, 0.275);
        // Launch velocity is twice the facing direction. The clone keeps the caller's vector
        // unchanged.
        projectile.shoot(loc, dir.clone().multiply(2));
    }
}

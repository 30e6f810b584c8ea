/*
 * Defines a weapon enchantment that, on a kill, sometimes bursts the victim's body and hurts
 * nearby enemies, plus the animation played when the enchantment is applied. enchantItem floats
 * the item at a location and runs a repeating sound-and-particle timer. When the timer finishes,
 * it enchants the floating stack, calls back the caller and removes the display entity a few
 * seconds later. onAbilityDeath rolls the chance, damages each eligible entity around the dead one
 * through the wielder's PlayerData, and removes the body.
 */
package me.Ralvimex.items.enchantments;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityDeathEvent;
import me.Ralvimex.items.enchantments.core.EnchantSlot;
import me.Ralvimex.items.enchantments.core.RPGEnchantment;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.ParticleEffect.ItemData;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CorpseExplosion extends RPGEnchantment {

    /**
     * Fills the fields the base class reads: mName reuses the id, and mSlots limits the
     * enchantment to weapons.
     */
    public CorpseExplosion(Core plugin, ItemStack item, Player player) {
        super(plugin, item, player);
        mId = "Corpse Explosion";
        mName = mId;
        mDescription = "Killing an enemy has a 20% chance of their corpse exploding, dealing 15 physical damage to enemies within 4 blocks of the corpse.";
        mSlots = new EnchantSlot[]{EnchantSlot.WEAPONS};
    }

    @Override
    public void enchantItem(ItemStack item, Location loc, Player player, EnchantComplete onComplete) {
        World world = loc.getWorld();

        // The drop is only a display. The maximal pickup delay, no gravity and zero velocity keep
        // it hovering where no one can take it.
        Item drop = world.dropItem(loc, item);
        drop.setPickupDelay(Integer.MAX_VALUE);
        drop.setGravity(false);
        drop.setVelocity(new Vector(0, 0, 0));
        drop.addScoreboardTag("RemoveOnEnableTag");

        ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0, 0.15F, 25, loc, 40);
        ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.65F, 40, loc, 40);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1, 0.85f);
        ParticleEffect.REVERSE_PORTAL.display(player, 0, 0, 0, 0.15F, 30, loc, 40);

        // Starts after 20 ticks and repeats every 8. t counts runs, so the burst plays five times,
        // at ticks 20, 28, 36, 44 and 52, and the fifth run also takes the finishing branch.
        new BukkitRunnable() {
            int t = 0;
            @Override
            public void run() {
                world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 0.75f, 0.85f);
                world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 0.75f, 1.5f);
                world.playSound(loc, Sound.ENTITY_TURTLE_EGG_CRACK, 1, 0.75f);

                ParticleEffect.ITEM_CRACK.display(player, new ItemData(Material.ROTTEN_FLESH, (byte) 0), 0, 0, 0, 0.2F, 35, loc, 40);
                ParticleEffect.ITEM_CRACK.display(player, new ItemData(Material.NETHER_WART_BLOCK, (byte) 0), 0, 0, 0, 0.2F, 30, loc, 40);
                ParticleEffect.CRIT.display(player, 0, 0, 0, 0.65F, 40, loc, 40);
                t++;
                // cancel() only stops later runs, so the rest of this branch still executes. The
                // enchantment is written back with setItemStack so the hovering item shows it, and
                // onComplete fires before the last particle burst.
                if (t >= 5) {
                    cancel();
                   world.playSound(loc, Sound.ENTITY_ZOMBIE_DEATH, 1, 0.75f);
                   world.playSound(loc, Sound.ENTITY_IRON_GOLEM_DEATH, 1, 1.75f);
                   world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1, 0.75f);
                   world.playSound(loc, Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 1, 0.9f);
                   ItemStack enchanted = drop.getItemStack();
                    enchanted.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
                    drop.setItemStack(enchanted);
                    onComplete.onEnchantComplete();

                    ParticleEffect.ITEM_CRACK.display(player, new ItemData(Material.ROTTEN_FLESH, (byte) 0), 0, 0, 0, 0.35F, 40, loc, 40);
                    ParticleEffect.ITEM_CRACK.display(player, new ItemData(Material.NETHER_WART_BLOCK, (byte) 0), 0, 0, 0, 0.35F, 40, loc, 40);
                    ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.65F, 75, loc, 40);
                    ParticleEffect.REVERSE_PORTAL.display(player, 0, 0, 0, 0.15F, 50, loc, 40);
                    ParticleEffect.DRAGON_BREATH.display(player, 0, 0, 0, 0.15F, 35, loc, 40);
                    ParticleEffect.SOUL_FIRE_FLAME.display(player, 0, 0, 0, 0.175F, 40, loc, 40);

                    // 3 * 20 ticks is three seconds at 20 ticks per second, so the finished item
                    // stays visible briefly before removal.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            drop.remove();
                        }
                    }.runTaskLater(mPlugin, 3 * 20);
                }
            }
        }.runTaskTimer(mPlugin, 20, 8);
    }

    @Override
    public boolean onAbilityDeath(AbilityDeathEvent event) {
        // Math.random() is in [0, 1), so this passes about one kill in five.
        if (Math.random() <= 0.2) {
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
            LivingEntity damagee = event.getDamagee();
            World world = damagee.getWorld();
            // Centres the blast halfway up the body; a body 2.0 tall gives a point 1.0 above its
            // feet.
            Location loc = damagee.getLocation().add(0, damagee.getHeight() / 2, 0);

            world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1, 0.75f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT, 1, 0.75f);
            world.playSound(loc, Sound.ENTITY_TURTLE_EGG_BREAK, 1, 0.75f);

            ParticleEffect.EXPLOSION_NORMAL.display(damagee, 0, 0, 0, 0.15F, 15, loc, 40);
            ParticleEffect.SMOKE_LARGE.display(damagee, 0, 0, 0, 0.15F, 35, loc, 40);
            ParticleEffect.ITEM_CRACK.display(damagee, new ItemData(Material.ROTTEN_FLESH, (byte) 0), 0, 0, 0, 0.35F, 65, loc, 40);
            ParticleEffect.ITEM_CRACK.display(damagee, new ItemData(Material.NETHER_WART_BLOCK, (byte) 0), 0, 0, 0, 0.35F, 50, loc, 40);
            ParticleEffect.ITEM_CRACK.display(damagee, new ItemData(Material.BONE_MEAL, (byte) 0), 0, 0, 0, 0.35F, 40, loc, 40);
            // getNearbyEntities takes half-extents, so this searches an 8 by 8 by 8 box, not a
            // sphere, and excludes the body itself. The cast to LivingEntity relies on
            // canBeDamaged passing only living entities.
            for (Entity e : damagee.getNearbyEntities(4, 4, 4)) {
                if (Utils.canBeDamaged(mPlayer, e)) {
                    LivingEntity entity = (LivingEntity) e;
                    data.damage(entity, event.getWeapon(), 15, 0, false, false, 0, 1);
                }
            }
            // The body is removed only after the damage loop.
            damagee.remove();
        }
        return true;
    }

    @Override
    public ItemStack getIcon() {
        // The enchantment gives the icon its glint, and HIDE_ENCHANTS keeps it out of the tooltip.
        ItemStack item = new ItemStack(Material.ZOMBIE_HEAD);
        item.addUnsafeEnchantment(Enchantment.PROTECTION_FALL, 1);
        ItemMeta meta = item.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);
        return item;
    }

}

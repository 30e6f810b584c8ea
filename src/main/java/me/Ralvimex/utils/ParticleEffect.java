package me.Ralvimex.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.options.RPGOption;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The particles the plug-in shows, each backed by a host particle. Every display goes to the
 * players of the centre's world that stand within range, and the amount each of them sees is
 * scaled by their particle options: global first, then self, other players, other entities or
 * ambient, depending on the source.
 */
public enum ParticleEffect {
    /**
     * Each constant shares its host particle's name, so fromName finds it by either name.
     */
    ASH(Particle.ASH),
    BLOCK_CRACK(Particle.BLOCK_CRACK),
    CLOUD(Particle.CLOUD),
    CRIT(Particle.CRIT),
    CRIT_MAGIC(Particle.CRIT_MAGIC),
    DAMAGE_INDICATOR(Particle.DAMAGE_INDICATOR),
    DRAGON_BREATH(Particle.DRAGON_BREATH),
    DUST_COLOR_TRANSITION(Particle.DUST_COLOR_TRANSITION),
    ELECTRIC_SPARK(Particle.ELECTRIC_SPARK),
    ENCHANTMENT_TABLE(Particle.ENCHANTMENT_TABLE),
    END_ROD(Particle.END_ROD),
    EXPLOSION_HUGE(Particle.EXPLOSION_HUGE),
    EXPLOSION_LARGE(Particle.EXPLOSION_LARGE),
    EXPLOSION_NORMAL(Particle.EXPLOSION_NORMAL),
    FALLING_DUST(Particle.FALLING_DUST),
    FIREWORKS_SPARK(Particle.FIREWORKS_SPARK),
    FLAME(Particle.FLAME),
    FLASH(Particle.FLASH),
    HEART(Particle.HEART),
    ITEM_CRACK(Particle.ITEM_CRACK),
    LAVA(Particle.LAVA),
    PORTAL(Particle.PORTAL),
    REDSTONE(Particle.REDSTONE),
    REVERSE_PORTAL(Particle.REVERSE_PORTAL),
    SMOKE_LARGE(Particle.SMOKE_LARGE),
    SMOKE_NORMAL(Particle.SMOKE_NORMAL),
    SNOWBALL(Particle.SNOWBALL),
    SNOWFLAKE(Particle.SNOWFLAKE),
    SOUL_FIRE_FLAME(Particle.SOUL_FIRE_FLAME),
    SPELL(Particle.SPELL),
    SPELL_INSTANT(Particle.SPELL_INSTANT),
    SPELL_MOB(Particle.SPELL_MOB),
    SPELL_WITCH(Particle.SPELL_WITCH),
    SWEEP_ATTACK(Particle.SWEEP_ATTACK),
    TOTEM(Particle.TOTEM),
    VILLAGER_ANGRY(Particle.VILLAGER_ANGRY),
    VILLAGER_HAPPY(Particle.VILLAGER_HAPPY),
    WARPED_SPORE(Particle.WARPED_SPORE),
    WATER_SPLASH(Particle.WATER_SPLASH),
    WATER_WAKE(Particle.WATER_WAKE),
    WHITE_ASH(Particle.WHITE_ASH);

    private final Particle mParticle;

    ParticleEffect(Particle particle) {
        mParticle = particle;
    }

    /**
     * Looks an effect up by its own name or its host particle's name, ignoring case; null when
     * none matches.
     */
    public static ParticleEffect fromName(String name) {
        if (name == null) {
            return null;
        }
        // Declaration order decides, and the first match wins.
        for (ParticleEffect effect : values()) {
            if (effect.name().equalsIgnoreCase(name) || effect.mParticle.name().equalsIgnoreCase(name)) {
                return effect;
            }
        }
        return null;
    }

    /* Displays without a source: only the global option applies. */

    public void display(float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
        // No source, so only the viewer's global option scales the amount.
        show(null, null, offsetX, offsetY, offsetZ, speed, amount, center, inRange(center, range));
    }

    public void display(ParticleData data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
        show(null, data, offsetX, offsetY, offsetZ, speed, amount, center, inRange(center, range));
    }

    public void display(Particle.DustOptions data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, Player... players) {
        // players must not hold null, because List.of rejects null elements before show can skip
        // them.
        show(null, data, offsetX, offsetY, offsetZ, speed, amount, center, List.of(players));
    }

    /*
     * Displays with a source: an entity (or a projectile's shooter), or a string naming the kind
     * of source, such as Constants.AMBIENT_LEAVES_PARTICLE or Constants.CLIENTSIDE.
     */

    public void display(Object source, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
        show(source, null, offsetX, offsetY, offsetZ, speed, amount, center, inRange(center, range));
    }

    public void display(Object source, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, List<Player> players) {
        show(source, null, offsetX, offsetY, offsetZ, speed, amount, center, players);
    }

    public void display(Object source, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, Player... players) {
        show(source, null, offsetX, offsetY, offsetZ, speed, amount, center, List.of(players));
    }

    public void display(Object source, Particle.DustOptions data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
        show(source, data, offsetX, offsetY, offsetZ, speed, amount, center, inRange(center, range));
    }

    public void display(Object source, Particle.DustOptions data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, Player... players) {
        show(source, data, offsetX, offsetY, offsetZ, speed, amount, center, List.of(players));
    }

    public void display(Object source, ParticleData data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
        show(source, data, offsetX, offsetY, offsetZ, speed, amount, center, inRange(center, range));
    }

    public void display(Object source, ParticleData data, float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, Player... players) {
        show(source, data, offsetX, offsetY, offsetZ, speed, amount, center, List.of(players));
    }

    /**
     * A sphere compared in squared form: a range of 40 takes the players within a squared distance
     * of 1600.
     */
    private static List<Player> inRange(Location center, double range) {
        if (center == null || center.getWorld() == null) {
            return Collections.emptyList();
        }
        List<Player> players = new ArrayList<>();
        double rangeSquared = range * range;
        for (Player player : center.getWorld().getPlayers()) {
            // getPlayers lists only the centre's world, so distanceSquared never compares two
            // worlds.
            if (player.getLocation().distanceSquared(center) <= rangeSquared) {
                players.add(player);
            }
        }
        return players;
    }

    private void show(Object source, Object data, float offsetX, float offsetY, float offsetZ, float speed, int amount,
                      Location center, List<Player> players) {
        if (center == null || players == null) {
            return;
        }
        // Converted once and shared by every viewer.
        Object hostData = toHostData(data);
        for (Player player : players) {
            if (player == null || !player.isOnline()) {
                continue;
            }
            // A count of 0 is kept as is: the offsets then give one particle's direction.
            int count = amount <= 0 ? amount : scaledAmount(source, player, amount);
            // Only a positive amount that scales down to 0 is skipped; an amount of 0 is sent
            // whatever the options are.
            if (amount > 0 && count <= 0) {
                continue;
            }
            // Sent to this viewer alone, with the count worked out for them.
            player.spawnParticle(mParticle, center, count, offsetX, offsetY, offsetZ, speed, hostData);
        }
    }

    /**
     * Turns the plug-in's data into what the host particle takes: dust options become a
     * transition for DUST_COLOR_TRANSITION, and item or block data become an item stack or block
     * data of its material.
     */
    private Object toHostData(Object data) {
        Class<?> type = mParticle.getDataType();
        if (data instanceof Particle.DustOptions dust) {
            // DUST_COLOR_TRANSITION needs a transition, so plain dust becomes one that starts and
            // ends in its own colour.
            if (type == Particle.DustTransition.class && !(dust instanceof Particle.DustTransition)) {
                return new Particle.DustTransition(dust.getColor(), dust.getColor(), dust.getSize());
            }
            // A particle that takes no data gets null even when dust was passed.
            return type == Void.class ? null : dust;
        }
        if (data instanceof ParticleData particleData) {
            if (type == ItemStack.class) {
                return new ItemStack(particleData.getMaterial());
            }
            if (type == org.bukkit.block.data.BlockData.class) {
                return Bukkit.createBlockData(particleData.getMaterial());
            }
        }
        // Null data, or item or block data for a particle that takes neither, gives null.
        return null;
    }

    /**
     * The amount this viewer sees. Options are percentages; PlayerData that is not loaded
     * (NPCs, players logging in) leaves the amount unchanged.
     */
    private static int scaledAmount(Object source, Player viewer, int amount) {
        // With no plug-in instance or player manager, the amount stays as given.
        Core plugin = Core.getInstance();
        if (plugin == null || plugin.mPlayerManager == null) {
            return amount;
        }
        PlayerData data = plugin.mPlayerManager.getPlayerData(viewer.getUniqueId());
        if (data == null || data.mOptions == null) {
            return amount;
        }
        // The global option always applies, and at most one source option is multiplied in after
        // it. With global at 100 and self at 50 the scale is 0.5, so 3 particles become ceil(1.5)
        // = 2.
        double scale = percent(data, RPGOption.PARTICLE_GLOBAL);
        if (source instanceof Entity entity) {
            // A source that is the viewer counts as self before the player check, since the viewer
            // is a player too.
            if (entity.getUniqueId().equals(viewer.getUniqueId())) {
                scale *= percent(data, RPGOption.PARTICLE_SELF);
            } else if (entity instanceof Player) {
                scale *= percent(data, RPGOption.PARTICLE_PLAYERS);
            } else {
                scale *= percent(data, RPGOption.PARTICLE_NON_PLAYERS);
            }
        } else if (Constants.AMBIENT_LEAVES_PARTICLE.equals(source)) {
            scale *= percent(data, RPGOption.PARTICLE_AMBIENT);
        }
        // Rounded up, so a reduced but non-zero option still shows at least one particle.
        return (int) Math.ceil(amount * scale);
    }

    private static double percent(PlayerData data, RPGOption option) {
        Object value = data.mOptions.getOptionValue(option);
        // Options hold whole percentages, so 50 becomes 0.5; a missing or non-number value counts
        // as 100.
        return value instanceof Number number ? number.doubleValue() / 100.0 : 1.0;
    }

    /**
     * Material data for the item and block particles. The byte is the legacy data value, which
     * the host no longer reads, so it is not kept; an unknown (null) material shows as stone.
     */
    public static abstract class ParticleData {
        private final Material mMaterial;

        protected ParticleData(Material material, byte data) {
            // Null falls back to stone here, so getMaterial never returns null.
            mMaterial = material == null ? Material.STONE : material;
        }

        public Material getMaterial() {
            return mMaterial;
        }
    }

    /**
     * ItemData and BlockData carry the same data; the host particle's data type, not this class,
     * decides whether an item stack or block data is built.
     */
    public static class ItemData extends ParticleData {
        public ItemData(Material material, byte data) {
            super(material, data);
        }
    }

    public static class BlockData extends ParticleData {
        public BlockData(Material material, byte data) {
            super(material, data);
        }
    }
}

/*
 * Named teleport target held as raw coordinates, rotation and a world name, read from and written
 * to a JsonObject with the same seven keys. teleport looks up the world by name at call time and
 * records the player's current location for /back. It then moves the player and plays particles
 * and a sound at both ends.
 */
package me.Ralvimex.warps;

import com.google.gson.JsonObject;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class RPGWarp {
    public final String mName;
    public double mX;
    public double mY;
    public double mZ;
    public float mYaw;
    public float mPitch;
    public String mWorld;

    public RPGWarp(String name) {
        this.mName = name;
    }

    /**
     * All seven keys must be present; Gson returns null for a missing key, so the getAs call
     * throws and WarpManager skips that file.
     */
    public RPGWarp(JsonObject json) {
        this.mName = json.get("name").getAsString();
        this.mX = json.get("x").getAsDouble();
        this.mY = json.get("y").getAsDouble();
        this.mZ = json.get("z").getAsDouble();
        this.mYaw = json.get("yaw").getAsFloat();
        this.mPitch = json.get("pitch").getAsFloat();
        this.mWorld = json.get("world").getAsString();
    }

    public void teleport(Core plugin, Player player) {
        // If the world is not loaded, the call does nothing: no effects, no saved location and no
        // teleport.
        if (Bukkit.getWorld(this.mWorld) != null) {
            // Effects appear one block above the feet, first at the departure point.
            effects(player.getLocation().add(0.0D, 1.0D, 0.0D));
            PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
            // Saved before the teleport, so it is the spot the player is leaving.
            data.mPreviousWarp = player.getLocation();
            Location loc = new Location(Bukkit.getWorld(this.mWorld), this.mX, this.mY, this.mZ, this.mYaw, this.mPitch);
            player.teleport(loc, true);
            effects(loc.clone().add(0.0D, 1.0D, 0.0D));
        }
    }

    private void effects(Location loc) {
        // The same three particle bursts and sound as WarpCommands.effects.
        ParticleEffect.EXPLOSION_NORMAL.display(0.0F, 0.4F, 0.0F, 0.15F, 15, loc, 40.0D);
        ParticleEffect.END_ROD.display(0.0F, 0.0F, 0.0F, 0.2F, 35, loc, 40.0D);
        ParticleEffect.REVERSE_PORTAL.display(0.0F, 0.0F, 0.0F, 0.5F, 200, loc, 40.0D);
        loc.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0F, 1.25F);
    }

    /**
     * The keys match the JSON constructor, so this output reads back unchanged.
     */
    public JsonObject serialize() {
        JsonObject json = new JsonObject();
        json.addProperty("name", this.mName);
        json.addProperty("x", this.mX);
        json.addProperty("y", this.mY);
        json.addProperty("z", this.mZ);
        json.addProperty("yaw", this.mYaw);
        json.addProperty("pitch", this.mPitch);
        json.addProperty("world", this.mWorld);
        return json;
    }
}

/*
 * A Bukkit task that, when run, sets the mob's model to the one the ScriptedQuests model manager
 * returns for the JSON's "model" string.
 */
package me.Ralvimex.mobs.rpg;

import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;

import org.bukkit.scheduler.BukkitRunnable;

class MobManagerModelLoader extends BukkitRunnable {
    final RPGMob mob;
    final JsonObject json;
    final MobManager manager;

    MobManagerModelLoader(MobManager manager, RPGMob mob, JsonObject object) {
        this.manager = manager;
        this.mob = mob;
        this.json = object;
    }

    @Override
    public void run() {
        mob.mModel = Plugin.getInstance().mModelManager.getModel(json.get("model").getAsString());
    }
}

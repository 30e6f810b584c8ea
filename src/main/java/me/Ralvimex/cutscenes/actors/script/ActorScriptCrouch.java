/*
 * Script step that sets the pose of a spawned living actor through the server's entity handle. It
 * picks one of two poses from a single boolean read from the JSON value.
 */
package me.Ralvimex.cutscenes.actors.script;

import com.google.gson.JsonElement;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;

import net.minecraft.world.entity.EntityPose;

import org.bukkit.craftbukkit.v1_19_R1.entity.CraftLivingEntity;
import org.bukkit.entity.LivingEntity;

public class ActorScriptCrouch implements ActorScriptAction {
    private final boolean mCrouching;

    public ActorScriptCrouch(final JsonElement value) {
        mCrouching = value.getAsBoolean();
    }

    @Override
    public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene) {
        // Actors that are not spawned, or whose entity is not a LivingEntity, are skipped, because
        // the cast below needs a living entity.
        if (!actor.isSpawned() || !(actor.getEntity() instanceof LivingEntity)) {
            return null;
        }

        LivingEntity entity = (LivingEntity) actor.getEntity();

        // True selects the first pose constant and false the second. The choice is fixed when the
        // step is built.
        if (mCrouching) {
            ((CraftLivingEntity) entity).getHandle().b(EntityPose.f);
        } else {
            ((CraftLivingEntity) entity).getHandle().b(EntityPose.a);
        }

        return null;
    }
}

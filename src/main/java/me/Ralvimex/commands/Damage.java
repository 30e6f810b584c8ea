/*
 * Registers the operator-only /damage command, which takes an entity selector plus two integers
 * and applies them as physical and magical damage to each selected living entity through
 * EntityData.unspecificDamage.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.EntitySelector;
import dev.jorel.commandapi.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.arguments.IntegerArgument;

import java.util.Collection;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class Damage {
    public static void register(Core plugin) {
        new CommandAPICommand("damage")
                .withAliases("damage")
                .withPermission(CommandPermission.OP)
                .withArguments(new EntitySelectorArgument("target", EntitySelector.MANY_ENTITIES),
                        new IntegerArgument("physicalDamage"),
                        new IntegerArgument("magicalDamage"))
                .executes((sender, args) -> {
                    // A MANY_ENTITIES selector arrives as a collection, so the first argument is
                    // cast to one; args[1] and args[2] hold the two integers in declaration order.
                    Collection<Entity> entities = (Collection<Entity>) args[0];
                    // Entities that are not living, such as dropped items, are skipped silently
                    // because the damage helper takes a LivingEntity.
                    for (Entity entity : entities)
                        if (entity instanceof LivingEntity)
                            EntityData.unspecificDamage(plugin, (LivingEntity) entity, (int) args[1], (int) args[2], false, false, 0);
                })
                .register();
    }
}

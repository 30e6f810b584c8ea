/*
 * Contract for event actions, each run against the triggering shard instance.
 */
package me.Ralvimex.shards.events.actions;

import me.Ralvimex.shards.ShardInstance;

public interface ShardAction {
    void execute(ShardInstance instance);
}

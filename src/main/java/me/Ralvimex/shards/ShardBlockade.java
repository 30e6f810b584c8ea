/*
 * Declares a shard blockade class that has no fields or behaviour.
 */
package me.Ralvimex.shards;

public class ShardBlockade {
}

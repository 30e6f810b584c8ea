/*
 * Dungeon-type shard that reads an extra subtitle from its JSON config and can show the shard name
 * and subtitle to a player as an on-screen title.
 */
package me.Ralvimex.shards.dungeons;

import com.google.gson.JsonObject;

import java.time.Duration;

import me.Ralvimex.Core;
import me.Ralvimex.shards.Shard;
import me.Ralvimex.shards.ShardType;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;
import net.kyori.adventure.title.TitlePart;

import org.bukkit.entity.Player;

public class DungeonShard extends Shard {
    private String mSubtitle;

    public DungeonShard(Core plugin, JsonObject json) {
        super(plugin, json);
        mSubtitle = json.get("subtitle").getAsString();
        mType = ShardType.DUNGEON;
    }

    public void sendTitle(Player player, int fadeIn, int stay, int fadeOut) {
        player.sendTitlePart(TitlePart.TITLE, LegacyComponentSerializer.legacyAmpersand().deserialize("&6" + mName));
        player.sendTitlePart(TitlePart.SUBTITLE, LegacyComponentSerializer.legacyAmpersand().deserialize("&e" + mSubtitle));
        // Arguments are in ticks, and multiplying by 50 converts them to milliseconds, so a fadeIn
        // of 10 gives 500 ms.
        player.sendTitlePart(TitlePart.TIMES, Title.Times.of(Duration.ofMillis(fadeIn * 50L), Duration.ofMillis(stay * 50L), Duration.ofMillis(fadeOut * 50L)));
    }
}

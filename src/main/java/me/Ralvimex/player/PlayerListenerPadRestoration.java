/*
 * Scheduled task that turns a block back into a lily pad, with an item-crack particle burst and a
 * placing sound. It then removes the block's location from the listener's pending restorations.
 */
package me.Ralvimex.player;

import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerListenerPadRestoration extends BukkitRunnable {
    final Block block;
    final PlayerListener listener;

    PlayerListenerPadRestoration(PlayerListener listener, Block block) {
        this.listener = listener;
        this.block = block;
    }

    public void run() {
        this.block.setType(Material.LILY_PAD);
        // The 0.5 offsets centre the burst on the block rather than its corner.
        ParticleEffect.ITEM_CRACK.display(
                new ParticleEffect.ItemData(Material.LILY_PAD, (byte) 0), 0f, 0f, 0f, 0.15f, 65, this.block.getLocation().add(0.5, 0.5, 0.5), 40);
        this.block.getWorld().playSound(this.block.getLocation(), Sound.BLOCK_LILY_PAD_PLACE, 1f, 1f);
        listener.mPadRestoration.remove(this.block.getLocation());
    }
}

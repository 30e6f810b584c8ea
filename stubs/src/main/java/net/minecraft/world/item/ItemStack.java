// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.world.item;

/**
 * An item stack, around a copy-free view of the Bukkit stack (null is empty).
 */
public class ItemStack {
    private final org.bukkit.inventory.ItemStack bukkitStack;

    public ItemStack(org.bukkit.inventory.ItemStack bukkitStack) {
        this.bukkitStack = bukkitStack;
    }

    /**
     * Whether the stack holds nothing.
     */
    public boolean b() {
        return bukkitStack == null || bukkitStack.getType().isAir() || bukkitStack.getAmount() <= 0;
    }

    @Override
    public String toString() {
        return b() ? "ItemStack{empty}" : "ItemStack{" + bukkitStack.getAmount() + " " + bukkitStack.getType() + "}";
    }
}

// Stand-in for the Minecraft 1.19.2 server internals (Spigot names): only what the plug-in calls.
package net.minecraft.network.chat;

/**
 * A chat text.
 */
public interface IChatBaseComponent {

    /**
     * The empty text.
     */
    static IChatBaseComponent g() {
        return literal("");
    }

    static IChatBaseComponent literal(String text) {
        return new IChatBaseComponent() {
            @Override
            public String toString() {
                // Gives the bare text, unlike Minecraft's toString.
                return text;
            }
        };
    }
}

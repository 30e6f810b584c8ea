/*
 * A click action that opens the ability picker for one palette slot and writes the choice, or null
 * for None, into palette.mAbilities at index i2. After writing it calls
 * SkillMenu.openWeaponPalette with the same onBack, fires an AbilityBindEvent and plays a sound
 * for binding or clearing. The store happens before the event is fired, so the palette already
 * holds the new value when the event is dispatched.
 */
package me.Ralvimex.classes;

import me.Ralvimex.abilities.core.AbilityPalette;
import me.Ralvimex.abilities.core.AbilityTrigger;
import me.Ralvimex.events.AbilityBindEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.CodeSnip;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

class SkillMenuBindAbility extends CodeSnip {
    final PlayerData data;
    final WeaponType w;
    /**
     * Decides whether "Sneak + " is added to the picker title and whether 4 is added to the event
     * index.
     */
    final boolean shift;
    final AbilityTrigger trigger;
    final AbilityPalette palette;
    /**
     * Index into palette.mAbilities that the chosen ability is written to.
     */
    final int i2;
    final SkillMenu.OnBack onBack;
    final Player p;

    SkillMenuBindAbility(PlayerData data, WeaponType w, boolean shift, AbilityTrigger trigger, AbilityPalette palette, int i2, SkillMenu.OnBack onBack, Player p) {
        this.data = data;
        this.w = w;
        this.shift = shift;
        this.trigger = trigger;
        this.palette = palette;
        this.i2 = i2;
        this.onBack = onBack;
        this.p = p;
    }

    @Override public void run() {
        SkillMenu.pickAbility(data, w, data.mClass, "Bind " + (shift ? "Sneak + " : "") + trigger.getInputName() + " Skill", a -> {
            palette.mAbilities[i2] = a;
            SkillMenu.openWeaponPalette(data, w, onBack);
            // The event index is the trigger index, plus 4 (the offset used for the sneak variants) when shift is held.
            AbilityBindEvent event = new AbilityBindEvent(p, a, trigger, trigger.getIndex() + (shift ? 4 : 0));
            Bukkit.getPluginManager().callEvent(event);
            // A bound ability plays the enchanting-table sound and a cleared slot plays the
            // enderman teleport; the page turn after it plays in both cases.
            if (a != null) {
                p.playSound(p.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1, 1.25f);
            } else {
                p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 0.75f);
            }
            p.playSound(p.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1, 0.8f);
        });
    }
}

/*
 * Clickable menu element carrying an optional action snippet, an optional prerequisite check, a
 * cost, level points and the texts shown when the requirements are not met.
 */
package me.Ralvimex.utils.menus;

import me.Ralvimex.utils.CodeSnip;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MenuItem extends MenuElement {

    public CodeSnip action;
    public CodeSnip prerequisites;

    public String cannotBuy = ChatColor.RED + "You do not meet the requirements to buy this item!";
    public String iconCannotBuy = ChatColor.RED + "Cannot buy";
    /**
     * Starts at zero and is set to zero again in the constructor; level points also start at zero.
     */
    private int cost;

    private int mLevelPoints = 0;

    public MenuItem(ItemStack icon) {
        super(icon);
        cost = 0;
    }

    public void setAction(CodeSnip snip) {
        action = snip;
    }

    public void setPrerequisites(CodeSnip prerequisites) {
        this.prerequisites = prerequisites;
    }

    /**
     * With no prerequisites the check passes; a prerequisite snippet that does not override
     * checkBool always refuses, because CodeSnip returns false by default.
     */
    public boolean checkPrerequisites(Player player) {
        if (prerequisites != null) {
            return prerequisites.checkBool(player);
        } else
            return true;
    }

    public CodeSnip getAction() {
        return action;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getCost() {
        return cost;
    }

    public void setLevelPoints(int levelPoints) {
        mLevelPoints = levelPoints;
    }

    public int getLevelPoints() {
        return mLevelPoints;
    }

    public void setCannotBuyMessage(String message) {
        cannotBuy = message;
    }

}

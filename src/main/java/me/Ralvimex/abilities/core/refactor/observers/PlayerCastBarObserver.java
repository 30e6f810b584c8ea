/*
 * Shows one player a boss bar while a skill channels. The bar starts hidden, appears with empty
 * progress on begin only when the skill has a positive channel time, fills on each tick, and hides
 * again on finish or fail. Its title shows the skill's name and elapsed channel time in seconds.
 */
package me.Ralvimex.abilities.core.refactor.observers;

import java.text.DecimalFormat;

import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class PlayerCastBarObserver implements SkillObserver
{
	/**
	 * Number formatter
	 */
	private static final DecimalFormat df = new DecimalFormat("#.#");
	
	/**
	 * Skill being observed
	 */
	private final Skill mSkill;
	
	/**
	 * The cast bar instance
	 */
	private final BossBar bar;
	
	public PlayerCastBarObserver(Player player, Skill skill)
	{
		this.bar = Bukkit.createBossBar(Utils.getColor("#fcad03") + "[" + 
				Utils.getColor("#ffe175") + "Casting Skill" + Utils.getColor("#fcad03") + "]", BarColor.YELLOW, BarStyle.SEGMENTED_10, new BarFlag[0]);
		this.mSkill = skill;
		// Kept hidden until a channel begins, so the player sees nothing before then.
		this.bar.setVisible(false);
		this.bar.addPlayer(player);
	}
	
	@Override
	public void onChannelBegin()
	{
		if (this.mSkill.getChannelTime() > 0)
		{
			updateTitle();
			this.bar.setProgress(0);
			this.bar.setVisible(true);
		}
	}

	@Override
	public void onChannelTick(int ticks) 
	{
		// Boss bar progress must stay within 0 to 1, so it is capped at 1; 15 ticks of a 20-tick
		// channel gives 0.75.
		double progress = Math.min((double) ticks / this.mSkill.getChannelTime(), 1);
		this.bar.setProgress(progress);
		updateTitle();
	}

	@Override
	public void onChannelFinish() 
	{
		this.bar.setVisible(false);
	}

	@Override
	public void onChannelFail() 
	{
		this.bar.setVisible(false);
	}

	/**
	 * Update the bar title based on the channel ticks
	 */
	private void updateTitle()
	{
		// Reads the tick count from the skill, not the tick argument, and divides by 20 ticks per
		// second; 30 ticks shows "1.5s".
		this.bar.setTitle(Utils.getColor("#fcad03") + "[" + 
				Utils.getColor("#ffe175") + "Casting " + this.mSkill.getName() + "... (" 
				+ df.format(this.mSkill.getChannelTicks() / 20.0) + "s)" + Utils.getColor("#fcad03") + "]");
	}
}

/*
 * Shows one player a segmented boss bar while a skill channels. The bar is created hidden,
 * revealed at zero progress on begin, filled as ticks arrive, and hidden again on finish or fail.
 * The title is rebuilt on begin and on every tick so it shows the skill name and the skill's
 * channel ticks in seconds.
 */
package me.Ralvimex.abilities.refactor.observers;

import java.text.DecimalFormat;

import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class PlayerCastBarObserver implements SkillObserver {

    /**
     * Shows at most one decimal place: 30 ticks / 20.0 shows "1.5", and 40 ticks shows "2".
     */
    private static final DecimalFormat df = new DecimalFormat("#.#");

    private final Skill mSkill;
    private final BossBar bar;

    public PlayerCastBarObserver(Player player, Skill skill) {
        bar = Bukkit.createBossBar(Utils.getColor("#fcad03") + "[" + Utils.getColor("#ffe175") + "Casting Skill" +
                Utils.getColor("#fcad03") + "]", BarColor.YELLOW, BarStyle.SEGMENTED_10);
        mSkill = skill;

        // Kept hidden until a channel with a positive channel time begins, so skills without a
        // channel never show it.
        bar.setVisible(false);
        bar.addPlayer(player);
    }

    @Override
    public void onChannelBegin() {
        if (mSkill.getChannelTime() > 0) {
            updateTitle();
            bar.setProgress(0);
            bar.setVisible(true);
        }
    }

    @Override
    public void onChannelTick(int ticks) {
        // Clamped to 1 because BossBar.setProgress rejects values outside 0 to 1. For example,
        // tick 25 of a 20-tick channel gives 1.0 instead of 1.25.
        double progress = Math.min((double) ticks / mSkill.getChannelTime(), 1f);
        bar.setProgress(progress);
        updateTitle();
    }

    @Override
    public void onChannelFinish() {
        bar.setVisible(false);
    }

    @Override
    public void onChannelFail() {
        bar.setVisible(false);
    }

    private void updateTitle() {
        // Divides by 20.0 to turn server ticks into seconds for the title.
        bar.setTitle(Utils.getColor("#fcad03") + "[" + Utils.getColor("#ffe175") + "Casting " + mSkill.getName() +
                "... (" + df.format(mSkill.getChannelTicks() / 20.0) + "s)" + Utils.getColor("#fcad03") + "]");
    }

}

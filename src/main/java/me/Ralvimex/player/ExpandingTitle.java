/*
 * Builds a title that widens from its centre outward, one character on each side per increment,
 * between coloured angle brackets. The title is padded with a space on both ends. A delay holds
 * back the brackets for a set number of increments.
 */
package me.Ralvimex.player;

import net.md_5.bungee.api.ChatColor;

public class ExpandingTitle {

    private final int mDelay;
    private int mTime;
    private final String mTitle;
    private final ChatColor mBracketColor;
    private final ChatColor mTextColor;

    // Delay is the number of increments before the title starts to show (0 for instant)
    public ExpandingTitle(String title, int delay, ChatColor bracketColor, ChatColor textColor) {
        mTitle = " " + title + " ";
        mDelay = delay;
        mBracketColor = bracketColor;
        mTextColor = textColor;
    }

    /**
     * Returns false without changing anything once the full width is reached, so callers can stop
     * ticking.
     */
    public boolean increment() {
        if (isMaxed())
            return false;
        mTime++;
        return true;
    }
    public boolean isMaxed() {
        return mTime >= getNeededIncrements();
    }
    /**
     * Clamps at zero, while setTime accepts any value.
     */
    public void decrement() {
        if (mTime <= 0) {
            mTime = 0;
            return;
        }
        mTime--;
    }
    public int getIncrements() {
        return mTime;
    }
    public void setTime(int time) {
        mTime = time;
    }
    public int getNeededIncrements() {
        // Counts the steps from nothing to full width plus the delay. For " Hey " (length 5) with
        // delay 0 this is 2 + 2 + 0 = 4.
        return (mTitle.length() / 2) + ((mTitle.length() % 2 > 0) ? 2 : 1) + mDelay;
    }

    @Override
    public String toString() {
        // Until mTime passes mDelay the result is a single space. At mDelay + 1, only the empty
        // brackets are shown.
        if (mTime > mDelay) {
            StringBuilder title = new StringBuilder();

            if (mTime > mDelay + 1) {
                int time = mTime;
                final int middle = mTitle.length() / 2;
                boolean odd = mTitle.length() % 2 > 0;

                // With an odd length, the centre character comes first and costs one step. For "
                // Hey " at time 2 the text is "e"; at time 3 the loop adds 'H' and 'y' and then
                // the outer spaces, giving " Hey ".
                if (odd) {
                    title.append(mTitle.charAt(middle));
                    time--;
                }

                if (time > mDelay + 1) {
                    for (int m = 0; m < (time - mDelay) && m < middle; m++) {
                        title.insert(0, mTitle.charAt(middle - 1 - m));
                        title.append(mTitle.charAt(middle + (odd ? 1 : 0) + m));
                    }
                }
            }

            return mBracketColor + "<" + mTextColor + title + mBracketColor + ">";
        }
        return " ";
    }
}

/*
 * Callbacks covering a skill's channel: begin, each tick, then finish or fail.
 */
package me.Ralvimex.abilities.refactor.observers;

public interface SkillObserver {

    void onChannelBegin();
    void onChannelTick(int ticks);
    void onChannelFinish();
    void onChannelFail();

}

package me.Ralvimex.abilities.core.refactor.observers;

/**
 * Callbacks for the stages of a skill channel. After onChannelBegin, finish and fail are meant as
 * the two ways a channel can end.
 */
public interface SkillObserver 
{
	/**
	 * Actions to do on channel start
	 */
	void onChannelBegin();
	/**
	 * Actions to do on channel tick
	 * @param ticks the ticks passed so far
	 */
	void onChannelTick(int ticks);
	
	/**
	 * Actions to do on successful channel finish
	 */
	void onChannelFinish();
	
	/**
	 * Actions to do on channel fail (cancel)
	 */
	void onChannelFail();
}

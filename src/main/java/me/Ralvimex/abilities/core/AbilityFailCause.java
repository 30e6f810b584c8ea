/*
 * Lists the reasons an ability cast can fail, each carrying the player-facing message that
 * getCauseMessage returns; NONE carries just "None".
 */
package me.Ralvimex.abilities.core;

public enum AbilityFailCause {
	NONE("None"),
	EMPTY_SLOT("This slot is empty!"),
	NO_MANA("Not enough mana!"),
	COOLDOWN("This ability is on cooldown!"),
	EVENT_CANCELLED("Unable to cast spells at this time!"),
	WRONG_WEAPON("Incorrect weapon!"),
	BLOCKING("You are currently blocking!");
	
	private final String mMessage;
	
	private AbilityFailCause(String causeMessage) {
		this.mMessage = causeMessage;
	}
	
	public String getCauseMessage() {
		return this.mMessage;
	}
}

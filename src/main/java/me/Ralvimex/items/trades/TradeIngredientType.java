/*
 * Three kinds of trade ingredient: coin, item and raw.
 */
package me.Ralvimex.items.trades;

public enum TradeIngredientType {
	COIN,
	ITEM,
	RAW,
	;
}

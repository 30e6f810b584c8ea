/*
 * Declares the CutsceneScript class, which has no fields or methods.
 */
package me.Ralvimex.cutscenes;

public class CutsceneScript {

}

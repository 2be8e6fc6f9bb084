/*
 * Three climbing styles; within this package the name hides java.lang.Character.
 */
package ch.lanneto.android.types;

public enum Character {

    SPORT, ALPINE_SPORT, ADVENTURE;
    
}

/*
 * Damage stat line; its constructor always sets statsColor to Color_Yellow.
 */
package com.melvinix.warstatus.Objects.Stats;

public class StatsDamage extends Stats {
    public StatsDamage(String s) {
        super();
        statsName = s;
        statsColor = Color_Yellow;
    }
}

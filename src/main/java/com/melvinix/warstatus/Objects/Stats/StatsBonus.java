package com.melvinix.warstatus.Objects.Stats;

/**
 * Bonus lines always get Color_Cyan, which holds Color.CYAN.
 */
public class StatsBonus extends Stats {
    public StatsBonus(String s) {
        super();
        statsName = s;
        statsColor = Color_Cyan;
    }
}

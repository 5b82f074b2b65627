/*
 * Base stat line: text plus an Android color, both set by subclass constructors.
 */
package com.melvinix.warstatus.Objects.Stats;

import android.graphics.Color;

public class Stats {
    static int Color_Yellow = Color.YELLOW;
    static int Color_Cyan = Color.CYAN;
    public String statsName;
    public int statsColor;
    public Stats(){

    }


}

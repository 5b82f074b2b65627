/*
 * Amulet jewel; Jewel's constructor sees this runtime type and sets its price.
 */
package com.melvinix.warstatus.Objects.Jewels;

public class Amulet extends Jewel{

    public Amulet(String name) {
        super(name);
    }
}

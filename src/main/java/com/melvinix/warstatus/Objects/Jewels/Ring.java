/*
 * Ring jewel; Jewel's constructor sees this runtime type and sets its price.
 */
package com.melvinix.warstatus.Objects.Jewels;

public class Ring extends Jewel{

    public Ring(String name) {
        super(name);
    }
}

/*
 * Groups a list of events under one title.
 */
package com.melvinix.warstatus.Classes;

import com.melvinix.warstatus.Objects.Event;

import java.util.ArrayList;

public class Header {
    public String headerTitle;
    public ArrayList<Event> headerArray;
}

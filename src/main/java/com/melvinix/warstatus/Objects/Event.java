/*
 * Record of one event entry, filled field by field by getEventForServer.
 */
package com.melvinix.warstatus.Objects;

public class Event {
    public long eventID;
    public long timestamp;
    public String what;
    public String value;
    public String oldvalue;

    public Event(){

    }
}

/*
 * Common per-realm owners of castle, two forts and door, kept as strings.
 */
package com.melvinix.warstatus.Objects.Realm;

public class Realm {
    public String castle;
    public String fortA;
    public String fortB;
    public String door;
}

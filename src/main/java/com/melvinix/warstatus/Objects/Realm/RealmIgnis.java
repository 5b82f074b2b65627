/*
 * Ignis realm; getDataFromServer fills the inherited capture fields and the realm_relic_ fields.
 */
package com.melvinix.warstatus.Objects.Realm;

public class RealmIgnis extends Realm {
    public String shaanarid;
    public String menirah;
    public String samal;
    public String realm_relic_shaanarid;
    public String realm_relic_menirah;
    public String realm_relic_samal;
}

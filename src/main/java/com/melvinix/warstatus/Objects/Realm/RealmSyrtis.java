/*
 * Syrtis realm; getDataFromServer fills the inherited capture fields and the realm_relic_ fields.
 */
package com.melvinix.warstatus.Objects.Realm;

public class RealmSyrtis extends Realm {
    public String eferias;
    public String herbred;
    public String algaros;
    public String realm_relic_eferias;
    public String realm_relic_herbred;
    public String realm_relic_algaros;
}

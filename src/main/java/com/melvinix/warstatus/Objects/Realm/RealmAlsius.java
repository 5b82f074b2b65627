/*
 * Alsius realm; getDataFromServer fills the inherited capture fields and the three realm_relic_
 * fields.
 */
package com.melvinix.warstatus.Objects.Realm;

public class RealmAlsius extends Realm {
    public String imperia;
    public String trelleborg;
    public String aggersborg;
    public String realm_relic_imperia;
    public String realm_relic_trelleborg;
    public String realm_relic_aggersborg;
}

/*
 * One server's war snapshot from getDataFromServer. The realm objects exist from construction, so
 * their fields can be assigned directly. The time field holds one value shared across all three
 * servers' snapshots.
 */
package com.melvinix.warstatus.Objects;

import com.melvinix.warstatus.Objects.Realm.RealmAlsius;
import com.melvinix.warstatus.Objects.Realm.RealmIgnis;
import com.melvinix.warstatus.Objects.Realm.RealmSyrtis;

public class Warzone {
    public String serverName;
    public RealmAlsius realmAlsius = new RealmAlsius();
    public RealmSyrtis realmSyrtis = new RealmSyrtis();
    public RealmIgnis realmIgnis = new RealmIgnis();
    public String gem_alsius_1;
    public String gem_alsius_2;
    public String gem_syrtis_1;
    public String gem_syrtis_2;
    public String gem_ignis_1;
    public String gem_ignis_2;
    public long time;
}

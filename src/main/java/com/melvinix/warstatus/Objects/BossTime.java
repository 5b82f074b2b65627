/*
 * Boss time entry; getEveryBossTime fills every field with trimmed JSON text.
 */
package com.melvinix.warstatus.Objects;

public class BossTime {
    public String btHour;
    public String btMin;
    public String btSec;
    public String btDay;
    public String btMonth;
    public String btYear;
    public String btBossName;

}

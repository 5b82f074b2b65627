/*
 * Shared menu and server ids, a selection key, and the three boss names that BossHelper matches
 * against server entries.
 */
package com.melvinix.warstatus.Classes;

public interface Constants {

    int Menu_Status = 1;
    int Menu_Boss = 2;
    int Menu_Jewelry= 3;
    int Menu_Event= 4;

    String kSelectedBoss = "kSelectedBoss";

    String Boss_Name_Thorkul = "Thorkul";
    String Boss_Name_Evendim = "Evendim";
    String Boss_Name_Daen = "Daen Rha";

    int Server_Ra = 0;
    int Server_Haven = 1;
    int Server_Valhalla = 2;



}

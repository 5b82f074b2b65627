/*
 * Describes one jewel as a name, lists of damage and bonus stat lines, and a price string, plus
 * static catalogs that build fixed amulet and ring sets. The add methods wrap raw text in
 * StatsDamage or StatsBonus, whose constructors choose the display color. getAllBonusInOneLine
 * flattens both lists into newline-separated text with damage lines first. Each catalog method
 * builds new objects on every call, so a caller can change a returned list without affecting later
 * calls.
 */
package com.melvinix.warstatus.Objects.Jewels;

import com.melvinix.warstatus.Objects.Stats.StatsBonus;
import com.melvinix.warstatus.Objects.Stats.StatsDamage;

import java.util.ArrayList;

public class Jewel {

    public String name;
    public ArrayList<StatsDamage> arrayDamage =  new ArrayList<StatsDamage>();
    public ArrayList<StatsBonus> arrayBonus =  new ArrayList<StatsBonus>();
    /**
     * Set only by the constructor for Amulet or Ring instances; a plain Jewel keeps null.
     */
    public String price;

    public Jewel(String name){
        this.name = name;
        // instanceof checks the runtime class, so this works while an Amulet or Ring constructor
        // is still inside its super call; new Amulet(...) gets "250k WMC".
        if(this instanceof Amulet){
            price = "250k WMC";
        } else if(this instanceof Ring){
            price = "125k WMC";
        }

    }

    /**
     * Appends in call order; getAllBonusInOneLine prints these after all damage lines.
     */
    public void addBonus(String s){
        arrayBonus.add(new StatsBonus(s));
    }

    public void addDamage(String s){
        arrayDamage.add(new StatsDamage(s));
    }

    /**
     * Adds damage lines, then bonus lines, each followed by \n, then cuts the final \n. For
     * Flamerush Amulet this yields "Fire damage +40\nCasting speed +10%"; with both lists empty
     * the length check skips substring and "" is returned.
     */
    public String getAllBonusInOneLine(){
        String temp = "";
        for(StatsDamage sd : arrayDamage){
            temp += sd.statsName;
            temp += "\n";
        }
        for(StatsBonus sb : arrayBonus){
            temp += sb.statsName;
            temp += "\n";
        }
        // drop the trailing line break
        if (temp.length() > 0) {
            temp = temp.substring(0, temp.length() - 1);
        }
        return temp;
    }

    /**
     * Returns a new list of three freshly built amulets in a fixed order; acc is only a builder
     * reference, pointed at a new object after the previous one was added.
     */
    public static ArrayList<Amulet> getShaanaridAmulet(){
        ArrayList<Amulet> tempList = new ArrayList<>();
        Amulet acc;
        acc = new Amulet("Flamerush Amulet");
        acc.addDamage("Fire damage +40");
        acc.addBonus("Casting speed +10%");
        tempList.add(acc);
        acc = new Amulet("Boiling Blood Amulet");
        acc.addDamage("Fire damage +40");
        acc.addBonus("Health +200");
        tempList.add(acc);
        acc = new Amulet("Sultar's Rage Amulet");
        acc.addBonus("Melee received damage -10%");
        acc.addBonus("Spell duration +15%");
        tempList.add(acc);
        return  tempList;
    }

    public static ArrayList<Amulet> getImperiaAmulet(){
        ArrayList<Amulet> tempList = new ArrayList<>();
        Amulet acc;
        acc = new Amulet("Whitebright Amulet");
        acc.addDamage("Ice damage +40");
        acc.addBonus("Ranged received damage -10%");
        tempList.add(acc);
        acc = new Amulet("Iceskin Amulet");
        acc.addDamage("Ice damage +40");
        acc.addBonus("Health +200");
        tempList.add(acc);
        acc = new Amulet("Frostbound Amulet");
        acc.addBonus("Health +200");
        acc.addBonus("Ranged received damage -10%");
        tempList.add(acc);
        return  tempList;
    }

    public static ArrayList<Amulet> getEferiasAmulet(){
        ArrayList<Amulet> tempList = new ArrayList<>();
        Amulet acc;
        acc = new Amulet("Storm Amulet");
        acc.addDamage("Lightning damage +40");
        acc.addBonus("Health +200");
        tempList.add(acc);
        acc = new Amulet("Nightwizard Amulet");
        acc.addDamage("Lightning damage +40");
        acc.addBonus("Mana +150");
        tempList.add(acc);
        acc = new Amulet("Brightforest Amulet");
        acc.addBonus("Mana +150");
        acc.addBonus("Attack speed +10%");
        tempList.add(acc);
        return  tempList;
    }

    /**
     * Ring catalogs follow the same pattern, and Ring's super call gives each entry the ring
     * price.
     */
    public static ArrayList<Ring> getShaanaridRing(){
        ArrayList<Ring> tempList = new ArrayList<>();
        Ring acc;
        acc = new Ring("Ring of the Destructive Gaze");
        acc.addDamage("Blunt damage +25");
        acc.addBonus("Critical chance +30%");
        tempList.add(acc);
        acc = new Ring("Ring of the Matriarch Band");
        acc.addDamage("Piercing damage +25");
        acc.addBonus("Healing bonus +7%");
        tempList.add(acc);
        acc = new Ring("Magic Haste Ring");
        acc.addBonus("Casting speed +5%");
        acc.addBonus("Mana +100");
        tempList.add(acc);
        return  tempList;
    }

    public static ArrayList<Ring> getImperiaRing(){
        ArrayList<Ring> tempList = new ArrayList<>();
        Ring acc;
        acc = new Ring("Fortitude Ring");
        acc.addDamage("Blunt damage +25");
        acc.addBonus("Strength +8");
        tempList.add(acc);
        acc = new Ring("Bloodbond Ring");
        acc.addDamage("Slashing damage +25");
        acc.addBonus("Healing bonus +7%");
        tempList.add(acc);
        acc = new Ring("Ring of the Adept");
        acc.addBonus("Melee received damage -5%");
        acc.addBonus("Class attribute +7");
        tempList.add(acc);
        return  tempList;
    }

    public static ArrayList<Ring> getEferiasRing(){
        ArrayList<Ring> tempList = new ArrayList<>();
        Ring acc;
        acc = new Ring("Swift Spirit Ring");
        acc.addDamage("Slashing damage +25");
        acc.addBonus("Casting speed +7%");
        tempList.add(acc);
        acc = new Ring("Ring of the Supreme Sight");
        acc.addDamage("Piercing damage +25");
        acc.addBonus("Critical chance +30%");
        tempList.add(acc);
        acc = new Ring("Ring of the Arboreal Skin");
        acc.addBonus("Health +125 ");
        acc.addBonus("Melee received damage -7% ");
        tempList.add(acc);
        return  tempList;
    }
}

/*
 * Checks the jewelry catalogue screen, the event log screen, and the Jewel price and bonus rules.
 * The jewelry test reads the built-in catalogue, grouped by town, and narrows it through the
 * menu's dialog. The event tests load a server's event log and check how entries are turned into
 * sentences, grouped and ordered. pick acts on whichever dialog was shown last, so it must follow
 * the menu click that opened that dialog.
 */
package com.melvinix.warstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.warstatus.Activity.Events.EventActivity;
import com.melvinix.warstatus.Activity.Jewelry.JewelrySummaryActivity;
import com.melvinix.warstatus.Objects.Jewels.Amulet;
import com.melvinix.warstatus.Objects.Jewels.Jewel;
import com.melvinix.warstatus.Objects.Jewels.Ring;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JewelryEventsTest extends WithServer {

    static void pick(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    @Test
    public void jewelryListsEachTownsAmuletsAndRingsAndFilters() {
        // Each town gives a heading row followed by six jewels, three amulets then three rings.
        // That puts the headings at rows 0, 7 and 14 of 21.
        JewelrySummaryActivity activity = Robolectric.buildActivity(JewelrySummaryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleJewelry);
        List<String> rows = rows(list);
        assertEquals(21, rows.size());
        assertEquals("Eferias", rows.get(0));
        // A jewel row joins name, price and bonus text with " | ", and the bonus lines are joined
        // with a newline.
        assertEquals("Storm Amulet | 250k WMC | Lightning damage +40\nHealth +200", rows.get(1));
        assertEquals("Swift Spirit Ring | 125k WMC | Slashing damage +25\nCasting speed +7%", rows.get(4));
        assertEquals("Imperia", rows.get(7));
        assertEquals("Shaanarid", rows.get(14));
        assertEquals("Magic Haste Ring | 125k WMC | Casting speed +5%\nMana +100", rows.get(20));

        shadowOf(activity).clickMenuItem(R.id.menu_jewelry);
        // Item 2 keeps only rings. With three per town, the headings move to rows 0, 4 and 8.
        pick(2);
        rows = rows(list);
        assertEquals(List.of("Eferias", "Imperia", "Shaanarid"), List.of(rows.get(0), rows.get(4), rows.get(8)));
        assertEquals("Fortitude Ring | 125k WMC | Blunt damage +25\nStrength +8", rows.get(5));
        shadowOf(activity).clickMenuItem(R.id.menu_jewelry);
        // Item 1 keeps only amulets, so row 5 is then Imperia's first amulet.
        pick(1);
        assertEquals("Whitebright Amulet | 250k WMC | Ice damage +40\nRanged received damage -10%", rows(list).get(5));
    }

    static String time(long seconds) {
        // Formats epoch seconds in the default time zone, as the event rows do, so the expected
        // rows follow the machine's zone.
        return new SimpleDateFormat("dd MM yyyy HH:mm").format(new Date(seconds * 1000));
    }

    @Test
    public void eventsShowTheServersLogAsSentences() throws Exception {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleEvents);
        runUntil(() -> list.getAdapter().getItemCount() > 0);
        // Rows read "time | sentence". In this sample they run newest first.
        assertEquals(List.of(
                time(1765958400) + " | Syrtis made a dragon wish !",
                time(1765958100) + " | Ignis captured Aggersborg",
                time(1765957800) + " | Imperia relic left the fort",
                time(1765957500) + " | Imperia relic is back",
                time(1765957200) + " | Ignis start invading Alsius_door",
                time(1765956900) + " | Ignis ends invading Alsius",
                time(1765956600) + " | Alsius captured Syrtis gem 1"), rows(list));
        RecyclerView.ViewHolder wish = list.findViewHolderForAdapterPosition(0);
        // The dragon wish row gets a dark red background. Its first six characters, the realm name
        // Syrtis, are coloured green.
        assertEquals(Color.parseColor("#330000"), ((ColorDrawable) wish.itemView.getBackground()).getColor());
        Spanned sentence = (Spanned) ((TextView) wish.itemView.findViewById(R.id.row_event_title_text)).getText();
        assertEquals(Color.GREEN, sentence.getSpans(0, 6, ForegroundColorSpan.class)[0].getForegroundColor());

        shadowOf(activity).clickMenuItem(R.id.menu_server);
        // Item 1 of the server dialog is Haven. Picking it renames the menu item and reloads the
        // list with Haven's events.
        pick(1);
        assertEquals("Haven", shadowOf(activity).getOptionsMenu().findItem(R.id.menu_server).getTitle().toString());
        runUntil(() -> rows(list).get(0).endsWith("Alsius captured Herbred"));
        assertEquals(time(1765957000) + " | Samal relic left the fort", rows(list).get(1));
    }

    static String gem(int time, String what) {
        // Builds one event whose value, ignis, is the realm that took what.
        return "{\"timestamp\": " + time + ", \"what\": \"" + what + "\", \"value\": \"ignis\"}";
    }

    @Test
    public void eventsGroupByTimeAndFoldExactlyFourGemsIntoAWish() throws Exception {
        // At time 200 there are exactly four gems, all Alsius and Ignis, plus Imperia. At 100
        // there are three gems plus Samal. At 300 there are four gems spread over all three
        // realms.
        write("events_ra.json", "[" + gem(200, "gem_alsius_1") + "," + gem(200, "imperia") + ","
                + gem(100, "gem_syrtis_1") + "," + gem(100, "gem_syrtis_2") + "," + gem(100, "gem_alsius_2") + ","
                + gem(100, "samal") + "," + gem(200, "gem_alsius_2") + "," + gem(200, "gem_ignis_1") + ","
                + gem(200, "gem_ignis_2") + "," + gem(300, "gem_alsius_1") + "," + gem(300, "gem_alsius_2") + ","
                + gem(300, "gem_ignis_1") + "," + gem(300, "gem_syrtis_2") + "]");
        EventActivity activity = Robolectric.buildActivity(EventActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleEvents);
        runUntil(() -> list.getAdapter().getItemCount() > 0);
        // Groups keep the order in which their time first appears in the file (200, 100, 300), not
        // time order. At 200, the four gems become one wish for Syrtis, the realm owning none of
        // them, placed after that time's other event. At 100, three gems are too few, so each
        // stays a capture line.
        assertEquals(List.of(
                time(200) + " | Ignis captured Imperia",
                time(200) + " | Syrtis made a dragon wish !",
                time(100) + " | Ignis captured Syrtis gem 1",
                time(100) + " | Ignis captured Syrtis gem 2",
                time(100) + " | Ignis captured Alsius gem 2",
                time(100) + " | Ignis captured Samal",
                // Four gems of all three realms leave no realm for a wish: they stay as they are.
                time(300) + " | Ignis captured Alsius gem 1",
                time(300) + " | Ignis captured Alsius gem 2",
                time(300) + " | Ignis captured Ignis gem 1",
                time(300) + " | Ignis captured Syrtis gem 2"), rows(list));
    }

    @Test
    public void pricesComeFromTheKindAndBonusLinesPutDamageFirst() {
        Jewel jewel = new Jewel("Plain");
        // A bare Jewel has no price and an empty bonus text.
        assertNull(jewel.price);
        assertEquals("", jewel.getAllBonusInOneLine());
        jewel.addBonus("Mana +150");
        // Damage lines come before other bonuses, even when they are added later.
        jewel.addDamage("Fire damage +40");
        assertEquals("Fire damage +40\nMana +150", jewel.getAllBonusInOneLine());
        assertEquals("250k WMC", new Amulet("A").price);
        assertEquals("125k WMC", new Ring("R").price);
        // Built-in catalogue text is kept as written, trailing spaces included.
        assertEquals("Health +125 \nMelee received damage -7% ", Jewel.getEferiasRing().get(2).getAllBonusInOneLine());
    }
}

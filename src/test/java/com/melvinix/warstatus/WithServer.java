package com.melvinix.warstatus;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;

import standin.RestServer;

/** Each test gets the server stand-in on a copy of the sample data, and the app pointed at it. */
public abstract class WithServer {
    static final long HOUR = 3600_000L;
    protected File data;
    protected HttpServer server;

    @Before
    public void startServer() throws IOException {
        data = Files.createTempDirectory("warstatus").toFile();
        for (File file : new File("stubs/server/sample").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        server = RestServer.start(data, 0);
        System.setProperty("warstatus.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper, 100 ms of its clock at a time, until done holds (10 s at most). */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    void write(String file, String text) throws IOException {
        Files.write(new File(data, file).toPath(), text.getBytes(UTF_8));
    }

    /** Writes bosses.json with each boss's last spawn at the given time, in ms. */
    void writeBosses(long thorkul, long daenRha, long evendim) throws IOException {
        write("bosses.json", "[" + boss("Thorkul", thorkul) + "," + boss("Daen Rha", daenRha) + ","
                + boss("Evendim", evendim) + "]");
    }

    private static String boss(String name, long time) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(time);
        return String.format("{\"hour\":\"%d\",\"min\":\"%d\",\"sec\":\"%d\",\"day\":\"%d\",\"month\":\"%d\","
                        + "\"year\":\"%d\",\"boss\":\"%s\"}", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.YEAR), name);
    }

    /** A spawn time, to the second, whose next respawn comes in the given ms from now. */
    static long spawnForNextIn(long fromNow) {
        return (System.currentTimeMillis() + fromNow - 109 * HOUR) / 1000 * 1000;
    }

    /** The ms that a countdown such as "1d 0h 5m 3s " stands for. */
    static long millisOf(CharSequence countdown) {
        Matcher m = Pattern.compile("(\\d+)([dhms])").matcher(countdown);
        long total = 0;
        while (m.find()) {
            total += Long.parseLong(m.group(1)) * new long[] {1000, 60_000, HOUR, 24 * HOUR}["smhd".indexOf(m.group(2))];
        }
        return total;
    }

    /** The texts of every row of a RecyclerView's adapter, each row's TextViews joined by " | ". */
    static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            texts.add(texts(((ViewGroup) view).getChildAt(i)));
        }
        return String.join(" | ", texts);
    }
}

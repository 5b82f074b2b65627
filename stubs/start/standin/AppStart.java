// The start: Robolectric stands in for Android as the app's host. This starts the server stand-in
// on a free loopback port with the sample data, points the app at it, starts the manifest's
// launcher activity as Android does, runs the main looper for a few seconds so that the replies
// arrive, prints what the screen shows and writes a picture of the window to
// target/warstatus-screen.png. Run it with: mvn test -Dtest=AppStart
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvinix.warstatus.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = RestServer.start(new File("stubs/server/sample"), 0);
        System.setProperty("warstatus.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
            System.out.println("textNextBoss: " + ((TextView) activity.findViewById(R.id.textNextBoss)).getText());
            for (String realm : new String[] {"alsius", "syrtis", "ignis"}) {
                for (String slot : new String[] {"a1", "a2", "s1", "s2", "i1", "i2"}) {
                    String name = "gem_" + realm + "_" + slot;
                    int id = activity.getResources().getIdentifier(name, "id", context.getPackageName());
                    if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                        System.out.println("Gem slot " + slot + " shows " + realm);
                    }
                }
            }
            View window = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/warstatus-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window picture: target/warstatus-screen.png");
        } finally {
            server.stop(0);
        }
    }
}

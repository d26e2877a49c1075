/*
 * The start of the app in its host here, Robolectric (README): MainActivity with the stand-ins
 * running (IR emitter, web services). With -Dcity=NAME it types the city in the place search and
 * waits for its times; with -Dtab=exposure|hyperfocal|ir it opens that tab. It prints the texts
 * the screen shows and writes a PNG of the window to target/screen.png.
 * Run: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dcity=Rome]
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.gmail.nellorocca.dslrtools.MainActivity;
import com.gmail.nellorocca.dslrtools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ConsumerIrStandIn.install();
        WebServices.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        String tab = System.getProperty("tab", "golden");
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(
                activity.getResources().getIdentifier("navigation_" + tab, "id", activity.getPackageName()));
        String city = System.getProperty("city");
        if (city != null) {
            TextView search = activity.findViewById(R.id.place_autocomplete_search_input);
            search.setText(city);
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            View progress = activity.findViewById(R.id.progress_bar);
            waitUntil(() -> !progress.isShown());
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View window = activity.getWindow().getDecorView();
        print(window);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("window written to target/screen.png");
    }

    /** Lets the main looper run until the condition holds, as the app's requests answer. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

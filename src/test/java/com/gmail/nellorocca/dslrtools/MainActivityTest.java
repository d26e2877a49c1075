/*
 * Walks the bottom navigation of a freshly built MainActivity. After checking the four tabs and
 * the toolbar, it selects each tab in turn, and assertScreen confirms that the container holds the
 * expected fragment class with one of its own views shown. The frame_card checks follow the rule
 * that only the golden-hour screen shows the place search.
 */
package com.gmail.nellorocca.dslrtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;

import com.gmail.nellorocca.dslrtools.exposure.ExposureFragment;
import com.gmail.nellorocca.dslrtools.exposure.HyperfocalFragment;
import com.gmail.nellorocca.dslrtools.exposure.IrFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.ConsumerIrStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnGoldenHourAndEachTabShowsItsScreen() {
        // The emitter is installed before the activity is built, as in IrFragmentTest, since the
        // IR tab is opened too.
        ConsumerIrStandIn.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        assertEquals(4, navigation.getMenu().size());
        assertTrue(activity.findViewById(R.id.toolbar_main).isShown());

        assertScreen(activity, GoldenFragment.class, R.id.golden_empty_layout);
        assertTrue(activity.findViewById(R.id.frame_card).isShown());

        navigation.setSelectedItemId(R.id.navigation_exposure);
        assertScreen(activity, ExposureFragment.class, R.id.ndFAB);
        assertEquals(View.GONE, activity.findViewById(R.id.frame_card).getVisibility());
        navigation.setSelectedItemId(R.id.navigation_hyperfocal);
        assertScreen(activity, HyperfocalFragment.class, R.id.camera_type_spinner);
        navigation.setSelectedItemId(R.id.navigation_ir);
        assertScreen(activity, IrFragment.class, R.id.irFAB);
        navigation.setSelectedItemId(R.id.navigation_golden);
        assertScreen(activity, GoldenFragment.class, R.id.golden_empty_layout);
        assertTrue(activity.findViewById(R.id.frame_card).isShown());
    }

    private static void assertScreen(MainActivity activity, Class<? extends Fragment> screen, int viewId) {
        // Tab changes commit fragment transactions asynchronously, so the looper is idled before
        // the container is inspected.
        ShadowLooper.idleMainLooper();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(screen, shown.getClass());
        // A shown view from the fragment's own layout proves that its view is attached and
        // visible, not just that the fragment was added.
        assertTrue(shown.getView().findViewById(viewId).isShown());
    }
}

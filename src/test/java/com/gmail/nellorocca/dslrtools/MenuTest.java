/*
 * Robolectric tests that drive MainActivity's options menu on a live activity, then check the
 * screens, dialogs, preferences and theme that result. Each test clicks a menu item through the
 * activity's shadow and idles the main looper so that posted work (click handlers, dialogs, the
 * theme change) runs before anything is asserted. Premium state is the static
 * MainActivity.premiumPurchased, which is shared by every test. It is set directly in one test and
 * reset after each one. Theme checks read the colorPrimary attribute through primaryColor().
 */
package com.gmail.nellorocca.dslrtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity. setup()
     * has already taken it through create, start and resume.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

    /**
     * The premium flag is static and outlives a test. Without this reset, the test that sets it to
     * true would let later tests, in whatever order they run, see a paid app.
     */
    @After
    public void unpaid() {
        MainActivity.premiumPurchased = false;
    }

    @Test
    public void aboutOpensFromTheMenuWithItsLinksAndLicenses() {
        shadowOf(controller.get()).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(1, about.mAdView.getChildCount());

        // Parallel arrays: the icon at index i must open the link held in the string at the same
        // index, so an added icon needs its link at the same position.
        int[] icons = {R.id.developer_gmail_icon, R.id.developer_telegram_icon, R.id.developer_instagram_icon,
                R.id.designer_gmail_icon, R.id.designer_telegram_icon, R.id.designer_behance_icon};
        int[] links = {R.string.developer_mail, R.string.developer_telegram, R.string.developer_instagram,
                R.string.designer_mail, R.string.designer_telegram, R.string.designer_behance};
        for (int i = 0; i < icons.length; i++) {
            about.findViewById(icons[i]).performClick();
            ShadowLooper.idleMainLooper();
            Intent link = shadowOf(about).getNextStartedActivity();
            assertTrue(link.getDataString().endsWith(about.getString(links[i])));
            // The expected action depends on the scheme. For example, data beginning "mailto:"
            // must come with ACTION_SENDTO, and any other link with ACTION_VIEW.
            assertEquals(link.getDataString().startsWith("mailto:") ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW,
                    link.getAction());
        }

        about.findViewById(R.id.button_licenses).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog licenses = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(licenses.isShowing());
        // R.id.custom is the dialog's frame for a custom view, and the licenses WebView is taken
        // as its first child.
        WebView page = (WebView) ((ViewGroup) licenses.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("file:///android_asset/open_source_licenses.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void premiumThemesAskForPremiumAndDarkRestartsInDark() {
        // Without premium, a premium theme opens the donate dialog instead of applying. A purchase
        // that does not complete must leave no flag, no saved "Theme" preference and the default
        // primary color.
        shadowOf(controller.get()).clickMenuItem(R.id.theme_red);
        AlertDialog donate = (AlertDialog) ShadowDialog.getLatestDialog();
        donate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(controller.get().getString(R.string.donate_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.premiumPurchased);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(controller.get()).contains("Theme"));
        assertEquals(R.color.colorPrimary, primaryColor());

        // The dark theme needs no premium. Idling lets its change take effect before the saved
        // preference and the color are read.
        shadowOf(controller.get()).clickMenuItem(R.id.theme_dark);
        ShadowLooper.idleMainLooper();
        assertEquals("dark", PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("Theme", ""));
        assertEquals(R.color.colorDarkPrimary, primaryColor());
    }

    @Test
    public void premiumHidesItsOfferAndOpensTheRedTheme() {
        MainActivity.premiumPurchased = true;
        // Rebuilding the menu with the flag set must drop the premium offer, so findItem gives
        // null.
        controller.get().invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.action_premium));

        shadowOf(controller.get()).clickMenuItem(R.id.theme_red);
        ShadowLooper.idleMainLooper();
        assertEquals(R.color.colorPrimaryRed, primaryColor());
    }

    /**
     * With resolveRefs false, a color given as a reference leaves its resource id in data, not the
     * ARGB value. That is why callers compare the result with R.color ids.
     */
    private int primaryColor() {
        TypedValue value = new TypedValue();
        controller.get().getTheme().resolveAttribute(R.attr.colorPrimary, value, false);
        return value.data;
    }
}

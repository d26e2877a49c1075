/*
 * Checks the hyperfocal screen through its value cards: type opens a card's edit dialog, enters
 * text and confirms, then the tests read the hyperfocal distance and the near and far limits. One
 * test follows one set of values through the metre-to-feet switch and sensor changes, whose
 * choices are saved to preferences. The other covers text that is not a number and a zero focal
 * length.
 */
package com.gmail.nellorocca.dslrtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HyperfocalFragmentTest {

    private MainActivity activity;

    @Before
    public void openHyperfocalTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_hyperfocal);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void limitsForTypedValuesInMetresThenFeet() {
        type(R.id.textFocalLengthCard, "50");
        type(R.id.textApertureCard, "8");
        type(R.id.textDistanceCard, "5");
        // Focusing at 5 m, short of the 10.8 m hyperfocal distance, keeps everything from 3.43 m
        // to 9.21 m acceptably sharp.
        assertEquals("10.8m", text(R.id.hyperfocal_result));
        assertEquals("3.43m", text(R.id.near_limit_result));
        assertEquals("9.21m", text(R.id.far_limit_result));

        shadowOf(activity).clickMenuItem(R.id.action_unit);
        // 35.5 ft is that distance in feet: 10.8 ÷ 0.3048 ≈ 35.4, and the last digit differs
        // because the metre value is shown rounded.
        assertEquals("35.5ft", text(R.id.hyperfocal_result));
        assertEquals(activity.getString(R.string.hint_focus_distance_imp), text(R.id.hintDistance));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isImperial", false));

        ((Spinner) activity.findViewById(R.id.camera_type_spinner)).setSelection(2);
        ShadowLooper.idleMainLooper();
        // The sensor spinner's position is stored as a string, so it is read back with getString.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(activity).getString("SensorTypeSpinner", "0"));
        // 3.9X: an 8.8 x 6.6 mm sensor
        ((Spinner) activity.findViewById(R.id.camera_type_spinner)).setSelection(7);
        ShadowLooper.idleMainLooper();
        // The much smaller sensor raises the hyperfocal distance from 35.5 ft to 161 ft for the
        // same lens and aperture.
        assertEquals("161ft", text(R.id.hyperfocal_result));

        shadowOf(activity).clickMenuItem(R.id.action_camera_type);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.digicamdb.com/", page.getDataString());
    }

    @Test
    public void aWordLeavesTheSliderAndNoFocalLengthHidesTheResults() {
        type(R.id.textFocalLengthCard, "50");
        type(R.id.textDistanceCard, "5");
        type(R.id.textFocalLengthCard, "fifty");
        // Text that is not a number leaves the slider at the last valid value, 50, and keeps the
        // results visible.
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.sliderFocalLength)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_near_limit_result).getVisibility());

        // A zero focal length hides the result rows and empties the values instead of showing a
        // number.
        type(R.id.textFocalLengthCard, "0");
        assertEquals(View.GONE, activity.findViewById(R.id.text_hyperfocal_result).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_far_limit_result).getVisibility());
        assertEquals("", text(R.id.hyperfocal_result));
    }

    private void type(int cardId, String value) {
        activity.findViewById(cardId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

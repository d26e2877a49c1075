/*
 * Computes how long an exposure must be behind a neutral density filter and runs a countdown of
 * that length. Each spinner selection sets shutterSpeed or stops and calls updateResult, which
 * multiplies the base time by two to the power of the stop count, keeps it in result and shows it
 * as hours, minutes and seconds. The floating button then toggles a CountDownTimer: while
 * isRunning it hides the result texts, shows seconds left, posts an ongoing notification and swaps
 * the button look through animateFab. Finishing or a second tap undoes all of that. The stop
 * choice is saved in default shared preferences and restored when the spinners are set up.
 */
package com.gmail.nellorocca.dslrtools.Fragments;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.gmail.nellorocca.dslrtools.MainActivity;
import com.gmail.nellorocca.dslrtools.R;

import java.util.Locale;

public class NdFragment extends Fragment {

    @BindView(R.id.spinner_shutter)
    Spinner shutterSpinner;
    @BindView(R.id.spinner_stop)
    Spinner stopSpinner;
    @BindView(R.id.nd_result)
    TextView textResult;
    @BindView(R.id.text_shutter_result)
    TextView textShutterResult;
    @BindView(R.id.textNdCountDown)
    TextView textNdCountdown;
    @BindView(R.id.ndFAB)
    FloatingActionButton myFab;

    private String timerFinishedString;
    /**
     * Exposure time in seconds from the last updateResult; it stays 0 until both spinners have a
     * value, so the button refuses to start before then.
     */
    private float result;
    /**
     * True from the start of a countdown until onFinish or quitTimer; it decides whether a tap
     * starts or stops the timer and whether onDestroy must clean up.
     */
    private boolean isRunning = false;
    /**
     * Boxed so that null means not chosen yet; updateResult does nothing until both this and stops
     * are set.
     */
    private Float shutterSpeed;
    private Integer stops;
    private Context thisContext;
    private CountDownTimer countDownTimer;
    /**
     * Device locale, so the seconds value is printed with the local decimal separator.
     */
    private Locale mLocale;
    /**
     * Kept across onCreateView calls so the layout is inflated and bound only once per fragment
     * instance.
     */
    private View view;

    /**
     * Index 0 is the idle look and index 1 the running look, matching the position argument of
     * animateFab; the dark array is used when the saved theme is not light.
     */
    private int[] colorIntArray = {R.color.colorAccent, R.color.colorStop};        // Color values for FAB
    private int[] colorDarkIntArray = {R.color.colorDarkAccent, R.color.colorStop};        // Color values for FAB
    private int[] iconIntArray = {R.drawable.ic_alarm, R.drawable.ic_stop};                 // Icons for FAB

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);

        timerFinishedString = getResources().getString(R.string.timer_finished);
        thisContext = getContext();
        // Configuration.getLocales exists from API 24 on; older versions only have the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            mLocale = thisContext.getResources().getConfiguration().getLocales().get(0);
        else
            mLocale = thisContext.getResources().getConfiguration().locale;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_nd, container, false);
            ButterKnife.bind(this, view);

            // Looks the toolbar up in the activity layout, so the host must contain toolbar_main
            // with a frame_card child.
            Toolbar ndToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_main);
            // Setting Toolbar as an AppBar
            ((AppCompatActivity) getActivity()).setSupportActionBar(ndToolbar);

            View frameCard = ndToolbar.findViewById(R.id.frame_card);
            frameCard.setVisibility(View.GONE);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_nd));

        // Runs on every view creation, so the shutter spinner returns to its start index and the
        // stop spinner to its saved position each time.
        setupSpinners();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each action is handed to the host, which must be a MainActivity; every item is reported
        // as handled, including ones not listed.
        switch (item.getItemId()) {
            case R.id.action_theme:
                ((MainActivity) getActivity()).changeTheme();
                break;
            case R.id.action_tutorial:
                ((MainActivity) getActivity()).replayTutorial();
                break;
            case R.id.action_support:
                ((MainActivity) getActivity()).displayInterstitialAd();
                break;
            case R.id.action_about:
                ((MainActivity) getActivity()).launchAbout();
                break;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The guard matters because countDownTimer exists only once a countdown has started.
        if (isRunning) {
            cancelNotification();
            quitTimer();
        }
    }

    @OnClick(R.id.ndFAB)
    public void onClickFab() {

        if (!isRunning) {
            // A result of one second or less is refused with a toast; with no spinner values yet
            // result is 0 and also lands here.
            if (result > 1) {
                isRunning = true;
                setupNotification();
                textShutterResult.setVisibility(View.INVISIBLE);
                textResult.setVisibility(View.INVISIBLE);
                animateFab(1);
                // Duration in milliseconds, rounded from result: for 1/60 s and 10 stops result is
                // about 17.07, so the timer runs 17067 ms and ticks every 100 ms.
                countDownTimer = new CountDownTimer(Math.round(result * 1000), 100) {

                    public void onTick(long millisUntilFinished) {

                        // secondsLeft starts at 0 on every tick, so the text is rewritten whenever
                        // the rounded seconds are not zero: 16950 ms left rounds to 17 and shows
                        // "17 s", while under 500 ms the last shown value stays.
                        int secondsLeft = 0;
                        if (Math.round((float) millisUntilFinished / 1000.0f) != secondsLeft) {
                            secondsLeft = Math.round((float) millisUntilFinished / 1000.0f);
                            String text = secondsLeft + " s";
                            textNdCountdown.setText(text);
                        }
                    }

                    // Restores the result texts, vibrates, shows a toast, resets the button look
                    // and flag, then removes the notification.
                    public void onFinish() {
                        textNdCountdown.setText("");
                        textShutterResult.setVisibility(View.VISIBLE);
                        textResult.setVisibility(View.VISIBLE);
                        Vibrator v = (Vibrator) thisContext.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);     // Vibrate for 500 miliseconds
                        Toast.makeText(thisContext, timerFinishedString, Toast.LENGTH_SHORT).show();
                        animateFab(0);
                        isRunning = false;
                        cancelNotification();
                    }
                }.start();
            } else
                Toast.makeText(thisContext, getResources().getString(R.string.not_enough_time), Toast.LENGTH_LONG).show();

        } else {
            // A tap while running cancels early with the same clean-up as onFinish, but without
            // vibration or toast.
            cancelNotification();
            quitTimer();
            textNdCountdown.setText("");
            textShutterResult.setVisibility(View.VISIBLE);
            textResult.setVisibility(View.VISIBLE);
        }
    }

    @OnItemSelected(R.id.spinner_shutter)
    public void shutterSpinnerItemSelected(Spinner spinner, int pos) {

        String spinSelect = spinner.getItemAtPosition(pos).toString();

        // Entries are either fractions such as "1/60", giving 1 ÷ 60 ≈ 0.0167 s, or plain numbers
        // such as "2", parsed as they are.
        String[] shutter = spinSelect.split("/");

        if (shutter.length > 1)
            shutterSpeed = Float.parseFloat(shutter[0]) / Float.parseFloat(shutter[1]);
        else
            shutterSpeed = Float.parseFloat(shutter[0]);

        updateResult();
    }

    @OnItemSelected(R.id.spinner_stop)
    public void stopSpinnerItemSelected(Spinner spinner, int pos) {

        String spinSelect = spinner.getItemAtPosition(pos).toString();

        // Entries of nd_stop must be whole numbers; each one is the stop count used as the power
        // of two.
        stops = Integer.parseInt(spinSelect);

        SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(thisContext).edit(); // Default shared preference
        // Stores the position, not the value, as a string; setupSpinners reads it back with
        // parseInt.
        prefEdit.putString("NdStopSpinner", Integer.toString(pos)).apply();

        updateResult();
    }

    private void setupSpinners() {

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.shutter_speeds, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getContext(),
                R.array.nd_stop, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        shutterSpinner.setAdapter(adapter);
        stopSpinner.setAdapter(adapter2);

        // Start index for the shutter list; it must lie inside shutter_speeds.
        int initialSpinnerPosition = 23;

        shutterSpinner.setSelection(initialSpinnerPosition);

        // Falls back to position 0 when nothing is saved. Setting the selections fires the
        // item-selected callbacks, which compute the first result.
        stopSpinner.setSelection(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(thisContext).getString("NdStopSpinner", "0")));
    }

    private void quitTimer() {

        // Callers check isRunning first, since countDownTimer is only created when a countdown
        // starts.
        countDownTimer.cancel();
        animateFab(0);
        isRunning = false;
    }

    private void updateResult() {

        if (null != shutterSpeed && null != stops) {
            // Each stop doubles the time: 1/60 s with 10 stops gives 0.016667 × 1024 ≈ 17.07 s.
            result = (float) (shutterSpeed * Math.pow(2.0f, stops));

            // Whole seconds are split into hours and minutes and the fraction is kept with the
            // leftover seconds; 256 s gives 0 h, 4 m and 16 s.
            int rounded = (int) Math.floor(result);
            int hours = rounded / 3600;
            int minutes = (rounded % 3600) / 60;
            float seconds = (rounded % 60) + (result - rounded);
            // %.3g keeps three significant digits, so 17.0667 prints as 17.1 and the line reads
            // "0h 0m 17.1s".
            String sec = String.format(mLocale, "%.3g", seconds);

            String resultString = Integer.toString(hours) + "h " + Integer.toString(minutes) + "m " + sec + "s";
            textResult.setText(resultString);
        }
    }

    private void setupNotification() {
        // Notification on going with option to launch main activity
        Intent resultIntent = new Intent(thisContext, MainActivity.class);
        // Brings an existing MainActivity to the front instead of stacking a new one on top.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT reuses an existing pending intent with request code 0 and updates
        // its extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(thisContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(thisContext);
        mBuilder.setSmallIcon(R.drawable.ic_alarm_notification);
        mBuilder.setContentTitle(thisContext.getResources().getString(R.string.app_name));
        mBuilder.setContentText(thisContext.getResources().getString(R.string.notificationDescription));
        // Ongoing, so the user cannot swipe it away; only cancelNotification removes it.
        mBuilder.setOngoing(true);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 must match the id cancelled in cancelNotification.
        mNotificationManager.notify(1, mBuilder.build());
    }

    private void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
    }

    protected void animateFab(final int position) {

        // Drops any animation still on the button before starting a new one.
        myFab.clearAnimation();
        // Scale down animation
        ScaleAnimation shrink = new ScaleAnimation(1f, 0.2f, 1f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrink.setDuration(150);     // animation duration in milliseconds
        shrink.setInterpolator(new DecelerateInterpolator());
        shrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Change FAB color and icon
                if (PreferenceManager.getDefaultSharedPreferences(thisContext).getString("Theme", "light").matches("light")) {
                    // The overloads taking a Theme are used from Android M on; older versions use
                    // the single-argument calls.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        myFab.setBackgroundTintList(getResources().getColorStateList(colorIntArray[position]));
                        myFab.setImageDrawable(getResources().getDrawable(iconIntArray[position]));
                    } else {
                        myFab.setBackgroundTintList(getResources().getColorStateList(colorIntArray[position], null));
                        myFab.setImageDrawable(getResources().getDrawable(iconIntArray[position], null));
                    }
                } else {
                    // Change FAB color and icon
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        myFab.setBackgroundTintList(getResources().getColorStateList(colorDarkIntArray[position]));
                        myFab.setImageDrawable(getResources().getDrawable(iconIntArray[position]));
                    } else {
                        myFab.setBackgroundTintList(getResources().getColorStateList(colorDarkIntArray[position], null));
                        myFab.setImageDrawable(getResources().getDrawable(iconIntArray[position], null));
                    }
                }
                // Grows back from 20% to full size over 100 ms with the new look.
                ScaleAnimation expand = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                expand.setDuration(100);     // animation duration in milliseconds
                expand.setInterpolator(new AccelerateInterpolator());
                myFab.startAnimation(expand);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        myFab.startAnimation(shrink);
    }
}

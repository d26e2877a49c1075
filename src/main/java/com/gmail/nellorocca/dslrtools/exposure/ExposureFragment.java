/*
 * Computes an exposure time and runs a countdown for it, in one of two modes: an ND filter result
 * from a base shutter time and a stop count, or a star result from a lens length and a sensor crop
 * factor. The spinners, radio buttons and lens-length field all lead into recalculate, which
 * writes exposureSeconds, the formatted text and hasResult. The action button reads those values
 * to start a CountDownTimer that drives the progress bar, the countdown text and an ongoing
 * notification. While the timer runs, the bottom navigation is disabled and the screen is kept on.
 * stopExposure undoes both, whether the timer finishes, the user taps stop or the fragment is
 * paused.
 */
package com.gmail.nellorocca.dslrtools.exposure;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gmail.nellorocca.dslrtools.MainActivity;
import com.gmail.nellorocca.dslrtools.R;

import java.util.Locale;

/**
 * Calculates exposure times for ND filters or for star photography and runs a countdown timer.
 *
 * @see Fragment
 */
public class ExposureFragment extends Fragment {

    // UI variables
    private View rootView;
    private TextView shutterResult;
    private FloatingActionButton ndFab;
    private TextView ndResult;
    private ProgressBar progressBar;
    private TextView countDownText;
    private Spinner shutterSpinner;
    private Spinner stopSpinner;
    private Spinner cropSpinner;
    private RadioButton focalLengthRadio;
    private RadioButton starLengthRadio;
    private TextInputEditText starLensLengthInput;

    // Functional variables
    private Context context;
    /**
     * Only assigned when a countdown starts, so it may be null before the first start;
     * stopExposure cancels it only when asked to.
     */
    private CountDownTimer countDownTimer;
    /**
     * Boxed so that null means "no spinner selection yet"; recalculate waits until both ndStop and
     * shutterSpeed are set.
     */
    private Integer ndStop;
    private Float shutterSpeed;
    private String cropFactor;
    /**
     * Shared by recalculate, which writes it, and the button listener, which reads it once when a
     * countdown starts. A later recalculation does not change a timer that is already running.
     */
    private float exposureSeconds;
    private Locale locale;
    /**
     * True from the start tap until stopExposure runs; it makes the button act as stop and makes
     * onPause end the countdown.
     */
    private boolean running = false;

    // Arrays used for dynamic gui color switching.
    private final int[] defaultTintColors = new int[]{R.color.colorAccent, R.color.colorStop};
    private final int[] redTintColors = new int[]{R.color.colorAccentRed, R.color.colorStop};
    private final int[] blueTintColors = new int[]{R.color.colorAccentBlue, R.color.colorStop2};
    private final int[] darkTintColors = new int[]{R.color.colorDarkAccent, R.color.colorStop2};
    private final int[] blackTintColors = new int[]{R.color.colorBlackAccent, R.color.colorStop2};
    /**
     * startIcons and every tint array are indexed by the same iconId in animateButton: index 0 is
     * the idle "start" look and index 1 is the running "stop" look.
     */
    private final int[] startIcons = new int[]{R.drawable.ic_alarm, R.drawable.ic_stop};

    /**
     * Set only by the radio button listeners, which also call recalculate so the shown result
     * matches the new mode.
     */
    private int mode = 0; // 0 for focal, 1 for star
    /**
     * False when star mode has an empty or unparsable input; the button then shows a toast instead
     * of starting.
     */
    private boolean hasResult = false;

    /**
     * Disabling a ViewGroup does not disable its children, so this walks the whole subtree; it is
     * used to lock every item of the bottom navigation during a countdown.
     */
    private static void setEnabledRecursive(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++)
                setEnabledRecursive(vg.getChildAt(i), enabled);
        }
    }

    /**
     * Code to stop the exposure timer count down.
     */
    private void stopExposure(boolean playSound, boolean timer) {
        // Callers pass false when the timer has already finished (onFinish), since there is
        // nothing left to cancel.
        if (timer)
            countDownTimer.cancel();

        if (playSound) {
            // The interstitial is shown only on a natural finish (playSound true) and only for
            // users without premium; user stops and pauses skip it.
            if (!MainActivity.premiumPurchased) {
                ((MainActivity) getActivity()).showInterstitial();
            }
        }

        // Index 0 gives the button back its start icon and idle tint.
        animateButton(0);

        running = false;

        // Clears the last "N s" text so the next start does not show a stale count before its
        // first tick.
        countDownText.setText("");
        shutterResult.setVisibility(View.VISIBLE);
        ndResult.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        // Removes the ongoing notification with the same id 1 that showNotification posts.
        cancelNotification();

        // re enable navigation bar
        setEnabledRecursive(getActivity().findViewById(R.id.bottom_navigation), true);

        // allow screen to turn off
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Configured the three Spinners with the correct ArrayAdapter
     */
    private void setupSpinners() {
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> shutterAdapter = ArrayAdapter.createFromResource(context,
                R.array.shutter_speeds, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> stopAdapter = ArrayAdapter.createFromResource(context,
                R.array.nd_stop, android.R.layout.simple_spinner_item);
        ArrayAdapter<CharSequence> cropAdapter = ArrayAdapter.createFromResource(context,
                R.array.camera_type_array, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        shutterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stopAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cropAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapters to the spinners
        shutterSpinner.setAdapter(shutterAdapter);
        stopSpinner.setAdapter(stopAdapter);
        cropSpinner.setAdapter(cropAdapter);

        // Set predefined values
        shutterSpinner.setSelection(23);

        // The saved positions are stored as strings by the spinner listeners and parsed back here;
        // "0" selects the first entry when nothing was saved yet.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        stopSpinner.setSelection(Integer.parseInt(
                settings.getString("NdStopSpinner", "0")));
        cropSpinner.setSelection(Integer.parseInt(
                settings.getString("SensorTypeSpinner", "0")));
    }

    /**
     * Calculate or re-calculate the exposure time in either focal mode or star mode.
     *
     * @see ExposureFragment#mode
     */
    private void recalculate() {

        // Both branches format the same way: whole hours, the remaining whole minutes, then
        // seconds with the fraction kept.
        switch (mode) {
            case 0: // focal length mode
                if (ndStop != null && shutterSpeed != null) {
                    // shutterSpeed holds the shutter time in seconds, and each ND stop doubles it.
                    // For example, 1/125 s with 10 stops gives 0.008 * 1024 = 8.192 s.
                    exposureSeconds = (float) (shutterSpeed * Math.pow(2, ndStop));

                    // I want to convert the exposure time in hours and minutes, rounding down.
                    int secondsInt = (int) Math.floor(exposureSeconds);
                    // With 3725.5 s: secondsInt 3725, hours 1, minutes (3725 % 3600) / 60 = 2.
                    int hours = secondsInt / 3600;
                    int minutes = (secondsInt % 3600) / 60;
                    // Continuing 3725.5 s: 3725 % 60 = 5 plus the 0.5 fraction gives 5.5, shown as
                    // "1h 2m 5.50s".
                    float seconds = ((secondsInt % 60) + (exposureSeconds - secondsInt));

                    // Format the seconds with three significant digits.
                    String secondsString = String.format(locale, "%.3g", seconds);

                    // For 8.192 s this gives "0h 0m 8.19s"; the locale decides the decimal
                    // separator.
                    String output = Integer.toString(hours) + "h " +
                            Integer.toString(minutes) + "m " + secondsString + "s";
                    ndResult.setText(output);
                    hasResult = true;
                }
                break;
            case 1: // star mode
                // An empty field shows the star error and clears hasResult without attempting a
                // parse.
                if (!starLensLengthInput.getText().toString().matches("")) {
                    try {
                        double starLensLength =
                                Double.parseDouble(starLensLengthInput.getText().toString());

                        // Divides 500 by the lens length scaled by the crop factor named in the
                        // spinner item. For example, 50 mm on "DSLR 1.5X" gives 500 / 75 = 6.667
                        // s, shown as "0h 0m 6.67s". A null cropFactor throws here, and the catch
                        // below turns that into the error text.
                        switch (cropFactor) {
                            case "DSLR 1.3X":
                                exposureSeconds = (float) (500d / (1.3d * starLensLength));
                                break;
                            case "DSLR 1.5X":
                                exposureSeconds = (float) (500d / (1.5d * starLensLength));
                                break;
                            case "DSLR 1.6X":
                                exposureSeconds = (float) (500d / (1.6d * starLensLength));
                                break;
                            case "DSLR 1.9X":
                                exposureSeconds = (float) (500d / (1.9d * starLensLength));
                                break;
                            case "DSLR 2.0X":
                                exposureSeconds = (float) (500d / (2.0d * starLensLength));
                                break;
                            case "DSLR 2.7X":
                                exposureSeconds = (float) (500d / (2.7d * starLensLength));
                                break;
                            case "DSLR 3.9X":
                                exposureSeconds = (float) (500d / (3.9d * starLensLength));
                                break;
                            case "Full Frame":
                                // Full Frame uses a factor of 1, so 24 mm gives 500 / 24 = 20.8 s.
                                exposureSeconds = (float) (500d / (starLensLength));
                                break;
                        }

                        // I want to convert the exposure time in hours and minutes, rounding down.
                        int secondsInt = (int) Math.floor(exposureSeconds);
                        // The same split as in focal mode; for example, 6.667 s gives 0 h, 0 m and
                        // 6.667 s before formatting.
                        int hours = secondsInt / 3600;
                        int minutes = (secondsInt % 3600) / 60;
                        float seconds = ((secondsInt % 60) + (exposureSeconds - secondsInt));

                        // Format the seconds with three significant digits.
                        String secondsString = String.format(locale, "%.3g", seconds);

                        String output = Integer.toString(hours) + "h " +
                                Integer.toString(minutes) + "m " + secondsString + "s";
                        ndResult.setText(output);
                        hasResult = true;
                    } catch (Exception e) {
                        // Any parse or formatting failure lands here, so hasResult stays false and
                        // the button refuses to start.
                        ndResult.setText(getString(R.string.error_star));
                        hasResult = false;
                    }
                } else {
                    ndResult.setText(getString(R.string.error_star));
                    hasResult = false;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Remove the notification (cancel it).
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager)
                getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the only notification id this fragment uses, so this removes whatever
        // showNotification last posted.
        notificationManager.cancel(1);
    }

    /**
     * Use a TextWatcher to adjust the exposure time according to star field length.
     */
    private void watchLensLength() {
        // Each edit recalculates, but the result only matters in star mode; in focal mode
        // recalculate ignores the field. onCreateView attaches this only once per inflated view.
        starLensLengthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                recalculate();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Show a notification in the notification bar to prompt the user about the remaining
     * exposure time.
     */
    private void showNotification(int remainingSeconds) {
        // The text is the localized description followed by the whole seconds left, refreshed on
        // every tick with a remaining count above 0.
        String notificationText = getString(R.string
                .notificationDescription) + " " + Integer.toString(remainingSeconds);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces the earlier pending intent on each call. The flags on the
        // intent bring the existing MainActivity to the front rather than stacking a new one.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder notification;
        // Before Android O the builder has no channel argument; from O on it is built with the
        // "my_channel_exp" channel id. The rest of the setup is the same in both branches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_alarm_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(notificationText)
                    .setOngoing(true)
                    .setContentIntent(intent);
        } else {
            notification = new Notification.Builder(context, "my_channel_exp");
            notification.setSmallIcon(R.drawable.ic_alarm_notification);
            notification.setContentTitle(getString(R.string.app_name));
            notification.setContentText(notificationText);
            notification.setOngoing(true);
            notification.setContentIntent(intent);
        }

        // send notification
        NotificationManager notificationManager = (NotificationManager)
                getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with id 1 replaces the previous notification, so the tick updates change
        // one entry rather than adding new ones.
        notificationManager.notify(1, notification.build());
    }

    /**
     * Animate a button by shrinking it and changing icon to hide what is happening behind, in this case
     * remove as much as possible the two-parts color icon and the changing of the text result, then
     * growing it back again.
     */
    private void animateButton(int iconId) {

        // Stops any shrink or expand still in progress, so a quick start and stop does not leave
        // two listeners swapping icons.
        ndFab.clearAnimation();

        // Scales to 20% around the button's centre over 150 ms; the colour and icon are swapped
        // only once it is small, in onAnimationEnd.
        ScaleAnimation shrink = new ScaleAnimation(1f, .2f, 1f, .2f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        shrink.setDuration(150);
        shrink.setInterpolator(new DecelerateInterpolator());
        // The swap happens at the end of the shrink, so the change of tint and icon is mostly
        // hidden while the button is small.
        shrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The theme preference picks which tint pair to use; any value other than the four
                // listed falls back to the default pair.
                switch (PreferenceManager.getDefaultSharedPreferences(context).getString("Theme", "light")) {
                    case "lightRed":
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            ndFab.setBackgroundTintList(getResources()
                                    .getColorStateList(redTintColors[iconId]));
                        } else {
                            ndFab.setBackgroundTintList(getResources()
                                    .getColorStateList(redTintColors[iconId], null));
                        }
                        break;
                    case "lightBlue":
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            ndFab.setBackgroundTintList(getResources()
                                    .getColorStateList(blueTintColors[iconId]));
                        } else {
                            ndFab.setBackgroundTintList(getResources()
                                    .getColorStateList(blueTintColors[iconId], null));
                        }
                        break;
                    case "dark":
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            ndFab.setBackgroundTintList(getResources()
                                    .getColorStateList(darkTintColors[iconId]));
                        } else {
                            ndFab.setBackgroundTintList(getResources()
                                    .getColorStateList(darkTintColors[iconId], null));
                        }
                        break;
                    case "black":
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            ndFab.setBackgroundTintList(getResources()
                                    .getColorStateList(blackTintColors[iconId]));
                        } else {
                            ndFab.setBackgroundTintList(getResources()
                                    .getColorStateList(blackTintColors[iconId], null));
                        }
                        break;
                    default:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            ndFab.setBackgroundTintList(getResources()
                                    .getColorStateList(defaultTintColors[iconId]));
                        } else {
                            ndFab.setBackgroundTintList(getResources()
                                    .getColorStateList(defaultTintColors[iconId], null));
                        }
                        break;
                }
                // Below Android M the resource calls without a Theme argument are used, both here
                // and for the tints above.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ndFab.setImageDrawable(getResources().getDrawable(startIcons[iconId]));
                } else {
                    ndFab.setImageDrawable(getResources().getDrawable(startIcons[iconId], null));
                }

                // Grows back from 20% to full size in 100 ms, accelerating, to finish the swap
                // effect.
                ScaleAnimation expand = new ScaleAnimation(.2f, 1f, .2f, 1f,
                        Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f);
                expand.setDuration(100);
                expand.setInterpolator(new AccelerateInterpolator());
                ndFab.startAnimation(expand);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        ndFab.startAnimation(shrink);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                  Bundle savedInstanceState) {
        // Kept in a field because the helpers, spinner callbacks and the countdown all use it
        // after this method returns.
        context = container.getContext();
        // The kept view keeps its text watcher, so it is added only to a new view.
        boolean newView = rootView == null;

        // UI code
        if (rootView == null) {
            // The view is inflated only on the first call; later calls reuse it, so its widgets
            // keep their state. The toolbar is set up and its card hidden only at that first
            // inflation.
            rootView = inflater.inflate(R.layout.fragment_exp, container, false);
            // Toolbar setup
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar_main);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            View card = toolbar.findViewById(R.id.frame_card);
            card.setVisibility(View.GONE);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_exp));

        // The lookups run on every call because the fields must point at the widgets of the view
        // that is being returned.
        ndResult = rootView.findViewById(R.id.nd_result);
        shutterResult = rootView.findViewById(R.id.text_shutter_result);
        countDownText = rootView.findViewById(R.id.textNdCountDown);

        stopSpinner = rootView.findViewById(R.id.spinner_stop);
        shutterSpinner = rootView.findViewById(R.id.spinner_shutter);
        cropSpinner = rootView.findViewById(R.id.spinnerCropNd);

        ndFab = rootView.findViewById(R.id.ndFAB);

        progressBar = rootView.findViewById(R.id.progressBar3);

        focalLengthRadio = rootView.findViewById(R.id.radioButton);
        starLengthRadio = rootView.findViewById(R.id.radioButton2);

        starLensLengthInput = rootView.findViewById(R.id.star_lens_length);

        // here we control the count down timer actions
        ndFab.setOnClickListener(view -> {
            // Without a valid result, a tap only shows the bad-argument toast, unless it stops a
            // running countdown.
            if (hasResult || running) {
                // Stop ends the countdown with no interstitial and cancels the timer.
                if (running) { // STOP PRESSED
                    cancelNotification();
                    stopExposure(false, true); // we stop the timer
                } else if (!(exposureSeconds > 1)) {
                    // Exposures of 1 s or less are refused. The negated comparison also refuses
                    // NaN, which a non-numeric parse can produce in star mode.
                    Toast.makeText(context, getResources()
                            .getString(R.string.not_enough_time), Toast.LENGTH_LONG).show();
                } else { // START PRESSED
                    // Set first so that a second tap, or onPause, treats the countdown as running.
                    running = true;

                    // The total is rounded to whole seconds for the notification and the progress
                    // bar; for example, 8.192 s becomes 8.
                    showNotification(Math.round(exposureSeconds));

                    // disable navigation bar
                    setEnabledRecursive(getActivity().findViewById(R.id.bottom_navigation), false);

                    // Forces the screen to stay on during count down
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    // Both result texts are hidden while counting; stopExposure shows them again.
                    shutterResult.setVisibility(View.INVISIBLE);
                    ndResult.setVisibility(View.INVISIBLE);
                    animateButton(1);
                    progressBar.setVisibility(View.VISIBLE);

                    // The timer itself runs for the unrounded time in milliseconds (8192 ms for
                    // 8.192 s) and ticks every 100 ms.
                    progressBar.setMax(Math.round(exposureSeconds));
                    progressBar.setProgress(0);

                    // Count down that updates the progress bar and the notification
                    countDownTimer = new CountDownTimer(
                            (Math.round(exposureSeconds * 1000)), 100) {
                        public void onTick(long millisUntilFinished) {
                            // With 5400 ms left this is 5.4, which rounds to 5; with a max of 8
                            // the bar then shows 3.
                            float currentSeconds = millisUntilFinished / 1000f;
                            // Ticks in the last half second round to 0 and are skipped, so neither
                            // the text nor the notification ever shows "0 s".
                            if (Math.round(currentSeconds) != 0) {
                                int remainingTime = Math.round(currentSeconds);

                                // Counted from the bar's own maximum, which a spinner change during
                                // the countdown leaves as it was.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    progressBar.setProgress(progressBar.getMax() - remainingTime);
                                } else {
                                    progressBar.setProgress(progressBar.getMax() - remainingTime, true);
                                }

                                String countString = remainingTime + " s";
                                countDownText.setText(countString);

                                showNotification(remainingTime);
                            }
                        }

                        public void onFinish() {
                            // Before Android O the plain 500 ms vibrate call is used; later
                            // versions use a one-shot VibrationEffect of the same length.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                ((Vibrator) context
                                        .getSystemService(Context.VIBRATOR_SERVICE))
                                        .vibrate(500);
                            } else {
                                // on api >= 26 we can pass a VibrationEffect rather than a long
                                ((Vibrator) context
                                        .getSystemService(Context.VIBRATOR_SERVICE))
                                        .vibrate(VibrationEffect.createOneShot(500,
                                                VibrationEffect.DEFAULT_AMPLITUDE));
                            }

                            // timer is false because the CountDownTimer has already finished;
                            // playSound true lets stopExposure show the interstitial for users
                            // without premium.
                            stopExposure(true, false); // we stop exposure
                        }
                    }.start();
                }
            } else {
                // Shown when there is no valid result, which in star mode means an empty or
                // unparsable lens length.
                Toast.makeText(context, getResources()
                        .getString(R.string.star_bad_argument), Toast.LENGTH_LONG).show();
            }
        });

        // focal length radio button logic
        focalLengthRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The buttons are made exclusive by hand: this fires only when focal becomes checked
            // while star is still checked, so star is cleared and the mode changes once. Clearing
            // star re-enters the other listener, which does nothing because focal is then checked
            // and star is not.
            if (focalLengthRadio.isChecked() && starLengthRadio.isChecked()) {
                starLengthRadio.setChecked(false);
                mode = 0;
                recalculate();
            }
        });

        // star lens length radio button logic
        starLengthRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // This mirrors the focal listener: star mode is entered only while focal is still
            // checked, and focal is then unchecked.
            if (starLengthRadio.isChecked() && focalLengthRadio.isChecked()) {
                focalLengthRadio.setChecked(false);
                mode = 1;
                recalculate();
            }
        });

        shutterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // A fraction like "1/125" is split and divided to give 0.008 s; an item without a
            // slash, such as "2", is parsed as whole seconds.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String selectedString = shutterSpinner.getItemAtPosition(position).toString();
                    String[] values = selectedString.split("/");
                    if (values.length > 1)
                        shutterSpeed = Float.parseFloat(values[0]) /
                                Float.parseFloat(values[1]);
                    else
                        shutterSpeed = Float.parseFloat(values[0]);

                    recalculate();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        stopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item text is the stop count itself, so "10" gives a 1024x longer exposure in
                // recalculate.
                ndStop = Integer.parseInt(stopSpinner.getItemAtPosition(position).toString());

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                // The position, not the value, is saved, which setupSpinners restores on the next
                // view creation.
                settings.edit().putString("NdStopSpinner", Integer.toString(position)).apply();
                recalculate();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        cropSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item text doubles as the key for recalculate's crop switch, so it must match
                // one of those case labels exactly. It is also logged through MainActivity.
                cropFactor = cropSpinner.getItemAtPosition(position).toString();
                ((MainActivity) getActivity()).logSelectContent(cropFactor, "Crop Factor");

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                settings.edit().putString("SensorTypeSpinner", Integer.toString(position)).apply();
                recalculate();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Resolved before setupSpinners and the radio check below, since those can lead into
        // recalculate, which formats with this locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            locale = context.getResources().getConfiguration().locale;
        }

        // The core logic begins

        setupSpinners();
        // The listeners above are attached before the spinners get their adapters and selections,
        // so those selections reach shutterSpeed, ndStop and cropFactor. Checking the focal radio
        // then starts the fragment in focal mode, and also clears star if a kept view had it
        // checked.
        if (newView)
            watchLensLength();

        // Here is the fragment starting logic
        focalLengthRadio.setChecked(true);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected below are called for this
        // fragment.
        setHasOptionsMenu(true);
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_main, menu);

        // Hide premium button if user is pro.
        if (MainActivity.premiumPurchased) {
            // Premium users do not see the premium item; other users see the paid theme titles
            // swapped for their "not pro" strings.
            menu.removeItem(R.id.action_premium);
        } else {
            menu.findItem(R.id.theme_blue).setTitle(getString(R.string.theme_blue_notpro));
            menu.findItem(R.id.theme_red).setTitle(getString(R.string.theme_red_notpro));
            menu.findItem(R.id.theme_black).setTitle(getString(R.string.theme_black_notpro));
        }

        // Select the last used theme in the menu
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        MenuItem item;
        // Marks the saved theme as checked; onOptionsItemSelected uses that checked state to skip
        // reselecting the current theme.
        switch (settings.getString("Theme", "light")) {
            case "lightRed":
                item = menu.findItem(R.id.theme_red);
                break;
            case "lightBlue":
                item = menu.findItem(R.id.theme_blue);
                break;
            case "dark":
                item = menu.findItem(R.id.theme_dark);
                break;
            case "black":
                item = menu.findItem(R.id.theme_black);
                break;
            default:
                item = menu.findItem(R.id.theme_light);
        }
        item.setChecked(true);

        // Remove time menu items, we are on the Exposure fragment.
        menu.removeItem(R.id.action_hour);
        // These items belong to the other screens and are removed from the shared menu here.
        menu.removeItem(R.id.action_unit);
        menu.removeItem(R.id.action_calendar);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take care of menu item selection
        switch (item.getItemId()) {
            // Each handled item returns true; the default case does too, so every item is reported
            // as consumed.
            case R.id.action_about:
                ((MainActivity) getActivity()).openAbout();
                return true;
            case R.id.action_camera_type:
                CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
                // The custom tab gets the dark primary colour; the Theme-taking getColor exists
                // only from Android M on.
                customTabsBuilder.setToolbarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        getActivity().getResources().getColor(R.color.colorDarkPrimary, null) :
                        getActivity().getResources().getColor(R.color.colorDarkPrimary));
                customTabsBuilder.build().launchUrl(context, Uri.parse("http://www.digicamdb.com/"));
                return true;
            case R.id.action_premium:
                ((MainActivity) getActivity()).showDonateDialog();
                return true;
            case R.id.theme_light:

                ((MainActivity) getActivity()).logSelectContent("Green", "Theme");

                // Light is logged even when it is already checked; a restart happens only when it
                // is not already the current theme.
                if (!item.isChecked()) {
                    item.setChecked(true);
                    ((MainActivity) getActivity()).restartWithTheme("light");
                }
                return true;
            case R.id.theme_red:

                // Red, blue and black need premium; without it the donate dialog opens and the
                // checked theme stays as it was.
                if (!item.isChecked()) {
                    if (MainActivity.premiumPurchased) {
                        ((MainActivity) getActivity()).logSelectContent("Red", "Theme");
                        item.setChecked(true);
                        ((MainActivity) getActivity()).restartWithTheme("lightRed");
                    } else {
                        ((MainActivity) getActivity()).showDonateDialog();
                    }
                }
                return true;
            case R.id.theme_blue:

                if (!item.isChecked()) {
                    if (MainActivity.premiumPurchased) {
                        ((MainActivity) getActivity()).logSelectContent("Blue", "Theme");
                        item.setChecked(true);
                        ((MainActivity) getActivity()).restartWithTheme("lightBlue");
                    } else {
                        ((MainActivity) getActivity()).showDonateDialog();
                    }
                }
                return true;
            case R.id.theme_dark:

                if (!item.isChecked()) {
                    ((MainActivity) getActivity()).logSelectContent("Dark", "Theme");
                    item.setChecked(true);
                    ((MainActivity) getActivity()).restartWithTheme("dark");
                }
                return true;
            case R.id.theme_black:

                if (!item.isChecked()) {
                    if (MainActivity.premiumPurchased) {
                        ((MainActivity) getActivity()).logSelectContent("Black", "Theme");
                        item.setChecked(true);
                        ((MainActivity) getActivity()).restartWithTheme("black");
                    } else {
                        ((MainActivity) getActivity()).showDonateDialog();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Stop the timer if the fragment gets paused during its countdown.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pausing during a countdown ends it with no interstitial and removes the notification, so
        // no timer keeps running with the fragment in the background.
        if (running) {
            cancelNotification();
            stopExposure(false, true); // we stop the timer
        }
    }
}

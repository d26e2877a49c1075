/*
 * Fires infrared remote-shutter pulse trains at a camera: one immediate pulse, or a Timer-driven
 * sequence for a delayed shot, a two-pulse bulb exposure or a time-lapse. onCreate must run first
 * because the transmitter and the pattern conversion both use log. onCreateView builds the
 * transmitter, loads the pulses for the stored model and wires the switches, spinner and button. A
 * button press turns the switch flags and text fields into a shot count, delay and period for
 * startSequence, whose timer task calls sendNextPulse once per period. The task hands completion
 * back to a Handler, which calls stopSequence. The pulses array and pulseIndex are shared between
 * the UI thread and the timer thread, and only the two synchronized methods touch them.
 */
package com.gmail.nellorocca.dslrtools.exposure;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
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
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.gmail.nellorocca.dslrtools.MainActivity;
import com.gmail.nellorocca.dslrtools.R;
import com.obd.infrared.InfraRed;
import com.obd.infrared.log.LogToConsole;
import com.obd.infrared.patterns.PatternAdapter;
import com.obd.infrared.patterns.PatternConverter;
import com.obd.infrared.patterns.PatternType;
import com.obd.infrared.transmit.TransmitInfo;
import com.obd.infrared.transmit.TransmitterType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("WeakerAccess")
public class IrFragment extends android.support.v4.app.Fragment {

    /**
     * Taken from the container in onCreateView, then used for preferences, the vibrator,
     * notifications and the spinner adapter.
     */
    private Context context;
    private View rootView;
    private LogToConsole log;
    private InfraRed transmitter;
    /**
     * Raw patterns for the current model, rebuilt on every loadPulses call and converted into
     * pulses.
     */
    private final List<PatternConverter> pulseTrains = new ArrayList<>();
    /**
     * One converted transmission per entry of pulseTrains, in the same order; loadPulses replaces
     * the whole array.
     */
    private TransmitInfo[] pulses;
    /**
     * Index of the next train to send, reset to 0 whenever a model is loaded.
     */
    private int pulseIndex = 0;
    /**
     * These three flags mirror the switches and are saved across recreation; the listeners keep
     * bulb and lapse from both being true.
     */
    private boolean bulbEnabled = false;
    private boolean delayEnabled = false;
    /**
     * True from a multi-shot or delayed startSequence until stopSequence; it decides whether the
     * button starts or stops.
     */
    private boolean running = false;
    private boolean lapseEnabled = false;

    private EditText delaySeconds;
    private EditText bulbSeconds;
    private EditText lapseSeconds;
    private EditText lapseShots;

    private FloatingActionButton irFab;
    private SwitchCompat delaySwitch;
    private SwitchCompat bulbSwitch;
    private SwitchCompat lapseSwitch;
    private Spinner modelSpinner;
    /**
     * Spinner position stored as a string preference, so it is parsed here; it must follow the
     * order of camera_models.
     */
    private int spinnerIndex;
    private String cameraModel;
    private ImageView alertImage;
    private ProgressBar progressBar;
    /**
     * A new Timer is made for each sequence, and stopSequence cancels it.
     */
    private Timer timer;

    /**
     * Each pair is indexed by animateFab: entry 0 is the idle tint and entry 1 the running tint,
     * for the matching theme. fabIcons follows the same indexing.
     */
    private final int[] accentColors = {R.color.colorAccent, R.color.colorStop};
    private final int[] redColors = {R.color.colorAccentRed, R.color.colorStop};
    private final int[] blueColors = {R.color.colorAccentBlue, R.color.colorStop2};
    private final int[] darkColors = {R.color.colorDarkAccent, R.color.colorStop2};
    private final int[] blackColors = {R.color.colorBlackAccent, R.color.colorStop2};
    private final int[] fabIcons = {R.drawable.ic_ir_fab, R.drawable.ic_stop};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = container.getContext();
        transmitter = new InfraRed(context, log);
        spinnerIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CameraModelSpinner", "0"));
        cameraModel = PreferenceManager.getDefaultSharedPreferences(context).getString("CameraModel", "Nikon");

        // The stored preference must name a TransmitterType constant, because Enum.valueOf throws
        // IllegalArgumentException for any other string.
        transmitter.createTransmitter(TransmitterType.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("TransmitterType", "Actual")));
        loadPulses(cameraModel);


        // The inflated view is kept across view recreation, so inflating and the toolbar setup
        // happen once. The lookups and listener wiring below run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ir, container, false);

            final Toolbar toolbar = getActivity().findViewById(R.id.toolbar_main);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            final View cardFrame = toolbar.findViewById(R.id.frame_card);
            cardFrame.setVisibility(View.GONE);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_ir));

        delaySwitch = rootView.findViewById(R.id.delay_switch);
        bulbSwitch = rootView.findViewById(R.id.bulb_switch);
        lapseSwitch = rootView.findViewById(R.id.lapse_switch);
        delaySeconds = rootView.findViewById(R.id.delay_seconds);
        bulbSeconds = rootView.findViewById(R.id.bulb_seconds);
        lapseSeconds = rootView.findViewById(R.id.lapse_seconds);
        lapseShots = rootView.findViewById(R.id.lapse_shots);
        irFab = rootView.findViewById(R.id.irFAB);
        modelSpinner = rootView.findViewById(R.id.spinner_ir_models);
        alertImage = rootView.findViewById(R.id.imageAlert);
        progressBar = rootView.findViewById(R.id.progressBar2);

        delaySwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            ((MainActivity) getActivity()).logSelectContent("Checkbox delay", "Checkbox");
            delayEnabled = delaySwitch.isChecked();
        });

        // Checking bulb unchecks time-lapse. That setChecked(false) fires the lapse listener,
        // which only re-reads the now unchecked switch and leaves bulb alone. The lapse listener
        // mirrors this.
        bulbSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            ((MainActivity) getActivity()).logSelectContent("Bulb delay", "Checkbox");
            bulbEnabled = bulbSwitch.isChecked();
            if (bulbEnabled) {
                lapseEnabled = false;
                lapseSwitch.setChecked(false);
            }
        });

        lapseSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ((MainActivity) getActivity()).logSelectContent("Time Lapse", "Checkbox");
            lapseEnabled = lapseSwitch.isChecked();
            if (lapseEnabled) {
                bulbEnabled = false;
                bulbSwitch.setChecked(false);
            }
        });

        // Later options override earlier ones. With delay 5 and bulb 30, the result is shots 2,
        // delayMs 5000 and periodMs 30000, giving pulses at 5 s and 35 s. With no option filled
        // in, shots stays 0 and startSequence sends a single pulse at once. A switch whose field
        // is blank is ignored.
        irFab.setOnClickListener(view -> {
            int shots = 0;
            double delayMs = 0;
            // The default of 1 ms keeps Timer.schedule valid for a delay-only shot, since schedule
            // rejects a period of 0 or less. With one shot the task cancels itself after its first
            // run, so the period never matters.
            double periodMs = 1;
            boolean error = false;
            if (!running) {
                if (delayEnabled && !delaySeconds.getText().toString().matches("")) {
                    shots = 1;
                    delayMs = 1000 * Double.parseDouble(delaySeconds.getText().toString());
                }
                if (bulbEnabled && !bulbSeconds.getText().toString().matches("")) {
                    shots = 2;
                    periodMs = 1000 * Double.parseDouble(bulbSeconds.getText().toString());
                }
                if (lapseEnabled && !lapseSeconds.getText().toString().matches("") &&
                        !lapseShots.getText().toString().matches("")) {
                    periodMs = 1000 * Double.parseDouble(lapseSeconds.getText().toString());
                    shots = Integer.parseInt(lapseShots.getText().toString());
                    // A time-lapse needs at least two shots; 0 or 1 shows the alert instead of
                    // starting.
                    if (shots <= 1) {
                        error = true;
                    }
                }
                if (!error) {
                    startSequence(shots, delayMs, periodMs);
                } else {
                    Toast.makeText(context, getString(R.string.alert_timelapse), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A manual stop passes false, so no interstitial is shown.
                stopSequence(false);
            }
        });

        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cameraModel = modelSpinner.getItemAtPosition(position).toString();
                ((MainActivity) getActivity()).logSelectContent(cameraModel, "IR Camera Type");
                // The model name and the position are both stored as strings; onCreateView reads
                // them back on the next creation.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("CameraModel", modelSpinner.getItemAtPosition(position).toString()).apply();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("CameraModelSpinner", Integer.toString(position)).apply();
                // stop() is called before loading, and loadPulses ends with start(). This is the same
                // pairing as onPause() and onResume().
                transmitter.stop();
                loadPulses(modelSpinner.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setupModelSpinner();

        configureImeOptions();

        tintAlertIfDark();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
        // transmitter and the train conversion are both built with log, so it has to exist
        // before either.
        log = new LogToConsole("IR");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_main, menu);
        MenuItem item;
        // Premium users lose the premium entry. Others see the notpro titles on the three themes
        // that need premium.
        if (MainActivity.premiumPurchased) {
            menu.removeItem(R.id.action_premium);
        } else {
            item = menu.findItem(R.id.theme_blue);
            item.setTitle(getString(R.string.theme_blue_notpro));
            item = menu.findItem(R.id.theme_red);
            item.setTitle(getString(R.string.theme_red_notpro));
            item = menu.findItem(R.id.theme_black);
            item.setTitle(getString(R.string.theme_black_notpro));
        }
        // Marks the current theme as checked. Any unrecognised or missing value falls back to the
        // light entry.
        switch (PreferenceManager.getDefaultSharedPreferences(context).getString("Theme", "light")) {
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
                break;
        }
        item.setChecked(true);
        menu.removeItem(R.id.action_hour);
        menu.removeItem(R.id.action_unit);
        menu.removeItem(R.id.action_camera_type);
        menu.removeItem(R.id.action_calendar);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Light and dark are free; red, blue and black need premiumPurchased, and otherwise open
        // the donate dialog. Picking the already checked theme does nothing.
        switch (item.getItemId()) {
            case R.id.theme_light:
                ((MainActivity) getActivity()).logSelectContent("Green", "Theme");
                if (!item.isChecked()) {
                    item.setChecked(true);
                    ((MainActivity) getActivity()).restartWithTheme("light");
                }
                return true;
            case R.id.theme_red:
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
            case R.id.action_premium:
                ((MainActivity) getActivity()).showDonateDialog();
                return true;
            case R.id.action_about:
                ((MainActivity) getActivity()).openAbout();
                return true;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setting the switches may fire their listeners, which recompute the flags from switch
        // state. The saved flags already respect bulb/lapse exclusivity, so the result matches
        // what was saved.
        if (savedInstanceState != null) {
            delayEnabled = savedInstanceState.getBoolean("isDelayed", false);
            bulbEnabled = savedInstanceState.getBoolean("isBulb", false);
            lapseEnabled = savedInstanceState.getBoolean("isLapse", false);
            restoreCheckboxes();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys must match the ones read back in onActivityCreated.
        outState.putBoolean("isDelayed", delayEnabled);
        outState.putBoolean("isBulb", bulbEnabled);
        outState.putBoolean("isLapse", lapseEnabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        transmitter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A running sequence is ended without an ad, so the timer fires no pulses while the
        // fragment is paused.
        transmitter.stop();

        if (running) {
            stopSequence(false);
        }
    }

    /**
     * With shots > 0 it locks the bottom navigation, shows the notification, switches the button
     * to its stop look and keeps the screen on. It then schedules a task that starts after delay
     * and repeats every period, with both rounded to whole milliseconds. With shots 0 it sends one
     * pulse at once and changes no state.
     */
    private void startSequence(final int shots, double delay, double period) {

        if (shots > 0) {
            // The Handler is bound to the calling thread, the UI thread for a button press, so
            // stopSequence later runs there.
            final Runnable stopTask = () -> stopSequence(true);
            final Handler handler = new Handler();
            running = true;

            //noinspection ConstantConditions
            setViewTreeEnabled(getActivity().findViewById(R.id.bottom_navigation), false);

            showNotification(shots);
            animateFab(1);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // The progress bar is shown only for two or more shots, with one step per shot.
            if (shots > 1) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(shots);
                progressBar.setProgress(0);
            }

            timer = new Timer();
            try {
                timer.schedule(new TimerTask() {
                    // Shots fired so far by this task.
                    int count = 0;

                    @Override
                    public void run() {
                        sendNextPulse();
                        // Shows the shots left after this one: for shots 3 the runs show 2, 1 and
                        // then 0.
                        showNotification(shots - count - 1);
                        count++;
                        // run() is on the Timer thread, so stopping is posted to the handler made
                        // on the thread that called startSequence. stopSequence touches views and
                        // the window. The task cancels itself first, so no pulse follows the last
                        // shot before the stop runs.
                        if (count >= shots) {
                            cancel();
                            handler.post(stopTask);
                        }
                        // The animated setProgress overload is available only from N onward.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            progressBar.setProgress(count);
                        } else {
                            progressBar.setProgress(count, true);
                        }
                    }
                }, Math.round(delay), Math.round(period));

            } catch (IllegalArgumentException e) {
                // Invalid delay or period, such as 0 s: nothing gets scheduled, so the screen
                // goes back to idle
                stopSequence(false);
            }
        } else {
            sendNextPulse();
        }
    }

    /**
     * Depth-first walk that applies enabled to the view and every descendant.
     */
    private static void setViewTreeEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setViewTreeEnabled(viewGroup.getChildAt(i), enabled);
            }
        }
    }

    /**
     * ad is true only when the timer task finishes the sequence on its own, and it brings up an
     * interstitial for non-premium users. Every caller reaches here after startSequence has
     * created the timer. Cancelling a Timer that is already cancelled has no effect.
     */
    private void stopSequence(boolean ad) {
        timer.cancel();

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        animateFab(0);
        running = false;

        progressBar.setVisibility(View.INVISIBLE);

        // Uses id 1, the same id showNotification posts under.
        cancelNotification();

        setViewTreeEnabled(getActivity().findViewById(R.id.bottom_navigation), true);

        if (ad && !MainActivity.premiumPurchased) {
            ((MainActivity) getActivity()).showInterstitial();
        }
    }

    /**
     * Restores the switch states from the saved flags.
     */
    private void restoreCheckboxes() {

        delaySwitch.setChecked(delayEnabled);
        bulbSwitch.setChecked(bulbEnabled);
        lapseSwitch.setChecked(lapseEnabled);
    }

    /**
     * Sets the keyboard action of the seconds fields to "done".
     */
    private void configureImeOptions() {

        bulbSeconds.setImeOptions(EditorInfo.IME_ACTION_DONE);
        delaySeconds.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lapseSeconds.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Sets up the spinner for choosing a camera model.
     */
    private void setupModelSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.camera_models, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modelSpinner.setAdapter(adapter);
        // Restores the saved position in the model list.
        modelSpinner.setSelection(spinnerIndex);
    }

    /**
     * Removes open notification.
     */
    private void cancelNotification() {
        NotificationManager mNotifyMgr =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 matches showNotification.
        mNotifyMgr.cancel(1);
    }

    private void tintAlertIfDark() {
        // matches needs the whole string, so only the "dark" theme is tinted and "black" is not.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("Theme", "light").matches("dark")) {
            alertImage.setColorFilter(Color.LTGRAY);
        }
    }

    /**
     * Also vibrates for 250 ms per shot, using the long overload before O and VibrationEffect from
     * O onward.
     */
    private synchronized void sendNextPulse() {

        // Shots cycle through the loaded trains in list order and wrap back to the first. With the
        // three Canon trains, shot one sends train 0, shot two train 1, shot three train 2, and
        // shot four train 0 again. Synchronized with loadPulses, since the timer thread may send
        // while the spinner loads another model.
        TransmitInfo pulse = pulses[pulseIndex++];
        if (pulseIndex >= pulses.length) {
            pulseIndex = 0;
        }
        transmitter.transmit(pulse);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Vibrator v = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(250);
        } else {
            ((Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    /**
     * Loads the corresponding pulse train given the specified camera model.
     *
     * @param model The chosen camera model.
     */
    private synchronized void loadPulses(String model) {

        // Clearing and resetting the index makes the new model's first shot use its first train.
        pulseTrains.clear();
        pulseIndex = 0;

        // These strings must match the camera_models array entries and the stored CameraModel
        // preference exactly. Any other value adds no train.
        // Each pattern: carrier frequency, then the intervals
        switch (model) {
            // Canon is the only model with more than one train, so only Canon shots change from
            // one shot to the next. Every other model sends its single train each time. The third
            // Canon train repeats the second's first five intervals twice, each time followed by
            // 1000 instead of 200.
            case "Canon":
                pulseTrains.add(new PatternConverter(
                        PatternType.Intervals, 33000, 500, 7300,
                        500, 200
                ));
                
                pulseTrains.add(new PatternConverter(
                        PatternType.Intervals, 33000,
                        555, 5250, 555, 7143,
                        555, 200
                ));

                pulseTrains.add(new PatternConverter(
                        PatternType.Intervals, 33000, 555, 5250, 555, 7143,
                        555, 1000,
                        555, 5250, 555, 7143,
                        555, 1000
                ));
                break;
            case "Nikon":
                pulseTrains.add(new PatternConverter(
                        PatternType.Intervals, 38400, 2000, 27800,
                        400, 1600,
                        400, 3600,
                        400, 200
                ));
                break;
            case "Pentax":
                pulseTrains.add(new PatternConverter(
                        PatternType.Intervals, 38000, 13000, 3000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                        1000, 1000, 1000, 1000, 1000, 1000, 1000
                ));
                break;
            case "Olympus":
                pulseTrains.add(new PatternConverter(
                        PatternType.Intervals,
                        38400,
                        8972, 4384,
                        624, 488, 600, 1600, 600, 1600, 600, 488, 600,
                        488, 600, 488, 600, 488, 600, 1600, 600, 1600, 600, 1600, 600, 488, 600, 1600, 600, 1600,
                        600, 1600, 600, 488, 600, 488, 600, 1600, 600, 488, 600, 488, 600, 488, 600, 488, 600, 488,
                        600, 488, 600, 488, 600, 488, 600, 1600, 600, 1600, 600, 1600, 600, 1600, 600, 1600, 600,
                        1600, 600, 1600, 600,
                        200
                ));
                break;
            case "Minolta":
                pulseTrains.add(new PatternConverter(
                        PatternType.Intervals, 38000,
                        3750, 1890, 456, 487, 456, 487, 456, 1430, 456, 487, 456,
                        1430, 456, 1430, 456, 487, 456, 487, 456, 487, 456, 1430, 456, 487, 456, 1430, 456, 487,
                        456, 487, 456, 1430, 456, 1430, 456, 1430, 456, 487, 456, 487, 456, 487, 456, 487, 456, 487,
                        456, 1430, 456, 487, 456, 1430, 456, 487, 456, 487, 456, 487, 456, 487, 456, 487, 456, 487,
                        456, 487, 456, 1430
                ));
                break;
            case "Sony":
                pulseTrains.add(new PatternConverter(
                        PatternType.Intervals, 38400,
                        2320, 650, 1175, 650, 575, 650, 1175, 650, 1175, 650, 575, 650, 1175, 650, 575, 650, 575, 650, 1175, 650, 575, 650, 1175, 650, 1175, 650, 1175, 650, 575, 650, 575, 650, 575, 650, 1175, 650, 1175, 650, 1175, 650, 1175, 650,
                        2320, 650, 1175, 650, 575, 650, 1175, 650, 1175, 650, 575, 650, 1175, 650, 575, 650, 575, 650, 1175, 650, 575, 650, 1175, 650, 1175, 650, 1175, 650, 575, 650, 575, 650, 575, 650, 1175, 650, 1175, 650, 1175, 650, 1175, 650,
                        2320, 650, 1175, 650, 575, 650, 1175, 650, 1175, 650, 575, 650, 1175, 650, 575, 650, 575, 650, 1175, 650, 575, 650, 1175, 650, 1175, 650, 1175, 650, 575, 650, 575, 650, 575, 650, 1175, 650, 1175, 650, 1175, 650, 1175, 650,
                        2320, 650, 1175, 650, 575, 650, 1175, 650, 1175, 650, 575, 650, 1175, 650, 575, 650, 575, 650, 1175, 650));
                break;
            // An unlisted model leaves pulseTrains empty, so pulses becomes an empty array.
            default:
                break;
        }

        // Reads the same TransmitterType preference as onCreateView, so the patterns are converted
        // for the kind of transmitter that was created.
        PatternAdapter patternAdapter = new PatternAdapter(log, TransmitterType.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("TransmitterType", "Actual")));
        TransmitInfo[] converted = new TransmitInfo[pulseTrains.size()];
        for (int i = 0; i < converted.length; i++) {
            converted[i] = patternAdapter.createTransmitInfo(pulseTrains.get(i));
        }
        // The finished array is assigned in one step; sendNextPulse holds the same lock, so it
        // never sees a half-built array.
        pulses = converted;
        transmitter.start();
    }

    /**
     * Posts an ongoing notification under id 1, replacing the previous one at each shot. Tapping
     * it brings MainActivity to the front with CLEAR_TOP and SINGLE_TOP. From O onward it is built
     * on the my_channel_ir channel.
     */
    private void showNotification(final int shotsRemaining) {
        String status = getString(R.string.ir_notification) + " " + Integer.toString(shotsRemaining);

        Intent intent = new Intent(this.context, MainActivity.class);
        String CHANNEL_ID = "my_channel_ir";

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this request and makes a new
        // one each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this.context)
                    .setSmallIcon(R.drawable.ic_notif_ir)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(status)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent).build();
        } else {
            Notification.Builder builder = new Notification.Builder(this.context, CHANNEL_ID);
            builder.setSmallIcon(R.drawable.ic_notif_ir);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(status);
            builder.setOngoing(true);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
        }

        NotificationManager notificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, notification);
    }

    /**
     * index 0 gives the idle look and index 1 the running look. The button shrinks for 150 ms, and
     * when that ends the tint and icon for the index are applied and it grows back over 100 ms.
     * clearAnimation first stops any animation still running, so quick toggles do not stack.
     */
    private void animateFab(final int index) {
        irFab.clearAnimation();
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
                // Uses the same theme keys as the menu; an unknown theme gets the default accent
                // pair.
                switch (PreferenceManager.getDefaultSharedPreferences(context).getString("Theme", "light")) {
                    case "lightRed":
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            irFab.setBackgroundTintList(getResources().getColorStateList(redColors[index]));
                        } else {
                            irFab.setBackgroundTintList(getResources().getColorStateList(redColors[index], null));
                        }
                        break;
                    case "lightBlue":
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            irFab.setBackgroundTintList(getResources().getColorStateList(blueColors[index]));
                        } else {
                            irFab.setBackgroundTintList(getResources().getColorStateList(blueColors[index], null));
                        }
                        break;
                    case "dark":
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            irFab.setBackgroundTintList(getResources().getColorStateList(darkColors[index]));
                        } else {
                            irFab.setBackgroundTintList(getResources().getColorStateList(darkColors[index], null));
                        }
                        break;
                    case "black":
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            irFab.setBackgroundTintList(getResources().getColorStateList(blackColors[index]));
                        } else {
                            irFab.setBackgroundTintList(getResources().getColorStateList(blackColors[index], null));
                        }
                        break;
                    default:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            irFab.setBackgroundTintList(getResources().getColorStateList(accentColors[index]));
                        } else {
                            irFab.setBackgroundTintList(getResources().getColorStateList(accentColors[index], null));
                        }
                        break;
                }
                // The two-argument getDrawable is used from M onward, and the older overload below
                // that.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    irFab.setImageDrawable(getResources().getDrawable(fabIcons[index]));
                } else {
                    irFab.setImageDrawable(getResources().getDrawable(fabIcons[index], null));
                }
                // Scale up animation (from small size)
                ScaleAnimation grow = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                grow.setDuration(100);     // animation duration in milliseconds
                grow.setInterpolator(new AccelerateInterpolator());
                irFab.startAnimation(grow);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        irFab.startAnimation(shrink);
    }
}

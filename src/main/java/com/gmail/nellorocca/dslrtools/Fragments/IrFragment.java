/*
 * Lets the user pick a camera model and transmit that model's infrared patterns, either at once or
 * after a delay typed in seconds. onCreate reads the saved preferences, creates the transmitter
 * named by the "IrType" argument and builds the pattern array for the stored model. Choosing a
 * spinner item rebuilds that array and restarts the cycle. A tap on the floating button either
 * sends the next pattern, wrapping back to the first, or starts a CountDownTimer that sends it
 * when the timer finishes; during the countdown an ongoing notification and the stop icon are
 * shown. The isRunning flag is shared by the button, the timer callbacks, quitTimer and onDestroy,
 * so a second tap or destroying the fragment cancels a pending send.
 */
package com.gmail.nellorocca.dslrtools.Fragments;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnItemSelected;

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

public class IrFragment extends Fragment {

    /**
     * Captured once in onCreate and used afterwards for preferences, the vibrator service and the
     * transmitter.
     */
    private Context thisContext;
    /**
     * Inflated once in onCreateView and returned again on later calls, so the ButterKnife bindings
     * stay tied to the same widgets.
     */
    private View view;
    @BindView(R.id.spinner_ir_models) Spinner shutterSpinner;
    @BindView(R.id.checkbox_delay) CheckBox checkBox;
    @BindView(R.id.delay_seconds) EditText delayEditText;
    @BindView(R.id.irFAB) FloatingActionButton myFab;
    @BindView(R.id.textInputDelay) View delayView;
    @BindView(R.id.imageAlert) ImageView imageAlert;
    @BindView(R.id.textCountDown) TextView textCountDown;
    /**
     * Kept equal to the checkbox and the "isDelayed" preference. When it is set and the delay
     * field is not empty, a tap takes the countdown path.
     */
    private boolean isDelayed;
    /**
     * True from the tap that starts a countdown until the countdown finishes or is cancelled. A
     * tap while it is true cancels the countdown instead of starting a second one.
     */
    private boolean isRunning;
    /**
     * Assigned only when a countdown starts. quitTimer relies on it being set, and that holds
     * because quitTimer is reached only while isRunning is true.
     */
    private CountDownTimer countDownTimer;
    private InfraRed infraRed;
    private LogToConsole log;
    /**
     * Built by InitializePatterns in the same order as rawPatterns and indexed by currentPattern.
     */
    private TransmitInfo[] patterns;
    private String model;
    /**
     * Spinner index read from the "CameraModelSpinner" preference, which stores it as a string.
     * setupSpinners applies it.
     */
    private int initialSpinnerPosition;
    /**
     * Holds only the selected model's pattern definitions. It is cleared and refilled on every
     * model change.
     */
    private List<PatternConverter> rawPatterns = new ArrayList<>();
    /**
     * Index of the next pattern to send. Wrapping after each send keeps it in the range 0 to
     * patterns.length - 1, and a model change resets it to 0.
     */
    private int currentPattern = 0;
    /**
     * Indexed by animateFab's position: 0 is the idle look and 1 is the running stop look. This
     * array, colorDarkIntArray and iconIntArray must stay aligned and of length 2.
     */
    private int[] colorIntArray = {R.color.colorAccent, R.color.colorStop};
    /**
     * Dark-theme counterpart of colorIntArray. Only the idle entry differs; the stop colour is the
     * same in both themes.
     */
    private int[] colorDarkIntArray = {R.color.colorDarkAccent, R.color.colorStop};
    private int[] iconIntArray = {R.drawable.ic_ir_fab, R.drawable.ic_stop};

    /**
     * Keeps the delay field's visibility, the saved "isDelayed" preference and the isDelayed field
     * in step with the checkbox. The bound listener also runs this when the check state is changed
     * from code, as happens on restore in onActivityCreated.
     */
    @OnCheckedChanged(R.id.checkbox_delay)
    public void onCheckboxChange(){

        ((MainActivity) getActivity()).logFirebaseEvent("Checkbox delay", "Checkbox");

        // Every change is written at once with apply, so the state survives a restart; onCreate
        // reads it back.
        if (checkBox.isChecked()) {
            delayView.setVisibility(View.VISIBLE);
            PreferenceManager.getDefaultSharedPreferences(thisContext).edit().putBoolean("isDelayed", true).apply();
            isDelayed = true;
        }

        else {
            ((MainActivity) getActivity()).hideKeyboard(view);
            // The keyboard is hidden first. INVISIBLE, rather than GONE, keeps the field's space
            // in the layout.
            delayView.setVisibility(View.INVISIBLE);
            PreferenceManager.getDefaultSharedPreferences(thisContext).edit().putBoolean("isDelayed", false).apply();
            isDelayed = false;
        }
    }

    /**
     * There are three outcomes. With the delay on and a non-empty delay field, a first tap starts
     * a countdown and a second tap cancels it. In every other case the next pattern is sent at
     * once. Example with Canon, which has three patterns, and no delay: successive taps send
     * indexes 0, 1, 2 and then 0 again.
     */
    @OnClick (R.id.irFAB)
    public void onClickFab(){

        // matches("") is true only for the empty string. A checked box with an empty field
        // therefore falls through to the immediate send.
        if (isDelayed && !delayEditText.getText().toString().matches("")) {

            if (!isRunning) {
                // Set before the timer is built, so onFinish, quitTimer and onDestroy all see the
                // running state.
                isRunning = true;

                setupNotification();
                ((MainActivity) getActivity()).hideKeyboard(view);

                // Switches the button to the stop colour and icon for the length of the countdown.
                animateFab(1);

                // The duration is the typed seconds times 1000 ms; for example, "5" gives 5000 ms.
                // onTick is called every 100 ms.
                countDownTimer = new CountDownTimer(
                        Math.round((Integer.parseInt(delayEditText.getText().toString())) * 1000), 100 /*tick*/) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Because tempSeconds is local, it is 0 at the start of every tick. The
                        // label is therefore rewritten on every tick whose remaining time rounds
                        // to a non-zero second: for example, 4960 ms shows "5 s" and 4440 ms shows
                        // "4 s".
                        int tempSeconds = 0;

                        // Remaining times under 500 ms round to 0 and are skipped, so "1 s" stays
                        // on screen until onFinish clears it.
                        if (Math.round((float)millisUntilFinished / 1000.0f) != tempSeconds) {
                            tempSeconds = Math.round((float)millisUntilFinished / 1000.0f);
                            textCountDown.setText(tempSeconds + " s");
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Clears the last "1 s" that onTick left behind.
                        textCountDown.setText("");

                        // The post-increment reads the current index and then advances it. The
                        // wrap below keeps the next read in range; for example, with one pattern
                        // the index goes to 1 and immediately returns to 0.
                        TransmitInfo transmitInfo = patterns[currentPattern++];

                        if (currentPattern >= patterns.length) {
                            currentPattern = 0;
                        }

                        // Sends through the transmitter created in onCreate and started by
                        // InitializePatterns or onResume.
                        infraRed.transmit(transmitInfo);

                        Vibrator v = (Vibrator) thisContext.getSystemService(Context.VIBRATOR_SERVICE);
                        // A 250 ms vibration gives feedback for each send.
                        v.vibrate(250);

                        // Restores the idle look and clears the flag so the next tap can start a
                        // new countdown. The ongoing notification is removed last.
                        animateFab(0);
                        isRunning = false;
                        cancelNotification();

                    }
                }.start();

            } else {
                // A second tap during the countdown ends here. It clears the label and removes the
                // notification, and quitTimer cancels the timer so onFinish never sends.
                textCountDown.setText("");

                cancelNotification();
                quitTimer();
            }
        } else {

            // Same cycling as in onFinish, done immediately without a countdown or animation.
            TransmitInfo transmitInfo = patterns[currentPattern++];

            if (currentPattern >= patterns.length) {
                currentPattern = 0;
            }

            infraRed.transmit(transmitInfo);

            Vibrator v = (Vibrator) thisContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(250);
        }

    }

    /**
     * Reached through the item-selected listener set up in the binding. It saves both the model
     * name and its position, the position as a string that onCreate reads back with parseInt. It
     * then stops the transmitter and rebuilds the patterns; the rebuild restarts the transmitter
     * and resets currentPattern to 0.
     */
    @OnItemSelected(R.id.spinner_ir_models)
    public void spinnerItemSelected(Spinner spinner, int position) {

        model = spinner.getItemAtPosition(position).toString();
        // Kept for setupSpinners too, so a rebuilt view restores this choice.
        initialSpinnerPosition = position;
        ((MainActivity) getActivity()).logFirebaseEvent(model, "IR Camera Type");
        PreferenceManager.getDefaultSharedPreferences(thisContext).edit().putString("CameraModel", spinner.getItemAtPosition(position).toString()).apply();
        PreferenceManager.getDefaultSharedPreferences(thisContext).edit().putString("CameraModelSpinner", Integer.toString(position)).apply();
        // Stopped before InitializePatterns, whose last step starts it again.
        infraRed.stop();
        InitializePatterns(spinner.getItemAtPosition(position).toString());
    }

    /**
     * The order matters here: the transmitter must exist before InitializePatterns runs, because
     * InitializePatterns calls start on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisContext = getContext();
        setHasOptionsMenu(true);

        log = new LogToConsole("IR");

        infraRed = new InfraRed(thisContext, log);
        // The default "0" selects the first spinner entry on first launch.
        initialSpinnerPosition = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(thisContext).getString("CameraModelSpinner", "0"));

        // "Nikon" is used until a spinner selection has been saved.
        model = PreferenceManager.getDefaultSharedPreferences(thisContext).getString("CameraModel", "Nikon");
        isDelayed = PreferenceManager.getDefaultSharedPreferences(thisContext).getBoolean("isDelayed", false);
        // The "IrType" argument must hold the exact name of a TransmitterType constant, because
        // Enum.valueOf throws IllegalArgumentException for any other string.
        infraRed.createTransmitter(TransmitterType.valueOf(getArguments().getString("IrType")));

        InitializePatterns(model);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated, bound and given the toolbar only once. Later calls reuse the
        // cached view and skip this block.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ir, container, false);
            ButterKnife.bind(this, view);

            Toolbar irToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_main);
            ((AppCompatActivity) getActivity()).setSupportActionBar(irToolbar);
            // Hides frame_card inside the activity's shared toolbar while this screen is shown.
            irToolbar.findViewById(R.id.frame_card).setVisibility(View.GONE);
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The title, spinner adapter and theme tint are reapplied on every call, not only on the
        // first inflation.
        activity.getSupportActionBar().setTitle(getResources().getString(R.string.title_ir));

        // Also reapplies the saved spinner position each time the view is handed out.
        setupSpinners();
        checkTheme();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removes focus from the delay field every time the fragment resumes.
        delayEditText.clearFocus();
        // Started on every resume. onDestroy stops it, and spinnerItemSelected stops it before
        // rebuilding the patterns.
        infraRed.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The position is stored as a string, matching how the preference stores it.
        outState.putString("initialSpinnerPosition", Integer.toString(initialSpinnerPosition));
        outState.putBoolean("isDelayed", isDelayed);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // setChecked runs onCheckboxChange through the bound listener. That shows delayView
            // and updates isDelayed and the preference as well.
            if (savedInstanceState.getBoolean("isDelayed")) {
                checkBox.setChecked(true);
                delayEditText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the activity's main menu into this fragment's options menu, enabled by
        // setHasOptionsMenu in onCreate.
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each menu action is delegated to MainActivity; the fragment keeps no state for them.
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

        // Returns true for every item, including ids not listed above, so the menu event always
        // counts as handled.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the transmitter. If a countdown is still pending, the notification is removed
        // and the timer is cancelled, so onFinish cannot send after the fragment is gone.
        infraRed.stop();
        if (isRunning) {
            cancelNotification();
            quitTimer();
        }
    }

    /**
     * Rebuilds patterns for the given model name. Each PatternConverter gets PatternType.Intervals
     * followed by the numbers listed for that model, passed through unchanged. A name that matches
     * no case leaves rawPatterns, and therefore patterns, empty. Canon is the only model with
     * several patterns, so it is the only one where repeated sends differ.
     */
    private void InitializePatterns(String model) {

        // Only the patterns of the selected model are cycled through
        rawPatterns.clear();
        // Reset so the first send after a model change always uses that model's first pattern.
        currentPattern = 0;

        switch (model) {
            case "Nikon":
                rawPatterns.add(new PatternConverter(
                        PatternType.Intervals,
                        38400,
                        2000,  // Leading pulse.
                        27800, // Leading gap.
                        400,
                        1600,
                        400,
                        3600,
                        400, // Trailing pulse.
                        200) // Trailing gap.
                );
                break;

            case "Canon":
                // Canon's three patterns are stored in this order, and taps cycle through them in
                // the same order.
                rawPatterns.add(new PatternConverter(
                        PatternType.Intervals,
                        33000,
                        500, // Pulse.
                        7300, // Gap.
                        500,
                        200) // Trailing gap.
                );

                rawPatterns.add(new PatternConverter(
                        PatternType.Intervals,
                        33000,
                        555,  // Pulse.
                        5250, // Gap.
                        555,
                        7143,
                        555,
                        200) // Trailing gap.
                );

                rawPatterns.add(new PatternConverter(
                        PatternType.Intervals,
                        33000,
                        555,  // Pulse.
                        5250, // Gap.
                        555,
                        7143,
                        555,
                        1000, // Gap.
                        555, // Pulse.
                        5250,
                        555,
                        7143,
                        555,
                        1000) // Trailing Gap.
                );
                break;

            case "Olympus":

                rawPatterns.add(new PatternConverter(
                        PatternType.Intervals,
                        38400,
                        8972,  // Leading pulse.
                        4384, // Leading gap.
                        624,
                        488,
                        600,
                        1600,
                        600,
                        1600,
                        600,
                        488,
                        600,
                        488,
                        600,
                        488,
                        600,
                        488,
                        600,
                        1600,
                        600,
                        1600,
                        600,
                        1600,
                        600,
                        488,
                        600,
                        1600,
                        600,
                        1600,
                        600,
                        1600,
                        600,
                        488,
                        600,
                        488,
                        600,
                        1600,
                        600,
                        488,
                        600,
                        488,
                        600,
                        488,
                        600,
                        488,
                        600,
                        488,
                        600,
                        488,
                        600,
                        488,
                        600,
                        488,
                        600,
                        1600,
                        600,
                        1600,
                        600,
                        1600,
                        600,
                        1600,
                        600,
                        1600,
                        600,
                        1600,
                        600,
                        1600,
                        600,
                        200) // Ending gap.
                );
                break;

            case "Pentax":
                rawPatterns.add(new PatternConverter(
                        PatternType.Intervals,
                        38000,
                        13000,  // Leading pulse.
                        3000, // Leading gap.
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000,
                        1000)
                );

                break;

            case "Sony":
                rawPatterns.add(new PatternConverter(
                                PatternType.Intervals,
                                38400,
                            2320,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            575,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            2320,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            575,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            2320,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            575,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            2320,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            1175,
                            650,
                            575,
                            650,
                            575,
                            650,
                            1175,
                            650)
                );
                break;

            case "Minolta":
                rawPatterns.add(new PatternConverter(
                                PatternType.Intervals,
                        38000,
                            3750,
                            1890,
                            456,
                            487,
                            456,
                            487,
                            456,
                            1430,
                            456,
                            487,
                            456,
                            1430,
                            456,
                            1430,
                            456,
                            487,
                            456,
                            487,
                            456,
                            487,
                            456,
                            1430,
                            456,
                            487,
                            456,
                            1430,
                            456,
                            487,
                            456,
                            487,
                            456,
                            1430,
                            456,
                            1430,
                            456,
                            1430,
                            456,
                            487,
                            456,
                            487,
                            456,
                            487,
                            456,
                            487,
                            456,
                            487,
                            456,
                            1430,
                            456,
                            487,
                            456,
                            1430,
                            456,
                            487,
                            456,
                            487,
                            456,
                            487,
                            456,
                            487,
                            456,
                            487,
                            456,
                            487,
                            456,
                            487,
                            456,
                            1430)
                );
                break;
        }

        // The adapter turns each converter into a TransmitInfo in list order, so entry i of
        // patterns comes from entry i of rawPatterns.
        PatternAdapter patternAdapter = new PatternAdapter(log);
        TransmitInfo[] transmitInfoArray = new TransmitInfo[rawPatterns.size()];

        for (int i = 0; i < transmitInfoArray.length; i++) {
            transmitInfoArray[i] = patternAdapter.createTransmitInfo(rawPatterns.get(i));
        }

        // Replaced as a whole array, so a send always indexes an array built for the current
        // model.
        patterns = transmitInfoArray;
        // Also started from onResume. spinnerItemSelected stops it just before calling this.
        infraRed.start();
    }

    /**
     * Entries come from R.array.camera_models. The text of the chosen entry is passed to
     * InitializePatterns, so each entry must match one of the case strings there.
     */
    private void setupSpinners() {

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.camera_models, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shutterSpinner.setAdapter(adapter);

        // Restores the saved index, which was stored together with the model name.
        shutterSpinner.setSelection(initialSpinnerPosition);
    }

    /**
     * Cancelling stops the countdown so onFinish never runs. The method then restores the idle
     * button and clears isRunning; its callers remove the notification themselves.
     */
    private void quitTimer() {
        countDownTimer.cancel();
        animateFab(0);
        isRunning = false;
    }

    /**
     * Posts an ongoing notification with id 1 while a countdown runs. cancelNotification removes
     * the same id, so the two ids must stay equal.
     */
    private void setupNotification() {

        Intent resultIntent = new Intent(thisContext, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front instead
        // of stacking a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                thisContext, 0 /* Request code */, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new android.support.v7.app.NotificationCompat.Builder(thisContext);
        mBuilder.setSmallIcon(R.drawable.ic_alarm_notification);
        mBuilder.setContentTitle(thisContext.getResources().getString(R.string.app_name));
        mBuilder.setContentText(thisContext.getResources().getString(R.string.notificationDescription));
        // An ongoing notification cannot be swiped away; only cancelNotification removes it.
        mBuilder.setOngoing(true);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
    }

    private void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
    }

    /**
     * position must be 0 (idle) or 1 (stop), the only valid indexes of the three look-up arrays.
     * The colour and icon are swapped while the button is at its smallest size.
     */
    protected void animateFab(final int position) {

        // Stops any animation still playing on the button before the new shrink begins.
        myFab.clearAnimation();

        // Shrinks the button to 20% of its size around its centre over 150 ms. expand later
        // returns it to full size over 100 ms.
        ScaleAnimation shrink = new ScaleAnimation(1f, 0.2f, 1f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrink.setDuration(150);
        shrink.setInterpolator(new DecelerateInterpolator());

        shrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                // Any Theme value other than "light" uses the dark colour array. checkTheme, by
                // contrast, reacts only to exactly "dark".
                if (PreferenceManager.getDefaultSharedPreferences(thisContext).getString("Theme", "light").matches("light")) {

                    // Below API 23 the overloads without a Theme argument are used; from API 23
                    // on, the overloads that take a Theme are called with null.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        myFab.setBackgroundTintList(getResources().getColorStateList(colorIntArray[position]));
                        myFab.setImageDrawable(getResources().getDrawable(iconIntArray[position]));
                    } else {
                        myFab.setBackgroundTintList(getResources().getColorStateList(colorIntArray[position], null));
                        myFab.setImageDrawable(getResources().getDrawable(iconIntArray[position], null));
                    }

                } else {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        myFab.setBackgroundTintList(getResources().getColorStateList(colorDarkIntArray[position]));
                        myFab.setImageDrawable(getResources().getDrawable(iconIntArray[position]));
                    } else {
                        myFab.setBackgroundTintList(getResources().getColorStateList(colorDarkIntArray[position], null));
                        myFab.setImageDrawable(getResources().getDrawable(iconIntArray[position], null));
                    }
                }

                ScaleAnimation expand = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                expand.setDuration(100);
                expand.setInterpolator(new AccelerateInterpolator());
                myFab.startAnimation(expand);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        myFab.startAnimation(shrink);
    }

    /**
     * In the dark theme the alert image is tinted light grey; in any other theme it is left
     * unchanged.
     */
    private void checkTheme() {

        if (PreferenceManager.getDefaultSharedPreferences(thisContext).getString("Theme", "light").matches("dark")) {
            imageAlert.setColorFilter(Color.LTGRAY);
        }
    }
}

/*
 * Computes the hyperfocal distance, plus near and far limits of sharp focus, from a focal length,
 * an aperture, a sensor type chosen in a spinner and an optional subject distance. Results are
 * shown in metres or feet. onCreate reads the saved spinner position and unit choice from
 * preferences. onCreateView inflates and binds the layout once, then wires the text fields and the
 * spinner. Typing a length, pressing Done on aperture or distance, picking a sensor, or toggling
 * units from the menu all lead to calculateResult, which rereads the fields and rewrites or hides
 * the result views.
 */
package com.gmail.nellorocca.dslrtools.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;

import com.gmail.nellorocca.dslrtools.MainActivity;
import com.gmail.nellorocca.dslrtools.R;

import java.util.Locale;

public class HyperFragment extends Fragment {

    /**
     * Length is read in millimetres. The distance field is read in metres or feet, depending on
     * imperial.
     */
    @BindView(R.id.lens_length)EditText length;
    @BindView(R.id.lens_aperture)EditText aperture;
    @BindView(R.id.lens_focus)TextInputEditText distance;
    @BindView(R.id.text_hyperfocal_result)TextView hyperfocalTitle;
    @BindView(R.id.text_near_limit_result)TextView nearLimitTitle;
    @BindView(R.id.text_far_limit_result)TextView farLimitTitle;
    @BindView(R.id.hyperfocal_result)TextView hyperfocal;
    @BindView(R.id.near_limit_result)TextView nearLimit;
    @BindView(R.id.far_limit_result)TextView farLimit;
    @BindView(R.id.textInputLayout)TextInputLayout textInputLayout;


    @BindView(R.id.camera_type_spinner) Spinner cameraSpinner;

    /**
     * Runs whenever the spinner selection is set, including the setSelection call in
     * setupSpinners. That first call gives sensorType a value and makes results possible. The
     * position is saved as a string under "SensorTypeSpinner", the same form onCreate parses back.
     */
    @OnItemSelected(R.id.camera_type_spinner)
    public void spinnerOnItemSelected(Spinner spinner, int position) {
        // sensorType is the item's display text, and calculateResult switches on that exact text.
        // Labels that match none of its cases fall to the default circle of confusion.
        sensorType = spinner.getItemAtPosition(position).toString();
        ((MainActivity) getActivity()).logFirebaseEvent(sensorType, "Hyperfocal Crop Factor");
        // Kept for setupSpinners too, so a rebuilt view restores this choice.
        initialSpinnerPosition = position;
        PreferenceManager.getDefaultSharedPreferences(thisContext).edit()
                .putString("SensorTypeSpinner", Integer.toString(position)).apply();
        calculateResult();
    }

    /**
     * Captured once in onCreate and reused for preferences, resources and the custom tab launch.
     */
    private Context thisContext;
    /**
     * Used for number formatting, so results follow the user's decimal separator.
     */
    private Locale mLocale;

    private View view;
    private boolean imperial;
    /**
     * Saved spinner index, parsed from its stored string in onCreate and applied in setupSpinners.
     * The default "0" selects the first entry.
     */
    private int initialSpinnerPosition;

    /**
     * Null until the spinner reports a selection. While it is null, calculateResult shows no
     * results.
     */
    private String sensorType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        thisContext = getContext();
        // getLocales exists only from API 24, so older versions read the deprecated single locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mLocale = thisContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            mLocale = thisContext.getResources().getConfiguration().locale;
        }

        //Retrieve the user's saved preferences: DOF Unit & Sensor Type in Spinner
        initialSpinnerPosition = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(thisContext)
                .getString("SensorTypeSpinner", "0"));
        imperial = PreferenceManager.getDefaultSharedPreferences(thisContext)
                .getBoolean("isImperial", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment's view is recreated.
        // Inflation, binding and toolbar setup therefore happen only the first time.
        if (view == null) { //Inflate the layout, bind the views, and change the framelayout & toolbar
            view = inflater.inflate(R.layout.fragment_hyper, container, false);
            ButterKnife.bind(this, view);
            // The toolbar belongs to the activity. Hiding its frame_card child and installing it
            // as the support action bar adapts that shared toolbar for this screen.
            Toolbar hyperToolbar = getActivity().findViewById(R.id.toolbar_main);
            hyperToolbar.findViewById(R.id.frame_card).setVisibility(View.GONE);
            ((AppCompatActivity) getActivity()).setSupportActionBar(hyperToolbar);
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(getResources().getString(R.string.title_hyper));
        setupEditText();
        setupSpinners();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_hyper, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, including items not listed here.
        switch (item.getItemId()) {
            case R.id.action_theme:
                ((MainActivity) getActivity()).changeTheme();
                break;
            case R.id.action_tutorial:
                ((MainActivity) getActivity()).replayTutorial();
                break;
            case R.id.action_support:
                //Display an interstitial ad
                ((MainActivity) getActivity()).displayInterstitialAd();
                break;
            case R.id.action_about:
                ((MainActivity) getActivity()).launchAbout();
                break;
            case R.id.action_unit:
                // The new unit is saved at once and the results are recalculated, so values
                // already on screen switch units without re-entry. A typed distance is then read
                // in the new unit.
                imperial = !imperial;
                PreferenceManager.getDefaultSharedPreferences(thisContext)
                        .edit().putBoolean("isImperial", imperial).apply();
                if (imperial) {
                    Snackbar.make(view, thisContext.getResources().getString(R.string.snackbar_imperial), Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(view, thisContext.getResources().getString(R.string.snackbar_international), Snackbar.LENGTH_LONG).show();
                }
                calculateResult();
                break;
            case R.id.action_camera_type:
                String url = "http://www.digicamdb.com/";
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // getColor with a theme argument needs API 23, so older versions use the
                // deprecated single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setToolbarColor(getActivity().getResources().getColor(R.color.colorPrimary, null));
                } else {
                    //noinspection deprecation
                    builder.setToolbarColor(getActivity().getResources().getColor(R.color.colorPrimary));
                }
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(thisContext, Uri.parse(url));
                break;
        }
        return true;
    }

    private void setupSpinners(){
        //Create an adapter for the spinner, using the array of camera types
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.camera_type_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cameraSpinner.setAdapter(adapter);
        // Selecting the saved position triggers spinnerOnItemSelected, which sets sensorType and
        // runs the first calculation.
        cameraSpinner.setSelection(initialSpinnerPosition);
    }

    private void calculateResult() { //Perform the calculations based on the Sensor Type of the spinner
        // Results are cleared and their titles hidden until a sensor type, a length and an
        // aperture are all present; a lone "-" or "." is not a number yet and counts as empty.
        // The distance is optional.
        if (sensorType == null || length.getText().toString().matches("-?\\.?") || aperture.getText().toString().matches("-?\\.?")){
            hyperfocalTitle.setVisibility(View.GONE); hyperfocal.setText("");
            nearLimitTitle.setVisibility(View.GONE); nearLimit.setText("");
            farLimitTitle.setVisibility(View.GONE); farLimit.setText("");
        }else{
            float fLength = Float.parseFloat(length.getText().toString());
            float fAperture = Float.parseFloat(aperture.getText().toString());
            // Circle of confusion in mm is the diagonal of the listed width and height divided by
            // a fixed divisor. For Full Frame, sqrt(36² + 24²) ≈ 43.27, and 43.27 / 1500 ≈ 0.0288.
            // Unknown labels fall back to 0.02.
            float CoC;
            switch (sensorType) {
                case "DSLR 1.3X":
                    CoC = ((float) Math.sqrt(Math.pow(27, 2) + Math.pow(18, 2)) / 1730);
                    break;
                case "DSLR 1.5X":
                    CoC = ((float) Math.sqrt(Math.pow(23.6, 2) + Math.pow(15.7, 2)) / 1730);
                    break;
                case "DSLR 1.6X":
                    CoC = ((float) Math.sqrt(Math.pow(22.5, 2) + Math.pow(14.8, 2)) / 1730);
                    break;
                case "DSLR 1.9X":
                    CoC = ((float) Math.sqrt(Math.pow(18, 2) + Math.pow(13.5, 2)) / 1730);
                    break;
                case "DSLR 2.7X":
                    CoC = ((float) Math.sqrt(Math.pow(13.2, 2) + Math.pow(8.8, 2)) / 1730);
                    break;
                case "DSLR 3.9X":
                    CoC = ((float) Math.sqrt(Math.pow(8.8, 2) + Math.pow(6.6, 2)) / 1730);
                    break;
                case "Full Frame":
                    CoC = ((float) Math.sqrt(Math.pow(36, 2) + Math.pow(24, 2)) / 1500);
                    break;
                default:
                    CoC = (float) 0.02;
                    break;
            }

            // Hyperfocal distance in mm is length squared over aperture times CoC. Example: 50 mm
            // at f/8 on Full Frame gives 2500 / (8 × 0.0288) ≈ 10834 mm, shown as "10.8m", or
            // 3.2808 × 10.834 ≈ "35.5ft" in imperial.
            float hyper = (float) (Math.pow(fLength, 2) / (fAperture * CoC));
            if (imperial) {
                // %.3g keeps three significant digits, and 3.2808 converts metres to feet.
                String hyperS = String.format(mLocale, "%.3g", (3.2808f*hyper/1000))+"ft";
                hyperfocal.setText(hyperS);
            } else {
                String hyperS = String.format(mLocale, "%.3g", (hyper/1000))+"m";
                hyperfocal.setText(hyperS);
            }
            // Near & Far Limit only appear if the distance EditText isn't empty
            hyperfocalTitle.setVisibility(View.VISIBLE);
            if (!distance.getText().toString().matches("-?\\.?")) {
                float fDistance;
                //Set up the distance value for calculations in mm, depending on current unit used by user
                if (imperial) {
                    // Distance is converted to mm to match hyper and fLength. Feet are first
                    // turned into metres by dividing by 3.2808.
                    fDistance = (Float.parseFloat(distance.getText().toString()) / 3.2808f)*1000;
                } else {
                    fDistance = Float.parseFloat(distance.getText().toString())*1000;
                }
                // Continuing the example with a 5 m subject (5000 mm): near = 10834 × 5000 / (5000
                // − 50 + 10834) ≈ 3432 mm, shown as "3.43m".
                float nearL = (hyper * fDistance) / (fDistance - fLength + hyper);
                float farL;
                // At or beyond the hyperfocal distance, sharpness extends to infinity, so the
                // infinity sign is shown. Below it, far = 10834 × 5000 / (10834 − 4950) ≈ 9206 mm,
                // shown as "9.21m".
                if (fDistance < hyper) {
                    farL = (hyper * fDistance) / (hyper - (fDistance - fLength));
                    // A far limit of 500000 mm (500 m) or more is also shown as the infinity sign.
                    if (farL < 500000) {
                        if (imperial) {
                            String farS = String.format(mLocale, "%.3g", (3.2808f*farL/1000))+"ft";
                            farLimit.setText(farS);
                        } else {
                            String farS = String.format(mLocale, "%.3g", (farL/1000))+"m";
                            farLimit.setText(farS);
                        }
                    } else
                        farLimit.setText("\u221E");
                } else farLimit.setText("\u221E");

                if (imperial) {
                    String nearS = String.format(mLocale, "%.3g", (3.2808f*nearL/1000))+"ft";
                    nearLimit.setText(nearS);
                } else {
                    String nearS = String.format(mLocale, "%.3g", (nearL/1000))+"m";
                    nearLimit.setText(nearS);
                }
                nearLimitTitle.setVisibility(View.VISIBLE);
                farLimitTitle.setVisibility(View.VISIBLE);
            } else {
                // With no distance entered, only the hyperfocal result stays visible.
                nearLimitTitle.setVisibility(View.GONE);
                nearLimit.setText("");
                farLimitTitle.setVisibility(View.GONE);
                farLimit.setText("");
            }
        }
    }
    //Setup the editText fields to perform calculations accordingly, depending user's actions
    private void setupEditText(){

        // Length recalculates on every keystroke, while aperture and distance recalculate only
        // when Done is pressed.
        length.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                //If the text is changed in the length field, recalculate the results
                calculateResult();
            }
        });

        // Forcing the Done action makes the keyboard offer the key this listener waits for.
        aperture.setImeOptions(EditorInfo.IME_ACTION_DONE);
        aperture.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //When the user is done with the Aperture field, recalculate & hide the keyboard
                    calculateResult();
                    ((MainActivity) getActivity()).hideKeyboard(view);
                    // Focus is cleared after the keyboard is hidden so the cursor leaves the
                    // field. Returning true tells the editor the action was consumed.
                    aperture.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });

        // The listener reacts only to the Done action and returns false for any other action,
        // leaving it to default handling.
        distance.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    calculateResult();
                    ((MainActivity) getActivity()).hideKeyboard(view);
                    distance.clearFocus();
                    handled = true;
                }
                return handled;
            }
        });
    }
}

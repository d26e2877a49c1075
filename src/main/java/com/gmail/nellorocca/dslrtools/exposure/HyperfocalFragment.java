/*
 * Computes a hyperfocal distance and the near and far limits of sharp focus from three sliders
 * (focal length, aperture, focus distance) and a sensor-type spinner, and shows them in metres or
 * feet. Every slider listener and the spinner listener call updateResults, which reads slider
 * progress and cropFactorName directly, so the widgets hold the input state. Each value card opens
 * a dialog that turns a typed number into slider progress, which fires the listener and
 * recomputes. The spinner index and unit system persist in default shared preferences and are read
 * back in onCreateView, and the options menu switches units and themes.
 */
package com.gmail.nellorocca.dslrtools.exposure;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gmail.nellorocca.dslrtools.MainActivity;
import com.gmail.nellorocca.dslrtools.R;

import java.util.Locale;

public class HyperfocalFragment extends Fragment {

    /**
     * Kept across onCreateView calls, so the layout is inflated and the toolbar set up only the
     * first time; widgets and listeners are looked up again on every call.
     */
    private View rootView;
    private TextView distanceText;
    private TextView distanceHint;
    private SeekBar distanceSlider;
    private TextView apertureText;
    private SeekBar apertureSlider;
    private TextView focalLengthText;
    private SeekBar focalLengthSlider;
    private TextView hyperfocalLabel;
    private TextView hyperfocalResult;
    private TextView nearLimitLabel;
    private TextView nearLimitResult;
    private TextView farLimitLabel;
    private TextView farLimitResult;
    private Spinner cameraTypeSpinner;
    /**
     * Spinner position restored from the "SensorTypeSpinner" preference, which stores it as a
     * string.
     */
    private int sensorType;
    private boolean imperialUnits;
    /**
     * Text of the selected spinner item, used as the switch key for the circle of confusion; null
     * until the first selection, and while null no result is shown.
     */
    private String cropFactorName;
    private Context context;
    /**
     * Used for every String.format call, so the decimal separator follows the device locale.
     */
    private Locale locale;

    private void updateResults() {
        Log.d("logHyperfocal", "Length: " + String.valueOf((int)(focalLengthSlider.getProgress()*focalLengthSlider.getProgress()/10000.0))+ "; Aperture: " + String.valueOf(apertureSlider.getProgress()/10.f + 1.0) + "; Distance: " +String.valueOf(distanceSlider.getProgress()/10.f));

        // With no sensor chosen or a focal length of 0 there is nothing meaningful to compute, so
        // all labels are hidden and results blanked.
        if (cropFactorName == null || focalLengthSlider.getProgress() == 0) {
            hyperfocalLabel.setVisibility(View.GONE);
            hyperfocalResult.setText("");
            nearLimitLabel.setVisibility(View.GONE);
            nearLimitResult.setText("");
            farLimitLabel.setVisibility(View.GONE);
            farLimitResult.setText("");
            return;
        }

        float focalLength = focalLengthSlider.getProgress();
        // Progress is tenths of a stop number above 1: progress 70 gives f/8.0, and the 290
        // maximum gives f/30.
        float aperture = 1 + apertureSlider.getProgress() / 10.f;
        float hyperfocalLength;
        // Any item name not matched below keeps this 0.02 value.
        float circleOfConfusion = 0.02f;
        switch (cropFactorName) {
            case "Full Frame":
                // Sensor diagonal divided by a fixed divisor: sqrt(36² + 24²) = sqrt(1872) ≈
                // 43.27, and 43.27 / 1500 ≈ 0.0288.
                circleOfConfusion = (float) Math.sqrt(Math.pow(36,2) + Math.pow(24,2)) / 1500;
                break;
            case "DSLR 1.3X":
                circleOfConfusion = (float) Math.sqrt(Math.pow(27,2) + Math.pow(18,2)) / 1730;
                break;
            case "DSLR 1.5X":
                circleOfConfusion = (float) Math.sqrt(Math.pow(23.6,2) + Math.pow(15.7,2)) / 1730;
                break;
            case "DSLR 1.6X":
                circleOfConfusion = (float) Math.sqrt(Math.pow(22.5,2) + Math.pow(14.8,2)) / 1730;
                break;
            case "DSLR 1.9X":
                circleOfConfusion = (float) Math.sqrt(Math.pow(18,2) + Math.pow(13.5,2)) / 1730;
                break;
            case "DSLR 2.0X":
                circleOfConfusion = (float) Math.sqrt(Math.pow(17.3,2) + Math.pow(13,2)) / 1730;
                break;
            case "DSLR 2.7X":
                circleOfConfusion = (float) Math.sqrt(Math.pow(13.2,2) + Math.pow(8.8,2)) / 1730;
                break;
            case "DSLR 3.9X":
                circleOfConfusion = (float) Math.sqrt(Math.pow(8.8,2) + Math.pow(6.6,2)) / 1730;
                break;
        }

        // H = f² / (N·c), in the same units as focal length; the output is divided by 1000 and
        // labelled metres. Example: f = 50, N = 8, c = 0.02884 gives 2500 / 0.23075 ≈ 10834, shown
        // as "10.8m".
        hyperfocalLength = (float)(Math.pow(focalLength,2) / (aperture * circleOfConfusion));

        try {
            String hyperfocalText;
            // Feet are metres times 3.2808, so the 10834 example shows as "35.5ft"; %.3g keeps
            // three significant digits.
            if (imperialUnits)
                hyperfocalText = String.format(locale, "%.3g", hyperfocalLength * 3.2808f / 1000)  + "ft";
            else
                hyperfocalText = String.format(locale, "%.3g", hyperfocalLength / 1000)                                              + "m";

            hyperfocalResult.setText(hyperfocalText);
        } catch (java.util.IllegalFormatConversionException ignored) {};

        hyperfocalLabel.setVisibility(View.VISIBLE);

        // A focus distance of 0 gives no limits, so only the hyperfocal value is shown.
        if (distanceSlider.getProgress() != 0) {
            float distance;
            float nearLimit;
            float farLimit;
            // Progress is tenths of the displayed unit; imperial feet are converted to metres,
            // then both are scaled by 1000 to match the hyperfocal units. Metric progress 50
            // becomes 5.0 m, i.e. 5000.
            if (imperialUnits)
                distance = 1000 * (distanceSlider.getProgress() / 10.f / 3.2808f);
            else
                distance = 1000 * (distanceSlider.getProgress() / 10.f);

            // Near limit = H·s / (H + (s − f)). With H = 10834, s = 5000, f = 50: 54,170,000 /
            // 15784 ≈ 3432, shown as "3.43m".
            nearLimit = (hyperfocalLength * distance) / (hyperfocalLength + (distance - focalLength));
            // At or beyond the hyperfocal distance the far limit is unbounded, so the else branch
            // shows ∞ instead of dividing.
            if (distance < hyperfocalLength) {
                // Far limit = H·s / (H − (s − f)); the same example gives 54,170,000 / 5884 ≈
                // 9206, shown as "9.21m".
                farLimit = (hyperfocalLength * distance) / (hyperfocalLength - (distance - focalLength));
                // Results of 500000 or more (500 m after scaling) are shown as ∞ rather than as a
                // number.
                if (farLimit < 500000) try {
                    String farLimitText;
                    if (imperialUnits)
                        farLimitText = String.format(locale, "%.3g", farLimit * 3.2808f / 1000)     + "ft";
                    else
                        farLimitText = String.format(locale, "%.3g", farLimit / 1000)                                       + "m";

                    farLimitResult.setText(farLimitText);
                } catch (java.util.IllegalFormatConversionException ignored) {}
                else
                    farLimitResult.setText("∞");
            } else
                farLimitResult.setText("∞");

            try {
                String nearLimitText;
                if (imperialUnits)
                    nearLimitText = String.format(locale, "%.3g", nearLimit * 3.2808f / 1000)   + "ft";
                else
                    nearLimitText = String.format(locale, "%.3g", nearLimit / 1000)                                    + "m";

                nearLimitResult.setText(nearLimitText);
            } catch (java.util.IllegalFormatConversionException ignored) {}

            nearLimitLabel.setVisibility(View.VISIBLE);
            farLimitLabel.setVisibility(View.VISIBLE);
        } else {
            nearLimitLabel.setVisibility(View.GONE);
            nearLimitResult.setText("");
            farLimitLabel.setVisibility(View.GONE);
            farLimitResult.setText("");
        }
    }

    private void populateCameraTypes() {
        // Entries come from the camera_type_array resource, whose item text must match the case
        // labels in updateResults for a specific circle of confusion to be used.
        ArrayAdapter cameraTypeAdapter = ArrayAdapter.createFromResource(context,
                R.array.camera_type_array, android.R.layout.simple_spinner_item);
        cameraTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cameraTypeSpinner.setAdapter(cameraTypeAdapter);
        // Restores the saved position; the selection listener installed in onCreateView then
        // receives it, which fills cropFactorName and triggers the first computation.
        cameraTypeSpinner.setSelection(sensorType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Context comes from the container and is reused by dialogs, preferences and
        // populateCameraTypes.
        context = container.getContext();
        // API 24 and up expose a locale list, so the first entry is taken; older versions use the
        // single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locale = context.getResources().getConfiguration().getLocales().get(0);
        else
            //noinspection deprecation
            locale = context.getResources().getConfiguration().locale;
        // Read on every onCreateView, so a value saved by the spinner or unit toggle is picked up
        // when the view is rebuilt.
        sensorType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("SensorTypeSpinner", "0"));
        imperialUnits = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("isImperial", false);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hyper, container, false);

            Toolbar toolbarMain = getActivity().findViewById(R.id.toolbar_main);
            // Hides a toolbar element that this screen doesn't use before making the toolbar the
            // action bar.
            toolbarMain.findViewById(R.id.frame_card).setVisibility(View.GONE);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbarMain);
        }

        focalLengthSlider = rootView.findViewById(R.id.sliderFocalLength);
        // Focal length progress is the value itself, 0 to 300; the dialog can raise this maximum.
        focalLengthSlider.setMax(300);
        focalLengthSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Rewrites the text from progress, so an edit through the dialog is replaced by
                // the whole-number progress whenever the progress actually changes.
                focalLengthText.setText(String.valueOf(focalLengthSlider.getProgress()));
                updateResults();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        focalLengthText = rootView.findViewById(R.id.textFocalLength);
        focalLengthText.setText(String.valueOf(focalLengthSlider.getProgress()));

        CardView focalLengthCard = rootView.findViewById(R.id.textFocalLengthCard);

        focalLengthCard.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_edittext, null);
            builder.setView(dialogView);
            EditText editText = dialogView.findViewById(R.id.edit_dialog);
            editText.setText(focalLengthText.getText().toString());
            editText.requestFocus();

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open so the prefilled value can be typed over at once;
            // every dialog button hides it again.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);

            builder.setTitle(getString(R.string.hint_length));
            builder.setMessage(getString(R.string.hint_new_value));
            builder.setPositiveButton(getString(R.string.edit_ok), (dialog, id) -> {
                try {
                    // Typed text is parsed as a float and truncated, so "50.7" becomes progress
                    // 50; non-numeric text throws NumberFormatException and leaves the slider
                    // untouched.
                    int progress = (int) Float.parseFloat(editText.getText().toString());
                    focalLengthText.setText(editText.getText().toString());
                    // Values above the current maximum raise the maximum first, otherwise
                    // setProgress would clamp them.
                    if (progress > focalLengthSlider.getMax()) {
                        focalLengthSlider.setMax(progress);
                    }
                    focalLengthSlider.setProgress(progress);
                } catch (NumberFormatException ignored) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    dialog.cancel();
                }
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.cancel();
            });

            builder.setNegativeButton(getString(R.string.edit_cancel), (dialog, id) ->  {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.cancel();
            });

            builder.create().show();
        });

        apertureSlider = rootView.findViewById(R.id.sliderAperture);
        apertureSlider.setMax(290);
        apertureSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                apertureText.setText(String.valueOf(1 + apertureSlider.getProgress() / 10.0));
                updateResults();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        apertureText = rootView.findViewById(R.id.textAperture);
        apertureText.setText(String.valueOf(1 + apertureSlider.getProgress() / 10.0));

        CardView apertureCard = rootView.findViewById(R.id.textApertureCard);

        apertureCard.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_edittext, null);
            builder.setView(dialogView);
            EditText editText = dialogView.findViewById(R.id.edit_dialog);
            editText.setText(apertureText.getText().toString());
            editText.requestFocus();

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);

            builder.setTitle(getString(R.string.hint_aperture));
            builder.setMessage(getString(R.string.hint_new_value));
            builder.setPositiveButton(getString(R.string.edit_ok), (dialog, id) -> {
                try {
                    // Inverts the display formula 1 + progress/10, so typing 8 gives (8 − 1)·10 =
                    // 70; rounded, so 1.4 gives 4 even though the float reads 3.9999998.
                    int progress = Math.round((Float.parseFloat(editText.getText().toString()) - 1) * 10);
                    apertureText.setText(editText.getText().toString());
                    if (progress > apertureSlider.getMax()) {
                        apertureSlider.setMax(progress);
                    }
                    apertureSlider.setProgress(progress);
                } catch (NumberFormatException ignored) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    dialog.cancel();
                }
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.cancel();
            });

            builder.setNegativeButton(getString(R.string.edit_cancel), (dialog, id) ->  {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.cancel();
            });

            builder.create().show();
        });

        distanceHint = rootView.findViewById(R.id.hintDistance);
        distanceSlider = rootView.findViewById(R.id.sliderDistance);
        // Slider max is 350.0 ft in imperial units and 100.0 m in metric, both stored as tenths.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isImperial", false)) {
            distanceHint.setText(getString(R.string.hint_focus_distance_imp));
            distanceSlider.setMax(3500);
        }
        else
            distanceSlider.setMax(1000);
        distanceSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Shows progress as tenths, so 50 reads "5.0" in the current unit.
                distanceText.setText(String.valueOf(distanceSlider.getProgress() / 10.0));
                updateResults();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        distanceText = rootView.findViewById(R.id.textDistance);
        distanceText.setText(String.valueOf(distanceSlider.getProgress() / 10.0));

        CardView distanceCard = rootView.findViewById(R.id.textDistanceCard);

        distanceCard.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_edittext, null);
            builder.setView(dialogView);
            EditText editText = dialogView.findViewById(R.id.edit_dialog);
            editText.setText(distanceText.getText().toString());
            editText.requestFocus();

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);

            // The title's unit wording follows the stored preference, read again at click time.
            builder.setTitle(getString(PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("isImperial", false) ? R.string.hint_focus_distance_imp : R.string.hint_focus_distance_int));
            builder.setMessage(getString(R.string.hint_new_value));
            builder.setPositiveButton(getString(R.string.edit_ok), (dialog, id) -> {
                try {
                    // Typed distance times 10 gives progress in tenths: 12.5 becomes 125.
                    int progress = (int) (Float.parseFloat(editText.getText().toString()) * 10);
                    distanceText.setText(editText.getText().toString());
                    if (distanceSlider.getMax() < progress)
                        distanceSlider.setMax(progress);
                    distanceSlider.setProgress(progress);
                } catch (NumberFormatException ignored){
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    dialog.cancel();
                }
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.cancel();
            });

            builder.setNegativeButton(getString(R.string.edit_cancel), (dialog, id) ->  {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.cancel();
            });

            builder.create().show();
        });

        hyperfocalLabel = rootView.findViewById(R.id.text_hyperfocal_result);
        nearLimitLabel = rootView.findViewById(R.id.text_near_limit_result);
        farLimitLabel = rootView.findViewById(R.id.text_far_limit_result);

        hyperfocalResult = rootView.findViewById(R.id.hyperfocal_result);
        nearLimitResult = rootView.findViewById(R.id.near_limit_result);
        farLimitResult = rootView.findViewById(R.id.far_limit_result);

        cameraTypeSpinner = rootView.findViewById(R.id.camera_type_spinner);
        // Set before populateCameraTypes, so the restored selection is delivered here.
        cameraTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the item text, not its position, because updateResults switches on the
                // text.
                cropFactorName = cameraTypeSpinner.getItemAtPosition(position).toString();
                ((MainActivity)getActivity()).logSelectContent(cropFactorName, "Crop Factor");
                // Persists the position so the next onCreateView restores the same sensor.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("SensorTypeSpinner", Integer.toString(position))
                        .apply();
                updateResults();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_hyper));

        populateCameraTypes();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_main, menu);

        // Without the premium flag the paid theme items are kept but retitled, and tapping them
        // later opens the donate dialog.
        if (MainActivity.premiumPurchased)
            menu.removeItem(R.id.action_premium);
        else {
            menu.findItem(R.id.theme_blue).setTitle(getString(R.string.theme_blue_notpro));
            menu.findItem(R.id.theme_red).setTitle(getString(R.string.theme_red_notpro));
            menu.findItem(R.id.theme_black).setTitle(getString(R.string.theme_black_notpro));
        }

        // Checks the menu item matching the stored theme; any unknown value falls back to the
        // light item.
        switch (PreferenceManager.getDefaultSharedPreferences(context).getString("Theme", "light")) {
            case "lightRed":
                menu.findItem(R.id.theme_red).setChecked(true);
                break;
            case "lightBlue":
                menu.findItem(R.id.theme_blue).setChecked(true);
                break;
            case "dark":
                menu.findItem(R.id.theme_dark).setChecked(true);
                break;
            case "black":
                menu.findItem(R.id.theme_black).setChecked(true);
                break;
            default:
                menu.findItem(R.id.theme_light).setChecked(true);
                break;
        }

        // These two actions are removed from this screen's menu.
        menu.removeItem(R.id.action_calendar);
        menu.removeItem(R.id.action_hour);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_premium:
                ((MainActivity)getActivity()).showDonateDialog();
                break;
            case R.id.action_camera_type:
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                int builderColor;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    builderColor = getActivity().getResources().getColor(R.color.colorDarkPrimary, null);
                else
                    //noinspection deprecation
                    builderColor = getActivity().getResources().getColor(R.color.colorDarkPrimary);
                builder.setToolbarColor(builderColor);
                builder.build().launchUrl(context, Uri.parse("http://www.digicamdb.com/"));
                break;
            case R.id.action_about:
                ((MainActivity)getActivity()).openAbout();
                break;
            case R.id.action_unit:
                // Flips and saves the unit choice. The slider keeps its progress number, so the
                // same digits now read in the other unit, and progress above the new maximum is
                // clamped by the SeekBar.
                imperialUnits = !imperialUnits;
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("isImperial", imperialUnits)
                        .apply();
                if (imperialUnits) {
                    distanceHint.setText(getString(R.string.hint_focus_distance_imp));
                    distanceSlider.setMax(3500);
                }
                else {
                    distanceHint.setText(getString(R.string.hint_focus_distance_int));
                    distanceSlider.setMax(1000);
                }

                // Recomputes immediately so the results switch units without moving a slider.
                updateResults();
                break;
            case R.id.theme_light:
                // Acting only when unchecked avoids restarting for the theme already in use.
                if (!item.isChecked()) {
                    ((MainActivity)getActivity()).logSelectContent("Green", "Theme");
                    item.setChecked(true);
                    ((MainActivity)getActivity()).restartWithTheme("light");
                }
                break;
            case R.id.theme_dark:
                if (!item.isChecked()) {
                    ((MainActivity)getActivity()).logSelectContent("Dark", "Theme");
                    item.setChecked(true);
                    ((MainActivity)getActivity()).restartWithTheme("dark");
                }
                break;
            case R.id.theme_blue:
                if (!item.isChecked()) {
                    // Blue, red and black themes require the premium flag; otherwise the donate
                    // dialog opens and the check mark is unchanged.
                    if (MainActivity.premiumPurchased) {
                        ((MainActivity)getActivity()).logSelectContent("Blue", "Theme");
                        item.setChecked(true);
                        ((MainActivity)getActivity()).restartWithTheme("lightBlue");
                    }
                    else
                        ((MainActivity)getActivity()).showDonateDialog();
                }
                break;
            case R.id.theme_red:
                if (!item.isChecked()) {
                    if (MainActivity.premiumPurchased) {
                        ((MainActivity)getActivity()).logSelectContent("Red", "Theme");
                        item.setChecked(true);
                        ((MainActivity)getActivity()).restartWithTheme("lightRed");
                    }
                    else
                        ((MainActivity)getActivity()).showDonateDialog();
                }
                break;
            case R.id.theme_black:
                if (!item.isChecked()) {
                    if (MainActivity.premiumPurchased) {
                        ((MainActivity)getActivity()).logSelectContent("Black", "Theme");
                        item.setChecked(true);
                        ((MainActivity)getActivity()).restartWithTheme("black");
                    }
                    else
                        ((MainActivity)getActivity()).showDonateDialog();
                }
                break;
            default:
                // Unhandled items are also reported as consumed.
                return true;
        }
        return true;
    }
}

/*
 * Shows the morning and evening blue-hour and golden-hour windows for a city picked in the place
 * search box, on today's date or on a date chosen in a picker. Picking a place starts a chain of
 * two background requests. GetTimeZone fetches the place's UTC and daylight-saving offsets, and
 * its completion then starts SunsetSunrise, which fetches UTC sunrise and sunset and calls
 * updateView. updateView turns each ISO time into seconds since midnight, shifts it by the
 * offsets, formats it as 24-hour or AM/PM, and builds each window as one hour before or after
 * sunrise or sunset. Location, date, offsets and times are kept in fields and in the
 * saved-instance Bundle so the panel can be redrawn after re-creation without new requests.
 */
package com.gmail.nellorocca.dslrtools.Fragments;

import android.animation.Animator;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.gmail.nellorocca.dslrtools.MainActivity;
import com.gmail.nellorocca.dslrtools.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.firebase.crash.FirebaseCrash;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class GoldenFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Log tag used by the fragment's debug and info messages.
     */
    private String TAG = "GoldenFragment";

    /**
     * Inflated layout, kept across onCreateView calls so the same hierarchy and ButterKnife
     * bindings are reused when the fragment's view is rebuilt.
     */
    private View view;
    private PlaceAutocompleteFragment autocompleteFragment;
    /**
     * Appended to the Time Zone request as the KEY query parameter.
     */
    private String timeZoneKEY = "YOUR_TIME_ZONE_API_KEY";
    /**
     * sunrise and sunset hold the raw ISO 8601 UTC strings from the sunrise-sunset response.
     * dstOffset and rawOffset hold the time-zone offsets in seconds, as decimal strings that
     * adjustTime parses.
     */
    private String sunset, sunrise, dstOffset, rawOffset;
    /**
     * Coordinates of the selected place as decimal strings, placed straight into both request
     * URLs.
     */
    private String lat, lng;
    private Context thisContext;
    private CardView cardSearch;
    /**
     * Chosen date with a 1-based month; it is only meaningful while customDate is true.
     */
    private int customDay, customMonth, customYear;
    /**
     * When false, the time-zone timestamp is the current time and the sunrise request omits the
     * date parameter.
     */
    private boolean customDate = false;
    /**
     * True once a place has been selected. It gates redrawing, date-triggered refetches and
     * whether coordinates are saved.
     */
    private boolean locationSet = false;
    /**
     * True means times are shown as 12-hour with AM/PM. It is stored in preferences under
     * "isAmPm".
     */
    private boolean ampm;
    /**
     * Screen height in pixels, used as the off-screen Y offset when the results panel slides in or
     * out.
     */
    private int height;

    @BindView(R.id.progress_bar)
    ProgressBar pb;
    @BindView(R.id.text_end_blue1)
    TextView blueEnd1;
    @BindView(R.id.text_end_blue2)
    TextView blueEnd2;
    @BindView(R.id.text_start_blue1)
    TextView blueStart1;
    @BindView(R.id.text_start_blue2)
    TextView blueStart2;
    @BindView(R.id.text_end_golden1)
    TextView goldenEnd1;
    @BindView(R.id.text_end_golden2)
    TextView goldenEnd2;
    @BindView(R.id.text_start_golden1)
    TextView goldenStart1;
    @BindView(R.id.text_start_golden2)
    TextView goldenStart2;
    @BindView(R.id.empty_golden_image)
    ImageView emptyGoldenImage;
    @BindView(R.id.golden_loaded_layout)
    View loadedView;
    @BindView(R.id.golden_empty_layout)
    View emptyView;
    /**
     * Tinted together in checkTheme when the dark theme is active.
     */
    @BindViews({R.id.iconMoon1, R.id.iconMoon2, R.id.iconBlue1, R.id.iconBlue2, R.id.iconGolden1, R.id.iconGolden2, R.id.iconSun})
    List<ImageView> myIcons;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thisContext = getContext();

        setHasOptionsMenu(true);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(thisContext);

        // Without a stored preference, the default follows the device: a device not set to 24-hour
        // format starts in AM/PM mode.
        ampm = sharedPreferences.getBoolean("isAmPm", !DateFormat.is24HourFormat(thisContext));

        // Restores what onSaveInstanceState wrote, under the same keys. The date parts were stored
        // as strings, so they are parsed back to ints here and are read only when the customDate
        // flag was saved as true.
        if (savedInstanceState != null) {

            Log.d(TAG, "inState not null");

            sunrise = savedInstanceState.getString("Sunrise Time");
            sunset = savedInstanceState.getString("Sunset Time");

            dstOffset = savedInstanceState.getString("dstOffset");
            rawOffset = savedInstanceState.getString("rawOffset");

            locationSet = savedInstanceState.getBoolean("locationSetted");

            customDate = savedInstanceState.getBoolean("customDate");

            if (customDate) {
                customDay = Integer.parseInt(savedInstanceState.getString("customDay"));
                customMonth = Integer.parseInt(savedInstanceState.getString("customMonth"));
                customYear = Integer.parseInt(savedInstanceState.getString("customYear"));
            }

            // Coordinates are only present in the Bundle when a location had been set, matching
            // the conditional put in onSaveInstanceState.
            if (locationSet) {

                lat = savedInstanceState.getString("latitude");
                lng = savedInstanceState.getString("longitude");

            }

            Log.d(TAG, "SaveInstanceState not null");
        }

        // Reads the display height once so both slide animations use the same distance.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating and binding happen only the first time. Later calls return the retained view,
        // so the @BindView fields stay valid.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_golden, container, false);
            ButterKnife.bind(this, view);
        }

        // The toolbar and the search card belong to the host activity's layout, not this
        // fragment's. This fragment makes the card visible and installs the toolbar as the action
        // bar.
        Toolbar goldenToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_main);
        cardSearch = (CardView) getActivity().findViewById(R.id.frame_card);
        cardSearch.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).setSupportActionBar(goldenToolbar);


        // The place search widget is a platform (non-support) fragment, so it is looked up through
        // the activity's framework fragment manager.
        autocompleteFragment = (PlaceAutocompleteFragment) getActivity().getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        // Restricts suggestions to cities.
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build();

        // Takes over the autocomplete widget's own clear button so that clearing the text also
        // resets the results panel.
        AppCompatImageButton clearButton = (AppCompatImageButton) autocompleteFragment.getView().findViewById(R.id.place_autocomplete_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marking the location unset stops later date changes and theme or format toggles
                // from triggering requests or redraws.
                locationSet = false;
                autocompleteFragment.setText("");
                // Slides the results panel down by a full screen height. Only after the animation
                // ends does it swap to the empty placeholder, so the panel stays visible while it
                // moves.
                loadedView.animate().translationY(height).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        emptyView.setVisibility(View.VISIBLE);
                        loadedView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).start();
            }
        });

        autocompleteFragment.setFilter(typeFilter);
        // Entry point of the request chain. The selected coordinates and a Unix timestamp in
        // seconds go to GetTimeZone, whose completion starts SunsetSunrise.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Log.i(TAG, "Place: " + place.getName());

                pb.setVisibility(View.VISIBLE);
                // Set before any request finishes. If a request then fails, its error handler
                // clears the flag again, as no results were drawn.
                locationSet = true;
                lat = Double.toString(place.getLatLng().latitude);
                lng = Double.toString(place.getLatLng().longitude);

                // The timestamp lets the time-zone service decide whether daylight saving applies
                // on the target date. For a custom date it is local midnight of that day, from the
                // default-time-zone calendar.
                Long time;
                if (!customDate) {
                    time = System.currentTimeMillis() / 1000L;
                } else {
                    // customMonth is 1-based, Calendar months are 0-based
                    Calendar mCalendar = new GregorianCalendar(customYear, customMonth - 1, customDay);
                    time = mCalendar.getTimeInMillis() / 1000L;
                }

                new GetTimeZone(thisContext).execute("https://maps.googleapis.com/maps/api/timezone/json?location=" + lat + "," + lng + "&timestamp=" + time.toString() + "&KEY=" + timeZoneKEY);

            }

            @Override
            public void onError(Status status) {
                Log.i(TAG, "An error occurred in onPlaceSelectedListener: " + status);
                FirebaseCrash.log("An error occurred in onPlaceSelectedListener: " + status);
                locationSet = false;
                emptyView.setVisibility(View.VISIBLE);
                loadedView.setVisibility(View.INVISIBLE);
                pb.setVisibility(View.INVISIBLE);
            }
        });

        // After re-creation with a restored location, the results panel is shown straight away;
        // onActivityCreated fills it. Otherwise the search text is cleared.
        if (locationSet) {
            clearButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            loadedView.setVisibility(View.VISIBLE);
        } else {
            autocompleteFragment.setText("");
        }
        checkTheme();

        return view;
    }

    /**
     * Every key written here must match the reads in onCreate. The custom date parts are stored as
     * strings and parsed back there.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("locationSetted", locationSet);
        outState.putBoolean("customDate", customDate);
        if (customDate) {
            outState.putString("customDay", Integer.toString(customDay));
            outState.putString("customMonth", Integer.toString(customMonth));
            outState.putString("customYear", Integer.toString(customYear));
        }
        if (locationSet) {
            outState.putString("latitude", lat);
            outState.putString("longitude", lng);
        }
        outState.putString("Sunset Time", sunset);
        outState.putString("Sunrise Time", sunrise);
        outState.putString("dstOffset", dstOffset);
        outState.putString("rawOffset", rawOffset);

        Log.d(TAG, "onSaveInstanceState called");

    }

    /**
     * Redraws from restored sunrise, sunset and offsets without touching the network. The
     * ButterKnife views already exist because onCreateView runs before this callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (locationSet) {
            updateView();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_golden, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true for every item, including ids not listed here, so no item is passed on for
     * further handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_calendar: {
                showDatePickerDialog();
                break;
            }
            case R.id.action_theme: {
                ((MainActivity) getActivity()).changeTheme();
                break;
            }
            case R.id.action_hour: {

                // Toggles the format, stores it, and redraws at once when results are showing, so
                // the displayed times switch without a new request.
                ampm = !ampm;

                PreferenceManager.getDefaultSharedPreferences(thisContext).edit().putBoolean("isAmPm", ampm).apply();

                if (ampm) {
                    Snackbar.make(view, thisContext.getResources().getString(R.string.snackbar_ampm), Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(view, thisContext.getResources().getString(R.string.snackbar_24h), Snackbar.LENGTH_LONG).show();
                }
                if (locationSet) {
                    updateView();
                }
                break;
            }
            case R.id.action_tutorial: {
                ((MainActivity) getActivity()).replayTutorial();
                break;
            }
            case R.id.action_support: {
                ((MainActivity) getActivity()).displayInterstitialAd();
                break;
            }
            case R.id.action_about: {
                ((MainActivity) getActivity()).launchAbout();
                break;
            }
        }
        return true;
    }


    /**
     * Opens the date picker. When a date was chosen before, its parts go in as arguments with the
     * month converted back to 0-based.
     */
    private void showDatePickerDialog() {
        DialogFragment date = new DatePickerFragment();

        if (customDate) {
            Bundle args = new Bundle();
            args.putInt("customDay", customDay);
            args.putInt("customMonth", customMonth - 1);
            args.putInt("customYear", customYear);
            date.setArguments(args);
        }

        // Target fragment 0 lets the picker report the chosen date back through onDateSet.
        date.setTargetFragment(this, 0);
        date.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * DatePicker supplies a 0-based month, stored here as 1-based. That is the form the
     * sunrise-sunset date parameter uses, for example month 5 from the picker becomes 6 in the
     * URL.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        customDate = true;
        customDay = day;
        customMonth = month + 1;
        customYear = year;

        // customMonth is 1-based, Calendar months are 0-based
        Calendar mCalendar = new GregorianCalendar(customYear, customMonth - 1, customDay);

        Long time;

        time = mCalendar.getTimeInMillis() / 1000L;

        // Picking a date before any place only records the date. The next place selection then
        // uses it.
        if (locationSet) {
            new GetTimeZone(thisContext).execute("https://maps.googleapis.com/maps/api/timezone/json?location=" + lat + "," + lng + "&timestamp=" + time + "&KEY=" + timeZoneKEY);
        }
    }

    // Converts an ISO 8601 timestamp to seconds since midnight (UTC)
    private int convertTime(String timeToConvert) {
        // Works only on the time after "T". For "...T04:12:33+00:00", splitting on ":" gives
        // ["04","12","33+00","00"]. The first two characters of the third part keep the seconds
        // "33", so the result is 4*3600 + 12*60 + 33 = 15153.
        String[] timeSplitted = timeToConvert.split("T");
        timeSplitted = timeSplitted[1].split(":");
        timeSplitted[2] = timeSplitted[2].substring(0, 2);

        int timeHours = Integer.parseInt(timeSplitted[0]);
        int timeMins = Integer.parseInt(timeSplitted[1]);
        int timeSecs = Integer.parseInt(timeSplitted[2]);

        return (timeHours * 3600) + (timeMins * 60) + timeSecs;
    }

    /**
     * Turns UTC seconds since midnight into a local "HH:mm:ss" string using the fetched offsets,
     * then rewrites it as AM/PM if that mode is on.
     */
    private String adjustTime(int timeConverted) {

        // Both offsets are in seconds. Example: 15153 + rawOffset 3600 + dstOffset 3600 = 22353,
        // giving seconds 22353 % 60 = 33, minutes (22353 % 3600) / 60 = 12, hours 22353 / 3600 =
        // 6, so the result is "06:12:33".
        int timeConvertedWithOffset = timeConverted + Integer.parseInt(rawOffset) + Integer.parseInt(dstOffset);

        String adjustedSecs = Integer.toString(timeConvertedWithOffset % 60);
        if (adjustedSecs.length() == 1) {
            adjustedSecs = "0" + adjustedSecs;
        }

        String adjustedMins = Integer.toString((timeConvertedWithOffset % 3600) / 60);
        if (adjustedMins.length() == 1) {
            adjustedMins = "0" + adjustedMins;
        }

        // Integer division gives whole hours. Values of 24 or more, from the offsets or
        // updateView's next-day adjustment, wrap to the hours after midnight.
        int finalHour = (timeConvertedWithOffset / 3600);
        if (finalHour >= 24) {
            finalHour = finalHour % 24;
        }

        String adjustedHours = Integer.toString(finalHour);

        if (adjustedHours.length() == 1) {
            adjustedHours = "0" + adjustedHours;
        }

        String time = adjustedHours + ":" + adjustedMins + ":" + adjustedSecs;

        // Parses the 24-hour string and re-formats it with "hh:mm:ss a", for example "17:05:09"
        // becomes "05:05:09 PM". If parsing fails, the 24-hour string is returned unchanged.
        if (ampm) {
            SimpleDateFormat sdf;
            try {
                sdf = new SimpleDateFormat("HH:mm:ss", Locale.ITALIAN);
                Date dateObj = sdf.parse(time);
                sdf = new SimpleDateFormat("hh:mm:ss a", Locale.US);
                time = sdf.format(dateObj);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return time;
    }

    /**
     * Shifts only the hour field of an already formatted time by difference, keeping minutes and
     * seconds and any AM/PM suffix. This works because the suffix is attached to the third
     * ":"-separated part.
     */
    private String correctHour(String expectedTime, int difference) {

        String[] correctedHourSplitted = expectedTime.split(":");

        // Example: "05:05:09 PM" with difference 1 splits into ["05","05","09 PM"], the hour
        // becomes "06", and the result is "06:05:09 PM". Hours wrap around midnight, so "23" + 1
        // gives "00". One-digit hours get a leading zero.
        correctedHourSplitted[0] = Integer.toString((Integer.parseInt(correctedHourSplitted[0]) + difference + 24) % 24);
        if (correctedHourSplitted[0].length() == 1) {
            correctedHourSplitted[0] = "0" + correctedHourSplitted[0];
        }

        // Rejoins exactly three parts with ":" between them and none after the last.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            sb.append(correctedHourSplitted[i]);

            if (i == 2) {
                break;
            }

            sb.append(":");
        }

        return sb.toString();

    }

    /**
     * Requires sunrise, sunset, rawOffset and dstOffset all to be set, either from the request
     * chain or from the restored Bundle.
     */
    private void updateView() {

            // A local copy: the next-day shift below must not build up on the kept value each
            // redraw.
            String sunset = this.sunset;

            // Only the day-of-month (index 2 of the date split on "-") is compared below, to tell
            // whether sunset falls on a later UTC day than sunrise.
            String[] sunriseDaySplitter = sunrise.split("T");
            sunriseDaySplitter = sunriseDaySplitter[0].split("-");

            String[] sunsetDaySplitter = sunset.split("T");
            sunsetDaySplitter = sunsetDaySplitter[0].split("-");

        // Sunset falls on the next UTC day: push its hour past 24
        if (!sunsetDaySplitter[2].matches(sunriseDaySplitter[2])){
            String[]sunsetTimeSplitter = sunset.split("T");
            sunsetTimeSplitter = sunsetTimeSplitter[1].split(":");
            // Example: a sunset at "T01:30:00" on the next day becomes "T25:30:00". convertTime
            // then yields 25*3600 + 30*60 = 91800, and with rawOffset -18000 adjustTime gives
            // 73800, which is "20:30:00" local.
            String fixedDay = Integer.toString(Integer.parseInt(sunsetTimeSplitter[0]) + 24);
            // Only the local copy is rewritten, so onSaveInstanceState still saves the
            // service's value.
            sunset = sunset.replaceAll("T" + sunsetTimeSplitter[0], "T" + fixedDay);

        }

        // Morning: blue hour runs from one hour before sunrise to sunrise, and golden hour from
        // sunrise to one hour after. The hour shift is applied after formatting.
        blueStart1.setText(correctHour(adjustTime(convertTime(sunrise)), -1));
        blueEnd1.setText(adjustTime(convertTime(sunrise)));
        goldenStart1.setText(adjustTime(convertTime(sunrise)));
        goldenEnd1.setText(correctHour(adjustTime(convertTime(sunrise)), 1));

        // Evening mirrors the morning: golden hour runs from one hour before sunset to sunset, and
        // blue hour from sunset to one hour after.
        goldenStart2.setText(correctHour(adjustTime(convertTime(sunset)), -1));
        goldenEnd2.setText(adjustTime(convertTime(sunset)));
        blueStart2.setText(adjustTime(convertTime(sunset)));
        blueEnd2.setText(correctHour(adjustTime(convertTime(sunset)), 1));

        Log.i(TAG, "Sunset time: " + sunset);

        // Places the panel one screen height below before animating it to 0. The start callback
        // swaps the empty view and spinner for the panel.
        loadedView.setTranslationY(height);
        loadedView.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                loadedView.setVisibility(View.VISIBLE);
                pb.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Reads the "Theme" preference: "dark" tints icons and the search text light gray and swaps
     * the welcome image. Any other value, on devices before API 23, gives the search card a white
     * background.
     */
    private void checkTheme() {
        if (PreferenceManager.getDefaultSharedPreferences(thisContext).getString("Theme", "light").matches("dark")) {
            for (ImageView icon : myIcons) {
                icon.setColorFilter(Color.LTGRAY);
            }
            //Set autocompletetextview color
            TextView mText = (TextView) autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input);
            mText.setTextColor(Color.LTGRAY);
            // The two-argument getDrawable, which takes a theme, is used from API 23; older
            // devices use the one-argument form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                emptyGoldenImage.setImageDrawable(thisContext.getResources().getDrawable(R.drawable.tutorial_welcome_w));
            } else {
                emptyGoldenImage.setImageDrawable(thisContext.getResources().getDrawable(R.drawable.tutorial_welcome_w, null));
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cardSearch.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * First request of the chain. It stores the offsets in the fragment's fields and then starts
     * SunsetSunrise for the same coordinates.
     */
    private class GetTimeZone extends AsyncTask<String, Void, String> {

        private Context mContext;
        /**
         * The body is handed from doInBackground to onPostExecute through this field, since
         * doInBackground always returns null. It stays null when the status isn't 200 or an
         * exception occurs.
         */
        private String serverResponse;

        private GetTimeZone(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                //connect to url and write the server response in serverResponse
                if (urlConnection.getResponseCode() == 200) {

                    // Only an HTTP 200 body is read. Any other status leaves serverResponse null.
                    serverResponse = readStream(urlConnection.getInputStream());
                    Log.v("CatalogClient", serverResponse);

                }

            } catch (MalformedURLException e) {
                FirebaseCrash.log("GeoTimeZone - MalformedURLException");
                e.printStackTrace();
            } catch (IOException e) {
                FirebaseCrash.log("GeoTimeZone - IOException");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                //Convert our serverResponse to JSONObject
                JSONObject object;
                JSONObject timeZoneJSON;
                // A null or non-JSON response, or a missing offset key, throws here and ends in
                // the catch below, which shows a toast, clears locationSet and hides the spinner,
                // so no sunrise request is made.
                object = new JSONObject(serverResponse);
                timeZoneJSON = object;

                dstOffset = timeZoneJSON.getString("dstOffset");
                rawOffset = timeZoneJSON.getString("rawOffset");

                // Without a custom date the request has no date parameter. With one, the date is
                // built from customYear, customMonth and customDay with no zero padding, for
                // example 2-6-5 for year 2, month 6, day 5. formatted=0 requests ISO 8601 UTC
                // times, which convertTime expects.
                if (!customDate) {
                    new SunsetSunrise(mContext).execute("http://api.sunrise-sunset.org/json?lat=" + lat + "&lng=" + lng + "&formatted=0");
                } else {
                    String URLRequest = "http://api.sunrise-sunset.org/json?lat=" + lat + "&lng=" + lng + "&formatted=0" + "&date=" + Integer.toString(customYear) + "-" + Integer.toString(customMonth) + "-" + Integer.toString(customDay);
                    new SunsetSunrise(mContext).execute(URLRequest);
                }

            } catch (Exception e) {
                FirebaseCrash.log("GeoTimeZone - Cannot retrieve TimeZone");
                Toast.makeText(mContext, thisContext.getResources().getString(R.string.error_timezone), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                locationSet = false;
                pb.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Joins the lines without separators, which is enough for a JSON body. A read error keeps
         * whatever text was read before it.
         */
        private String readStream(InputStream inputStream) {

            BufferedReader bufferedReader = null;
            StringBuilder stringBuilder = new StringBuilder();

            try {

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                //Just close our BufferedReader
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return stringBuilder.toString();
        }
    }

    /**
     * Second request of the chain. It stores the UTC sunrise and sunset strings and draws the
     * results.
     */
    private class SunsetSunrise extends AsyncTask<String, Void, String> {

        private Context mContext;
        /**
         * Filled only on an HTTP 200 response, as in GetTimeZone.
         */
        private String serverResponse;

        private SunsetSunrise(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                //connect to url and write the server response in serverResponse
                if (urlConnection.getResponseCode() == 200) {

                    serverResponse = readStream(urlConnection.getInputStream());
                    Log.v("CatalogClient", serverResponse);

                }

            } catch (MalformedURLException e) {
                FirebaseCrash.log("SunsetSunrise - MalformedURLException");
                e.printStackTrace();
            } catch (IOException e) {
                FirebaseCrash.log("SunsetSunrise - IOException");
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                //Convert our serverResponse to JSONObject
                JSONObject object;
                JSONObject sunsetSunriseJSON;
                // Both times sit in the "results" object of the response.
                object = new JSONObject(serverResponse);
                sunsetSunriseJSON = object.getJSONObject("results");

                sunrise = sunsetSunriseJSON.getString("sunrise");
                sunset = sunsetSunriseJSON.getString("sunset");

                // Called on the UI thread from onPostExecute, after GetTimeZone has already set
                // the offsets updateView needs.
                updateView();

            } catch (Exception e) {
                // A failed or malformed response leaves the previous sunrise and sunset in place,
                // clears locationSet and hides the spinner. The results panel is not redrawn.
                FirebaseCrash.log("SunsetSunrise - Cannot retrieve Sunset and sunrise");
                Toast.makeText(mContext, thisContext.getResources().getString(R.string.error_sunsetsunrise), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                locationSet = false;
                pb.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Same line-joining read as in GetTimeZone.
         */
        private String readStream(InputStream inputStream) {

            BufferedReader bufferedReader = null;
            StringBuilder stringBuilder = new StringBuilder();

            try {

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                //Just close our BufferedReader

                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            return stringBuilder.toString();
        }
    }
}

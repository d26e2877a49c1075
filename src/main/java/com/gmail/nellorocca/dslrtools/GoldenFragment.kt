/*
 * Shows the morning and evening blue and golden hour times for a city the user picks, either
 * through the Places search or from three recent entries. Picking a place stores latitude and
 * longitude in fields and starts FetchSunTimesTask. That task asks the Google Time Zone API for
 * offsets in the background, then a sunrise-sunset service for UTC sunrise and sunset. On the UI
 * thread it hands the results to the fragment, and updateSunTimes converts them to local clock
 * strings and spreads them one hour either side. Recent places are kept in default
 * SharedPreferences under name, Lat and Lng keys per slot, in step with three TextViews. Times,
 * offsets, the custom date and the location survive re-creation through onSaveInstanceState and
 * onCreate, so onActivityCreated can redraw without a request.
 */
package com.gmail.nellorocca.dslrtools

import android.animation.Animator
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.AppCompatImageButton
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.gmail.nellorocca.dslrtools.exposure.DatePickerFragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment
import java.lang.ref.WeakReference
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import org.json.JSONObject

/**
 * Shows times for Golden and Blue Hour with respect to a location chosen by the user with Place API.
 */
class GoldenFragment : Fragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Custom date parts from the picker. The month is zero-based as in Calendar, so June is 5 and
     * display code adds 1; these are only read when customDate is true.
     */
    private var customMonth = 0
    private var customDay = 0
    /**
     * True shows times as 12-hour text with an AM/PM marker; read from the isAmPm preference in
     * onCreateView and toggled from the menu.
     */
    private var amPm = false
    /**
     * Pixel height of the display, read in setupPlaceSearch; used as the off-screen translation
     * when sliding loadedView in and out.
     */
    private var screenHeight = 0
    /**
     * emptyView and loadedView swap visibility: the empty layout before a place is chosen or after
     * a failure, the loaded layout once times are drawn.
     */
    private lateinit var emptyView: View
    private lateinit var loadedView: View
    private lateinit var progressBar: ProgressBar
    private lateinit var cardSearch: CardView
    private lateinit var blueStart1: TextView
    private lateinit var blueEnd1: TextView
    private lateinit var blueStart2: TextView
    private lateinit var blueEnd2: TextView
    private lateinit var goldenStart1: TextView
    private lateinit var goldenEnd1: TextView
    private lateinit var goldenStart2: TextView
    private lateinit var goldenEnd2: TextView
    private lateinit var emptyGoldenImage: ImageView
    private lateinit var firstRecent: TextView
    private lateinit var secondRecent: TextView
    private lateinit var thirdRecent: TextView
    private lateinit var textDate: TextView
    /**
     * True once a date is picked; from then on requests and the date label use customYear,
     * customMonth and customDay instead of today.
     */
    private var customDate = false
    /**
     * True from the moment a place is picked, before any reply arrives. It gates redraws on
     * re-creation and on the 12/24-hour toggle, and a failed fetch sets it back to false.
     */
    private var locationSet = false
    private var customYear = 0
    private val logTag = "GoldenFragment"

    /**
     * Appended to the time zone request URL in each of the three places that start
     * FetchSunTimesTask.
     */
    private val apiKey = "YOUR_API_KEY"

    /**
     * Raw UTC sunrise and sunset strings from the sunrise-sunset reply, shaped as a date, then
     * 'T', then hh:mm:ss plus a suffix; empty until the first fetch.
     */
    private var sunriseTime = ""
    private var sunsetTime = ""
    /**
     * Whole-second offsets from the time zone reply, kept as strings; formatLocalTime adds both,
     * so rawOffset 3600 with dstOffset 3600 shifts UTC by two hours.
     */
    private var dstOffset = ""
    private var rawOffset = ""
    /**
     * Coordinates as decimal strings, inserted directly into both request URLs and saved across
     * re-creation when locationSet is true.
     */
    private var latitude = ""
    private var longitude = ""

    /**
     * Shifts the hour of a golden or blue hour time by the given value.
     *
     * @param time [String] raw blue hour timer
     * @param i [Int] value to subtract/add
     */
    private fun shiftTime(time: String, i: Int): String {
        //time comes as input (i.e. "04:32:10")
        val timeList = time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        //4 --> modifies var with the shifted hour
        timeList[0] = ((Integer.parseInt(timeList[0]) + i + 24) % 24).toString()
        // Hours wrap around midnight, so 23 + 1 gives "00" and 0 - 1 gives "23". Pads a single
        // digit so the hour keeps two characters, e.g. 4 + 1 gives "05".
        if (timeList[0].length == 1) {
            //04
            timeList[0] = "0" + timeList[0]
        }

        // Rebuilds exactly three colon-separated pieces, so the input needs hours, minutes and
        // seconds. A 12-hour string such as '04:32:10 PM' splits into '04', '32' and '10 PM', so
        // the AM/PM suffix rides along unchanged in the last piece.
        val newTime = StringBuilder()
        //put back date with format hour:minute:seconds
        for (index in 0..2) {
            newTime.append(timeList[index])
            if (index != 2) {
                newTime.append(":")
            }
        }

        return newTime.toString()
    }

    /**
     * Setup autocomplete fragment.
     *
     * @param container can be null.
     */
    private fun setupPlaceSearch(container: ViewGroup?) {

        //Show cardSearch
        cardSearch.visibility = View.VISIBLE

        // The autocomplete fragment is looked up in the activity's fragment manager, not in this
        // fragment's child manager; the cast throws if no fragment with that id exists.
        val autocompleteFragment = activity!!.supportFragmentManager.findFragmentById(R.id.place_autocomplete_fragment) as SupportPlaceAutocompleteFragment

        //Display only cities
        autocompleteFragment.setFilter(AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES).build())

        //Get screen height for animations
        val metrics = DisplayMetrics()
        // Full display height, so translating loadedView by it moves the layout entirely below the
        // screen.
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        screenHeight = metrics.heightPixels

        // The clear button is found inside the autocomplete fragment's own view; if that view does
        // not exist yet this is null and no clear handler is attached.
        val clearButton = autocompleteFragment.view
                ?.findViewById<AppCompatImageButton>(R.id.place_autocomplete_clear_button)

        // Clearing drops locationSet, so later hour-format toggles and re-creations stop redrawing
        // times. The loaded layout slides down first and is only swapped for the empty layout when
        // the animation ends.
        clearButton?.setOnClickListener {
            locationSet = false
            autocompleteFragment.setText("")

            //Perform hide animation
            loadedView.animate().translationY(screenHeight.toFloat())
                    .setListener(object : Animator.AnimatorListener {

                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        // Visibility changes wait for the end so the slide stays visible; the
                        // start, cancel and repeat callbacks do nothing.
                        override fun onAnimationEnd(animation: Animator) {

                            emptyView.visibility = View.VISIBLE
                            loadedView.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationStart(animation: Animator) {

                        }
                    }).start()
        }

            autocompleteFragment.setOnPlaceSelectedListener(object : com.google.android.gms.location.places.ui.PlaceSelectionListener {
                // On a search error the screen returns to the empty state, the same reset
                // parseSunTimes performs after a failed fetch.
                override fun onError(status: Status) {
                    Log.i(logTag, "An error occurred in onPlaceSelectedListener: " + status)
                    locationSet = false
                    emptyView.visibility = View.VISIBLE
                    loadedView.visibility = View.GONE
                    progressBar.visibility = View.INVISIBLE
                }

                override fun onPlaceSelected(place: com.google.android.gms.location.places.Place) {
                    // The Thread(...).run() that follows calls the runnable directly on the
                    // calling thread, so shiftRecentPlaces updates the recent TextViews on the UI
                    // thread and finishes before the fetch starts.
                    Log.i(logTag, "Place: " + place.name
                            + "; lat: " + place.latLng.latitude
                            + "; lng: " + place.latLng.longitude)

                    //Shift most recent locations
                    Thread(Runnable { shiftRecentPlaces(place.name.toString(), place.latLng.latitude, place.latLng.longitude) }).run()

                    progressBar.visibility = View.VISIBLE
                    // Set before the reply arrives; parseSunTimes sets it back to false if the
                    // request fails.
                    locationSet = true

                    //Get location
                    latitude = place.latLng.latitude.toString()
                    // Stored in fields rather than passed on, because FetchSunTimesTask reads
                    // latitude and longitude back from the fragment to build the sunrise-sunset
                    // request.
                    longitude = place.latLng.longitude.toString()

                    // We need to set the time of the request in seconds
                    val time = if (!customDate) System.currentTimeMillis() / 1000
                    else GregorianCalendar(customYear, customMonth, customDay).timeInMillis / 1000

                    // The time above is epoch seconds for the time zone request, which lets it
                    // decide whether daylight saving applies; a custom date gives local midnight
                    // of that day in the device zone. The empty layout is hidden only when a
                    // container was supplied.
                    if (container != null) {
                        emptyView.visibility = View.INVISIBLE
                    }

                    // The task holds the fragment only through a WeakReference, so the fragment
                    // can be collected while the request runs; the task then drops its result.
                    val task = FetchSunTimesTask(WeakReference(this@GoldenFragment))
                    // First request of the pair, to the Time Zone API with the coordinates and
                    // timestamp; the sunrise-sunset request follows inside the task.
                    task.execute("https://maps.googleapis.com/maps/api/timezone/json?location=$latitude,$longitude&timestamp=$time&KEY=$apiKey")
                }

            })

        // On a re-created fragment with a restored location, the loaded layout and the clear
        // button show at once; the times themselves are drawn by onActivityCreated.
        if (locationSet) {
            clearButton?.visibility = View.VISIBLE
            emptyView.visibility = View.INVISIBLE
            loadedView.visibility = View.VISIBLE
        } else
            autocompleteFragment.setText("")

            // Runs whether or not a location is set, since the else covers only setText; the
            // search input text is tinted light gray.
            val searchBox: TextView = autocompleteFragment.view!!.findViewById(R.id.place_autocomplete_search_input)
            searchBox.setTextColor(Color.LTGRAY)
    }

    /**
     * Save most recent locations
     */
    private fun shiftRecentPlaces(place: String, lat: Double, lng: Double) {

        // SharedPreferences stores floats, not doubles, so the coordinates are narrowed to Float
        // and keep only about seven significant digits.
        val pLat = lat.toFloat()
        val pLng = lng.toFloat()
        Log.d(logTag, "Now saving lat: " + pLat + " and lng: " + pLng)
        // Picking the place already on top changes nothing. Otherwise the list shifts down, third
        // taking second and second taking first, before the new place goes first; copying in the
        // other order would overwrite an entry before it is moved. Example: A, B, C plus D gives
        // D, A, B, and C is dropped.
        if (firstRecent.text != place) {
            thirdRecent.text = secondRecent.text
            // An empty slot is hidden rather than shown blank.
            thirdRecent.visibility = if (thirdRecent.text != "") View.VISIBLE else View.GONE
            // Each slot is stored under its name key plus Lat and Lng keys. apply() updates the
            // in-memory preferences at once, so the getFloat reads that follow see values just
            // written.
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putString("thirdRecent", thirdRecent.text.toString())
                    .apply()
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putFloat("thirdRecentLat",
                            PreferenceManager.getDefaultSharedPreferences(activity)
                                    .getFloat("secondRecentLat", 0f))
                    .apply()
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putFloat("thirdRecentLng",
                            PreferenceManager.getDefaultSharedPreferences(activity)
                                    .getFloat("secondRecentLng", 0f))
                    .apply()
            secondRecent.text = firstRecent.text
            secondRecent.visibility = if (secondRecent.text != "") View.VISIBLE else View.GONE
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putString("secondRecent", secondRecent.text.toString())
                    .apply()
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putFloat("secondRecentLat",
                            PreferenceManager.getDefaultSharedPreferences(activity)
                                    .getFloat("firstRecentLat", 0f))
                    .apply()
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putFloat("secondRecentLng",
                            PreferenceManager.getDefaultSharedPreferences(activity)
                                    .getFloat("firstRecentLng", 0f))
                    .apply()
            // The new place is written last, after its old occupant has moved to the second slot.
            firstRecent.text = place
            firstRecent.visibility = if (firstRecent.text != "") View.VISIBLE else View.GONE
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putString("firstRecent", firstRecent.text.toString())
                    .apply()
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putFloat("firstRecentLat", pLat)
                    .apply()
            PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit()
                    .putFloat("firstRecentLng", pLng)
                    .apply()
        }
    }

    /**
     * Update the sun times views.
     */
    private fun updateSunTimes() {

        // A local copy: the next-day shift below must not build up on the kept value each redraw.
        var sunsetTime = this.sunsetTime

        //Parse sunrise/sunset strings
        val sunriseDay = sunriseTime.split("T".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()[0].split("-".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()[2]

        // The day of month is the third dash-separated field of the part before 'T', so a date
        // ending in -21 gives '21'.
        val sunsetDay = sunsetTime.split("T".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()[0].split("-".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()[2]

        //Check if sunset is the day after sunrise
        val matcherDays = Regex(sunriseDay).containsMatchIn(sunsetDay)

        // Sunrise and sunset are UTC, so the sunset can fall on the next UTC day, and then its
        // hour gets 24 added to keep it after sunrise. The check is a regex search for the sunrise
        // day inside the sunset day text, so '21' against '22' counts as different days.
        if (!matcherDays) {
            // Example: a next-day sunset at 'T01:10:00' gives the new hour '25'.
            val newSunsetHour = (Integer.parseInt(sunsetTime.split("T".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[1]
                    .split(":".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()[0]) + 24).toString()

            // The pattern is 'T' plus the old hour, so 'T01' becomes 'T25' and the clock reads
            // 'T25:10:00'. parseToSeconds then gives 90600, and with an offset of -18000
            // formatLocalTime prints 20:10:00 instead of a time before midnight.
            val regex = Regex("T" + sunsetTime.split("T".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                    .split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
            // Replaces every "T" plus that hour in the string; only the local copy changes, so
            // calling updateSunTimes again starts from the service's value.
            sunsetTime = regex.replace(sunsetTime, "T" + newSunsetHour)
        }

        //Set the new times
        blueStart1.text = shiftTime(formatLocalTime(parseToSeconds(sunriseTime)), -1)
        // The eight labels follow one pattern: morning blue hour is the hour before sunrise and
        // morning golden hour the hour after; evening golden hour is the hour before sunset and
        // blue hour the hour after. Each outer end comes from shiftTime moving the formatted hour
        // by one.
        blueEnd1.text = formatLocalTime(parseToSeconds(sunriseTime))
        goldenStart1.text = formatLocalTime(parseToSeconds(sunriseTime))
        goldenEnd1.text = shiftTime(formatLocalTime(parseToSeconds(sunriseTime)), +1)
        goldenStart2.text = shiftTime(formatLocalTime(parseToSeconds(sunsetTime)), -1)
        goldenEnd2.text = formatLocalTime(parseToSeconds(sunsetTime))
        blueStart2.text = formatLocalTime(parseToSeconds(sunsetTime))
        blueEnd2.text = shiftTime(formatLocalTime(parseToSeconds(sunsetTime)), +1)
        Log.i(logTag, "Sunset time: $sunsetTime")

        //Perform show animation
        loadedView.translationY = screenHeight.toFloat()
        // loadedView is first placed one screen height down, then slides to 0; a
        // ViewPropertyAnimator starts without an explicit start(). The layout becomes visible and
        // the progress and empty views hide as the slide begins.
        loadedView.animate().translationY(0f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                        loadedView.visibility = View.VISIBLE
                        progressBar.visibility = View.INVISIBLE
                        emptyView.visibility = View.INVISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {

                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
    }

    /**
     * Convert the API time string to int seconds
     */
    private fun parseToSeconds(time: String): Int {
        // Takes the clock part after 'T' and splits it on ':'; take(2) keeps only the two second
        // digits, dropping any zone suffix. Example: 'T19:30:05+00:00' gives 19*3600 + 30*60 + 5 =
        // 70205. Hours above 23, from the next-day shift, pass through unchanged.
        val timeString = time.split("T".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                .split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val hours = timeString[0]
        val minutes = timeString[1]
        val seconds = timeString[2]
                .take(2)
        return Integer.parseInt(hours) * 3600 +
                Integer.parseInt(minutes) * 60 +
                Integer.parseInt(seconds)
    }

    /**
     * Show DatePickerFragment
     */
    private fun showDatePicker() {

        // A new picker each time. When a custom date exists it is passed in the arguments under
        // customDay, customMonth and customYear, with the month still zero-based.
        val newFragment = DatePickerFragment()
        if (customDate) {
            val args = Bundle()
            args.putInt("customDay", customDay)
            args.putInt("customMonth", customMonth)
            args.putInt("customYear", customYear)
            newFragment.arguments = args
        }

        // Registers this fragment as the picker's target with request code 0, the link back for
        // the chosen date, then shows the picker in the activity's fragment manager under the tag
        // datePicker.
        newFragment.setTargetFragment(this, 0)
        newFragment.show(activity!!.supportFragmentManager, "datePicker")
    }

    /**
     * Apply dark or black theme colors to fragment's views.
     *
     * @param view [View] current view
     */
    private fun applyTheme(view: View) {
        // The dark and black themes match by substring of the stored Theme value, which defaults
        // to light. They tint the seven icons light gray and swap in the white empty-state
        // background.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getString("Theme", "light").contains(Regex("dark"))
                || PreferenceManager.getDefaultSharedPreferences(activity).getString("Theme", "light")!!.contains(Regex("black"))) {
            val iconList = listOf(
                    R.id.iconMoon1,
                    R.id.iconMoon2,
                    R.id.iconBlue1,
                    R.id.iconBlue2,
                    R.id.iconGolden1,
                    R.id.iconGolden2,
                    R.id.iconSun).map { view.findViewById<ImageView>(it) }

            iconList.forEach { it.setColorFilter(Color.LTGRAY) }
            var background: Drawable? = null
            // Below Android M the one-argument getDrawable is used; otherwise the overload taking
            // a theme is called with null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                background = activity!!.resources.getDrawable(R.drawable.empty_background_white)
            } else {
                background = activity!!.resources.getDrawable(R.drawable.empty_background_white, null)
            }
            emptyGoldenImage.setImageDrawable(background)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Light themes only get an explicit white card background below Android M.
            cardSearch.setBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Format int seconds to HH:mm:ss.
     */
    private fun formatLocalTime(seconds: Int): String {
        // Sum of the raw and daylight offsets in seconds, from the latest time zone reply; both
        // strings must parse as integers or Integer.parseInt throws NumberFormatException.
        val offset = Integer.parseInt(rawOffset) + Integer.parseInt(dstOffset)
        // Example: 70205 UTC seconds with offsets 3600 and 3600 gives 77405, so seconds 5, minutes
        // 1805 / 60 = 30 and hour 21, printed as '21:30:05'.
        val sec = (seconds+offset) % 60
        var parsedSec = sec.toString()

        if (parsedSec.length == 1) {
            parsedSec = "0$parsedSec"
        }

        var parsedMin = ((seconds+offset) % 3600 / 60).toString()

        if (parsedMin.length == 1) {
            parsedMin = "0$parsedMin"
        }

        // Hours can reach 24 or more from the offsets or the next-day shift in updateSunTimes, so
        // they wrap back to the hours after midnight.
        var hour = ((seconds+offset) / 3600)

        //Wrap hours past midnight
        if (hour >= 24)
            // Example: 90600 seconds after the next-day shift is hour 25, which becomes 1.
            hour %= 24

        var hours = hour.toString()

        if (hours.length == 1) {
            hours = "0$hours"
        }

        //final time string
        var localTime = "$hours:$parsedMin:$parsedSec"

        // The 24-hour string is parsed and reformatted with the US locale's AM/PM marker, so
        // '21:30:05' becomes '09:30:05 PM'. If parsing fails, the 24-hour string is returned.
        if (amPm) {
            try {
                //parsedTime --> date to parse
                val parsedTime = SimpleDateFormat("HH:mm:ss", Locale.ITALIAN).parse(localTime)
                //time --> final parsed date
                val time = SimpleDateFormat("hh:mm:ss a", Locale.US).format(parsedTime)

                localTime = time

            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        return localTime
    }

    /**
     * Move the clicked recent place to the top of the recent places.
     *
     * @param i [Int] Index of place
     */
    private fun swapRecentPlaces(i: Int) {
        // Holds the clicked entry's name and coordinates while the entries above it move down one
        // slot.
        val tempPlace: CharSequence
        val tempLat: Float
        val tempLng: Float
        // 1 swaps the first two entries; 2 rotates all three, so A, B, C becomes C, A, B; any
        // other index does nothing. Each slot's coordinates are read from their keys before being
        // overwritten, relying on apply() updating in-memory values at once.
        when (i) {
            //Second recent place
            1 -> {
                tempPlace = secondRecent.text
                tempLat = PreferenceManager.getDefaultSharedPreferences(activity).getFloat("secondRecentLat", 0f)
                tempLng = PreferenceManager.getDefaultSharedPreferences(activity).getFloat("secondRecentLng", 0f)
                secondRecent.text = firstRecent.text
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("secondRecent", secondRecent.text.toString()).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("secondRecentLat",
                        PreferenceManager.getDefaultSharedPreferences(activity).getFloat("firstRecentLat", 0f)).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("secondRecentLng",
                        PreferenceManager.getDefaultSharedPreferences(activity).getFloat("firstRecentLng", 0f)).apply()

                firstRecent.text = tempPlace
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("firstRecent", firstRecent.text.toString()).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("firstRecentLat", tempLat).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("firstRecentLng", tempLng).apply()
            }
            //Third recent place
            2 -> {
                tempPlace = thirdRecent.text
                tempLat = PreferenceManager.getDefaultSharedPreferences(activity).getFloat("thirdRecentLat", 0f)
                tempLng = PreferenceManager.getDefaultSharedPreferences(activity).getFloat("thirdRecentLng", 0f)
                // The third slot takes the second before the second is overwritten by the first.
                thirdRecent.text = secondRecent.text
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("thirdRecent", thirdRecent.text.toString()).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("thirdRecentLat",
                        PreferenceManager.getDefaultSharedPreferences(activity).getFloat("secondRecentLat", 0f)).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("thirdRecentLng",
                        PreferenceManager.getDefaultSharedPreferences(activity).getFloat("secondRecentLng", 0f)).apply()

                secondRecent.text = firstRecent.text
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("secondRecent", secondRecent.text.toString()).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("secondRecentLat",
                        PreferenceManager.getDefaultSharedPreferences(activity).getFloat("firstRecentLat", 0f)).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("secondRecentLng",
                        PreferenceManager.getDefaultSharedPreferences(activity).getFloat("firstRecentLng", 0f)).apply()

                firstRecent.text = tempPlace
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("firstRecent", firstRecent.text.toString()).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("firstRecentLat", tempLat).apply()
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putFloat("firstRecentLng", tempLng).apply()
            }
        }
    }

    /**
     * Load a recent place from [SharedPreferences] and request its times.
     *
     * @param i [Int] index of the recent place
     */
    private fun loadRecentPlace(i: Int) {
        // Reads the name and coordinates of slot 0, 1 or 2 into the fields; a missing key gives 0f
        // coordinates and an empty name. Any other index leaves shouldExecute false and nothing
        // happens.
        var place = ""
        var shouldExecute = false
        when (i) {
            0 -> {
                latitude = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getFloat("firstRecentLat", 0f).toString()
                longitude = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getFloat("firstRecentLng", 0f).toString()
                place = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString("firstRecent", "")
                Log.d(logTag, "First recent: place = " + place + ", lat = " + latitude + ", lng = " + longitude)
                shouldExecute = true
            }
            1 -> {
                latitude = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getFloat("secondRecentLat", 0f).toString()
                longitude = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getFloat("secondRecentLng", 0f).toString()
                place = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString("secondRecent", "")
                Log.d(logTag, "Second recent: place = " + place + ", lat = " + latitude + ", lng = " + longitude)
                shouldExecute = true
            }
            2 -> {
                latitude = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getFloat("thirdRecentLat", 0f).toString()
                longitude = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getFloat("thirdRecentLng", 0f).toString()
                place = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString("thirdRecent", "")
                Log.d(logTag, "Third recent: place = " + place + ", lat = " + latitude + ", lng = " + longitude)
                shouldExecute = true
            }
        }
        // From here the steps match onPlaceSelected: progress shown, location marked set, empty
        // layout hidden and a fetch started. The list is not reordered here; the click handlers
        // call swapRecentPlaces afterwards.
        if (shouldExecute) {

            progressBar.visibility = View.VISIBLE
            locationSet = true

            // We need to set UTC time of the request in seconds
            val time = if (!customDate) System.currentTimeMillis() / 1000
            else GregorianCalendar(customYear, customMonth, customDay).timeInMillis / 1000

            emptyView.visibility = View.INVISIBLE
            // The search box shows the recalled place name so it matches the entry that was
            // tapped.
            val autocompleteFragment = activity!!.supportFragmentManager.findFragmentById(R.id.place_autocomplete_fragment) as SupportPlaceAutocompleteFragment
            autocompleteFragment.setText(place)

            val task = FetchSunTimesTask(WeakReference(this))

            task.execute("https://maps.googleapis.com/maps/api/timezone/json?location=$latitude,$longitude&timestamp=$time&KEY=$apiKey")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_golden, container, false)

        if (rootView == null)
            Log.d(logTag, "View null")

        //Set toolbar
        val toolbar = activity!!.findViewById<Toolbar>(R.id.toolbar_main)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)

        //Setup views
        if (rootView != null) {
            // All lateinit views are bound here; methods that touch them, including updateSunTimes
            // from onActivityCreated, depend on this having run.
            progressBar = rootView.findViewById(R.id.progress_bar)
            emptyView = rootView.findViewById(R.id.golden_empty_layout)
            loadedView = rootView.findViewById(R.id.golden_loaded_layout)
            blueStart1 = rootView.findViewById(R.id.text_start_blue1)
            blueEnd1 = rootView.findViewById(R.id.text_end_blue1)
            blueStart2 = rootView.findViewById(R.id.text_start_blue2)
            blueEnd2 = rootView.findViewById(R.id.text_end_blue2)
            goldenStart1 = rootView.findViewById(R.id.text_start_golden1)
            goldenEnd1 = rootView.findViewById(R.id.text_end_golden1)
            goldenStart2 = rootView.findViewById(R.id.text_start_golden2)
            goldenEnd2 = rootView.findViewById(R.id.text_end_golden2)
            emptyGoldenImage = rootView.findViewById(R.id.empty_golden_image)
            firstRecent = rootView.findViewById(R.id.textFirstRecent)
            secondRecent = rootView.findViewById(R.id.textSecondRecent)
            thirdRecent = rootView.findViewById(R.id.textThirdRecent)
            textDate = rootView.findViewById(R.id.textDate)
        }
        // The search card belongs to the activity's layout, not this fragment's, so it is found
        // through the activity.
        cardSearch = activity!!.findViewById(R.id.frame_card)


        // The three recent entries are filled from preferences, and empty ones are hidden.
        firstRecent.text = PreferenceManager.getDefaultSharedPreferences(activity).getString("firstRecent", "")
        firstRecent.visibility = if (firstRecent.text != "") View.VISIBLE else View.GONE
        // The first entry is already on top, so it only reloads; the other two reload and then
        // move to the top.
        firstRecent.setOnClickListener { loadRecentPlace(0) }
        secondRecent.text = PreferenceManager.getDefaultSharedPreferences(activity).getString("secondRecent", "")
        secondRecent.visibility = if (secondRecent.text != "") View.VISIBLE else View.GONE
        secondRecent.setOnClickListener {
            loadRecentPlace(1)
            // loadRecentPlace has already copied this slot's coordinates into the fields, so the
            // swap after it does not change the request. Thread.run() executes swapRecentPlaces
            // immediately on this thread.
            Thread(Runnable { swapRecentPlaces(1) }).run()
        }
        thirdRecent.text = PreferenceManager.getDefaultSharedPreferences(activity).getString("thirdRecent", "")
        thirdRecent.visibility = if (thirdRecent.text != "") View.VISIBLE else View.GONE
        thirdRecent.setOnClickListener {
            loadRecentPlace(2)
            Thread(Runnable { swapRecentPlaces(2) }).run()
        }


        val api = com.google.android.gms.common.GoogleApiAvailability.getInstance()

        // container must be non-null here; its context serves the availability check, the dialog
        // and the hour-format preference.
        val status = api.isGooglePlayServicesAvailable(container!!.context)

        // Without Google Play Services the search card is hidden and a dialog explains why; place
        // search is set up only on success.
        if (status == ConnectionResult.SUCCESS) {
            setupPlaceSearch(container)
        } else {
            Log.e(logTag, "Google Play Services not available")
            cardSearch.visibility = View.GONE
            (activity as AppCompatActivity).supportActionBar?.setTitle(getString(R.string.title_golden))
            val alertDialog = AlertDialog.Builder(container.context).setMessage(getString(R.string.play_services_missing)).create()
            alertDialog.show()
        }

        //Check if user has 12 or 24 hour format
        amPm = PreferenceManager.getDefaultSharedPreferences(container.context).getBoolean("isAmPm", !DateFormat.is24HourFormat(container.context))

        //Date textView
        var date = ""
        // The hour format above defaults to the opposite of the system 24-hour setting when isAmPm
        // was never stored. In the date label the zero-based month gets 1 added, so customMonth 5
        // shows as 6.
        if (customDate) {
            val parsedMonth = customMonth+1
            date = customYear.toString() + " / " + parsedMonth + " / " + customDay
        } else {
            val calendar = Calendar.getInstance()
            date = calendar.get(Calendar.YEAR).toString() + " / "  + (calendar.get(Calendar.MONTH) + 1) + " / " + calendar.get(Calendar.DAY_OF_MONTH)
        }
        textDate.text = date

        //Apply dark or black theme
        if (rootView != null)
            // Theme tinting runs last, after emptyGoldenImage and the icons have been inflated.
            applyTheme(rootView)

        //Return the view
        return rootView
    }

    /**
     * Restores the state written by onSaveInstanceState; the keys must match it exactly, including
     * locationSetted. This runs before onCreateView, so setupPlaceSearch sees the restored
     * locationSet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)

        //Restore onSaveInstanceState time values
        if (savedInstanceState != null) {
            sunriseTime = savedInstanceState.getString("Sunrise Time")
            sunsetTime = savedInstanceState.getString("Sunset Time")
            dstOffset = savedInstanceState.getString("dstOffset")
            rawOffset = savedInstanceState.getString("rawOffset")
            locationSet = savedInstanceState.getBoolean("locationSetted")
            customDate = savedInstanceState.getBoolean("customDate")
            if (customDate) {
                // The date parts were saved as strings, so they are parsed back to Int.
                customDay = Integer.parseInt(savedInstanceState.getString("customDay"))
                customMonth = Integer.parseInt(savedInstanceState.getString("customMonth"))
                customYear = Integer.parseInt(savedInstanceState.getString("customYear"))
            }
            if (locationSet) {
                latitude = savedInstanceState.getString("latitude")
                longitude = savedInstanceState.getString("longitude")
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        inflater.inflate(R.menu.menu_main, menu)
        // Without premium the premium theme items stay but are retitled, and choosing them opens
        // the donate dialog. The stored Theme value then decides the checked item; any unlisted
        // value, including the default light, checks the light item.
        if (MainActivity.premiumPurchased) {
            menu.removeItem(R.id.action_premium)
        } else {
            //Set custom titles for premium-only themes.
            menu.findItem(R.id.theme_blue).setTitle(getString(R.string.theme_blue_notpro))
            menu.findItem(R.id.theme_red).setTitle(getString(R.string.theme_red_notpro))
            menu.findItem(R.id.theme_black).setTitle(getString(R.string.theme_black_notpro))
        }

        //Set checked item
        when (PreferenceManager.getDefaultSharedPreferences(activity).getString("Theme", "light")) {
            "lightRed" -> menu.findItem(R.id.theme_red).isChecked = true
            "lightBlue" -> menu.findItem(R.id.theme_blue).isChecked = true
            "black" -> menu.findItem(R.id.theme_black).isChecked = true
            "dark" -> menu.findItem(R.id.theme_dark).isChecked = true
            else -> menu.findItem(R.id.theme_light).isChecked = true
        }

        //Remove useless items for this fragment
        menu.removeItem(R.id.action_camera_type)
        menu.removeItem(R.id.action_unit)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Every branch, including else, returns true, so no selection is passed on.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_about -> {
                (activity as MainActivity).openAbout()
                return true
            }

            R.id.action_calendar -> {
                showDatePicker()
                return true
            }

            R.id.action_hour -> {
                // The new format is stored under isAmPm. When a location is set, the times are
                // redrawn from the kept raw strings and no new request is made.
                amPm = !amPm
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("isAmPm", amPm).apply()
                Snackbar.make(view!!,
                        if (amPm)
                            activity!!.resources.getString(R.string.snackbar_ampm)
                        else
                            activity!!.resources.getString(R.string.snackbar_24h),
                        Snackbar.LENGTH_LONG)
                        .show()
                if (locationSet) {
                    updateSunTimes()
                }
                return true
            }

            R.id.theme_light -> {
                // Theme items act only when not already checked; light and dark are free, while
                // red, blue and black need premiumPurchased.
                if (!item.isChecked) {
                    (activity as MainActivity).logSelectContent("Green", "Theme")
                    item.isChecked = true
                    (activity as MainActivity).restartWithTheme("light")
                }
                return true
            }

            R.id.theme_red -> {
                if (!item.isChecked)
                    // Without premium the donate dialog opens and the check mark does not move.
                    if (MainActivity.premiumPurchased) {
                        (activity as MainActivity).logSelectContent("Red", "Theme")
                        item.isChecked = true
                        (activity as MainActivity).restartWithTheme("lightRed")
                    } else {
                        (activity as MainActivity).showDonateDialog()
                    }
                return true
            }

            R.id.theme_blue -> {
                if (!item.isChecked)
                    if (MainActivity.premiumPurchased) {
                        (activity as MainActivity).logSelectContent("Blue", "Theme")
                        item.isChecked = true
                        (activity as MainActivity).restartWithTheme("lightBlue")
                    } else {
                        (activity as MainActivity).showDonateDialog()
                    }
                return true
            }

            R.id.theme_black -> {
                if (!item.isChecked)
                    if (MainActivity.premiumPurchased) {
                        (activity as MainActivity).logSelectContent("Black", "Theme")
                        item.isChecked = true
                        (activity as MainActivity).restartWithTheme("black")
                    } else {
                        (activity as MainActivity).showDonateDialog()
                    }
                return true
            }

            R.id.theme_dark -> {
                if (!item.isChecked) {
                    (activity as MainActivity).logSelectContent("Dark", "Theme")
                    item.isChecked = true
                    (activity as MainActivity).restartWithTheme("dark")
                }
                return true
            }

            R.id.action_premium -> {
                (activity as MainActivity).showDonateDialog()
                return true
            }

            else -> return true
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // After re-creation with a location, the times are redrawn from the restored sunrise,
        // sunset and offset strings without a new request; the views were bound in onCreateView by
        // this point.
        if (locationSet) {
            updateSunTimes()
        }
        super.onActivityCreated(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)

        // If user selected a place save lat and lng
        outState.putBoolean("locationSetted", locationSet)
        // The custom date and coordinates are written only when in use, matching the conditional
        // reads in onCreate.
        outState.putBoolean("customDate", customDate)
        if (customDate) {
            outState.putString("customDay", customDay.toString())
            outState.putString("customMonth", customMonth.toString())
            outState.putString("customYear", customYear.toString())
        }

        if (locationSet) {
            outState.putString("latitude", latitude)
            outState.putString("longitude", longitude)
        }

        // Raw times and offsets are always saved, as empty strings before the first fetch.
        outState.putString("Sunset Time", sunsetTime)
        outState.putString("Sunrise Time", sunriseTime)
        outState.putString("dstOffset", dstOffset)
        outState.putString("rawOffset", rawOffset)

        Log.d(logTag, "onSaveInstanceState called")
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        // The month arrives zero-based and is stored that way; only the label adds 1.
        customDate = true
        customDay = day
        customMonth = month
        customYear = year
        val parsedMonth = customMonth+1
        val date = customYear.toString() + " / " + parsedMonth + " / " + customDay
        textDate.text = date
        // Epoch seconds of local midnight on the chosen date, used as the time zone request's
        // timestamp.
        val calendar = GregorianCalendar(customYear, customMonth, customDay)
        val time = calendar.timeInMillis / 1000
        // With a place set, the times are fetched again for the new date; otherwise the date is
        // used by the next search or recent entry.
        if (locationSet) {
            val task = FetchSunTimesTask(WeakReference(this))
            task.execute("https://maps.googleapis.com/maps/api/timezone/json?location=$latitude,$longitude&timestamp=$time&KEY=$apiKey")
        }
    }

    /**
     * A nested, not inner, class, so the task holds no strong link to the fragment. Both requests
     * run in doInBackground, and parseSunTimes then writes the results into the fragment on the UI
     * thread.
     */
    private class FetchSunTimesTask(private val fragment: WeakReference<GoldenFragment>) : AsyncTask<String, Void, String>() {

        /**
         * Written in doInBackground and read in onPostExecute. It carries the latest reply, and
         * null marks a failure; the task's return value carries no data.
         */
        private var response: String? = ""
        private var dstOffset = ""
        private var rawOffset = ""

        override fun doInBackground(vararg params: String): String? {
            // No network, a server error or a reply without the expected fields leaves no
            // response, which parseSunTimes reports.
            return try {
                requestTimes(*params)
            } catch (e: Exception) {
                Log.e("GoldenFragment_Async", "Request failed", e)
                response = null
                null
            }
        }

        /**
         * Runs on the UI thread; parseSunTimes ignores result and reads the response field.
         */
        override fun onPostExecute(result: String?) {
            parseSunTimes(result)
        }

        /**
         * Requests the time zone of the place and then its sunrise and sunset times.
         *
         * @param param - the URL of the time zone request
         */
        private fun requestTimes(vararg param: String): String? {

            // If the fragment is already gone nothing is requested, and parseSunTimes later finds
            // the reference empty and stops.
            val goldenFragment = fragment.get() ?: return ""

            //TimeZone request
            Log.d("GoldenFragment_Async", "Requesting: " + param[0].substringBefore("&KEY="))
            // Runs inside doInBackground, so the blocking HTTP read stays off the UI thread; a
            // network or JSON failure here ends in doInBackground's catch.
            response = URL(param[0]).readText()

            Log.d("GoldenFragment_Async", "Response: $response")

            //Parse time zone string
            val timeZoneObject = JSONObject(response)
            // Both offsets are kept in the task until parseSunTimes hands them to the fragment on
            // the UI thread; formatLocalTime later parses them with Integer.parseInt, so they must
            // stay whole-second integer strings.
            dstOffset = timeZoneObject.getString("dstOffset")
            rawOffset = timeZoneObject.getString("rawOffset")
            //Sunrise Sunset request
            if (goldenFragment.customDate) {
                // With a custom date the request appends it as year-month-day with a one-based,
                // unpadded month, so month index 5 and day 7 give '-6-7'. The fragment's fields
                // are read here from the background thread.
                val url = "http://api.sunrise-sunset.org/json?lat=" + goldenFragment.latitude + "&lng=" + goldenFragment.longitude + "&formatted=0&date=" + goldenFragment.customYear.toString() + "-" + (goldenFragment.customMonth + 1).toString() + "-" + goldenFragment.customDay.toString()
                Log.d("GoldenFragment_Async", "Requesting: " + url)
                response = URL(url).readText()
            } else {
                // Without a custom date no date parameter is sent.
                val url = "http://api.sunrise-sunset.org/json?lat=" + goldenFragment.latitude + "&lng=" + goldenFragment.longitude + "&formatted=0"
                Log.d("GoldenFragment_Async", "Requesting: " + url)
                response = URL(url).readText()
            }

            Log.d("GoldenFragment_Async", "Response: $response")
            // Returns null; the sunrise-sunset reply stays in response for onPostExecute.
            return null
        }

        /**
         * Parses JSON string and saves sunrise and sunset timers.
         */
        private fun parseSunTimes(result: String?) {
            // Passes response on to AsyncTask's own onPostExecute before handling it.
            super.onPostExecute(response)

            // A collected fragment has no views to update, so the reply is dropped.
            val goldenFragment = fragment.get() ?: return

            // A failed request: as on a search error, the screen goes back to its empty state.
            if (response == null) {
                goldenFragment.locationSet = false
                goldenFragment.emptyView.visibility = View.VISIBLE
                goldenFragment.loadedView.visibility = View.GONE
                goldenFragment.progressBar.visibility = View.INVISIBLE
                return
            }

            //Parse sunrise-sunset string
            val responseObject = JSONObject(response)

            //results --> child we need to parse
            val results = responseObject.getJSONObject("results")

            // Sunrise and sunset come from the results object, and the offsets held by the task
            // move to the fragment together with them, before updateSunTimes redraws.
            goldenFragment.sunriseTime = results.getString("sunrise")
            goldenFragment.sunsetTime = results.getString("sunset")
            goldenFragment.dstOffset = dstOffset
            goldenFragment.rawOffset = rawOffset
            goldenFragment.updateSunTimes()
        }

    }
}

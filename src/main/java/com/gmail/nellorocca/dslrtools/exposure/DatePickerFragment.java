package com.gmail.nellorocca.dslrtools.exposure;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;

import java.util.Calendar;

/**
 * Activity fragment used to allow user to pick date.
 */
public class DatePickerFragment extends DialogFragment {
    /**
     * True only for API 21 and 22, both bounds inclusive; the manufacturer match ignores case.
     */
    private static boolean isSamsungLollipop() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung")
                && isSdkInRange(21,22);
    }

    private static boolean isSdkInRange(int minSdk, int maxSdk) {
        return Build.VERSION.SDK_INT >= minSdk && Build.VERSION.SDK_INT <= maxSdk;
    }

    /**
     * The object from getTargetFragment() must implement OnDateSetListener, or the cast throws ClassCastException.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle myBundle = getArguments();
        int year, month, day;

        // Samsung devices on API 21-22 get the dialog with a Holo light theme
        ContextThemeWrapper mContext = getActivity();
        if (isSamsungLollipop()) {
            mContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        }

        // if incoming data empty, use current date,
        // otherwise, use data supplied.
        if (myBundle == null) {
            // Calendar.MONTH is zero-based (January is 0), matching what DatePickerDialog expects,
            // so no adjustment is made.
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            // With a bundle present, any missing key reads as 0, so month 0 day 0 is passed as
            // given; months stay zero-based.
            year = myBundle.getInt("customYear");
            month = myBundle.getInt("customMonth");
            day = myBundle.getInt("customDay");
        }

        // return the dialog
        return new DatePickerDialog(mContext, (DatePickerDialog.OnDateSetListener) getTargetFragment(),
                year, month, day);
    }

}

package com.gmail.nellorocca.dslrtools.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    DatePickerDialog.OnDateSetListener onDateSet;

    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
        onDateSet = ondate;
    }
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle bundle = getArguments();

        int year, month, day;

        // With no arguments at all, the dialog opens on today's date.
        if (bundle == null) { //if no arguments set current date
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

        }else{  //if arguments set selectedDate
            // getInt returns 0 for a missing key; month is zero-based as in Calendar, so 0 means
            // January.
            year = bundle.getInt("customYear");
            month = bundle.getInt("customMonth");
            day = bundle.getInt("customDay");

        }


        // The listener given to setCallBack wins; without one, the target fragment is cast to the
        // listener, so it must implement OnDateSetListener or this throws ClassCastException.
        return new DatePickerDialog(getActivity(), onDateSet != null ? onDateSet :
                (DatePickerDialog.OnDateSetListener)getTargetFragment(), year, month, day);
    }



}

/*
 * Connects NdFragment's annotated fields and handlers to the views of its layout. The constructor
 * finds each view by id in source, casts it and writes it into the fragment, and for the two
 * spinners and the button also attaches listeners that call stopSpinnerItemSelected,
 * shutterSpinnerItemSelected and onClickFab. It keeps its own references to those three views so
 * unbind can detach the listeners and null every bound field.
 */
package com.gmail.nellorocca.dslrtools.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gmail.nellorocca.dslrtools.R;

public class NdFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private NdFragment target;

  /**
   * Held only so unbind can remove the listener registered on this view.
   */
  private View stopSpinnerView;
  private View shutterSpinnerView;
  private View myFabView;

  @UiThread
  public NdFragment_ViewBinding(final NdFragment target, View source) {
    this.target = target;

    target.textResult = Utils.findRequiredViewAsType(source, R.id.nd_result, "field 'textResult'", TextView.class);
    target.textShutterResult = Utils.findRequiredViewAsType(source, R.id.text_shutter_result, "field 'textShutterResult'", TextView.class);
    target.textNdCountdown = Utils.findRequiredViewAsType(source, R.id.textNdCountDown, "field 'textNdCountdown'", TextView.class);
    // The description string is used in the error raised when the id is missing or has the wrong
    // type.
    View view = Utils.findRequiredView(source, R.id.spinner_stop, "field 'stopSpinner' and method 'stopSpinnerItemSelected'");
    target.stopSpinner = Utils.castView(view, R.id.spinner_stop, "field 'stopSpinner'", Spinner.class);
    stopSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the chosen position is passed on; the row view and row id are ignored.
        target.stopSpinnerItemSelected(Utils.<Spinner>castParam(p0, "onItemSelected", 0, "stopSpinnerItemSelected", 0), p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.spinner_shutter, "field 'shutterSpinner' and method 'shutterSpinnerItemSelected'");
    target.shutterSpinner = Utils.castView(view, R.id.spinner_shutter, "field 'shutterSpinner'", Spinner.class);
    shutterSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.shutterSpinnerItemSelected(Utils.<Spinner>castParam(p0, "onItemSelected", 0, "shutterSpinnerItemSelected", 0), p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = Utils.findRequiredView(source, R.id.ndFAB, "field 'myFab' and method 'onClickFab'");
    target.myFab = Utils.castView(view, R.id.ndFAB, "field 'myFab'", FloatingActionButton.class);
    myFabView = view;
    // Clicks reach onClickFab through doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFab();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NdFragment target = this.target;
    // A second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textResult = null;
    target.textShutterResult = null;
    target.textNdCountdown = null;
    target.stopSpinner = null;
    target.shutterSpinner = null;
    target.myFab = null;

    ((AdapterView<?>) stopSpinnerView).setOnItemSelectedListener(null);
    stopSpinnerView = null;
    ((AdapterView<?>) shutterSpinnerView).setOnItemSelectedListener(null);
    shutterSpinnerView = null;
    myFabView.setOnClickListener(null);
    myFabView = null;
  }
}

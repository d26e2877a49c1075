/*
 * Binds a HyperFragment's fields to views in source and routes the camera spinner's selection
 * events to the fragment's handler. The spinner view is also kept in a field of its own so unbind
 * can remove that listener after the fragment's fields are nulled. unbind may run only once, and a
 * second call throws.
 */
package com.gmail.nellorocca.dslrtools.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gmail.nellorocca.dslrtools.R;

public class HyperFragment_ViewBinding implements Unbinder {
  private HyperFragment target;

  /**
   * Held apart from the fragment's field so the listener can still be detached after
   * target.cameraSpinner is nulled.
   */
  private View cameraSpinnerView;

  @UiThread
  public HyperFragment_ViewBinding(final HyperFragment target, View source) {
    this.target = target;

    View view;
    target.length = Utils.findRequiredViewAsType(source, R.id.lens_length, "field 'length'", EditText.class);
    target.aperture = Utils.findRequiredViewAsType(source, R.id.lens_aperture, "field 'aperture'", EditText.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.lens_focus, "field 'distance'", TextInputEditText.class);
    target.hyperfocalTitle = Utils.findRequiredViewAsType(source, R.id.text_hyperfocal_result, "field 'hyperfocalTitle'", TextView.class);
    target.nearLimitTitle = Utils.findRequiredViewAsType(source, R.id.text_near_limit_result, "field 'nearLimitTitle'", TextView.class);
    target.farLimitTitle = Utils.findRequiredViewAsType(source, R.id.text_far_limit_result, "field 'farLimitTitle'", TextView.class);
    target.hyperfocal = Utils.findRequiredViewAsType(source, R.id.hyperfocal_result, "field 'hyperfocal'", TextView.class);
    target.nearLimit = Utils.findRequiredViewAsType(source, R.id.near_limit_result, "field 'nearLimit'", TextView.class);
    target.farLimit = Utils.findRequiredViewAsType(source, R.id.far_limit_result, "field 'farLimit'", TextView.class);
    // One lookup serves both the field and the selection handler, so the error text names both if
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.camera_type_spinner, "field 'cameraSpinner' and method 'spinnerOnItemSelected'");
    target.cameraSpinner = Utils.castView(view, R.id.camera_type_spinner, "field 'cameraSpinner'", Spinner.class);
    cameraSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // The parent is cast to Spinner and only the position is passed on. The clicked row view
        // and its id are dropped.
        target.spinnerOnItemSelected(Utils.<Spinner>castParam(p0, "onItemSelected", 0, "spinnerOnItemSelected", 0), p2);
      }

      // A cleared selection is ignored, so sensorType keeps its last value.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.textInputLayout = Utils.findRequiredViewAsType(source, R.id.textInputLayout, "field 'textInputLayout'", TextInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HyperFragment target = this.target;
    // Clearing target first makes a repeated unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these fields are nulled, the spinner listener is removed through the kept view.
    // Spinner events then no longer reach a fragment whose views are released.
    target.length = null;
    target.aperture = null;
    target.distance = null;
    target.hyperfocalTitle = null;
    target.nearLimitTitle = null;
    target.farLimitTitle = null;
    target.hyperfocal = null;
    target.nearLimit = null;
    target.farLimit = null;
    target.cameraSpinner = null;
    target.textInputLayout = null;

    ((AdapterView<?>) cameraSpinnerView).setOnItemSelectedListener(null);
    cameraSpinnerView = null;
  }
}

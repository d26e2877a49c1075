/*
 * Connects IrFragment's annotated fields and handlers to the inflated layout. The constructor
 * looks up each required view by id, casts it and stores it in the fragment's field. For the
 * checkbox, the button and the spinner it also installs a listener that forwards to the matching
 * fragment method. It keeps its own references to those three views so that unbind can detach
 * their listeners after nulling the fragment's fields.
 */
package com.gmail.nellorocca.dslrtools.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gmail.nellorocca.dslrtools.R;

public class IrFragment_ViewBinding implements Unbinder {
  private IrFragment target;

  /**
   * These three views are kept only so that unbind can remove the listeners set here.
   */
  private View checkBoxView;
  private View fabView;
  private View spinnerView;

  @UiThread
  public IrFragment_ViewBinding(final IrFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string becomes
    // part of that error message.
    view = Utils.findRequiredView(source, R.id.checkbox_delay, "field 'checkBox' and method 'onCheckboxChange'");
    target.checkBox = Utils.castView(view, R.id.checkbox_delay, "field 'checkBox'", CheckBox.class);
    checkBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Both arguments are ignored, because onCheckboxChange reads checkBox.isChecked() itself.
        target.onCheckboxChange();
      }
    });
    target.delayEditText = Utils.findRequiredViewAsType(source, R.id.delay_seconds, "field 'delayEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.irFAB, "field 'myFab' and method 'onClickFab'");
    target.myFab = Utils.castView(view, R.id.irFAB, "field 'myFab'", FloatingActionButton.class);
    fabView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before doClick is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFab();
      }
    });
    view = Utils.findRequiredView(source, R.id.spinner_ir_models, "field 'shutterSpinner' and method 'spinnerItemSelected'");
    target.shutterSpinner = Utils.castView(view, R.id.spinner_ir_models, "field 'shutterSpinner'", Spinner.class);
    spinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // Casts the AdapterView argument to Spinner and passes only the position; the row view and
        // row id are dropped.
        target.spinnerItemSelected(Utils.<Spinner>castParam(p0, "onItemSelected", 0, "spinnerItemSelected", 0), p2);
      }

      // A deselection does nothing, so the last selected model stays in effect.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.delayView = Utils.findRequiredView(source, R.id.textInputDelay, "field 'delayView'");
    target.imageAlert = Utils.findRequiredViewAsType(source, R.id.imageAlert, "field 'imageAlert'", ImageView.class);
    target.textCountDown = Utils.findRequiredViewAsType(source, R.id.textCountDown, "field 'textCountDown'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IrFragment target = this.target;
    // unbind can run only once. target is nulled first, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.delayEditText = null;
    target.myFab = null;
    target.shutterSpinner = null;
    target.delayView = null;
    target.imageAlert = null;
    target.textCountDown = null;

    ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
    checkBoxView = null;
    fabView.setOnClickListener(null);
    fabView = null;
    ((AdapterView<?>) spinnerView).setOnItemSelectedListener(null);
    spinnerView = null;
  }
}

/*
 * Connects a GoldenFragment to the views of its inflated layout and later releases them. The
 * constructor looks up each view by id inside source and writes it straight into the fragment's
 * fields, so the fragment must exist and the layout must already be inflated. unbind reverses this
 * by nulling every field. Binding and unbinding run as a one-shot pair, and this object cannot be
 * reused after unbind.
 */
package com.gmail.nellorocca.dslrtools.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gmail.nellorocca.dslrtools.R;

public class GoldenFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private GoldenFragment target;

  @UiThread
  public GoldenFragment_ViewBinding(GoldenFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not the stated class. The
    // quoted text only names the field in that error message.
    target.pb = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'pb'", ProgressBar.class);
    target.emptyView = Utils.findRequiredView(source, R.id.golden_empty_layout, "field 'emptyView'");
    target.loadedView = Utils.findRequiredView(source, R.id.golden_loaded_layout, "field 'loadedView'");
    target.blueStart1 = Utils.findRequiredViewAsType(source, R.id.text_start_blue1, "field 'blueStart1'", TextView.class);
    target.blueEnd1 = Utils.findRequiredViewAsType(source, R.id.text_end_blue1, "field 'blueEnd1'", TextView.class);
    target.blueStart2 = Utils.findRequiredViewAsType(source, R.id.text_start_blue2, "field 'blueStart2'", TextView.class);
    target.blueEnd2 = Utils.findRequiredViewAsType(source, R.id.text_end_blue2, "field 'blueEnd2'", TextView.class);
    target.goldenStart1 = Utils.findRequiredViewAsType(source, R.id.text_start_golden1, "field 'goldenStart1'", TextView.class);
    target.goldenEnd1 = Utils.findRequiredViewAsType(source, R.id.text_end_golden1, "field 'goldenEnd1'", TextView.class);
    target.goldenStart2 = Utils.findRequiredViewAsType(source, R.id.text_start_golden2, "field 'goldenStart2'", TextView.class);
    target.goldenEnd2 = Utils.findRequiredViewAsType(source, R.id.text_end_golden2, "field 'goldenEnd2'", TextView.class);
    target.emptyGoldenImage = Utils.findRequiredViewAsType(source, R.id.empty_golden_image, "field 'emptyGoldenImage'", ImageView.class);
    // The seven icons enter the list in this exact order: moon1, moon2, blue1, blue2, golden1,
    // golden2, sun. Any code that indexes myIcons depends on that order, and every entry is still
    // a required view.
    target.myIcons = Utils.listOf(
        Utils.<ImageView>findRequiredViewAsType(source, R.id.iconMoon1, "field 'myIcons'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.iconMoon2, "field 'myIcons'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.iconBlue1, "field 'myIcons'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.iconBlue2, "field 'myIcons'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.iconGolden1, "field 'myIcons'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.iconGolden2, "field 'myIcons'", ImageView.class),
        Utils.<ImageView>findRequiredViewAsType(source, R.id.iconSun, "field 'myIcons'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and cleared before the fields are nulled, so a second unbind
    // throws instead of running again.
    GoldenFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference keeps the fragment from holding these views in memory after
    // its view hierarchy is gone.
    target.pb = null;
    target.emptyView = null;
    target.loadedView = null;
    target.blueStart1 = null;
    target.blueEnd1 = null;
    target.blueStart2 = null;
    target.blueEnd2 = null;
    target.goldenStart1 = null;
    target.goldenEnd1 = null;
    target.goldenStart2 = null;
    target.goldenEnd2 = null;
    target.emptyGoldenImage = null;
    target.myIcons = null;
  }
}

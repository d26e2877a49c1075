/*
 * Binds AboutActivity's toolbar, ad view and two mail icons into its fields, and wires seven views
 * to its click handlers through the Butter Knife library. The constructor looks up each view by id
 * in the source view and fails on any missing id. It then attaches a listener that forwards to the
 * matching target method. It keeps each clicked view in a field so that unbind, called once after
 * construction, can detach the listeners and clear the activity's fields.
 */
package com.gmail.nellorocca.dslrtools;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings are already cleared.
   */
  private AboutActivity target;

  /**
   * Holds a view with a listener so unbind can detach it; the other view fields below do the same
   * for their own ids.
   */
  private View view2131689619;

  private View view2131689616;

  private View view2131689622;

  private View view2131689617;

  private View view2131689620;

  private View view2131689621;

  private View view2131689618;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must be set before
    // this runs or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_about, "field 'mToolbar'", Toolbar.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView2, "field 'mAdView'", AdView.class);
    // Throws if the id is absent; the quoted text names the field and method for that error
    // message.
    view = Utils.findRequiredView(source, R.id.designer_gmail_icon, "field 'mail1' and method 'sendMail2'");
    target.mail1 = Utils.castView(view, R.id.designer_gmail_icon, "field 'mail1'", ImageView.class);
    view2131689619 = view;
    // The debouncing listener drops quick repeat taps before they reach the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMail2();
      }
    });
    view = Utils.findRequiredView(source, R.id.developer_gmail_icon, "field 'mail2' and method 'sendMail'");
    target.mail2 = Utils.castView(view, R.id.developer_gmail_icon, "field 'mail2'", ImageView.class);
    view2131689616 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMail();
      }
    });
    // This view and the ones after it only get a listener, so no activity field is assigned.
    view = Utils.findRequiredView(source, R.id.button_licenses, "method 'showLicenses'");
    view2131689622 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLicenses();
      }
    });
    view = Utils.findRequiredView(source, R.id.developer_telegram_icon, "method 'sendTelegram'");
    view2131689617 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendTelegram();
      }
    });
    view = Utils.findRequiredView(source, R.id.designer_telegram_icon, "method 'sendTelegram2'");
    view2131689620 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendTelegram2();
      }
    });
    view = Utils.findRequiredView(source, R.id.designer_behance_icon, "method 'toBehance'");
    view2131689621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toBehance();
      }
    });
    view = Utils.findRequiredView(source, R.id.developer_instagram_icon, "method 'toInstagram'");
    view2131689618 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toInstagram();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // Checking and nulling target first makes a second unbind throw instead of running on cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mAdView = null;
    target.mail1 = null;
    target.mail2 = null;

    // Removing each listener drops the anonymous class's reference to the activity held by that
    // view.
    view2131689619.setOnClickListener(null);
    view2131689619 = null;
    view2131689616.setOnClickListener(null);
    view2131689616 = null;
    view2131689622.setOnClickListener(null);
    view2131689622 = null;
    view2131689617.setOnClickListener(null);
    view2131689617 = null;
    view2131689620.setOnClickListener(null);
    view2131689620 = null;
    view2131689621.setOnClickListener(null);
    view2131689621 = null;
    view2131689618.setOnClickListener(null);
    view2131689618 = null;
  }
}

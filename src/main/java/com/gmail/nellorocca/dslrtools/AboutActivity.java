/*
 * Shows the about screen: after binding the views it sets the toolbar as the action bar and either
 * hides the banner ad or loads it, depending on the premium flag that MainActivity keeps. Each
 * contact icon is wired by ButterKnife's @OnClick to a method that resolves a string resource and
 * passes it to one of two intent helpers: mail for addresses, openPage for web and Telegram pages.
 * The licenses button opens a dialog fragment.
 */
package com.gmail.nellorocca.dslrtools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gmail.nellorocca.dslrtools.exposure.LicensesDialogFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Who made the app and how to reach them, with the open-source licenses and a banner ad.
 */
public class AboutActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_about) Toolbar mToolbar;
    @BindView(R.id.adView2) AdView mAdView;
    @BindView(R.id.designer_gmail_icon) ImageView mail1;
    @BindView(R.id.developer_gmail_icon) ImageView mail2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // bind must run after setContentView, so that the views exist, and before
        // setSupportActionBar, which would otherwise receive a null mToolbar.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        // premiumPurchased is the static flag that MainActivity.onCreate sets from the billing
        // check, and a completed purchase also sets it.
        if (MainActivity.premiumPurchased) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.loadAd(new AdRequest.Builder().build());
        }
    }

    @OnClick(R.id.developer_gmail_icon)
    void sendMail() {
        mail(R.string.developer_mail);
    }

    @OnClick(R.id.designer_gmail_icon)
    void sendMail2() {
        mail(R.string.designer_mail);
    }

    @OnClick(R.id.developer_telegram_icon)
    void sendTelegram() {
        openPage(R.string.developer_telegram);
    }

    @OnClick(R.id.designer_telegram_icon)
    void sendTelegram2() {
        openPage(R.string.designer_telegram);
    }

    @OnClick(R.id.designer_behance_icon)
    void toBehance() {
        openPage(R.string.designer_behance);
    }

    @OnClick(R.id.developer_instagram_icon)
    void toInstagram() {
        openPage(R.string.developer_instagram);
    }

    @OnClick(R.id.button_licenses)
    void showLicenses() {
        LicensesDialogFragment.newInstance().show(getSupportFragmentManager(), "licenses");
    }

    /**
     * ACTION_SENDTO with a mailto: URI built from the address resource is answered by email apps,
     * with the recipient filled in.
     */
    private void mail(int address) {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(address))));
    }

    private void openPage(int url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(url))));
    }
}

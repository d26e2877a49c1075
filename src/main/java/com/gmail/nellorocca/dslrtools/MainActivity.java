package com.gmail.nellorocca.dslrtools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.PlayBilling;
import com.gmail.nellorocca.dslrtools.exposure.ExposureFragment;
import com.gmail.nellorocca.dslrtools.exposure.HyperfocalFragment;
import com.gmail.nellorocca.dslrtools.exposure.IrFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Starts the app: the toolbar, the bottom navigation of the four screens and the theme chosen in
 * their menu. Premium, which unlocks the red, blue and black themes and removes the ads, comes
 * from the billing service at start.
 */
public class MainActivity extends AppCompatActivity {

    public static boolean premiumPurchased = false;

    private static final String PREMIUM_PRODUCT = "premium";

    // One instance of each screen: they keep their views from one visit to the next.
    private final Fragment goldenFragment = new GoldenFragment();
    private final Fragment exposureFragment = new ExposureFragment();
    private final Fragment hyperfocalFragment = new HyperfocalFragment();
    private final Fragment irFragment = new IrFragment();

    private FirebaseAnalytics firebaseAnalytics;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before any view is made.
        switch (PreferenceManager.getDefaultSharedPreferences(this).getString("Theme", "light")) {
            case "lightRed":
                setTheme(R.style.AppTheme_Red);
                break;
            case "lightBlue":
                setTheme(R.style.AppTheme_Blue);
                break;
            case "dark":
                setTheme(R.style.AppTheme_Dark);
                break;
            case "black":
                setTheme(R.style.AppTheme_Black);
                break;
            default:
                setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        premiumPurchased = PlayBilling.isPurchased(this, PREMIUM_PRODUCT);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        interstitialAd = new InterstitialAd(this);
        if (!premiumPurchased) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // From API 26 the countdown and IR notifications show only in their channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel("my_channel_exp",
                    getString(R.string.channel_exp), NotificationManager.IMPORTANCE_LOW));
            notificationManager.createNotificationChannel(new NotificationChannel("my_channel_ir",
                    getString(R.string.channel_ir), NotificationManager.IMPORTANCE_LOW));
        }

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navigation_exposure:
                    showScreen(exposureFragment);
                    break;
                case R.id.navigation_hyperfocal:
                    showScreen(hyperfocalFragment);
                    break;
                case R.id.navigation_ir:
                    showScreen(irFragment);
                    break;
                default:
                    showScreen(goldenFragment);
            }
            return true;
        });
        // A tap on the screen already shown leaves it as it is.
        navigation.setOnNavigationItemReselectedListener(item -> {
        });

        // After a restart the fragment manager brings the screen back by itself.
        if (savedInstanceState == null) {
            showScreen(goldenFragment);
        }
    }

    private void showScreen(Fragment screen) {
        // Only the golden hour screen shows the place search, and it shows it itself.
        findViewById(R.id.frame_card).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
    }

    /**
     * Saves the theme and makes the activity again in it.
     */
    public void restartWithTheme(String theme) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("Theme", theme).apply();
        recreate();
    }

    public void showDonateDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.donate_title)
                .setMessage(R.string.donate_message)
                .setPositiveButton(R.string.donate_buy, (dialog, which) ->
                        PlayBilling.purchase(this, PREMIUM_PRODUCT, purchased -> {
                            premiumPurchased = purchased;
                            if (purchased) {
                                invalidateOptionsMenu();
                            } else {
                                Toast.makeText(this, R.string.donate_not_completed, Toast.LENGTH_LONG).show();
                            }
                        }))
                .setNegativeButton(R.string.edit_cancel, null)
                .show();
    }

    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void openAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void logSelectContent(String name, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}

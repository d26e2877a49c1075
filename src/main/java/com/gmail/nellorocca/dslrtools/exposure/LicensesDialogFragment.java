/*
 * Shows the bundled open-source licenses page in a WebView inside a light-themed alert dialog with
 * a single OK button.
 */
package com.gmail.nellorocca.dslrtools.exposure;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.webkit.WebView;

import com.gmail.nellorocca.dslrtools.R;

public class LicensesDialogFragment extends DialogFragment {

    public static LicensesDialogFragment newInstance() {
        return new LicensesDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog_licenses layout must have a WebView as its root, since the inflated view is
        // cast directly.
        WebView webView = (WebView) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_licenses, null);
        // Loads the page from the app's assets folder, so no network access is needed.
        webView.loadUrl("file:///android_asset/open_source_licenses.html");

        // always use the light dialog theme
        return new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

}

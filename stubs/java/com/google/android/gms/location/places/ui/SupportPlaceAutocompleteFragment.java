/*
 * Stand-in for com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment (Places,
 * not served): a search box and a clear button. A city typed in the box and confirmed with the
 * keyboard's action is looked up in the small city list shipped with the stand-in
 * (stubs/res/raw/cities.csv: name, latitude, longitude) instead of Google's place search.
 */
package com.google.android.gms.location.places.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SupportPlaceAutocompleteFragment extends Fragment {

    private EditText searchInput;
    private View clearButton;
    /** Kept as given; the city list holds cities only, which is what the app asks for. */
    private AutocompleteFilter filter;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.place_autocomplete_fragment, container, false);
        searchInput = view.findViewById(R.id.place_autocomplete_search_input);
        clearButton = view.findViewById(R.id.place_autocomplete_clear_button);
        searchInput.setOnEditorActionListener((textView, actionId, event) -> {
            search(textView.getText().toString().trim());
            return true;
        });
        clearButton.setOnClickListener(button -> setText(""));
        return view;
    }

    public void setFilter(AutocompleteFilter filter) {
        this.filter = filter;
    }

    public void setText(CharSequence text) {
        searchInput.setText(text);
        clearButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search(String name) {
        try (BufferedReader cities = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.cities), "UTF-8"))) {
            String line;
            while ((line = cities.readLine()) != null) {
                String[] city = line.split(",");
                if (city[0].equalsIgnoreCase(name)) {
                    setText(city[0]);
                    listener.onPlaceSelected(new Place(city[0], new LatLng(
                            Double.parseDouble(city[1]), Double.parseDouble(city[2]))));
                    return;
                }
            }
            listener.onError(new Status(CommonStatusCodes.ERROR, "No city named " + name));
        } catch (IOException e) {
            listener.onError(new Status(CommonStatusCodes.INTERNAL_ERROR, e.getMessage()));
        }
    }
}

/*
 * Stand-in for com.google.android.gms.location.places.AutocompleteFilter (Places, not served):
 * the kind of place the search box looks for.
 */
package com.google.android.gms.location.places;

public class AutocompleteFilter {

    public static final int TYPE_FILTER_CITIES = 5;

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static class Builder {

        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}

// Stand-in for Play services' AutocompleteFilter: the kind of places an autocomplete query asks for.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}

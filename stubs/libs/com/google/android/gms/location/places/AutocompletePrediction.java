// Stand-in for Play services' AutocompletePrediction: one suggested place for typed text.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String query;

    AutocompletePrediction(Place place, String query) {
        this.placeId = place.getId();
        this.primaryText = place.getName().toString();
        this.secondaryText = place.getAddress().toString();
        this.query = query;
    }

    /** This prediction as an object that outlives its buffer; the stand-in's predictions never change. */
    public AutocompletePrediction freeze() {
        return this;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The place name; the given style, if any, marks where the typed text matches. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return styled(primaryText + ", " + secondaryText, matchStyle);
    }

    private CharSequence styled(String text, CharacterStyle style) {
        // Only the first place where the whole typed text occurs is marked; Play services marks
        // each matched part.
        int start = text.toLowerCase(Locale.ROOT).indexOf(query);
        if (style == null || query.isEmpty() || start < 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(CharacterStyle.wrap(style), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}

/*
 * Holds a fixed Locale array and answers the list queries, the comma-joined tag string and
 * equality from that array.
 */
package app.locale;

import java.util.Arrays;
import java.util.Locale;

/**
 * The array-backed list below API 24, where android.os.LocaleList does not exist.
 */
public final class LegacyLocaleList implements LocaleListBackend {
    public final Locale[] locales;

    public LegacyLocaleList(Locale[] locales) {
        this.locales = locales;
    }

    @Override
    public final Object getLocaleList() {
        // There is no platform list object to expose, so callers always get null here.
        return null;
    }

    @Override
    public final String toLanguageTags() {
        StringBuilder tags = new StringBuilder();
        // Commas go only between tags, so Locale.US and Locale.FRANCE give "en-US,fr-FR", and an
        // empty array gives an empty string.
        for (int i = 0; i < locales.length; i++) {
            if (i > 0) {
                tags.append(',');
            }
            tags.append(locales[i].toLanguageTag());
        }
        return tags.toString();
    }

    @Override
    public final Locale get(int i) {
        // An index outside 0..size-1 gives null instead of throwing.
        return i >= 0 && i < locales.length ? locales[i] : null;
    }

    @Override
    public final boolean isEmpty() {
        return locales.length == 0;
    }

    @Override
    public final int size() {
        return locales.length;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two lists are equal when their arrays hold equal locales in the same order, which
        // matches hashCode.
        return obj instanceof LegacyLocaleList && Arrays.equals(locales, ((LegacyLocaleList) obj).locales);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(locales);
    }

    @Override
    public final String toString() {
        return Arrays.toString(locales);
    }
}

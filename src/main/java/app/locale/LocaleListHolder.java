/*
 * A locale list that works across Android versions. On API 24 and above it wraps a platform
 * LocaleList in PlatformLocaleList, and below that it uses a LegacyLocaleList. Equality, hashing
 * and the string form are all forwarded to that backend.
 */
package app.locale;

import android.os.Build;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListHolder {
    /**
     * Shared result for null or empty tag strings.
     */
    public static final LocaleListHolder EMPTY = forLocales(new Locale[0]);
    public final LocaleListBackend impl;

    public LocaleListHolder(LocaleListBackend impl) {
        this.impl = impl;
    }

    public static LocaleListHolder forLocales(Locale... localeArr) {
        if (Build.VERSION.SDK_INT >= 24) {
            return new LocaleListHolder(new PlatformLocaleList(new LocaleList(localeArr)));
        }
        return new LocaleListHolder(new LegacyLocaleList(localeArr));
    }

    // Parses a comma-separated list of language tags.
    public static LocaleListHolder forLanguageTags(String str) {
        if (str != null && !str.isEmpty()) {
            // Limit -1 keeps empty parts, and tags are not trimmed, so "en, fr" passes " fr" to
            // forLanguageTag. On API 24 and above, duplicate locales such as "en,en" make the
            // LocaleList constructor throw IllegalArgumentException.
            String[] strArrSplit = str.split(",", -1);
            int length = strArrSplit.length;
            Locale[] localeArr = new Locale[length];
            for (int i = 0; i < length; i++) {
                localeArr[i] = Locale.forLanguageTag(strArrSplit[i]);
            }
            return forLocales(localeArr);
        }
        return EMPTY;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two holders are equal only when their backends report equal.
        return (obj instanceof LocaleListHolder) && this.impl.equals(((LocaleListHolder) obj).impl);
    }

    @Override
    public final int hashCode() {
        return this.impl.hashCode();
    }

    @Override
    public final String toString() {
        return this.impl.toString();
    }
}

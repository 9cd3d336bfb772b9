/*
 * LocaleListBackend for API 24 and above that forwards every query to a wrapped
 * android.os.LocaleList.
 */
package app.locale;

import android.os.LocaleList;

import runtime.RuntimeChecks;

import java.util.Locale;

public final class PlatformLocaleList implements LocaleListBackend {
    public final LocaleList localeList;

    /**
     * The argument is cast here, so anything that is not a LocaleList throws ClassCastException at
     * construction.
     */
    public PlatformLocaleList(Object obj) {
        this.localeList = (LocaleList) obj;
    }

    @Override
    public final Object getLocaleList() {
        return this.localeList;
    }

    @Override
    public final String toLanguageTags() {
        return this.localeList.toLanguageTags();
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality comes from LocaleList.equals on the two underlying lists, so the same locales
        // in the same order match.
        return RuntimeChecks.areEqual(((LocaleListBackend) obj).getLocaleList(), this.localeList);
    }

    @Override
    public final Locale get(int i) {
        return this.localeList.get(i);
    }

    @Override
    public final int hashCode() {
        // Hashes the same list that equals compares, so equal backends give equal hash codes.
        return this.localeList.hashCode();
    }

    @Override
    public final boolean isEmpty() {
        return this.localeList.isEmpty();
    }

    @Override
    public final int size() {
        return this.localeList.size();
    }

    @Override
    public final String toString() {
        return this.localeList.toString();
    }
}

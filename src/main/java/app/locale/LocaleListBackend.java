package app.locale;

import java.util.Locale;

/**
 * What LocaleListHolder needs of a locale list, on any API level.
 */
public interface LocaleListBackend {
    Object getLocaleList();

    String toLanguageTags();

    Locale get(int index);

    boolean isEmpty();

    int size();
}

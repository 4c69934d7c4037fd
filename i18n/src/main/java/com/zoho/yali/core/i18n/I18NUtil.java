/*
 * Takes the current locale from the JVM default and loads the messages bundle for it, so
 * Locale.setDefault changes both.
 */
package com.zoho.yali.core.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The current locale and its texts, read from messages*.properties on the class path.
 */
public final class I18NUtil {
    private static final String BUNDLE_BASE_NAME = "messages";

    private I18NUtil() {
    }

    /**
     * The JVM's default locale, so callers switch languages with Locale.setDefault.
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static ResourceBundle getResourceBundle() {
        // ResourceBundle falls back through parent locales to the base bundle and throws
        // MissingResourceException if none exists.
        return ResourceBundle.getBundle(BUNDLE_BASE_NAME, getLocale());
    }
}

/**
 * Gives the current locale and the application's texts for it.
 */
module com.zoho.yali.core.i18n {
    // Lets other modules call getLocale and getResourceBundle.
    exports com.zoho.yali.core.i18n;
}

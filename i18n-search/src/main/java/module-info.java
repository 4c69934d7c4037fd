/**
 * Exports the search package and declares Lombok and Lucene as compile-time-only dependencies.
 */
module com.zoho.yali.core.i18n.search {
    requires java.logging;
    requires static lombok;
    requires static LuceneCombined;

    requires com.zoho.yali.core.i18n;

    exports com.zoho.yali.core.i18n.search;
}

/*
 * Contract for returning the message keys whose localized text best matches a search query.
 */
package com.zoho.yali.core.i18n.search;

public interface I18nKeySearcher {
    String[] getMatchingI18nKeys(final String searchInput, final int topNHits) throws Exception;
}

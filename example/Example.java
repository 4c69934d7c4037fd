/*
 * Sets the default locale from the first argument, asks the Lucene-based searcher for keys
 * matching the second, with the third as the count, and prints them in the order returned.
 */
import com.zoho.yali.core.i18n.search.I18nKeySearcher;
import com.zoho.yali.core.i18n.search.LuceneBasedI18nKeySearcher;

import java.util.Locale;

/**
 * Prints the i18n keys whose texts match a search, best first.
 * Arguments: a language tag, the search text, the number of keys wanted.
 */
public class Example {
    public static void main(final String[] args) throws Exception {
        // I18NUtil takes the current locale from the default one.
        Locale.setDefault(Locale.forLanguageTag(args[0]));
        final I18nKeySearcher searcher = new LuceneBasedI18nKeySearcher();
        // Integer.parseInt throws NumberFormatException when the third argument is not a whole
        // number.
        for (String key : searcher.getMatchingI18nKeys(args[1], Integer.parseInt(args[2]))) {
            System.out.println(key);
        }
    }
}

/*
 * Tests the Lucene-based searcher against the real test bundles. Languages are switched with
 * Locale.setDefault because the searcher reads its locale through I18NUtil, which returns the JVM
 * default. Each test that searches sets the locale first, since JUnit promises no test order and
 * an earlier test may leave another locale set.
 */
package com.zoho.yali.core.i18n.search;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.pt.PortugueseAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryparser.classic.ParseException;
import org.junit.jupiter.api.Test;

/**
 * Searches the bundles in src/test/resources through the real I18NUtil.
 */
class LuceneBasedI18nKeySearcherTest {
    private final I18nKeySearcher searcher = new LuceneBasedI18nKeySearcher();

    @Test
    void findsStemmedMatchesBestFirst() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        // Stemming makes both keys match "saved", and file.save ranks above file.saved.
        assertArrayEquals(new String[] {"file.save", "file.saved"}, searcher.getMatchingI18nKeys("saved", 5));
        // With a limit of 1 only the top hit is kept, so the limit is applied after ranking.
        assertArrayEquals(new String[] {"file.save"}, searcher.getMatchingI18nKeys("saved", 1));
    }

    @Test
    void keepsOneIndexPerLocale() throws Exception {
        // The same searcher runs under French and then English, so each search must use the texts
        // for the locale current at call time.
        Locale.setDefault(Locale.FRENCH);
        // The plural "dossiers" matches folder.create alone under French.
        assertArrayEquals(new String[] {"folder.create"}, searcher.getMatchingI18nKeys("dossiers", 5));
        Locale.setDefault(Locale.ENGLISH);
        assertArrayEquals(new String[] {"file.open"}, searcher.getMatchingI18nKeys("open", 5));
    }

    @Test
    void picksTheAnalyzerByLanguage() {
        final LuceneBasedI18nKeySearcher luceneSearcher = new LuceneBasedI18nKeySearcher();
        // US English is chosen by its language alone, while Swedish, with no specific analyzer,
        // falls back to StandardAnalyzer.
        assertEquals(EnglishAnalyzer.class, luceneSearcher.getLocaleBasedAnalyzer(Locale.US).getClass());
        assertEquals(CJKAnalyzer.class, luceneSearcher.getLocaleBasedAnalyzer(Locale.JAPANESE).getClass());
        assertEquals(PortugueseAnalyzer.class, luceneSearcher.getLocaleBasedAnalyzer(new Locale("pt")).getClass());
        assertEquals(StandardAnalyzer.class, luceneSearcher.getLocaleBasedAnalyzer(new Locale("sv")).getClass());
    }

    @Test
    void rejectsBadInput() {
        Locale.setDefault(Locale.ENGLISH);
        // An unclosed quote is a syntax error for the classic query parser.
        assertThrows(ParseException.class, () -> searcher.getMatchingI18nKeys("\"open", 5));
        // A limit of zero is rejected.
        assertThrows(IllegalArgumentException.class, () -> searcher.getMatchingI18nKeys("open", 0));
        assertThrows(NullPointerException.class, () -> searcher.getMatchingI18nKeys(null, 5));
        // This leaves the default locale unknown, which other tests undo by setting their own.
        Locale.setDefault(new Locale("xx"));
        assertThrows(IllegalArgumentException.class, () -> searcher.getMatchingI18nKeys("open", 5));
    }
}

/*
 * Builds an in-memory Lucene index for each locale, with one document per bundle key holding its
 * localized text, and searches that text to return the keys of the best-scoring entries.
 * getMatchingI18nKeys calls getLuceneContext, which reads the locale from I18NUtil and either
 * returns the cached index or builds a new one from the bundle. The analyzer for a new index comes
 * from getLocaleBasedAnalyzer. The analyzer is kept with the index, so queries are split into
 * terms the same way as the indexed text. Each search opens its own reader over the shared
 * directory and closes it when done.
 */
package com.zoho.yali.core.i18n.search;

import com.zoho.yali.core.i18n.I18NUtil;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.ar.ArabicAnalyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.de.GermanAnalyzer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.fr.FrenchAnalyzer;
import org.apache.lucene.analysis.it.ItalianAnalyzer;
import org.apache.lucene.analysis.nl.DutchAnalyzer;
import org.apache.lucene.analysis.pt.PortugueseAnalyzer;
import org.apache.lucene.analysis.ru.RussianAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.th.ThaiAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.apache.lucene.store.Directory;

public class LuceneBasedI18nKeySearcher implements I18nKeySearcher {
    /**
     * Filled lazily and never cleared, so a cached locale is not reindexed when its bundle
     * changes. Concurrent, as request threads share it.
     */
    private static final Map<Locale, LuceneContext> LOCALE_LUCENE_CONTEXT_MAP = new ConcurrentHashMap<>();

    /**
     * Only the language code is checked and the country is ignored, so "fr_CA" gives "fr" and gets
     * FrenchAnalyzer. An unlisted language such as "es" falls back to StandardAnalyzer. Because
     * the method is protected, a subclass can override the mapping.
     */
    protected Analyzer getLocaleBasedAnalyzer(final Locale locale) {
        final String currentLanguage = locale.getLanguage();

        if (currentLanguage.equals(Locale.ENGLISH.getLanguage())) {
            return new EnglishAnalyzer();
        }
        if (currentLanguage.equals(Locale.FRENCH.getLanguage())) {
            return new FrenchAnalyzer();
        }
        if (currentLanguage.equals(Locale.GERMAN.getLanguage())) {
            return new GermanAnalyzer();
        }
        if (currentLanguage.equals(Locale.ITALIAN.getLanguage())) {
            return new ItalianAnalyzer();
        }
        // Chinese, Japanese and Korean share one analyzer, which splits text into overlapping
        // character pairs instead of words.
        if (currentLanguage.equals(Locale.CHINESE.getLanguage()) || currentLanguage.equals(Locale.JAPANESE.getLanguage()) || currentLanguage.equals(Locale.KOREAN.getLanguage())) {
            return new CJKAnalyzer();
        }
        // Languages without a Locale constant are compared against their literal ISO 639 codes.
        if (currentLanguage.equals("pt")) {
            return new PortugueseAnalyzer();
        }
        if (currentLanguage.equals("nl")) {
            return new DutchAnalyzer();
        }
        if (currentLanguage.equals("ru")) {
            return new RussianAnalyzer();
        }
        if (currentLanguage.equals("ar")) {
            return new ArabicAnalyzer();
        }
        if (currentLanguage.equals("th")) {
            return new ThaiAnalyzer();
        }

        return new StandardAnalyzer();
    }

    @NonNull
    private LuceneContext getLuceneContext() throws IOException {
        // The locale is read on every call and is the cache key, so each distinct locale gets its
        // own index.
        final Locale currentLocale = I18NUtil.getLocale();
        Objects.requireNonNull(currentLocale, "Locale should not be null when I18n type column is configured.");

        // Entries are never removed, so the second lookup returns the same non-null context as the
        // first.
        if (LOCALE_LUCENE_CONTEXT_MAP.get(currentLocale) != null) {
            return LOCALE_LUCENE_CONTEXT_MAP.get(currentLocale);
        }

        // The index built from this bundle is stored under currentLocale, so the bundle returned
        // here must belong to that locale.
        final ResourceBundle i18NResourceBundle = I18NUtil.getResourceBundle();
        Objects.requireNonNull(i18NResourceBundle, "ResourceBundle should not be null when I18n type column is configured.");
        // An empty bundle fails here, so no index with zero documents is ever cached.
        if (i18NResourceBundle.keySet().isEmpty()) {
            throw new IllegalArgumentException("ResourceBundle should not be empty when I18n type column is configured.");
        }

        // The index lives only in heap memory and is rebuilt for each locale after a restart.
        final Directory directory = new ByteBuffersDirectory();
        final Analyzer analyzer = getLocaleBasedAnalyzer(currentLocale);
        IndexWriterConfig config = new IndexWriterConfig(analyzer);
        try (IndexWriter indexWriter = new IndexWriter(directory, config)) {

            for (String key : i18NResourceBundle.keySet()) {
                Document document = new Document();
                // The key is stored untokenized so it can be read back whole, while the value is
                // analyzed into searchable terms.
                document.add(new StringField("key", key, Field.Store.YES));
                // getString throws ClassCastException if a bundle value is not a String, which
                // aborts the build before anything is cached.
                document.add(new TextField("value", i18NResourceBundle.getString(key), Field.Store.YES));
                indexWriter.addDocument(document);
            }

            // The commit makes the added documents visible to readers opened later by
            // DirectoryReader.open.
            indexWriter.commit();
        }

        // Cached only after indexing succeeds, so a failed build leaves no entry and the next call
        // retries. If another thread cached this locale meanwhile, its index is kept and used.
        final LuceneContext newContext = new LuceneContext(directory, analyzer);
        final LuceneContext cachedContext = LOCALE_LUCENE_CONTEXT_MAP.putIfAbsent(currentLocale, newContext);
        return cachedContext != null ? cachedContext : newContext;
    }

    @Override
    public String[] getMatchingI18nKeys(@NonNull final String searchInput, final int topNHits) throws IOException, ParseException {
        final LuceneContext context = getLuceneContext();
        // The reader is closed after each search, but the cached directory stays open for later
        // calls.
        try (IndexReader reader = DirectoryReader.open(context.getDirectory())) {
            IndexSearcher searcher = new IndexSearcher(reader);

            Sort sortByRelevance = new Sort(SortField.FIELD_SCORE);

            // Terms with no field name search the message text. Using the indexing analyzer lets
            // English "running" and "runs" both match the stem "run".
            QueryParser queryParser = new QueryParser("value", context.getAnalyzer());
            // The input follows classic query syntax, so characters such as ":", "(" and "*" act
            // as operators and unbalanced ones throw ParseException.
            Query query = queryParser.parse(searchInput);

            TopFieldDocs docs = searcher.search(query, topNHits, sortByRelevance);
            final String[] result = new String[docs.scoreDocs.length];

            for (int i = 0; i < docs.scoreDocs.length; i++) {
                // Document ids are only valid for this reader, so each key is read before the
                // reader is closed.
                result[i] = searcher.doc(docs.scoreDocs[i].doc).get("key");
            }

            return result;
        }
    }

    @Getter
    @Setter
    @AllArgsConstructor
    private static class LuceneContext {

        @NonNull
        Directory directory;

        @NonNull
        Analyzer analyzer;
    }
}

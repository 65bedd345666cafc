/*
 * Lucene analyzer that turns each field value into a single lowercased token, so whole values
 * match case-insensitively rather than word by word.
 */
package com.evtenia.ga.data.db.auditlog;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordTokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.util.Version;

public class LowerCaseAnalyzer extends Analyzer {
	private final Version version;
    
	public LowerCaseAnalyzer(final Version version) {
		super();
		this.version=version;
	}
	
	@Override
    protected TokenStreamComponents createComponents(final String fieldName, final Reader reader) {
    	// KeywordTokenizer emits the entire reader content as one token, and the filter then
    	// lowercases it using the version given at construction.
    	final KeywordTokenizer tokenizer=new KeywordTokenizer(reader);
        return new TokenStreamComponents(tokenizer, new LowerCaseFilter(this.version, tokenizer));
    }
}

/*
 * Helpers that append clauses to a Lucene BooleanQuery: inclusive long ranges, exact terms, an
 * any-of match on domain ids, and text matches whose wildcard form follows an SQL-style operator.
 * Each method changes the query passed in and returns nothing, so a caller builds one query by
 * calling several helpers in turn. The overloads without an Occur argument use MUST, so the clause
 * they add is required.
 */
package com.evtenia.ga.data.db;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.auditlog.AuditLogField;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.Iterator;
import java.util.List;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

public class LuceneUtilities {
	
	public static void addQueryNumericRange(BooleanQuery query, String terName, long startValue, long endValue){
		addQueryNumericRange(query, terName, startValue, endValue, BooleanClause.Occur.MUST);
	}

	/**
	 * Both bounds are inclusive, so a startValue equal to endValue matches exactly one value.
	 */
	public static void addQueryNumericRange(BooleanQuery query, String terName, long startValue, long endValue, BooleanClause.Occur occur){
		query.add(NumericRangeQuery.newLongRange(terName, startValue, endValue, true, true), occur);
	}

	public static void addQueryTerm(BooleanQuery query, String terName, String value){
		addQueryTerm(query, terName, value, BooleanClause.Occur.MUST);
	}

	public static void addQueryTerm(BooleanQuery query, String terName, String value, BooleanClause.Occur occur){
		Term term = new Term(terName, value);
		query.add(new TermQuery(term), occur);
	}

	public static void addDomainQuery(BooleanQuery query, List<DomainVO> domains){
		// When the list is empty no clause is added, so the query is not restricted by domain at
		// all.
		if (CollectionsUtilities.isEmpty(domains)) return;

		// The per-domain clauses are SHOULD inside a nested query that is itself added as MUST, so
		// a document passes when its domain matches at least one listed id; for example, ids 3 and
		// 7 give one required clause (domain in [3,3] or [7,7]).
		BooleanQuery domainQuery = new BooleanQuery();
		for (Iterator<DomainVO> it = domains.iterator(); it.hasNext(); ) {
			DomainVO domain = it.next();
			int domId = domain.getId();
			// Each id becomes a one-point int range because the domain field is matched
			// numerically, not as a text term.
			domainQuery.add(NumericRangeQuery.newIntRange(AuditLogField.DOMAIN.getName(), domId, domId, true, true), BooleanClause.Occur.SHOULD);
		}
		query.add(domainQuery, BooleanClause.Occur.MUST);
	}
	
	/**
	 * Builds one clause from an operator: for the text abc, BEGINS_WITH gives the pattern abc*,
	 * ENDS_WITH gives *abc, CONTAINS gives *abc*, and EQUALS gives an exact TermQuery on abc. Any
	 * other operator throws IllegalArgumentException before the query is changed.
	 */
	public static void addQueryWithOperator(BooleanQuery q, String field, String text,
			boolean ignoreCase, RDBMSUtilities.SQLOperator operator, BooleanClause.Occur occur) {
		boolean isWildcard = true;
		String compValue = ignoreCase ? text : text.toLowerCase();
		switch(operator) {
		case BEGINS_WITH:
			compValue = compValue + "*";
			break;
		case ENDS_WITH:
			compValue = "*" + compValue;
			break;
		case CONTAINS:
			compValue = "*" + compValue + "*";
			break;
		case EQUALS:
			isWildcard = false;
			break;
		default:
			throw new IllegalArgumentException("Invalid SQLOperator: "
					+ operator);
		}

		Term t = new Term(field, compValue);
		Query query = isWildcard ? new WildcardQuery(t) : new TermQuery(t);
		q.add(query, occur);
	}
}

package com.evtenia.ga.core.expressions;

import com.evtenia.commons.expressions.Expression;
import com.evtenia.commons.expressions.ExpressionException;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites the expressions of version 1 projects for version 2 when a project is upgraded.
 * <p>
 * A version 1 condition compares variable references and literals, as in
 * <code>${count} gt 5 and ${status} = 'done'</code>: variables are written ${name}, the
 * comparisons may also be written as the words eq, ne, lt, le, gt and ge, and the whole text is
 * the condition. A version 2 condition is one expression, <code>${count &gt; 5 and status ==
 * 'done'}</code>, in which variables are bare names. A version 1 reference to a column of the
 * current row of a rowset, <code>${row:3}</code> or <code>${row:NAME}</code>, is
 * <code>${row[3]}</code> in version 2.
 */
public class ExpressionConverter {

	/**
	 * ${name} or ${name:column}: a variable reference of a version 1 text.
	 */
	private static final Pattern V1_VARIABLE = Pattern.compile("\\$\\{\\s*([A-Za-z_][\\w.]*)\\s*(?::\\s*([^}\\s]+)\\s*)?\\}");

	/**
	 * Unlike V1_VARIABLE, the ":column" part is required here, so a plain ${name} is left as it
	 * is.
	 */
	private static final Pattern V1_ROWSET_REFERENCE = Pattern.compile("\\$\\{\\s*([A-Za-z_][\\w.]*)\\s*:\\s*([^}\\s]+)\\s*\\}");

	/**
	 * The condition in version 2 syntax. A condition already written as one ${...} expression is
	 * returned as it is.
	 * 
	 * @throws ExpressionException when the result is not a valid condition
	 */
	public String convertExp1ToExp2(String condition) {
		if (condition == null) {
			throw new ExpressionException("No condition to convert");
		}
		String trimmed = condition.trim();
		// "${a} gt ${b}" starts with ${ and ends with }, but it is two references;
		// isSingleExpression rejects it, so it is converted.
		if (isSingleExpression(trimmed)) {
			// Drops the leading "${" and the trailing "}" so that only the body is validated.
			validate(trimmed.substring(2, trimmed.length() - 1));
			return trimmed;
		}
		StringBuilder body = new StringBuilder(trimmed.length());
		int i = 0;
		while (i < trimmed.length()) {
			char c = trimmed.charAt(i);
			// Quoted text is copied as it is, so eq or = inside a literal is not rewritten.
			if (c == '\'' || c == '"') {
				int end = endOfQuoted(trimmed, i);
				body.append(trimmed, i, end);
				i = end;
			} else if (c == '$' && i + 1 < trimmed.length() && trimmed.charAt(i + 1) == '{') {
				Matcher m = V1_VARIABLE.matcher(trimmed);
				// find(i) may match a later reference. Requiring the match to start at i rejects a
				// malformed reference instead of skipping it.
				if (!m.find(i) || m.start() != i) {
					throw new ExpressionException("Invalid variable reference at position " + (i + 1) + " of " + condition);
				}
				body.append(m.group(1));
				if (m.group(2) != null) {
					// ${row:3} becomes row[3] in the body.
					body.append('[').append(m.group(2)).append(']');
				}
				i = m.end();
			} else if (Character.isLetter(c)) {
				int end = i;
				// Dots and digits belong to the word, so "item.ge2" stays one word and is not read
				// as the operator ge.
				while (end < trimmed.length() && (Character.isLetterOrDigit(trimmed.charAt(end)) || trimmed.charAt(end) == '_'
						|| trimmed.charAt(end) == '.')) {
					end++;
				}
				String word = trimmed.substring(i, end);
				body.append(operatorFor(word));
				i = end;
			} else if (c == '=' && (i == 0 || "<>!=".indexOf(trimmed.charAt(i - 1)) < 0)
					&& (i + 1 == trimmed.length() || trimmed.charAt(i + 1) != '=')) {
				// A single = compares in version 1; version 2 writes ==.
				body.append("==");
				i++;
			} else {
				body.append(c);
				i++;
			}
		}
		// "${count} gt 5 and ${status} = 'done'" gives "count > 5 and status == 'done'".
		String expression = body.toString().trim();
		validate(expression);
		return "${" + expression + "}";
	}

	/**
	 * The text with its version 1 rowset column references (${row:column}) written as version 2
	 * bracket references (${row[column]}); other text is kept.
	 */
	public String convertRowsetReferences(String value) {
		if (value == null) {
			return null;
		}
		Matcher m = V1_ROWSET_REFERENCE.matcher(value);
		StringBuffer result = new StringBuffer(value.length());
		while (m.find()) {
			m.appendReplacement(result, Matcher.quoteReplacement("${" + m.group(1) + "[" + m.group(2) + "]}"));
		}
		m.appendTail(result);
		return result.toString();
	}

	/**
	 * Word operators of version 1 as version 2 symbols; any other word (and, or, not, true,
	 * false, null, a function name) is kept.
	 */
	private static String operatorFor(String word) {
		switch (word.toLowerCase(Locale.ROOT)) {
		case "eq":
			return "==";
		case "ne":
			return "<>";
		case "lt":
			return "<";
		case "le":
			return "<=";
		case "gt":
			return ">";
		case "ge":
			return ">=";
		default:
			return word;
		}
	}

	private static boolean isSingleExpression(String s) {
		if (!s.startsWith("${") || !s.endsWith("}")) {
			return false;
		}
		int depth = 0;
		// Starting at index 1 counts the brace of "${" as depth 1. Depth may return to 0 only at
		// the last character.
		for (int i = 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'' || c == '"') {
				// Minus one because the loop's i++ then steps to the character after the closing
				// quote.
				i = endOfQuoted(s, i) - 1;
			} else if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
				if (depth == 0 && i != s.length() - 1) {
					return false;
				}
			}
		}
		return depth == 0;
	}

	/**
	 * The index after the quoted text starting at start (a doubled quote stays inside).
	 */
	private static int endOfQuoted(String s, int start) {
		char quote = s.charAt(start);
		int i = start + 1;
		while (i < s.length()) {
			if (s.charAt(i) == quote) {
				// A doubled quote, as in 'it''s', is a quote inside the literal.
				if (i + 1 < s.length() && s.charAt(i + 1) == quote) {
					i += 2;
					continue;
				}
				return i + 1;
			}
			i++;
		}
		throw new ExpressionException("Unclosed quote in " + s);
	}

	private static void validate(String expression) {
		ProjectExpressionTokenizer tokenizer = new ProjectExpressionTokenizer();
		new Expression(Expression.toPostfixExpression(tokenizer.tokenize(expression))).validate();
	}
}

package com.evtenia.ga.core.expressions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evtenia.commons.expressions.ExpressionException;

import org.junit.jupiter.api.Test;

class ExpressionConverterTest {

	private final ExpressionConverter converter = new ExpressionConverter();

	@Test
	void variablesBecomeBareNamesInsideOneExpression() {
		// Variable references lose their ${} and the whole condition is wrapped in one ${...}.
		assertEquals("${count > 5}", converter.convertExp1ToExp2("${count} > 5"));
		// Operators are rewritten as well: eq becomes == and ne becomes <>.
		assertEquals("${count == 5 and status <> 'done'}", converter.convertExp1ToExp2("${count} eq 5 and ${status} ne 'done'"));
	}

	@Test
	void quotedTextIsKept() {
		// A single = becomes ==, while ${b} inside quotes stays untouched.
		assertEquals("${name == 'a ${b} c'}", converter.convertExp1ToExp2("${name} = 'a ${b} c'"));
	}

	@Test
	void version2ConditionIsReturnedAsItIs() {
		// A condition already in one ${...} is only trimmed.
		assertEquals("${a >= 1}", converter.convertExp1ToExp2("  ${a >= 1} "));
	}

	@Test
	void invalidConditionIsRefused() {
		assertThrows(ExpressionException.class, () -> converter.convertExp1ToExp2("${a} >"));
	}

	@Test
	void rowsetColumnReferencesUseBrackets() {
		// Spaces around the colon are allowed. References other than row are left alone.
		assertEquals("x ${row[3]} y ${row[NAME]} ${other}", converter.convertRowsetReferences("x ${row:3} y ${row : NAME} ${other}"));
		assertEquals("no reference", converter.convertRowsetReferences("no reference"));
	}
}

package com.evtenia.ga.core.expressions.tokens;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.ga.core.expressions.EmailTemplateExpressionEvaluator;
import com.evtenia.ga.core.expressions.EmailTemplateVariableContainer;

import java.io.File;

import org.junit.jupiter.api.Test;

class EmailTemplateVariableTokenTest {

	@Test
	void dottedNamesReadTheGettersOfTheLongestRegisteredVariable() {
		EmailTemplateVariableContainer variables = new EmailTemplateVariableContainer();
		variables.addVariable("file", new File("/data/in/report.txt"));
		// A name registered with a dot wins over reading the getter of the shorter variable.
		variables.addVariable("file.name", "registered as such");
		variables.addVariable("monitor", null);

		assertEquals("in report.txt", EmailTemplateExpressionEvaluator.evaluate(
				"${file.parentFile.name} ${file.absoluteFile.name}", variables));
		assertEquals("registered as such", EmailTemplateExpressionEvaluator.evaluate("${file.name}", variables));
		// A chain through a null variable gives empty text, not an error.
		assertEquals("[]", EmailTemplateExpressionEvaluator.evaluate("[${monitor.exception.message}]", variables));
	}
}

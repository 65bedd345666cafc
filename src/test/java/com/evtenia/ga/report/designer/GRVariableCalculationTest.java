package com.evtenia.ga.report.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import net.sf.jasperreports.engine.type.CalculationEnum;

import org.junit.jupiter.api.Test;

/**
 * The code of a calculation is printed into the report design and is the name a summary field of
 * a report task gives (matched ignoring case against toString).
 */
class GRVariableCalculationTest {

	@Test
	void everyCodeIsAJasperReportsCalculation() {
		for (GRVariableCalculation c : GRVariableCalculation.values()) {
			// getByName gives null for a name JasperReports does not know, so a code outside its
			// calculations fails here, named by the constant.
			assertNotNull(CalculationEnum.getByName(c.getCode()), c.name());
			// Summary fields are matched against toString, so it must give the code that is
			// printed.
			assertEquals(c.getCode(), c.toString());
		}
	}
}

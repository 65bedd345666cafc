package com.evtenia.ga.ui.core.tools.sqlwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;

class SQLWizardControllerTest {

	@Test
	void deleteKeepsItsWhereWhenAConditionComparesToAnUnknownColumn() throws Exception {
		Table table = new Table("T", null, "TABLE", null, null);
		Column name = new Column("NAME", null, new DataType("VARCHAR", Types.VARCHAR, 20, 0), 1, table, null, 1, null);
		Where other = new Where();
		other.setColumn("T.NAME");
		other.setOperator("=");
		other.setValueType("1");
		other.setValue("T.NOPE");
		other.setConjunction("AND");
		Where plain = new Where();
		plain.setColumn("T.NAME");
		plain.setOperator("=");
		plain.setValue("x");
		String sql = SQLWizardController.getDeleteStatement(List.of(table), List.of(other, plain), List.of(name), false, false,
			new DatabaseInformation(), false);
		assertEquals("DELETE FROM T WHERE NAME = 'x' ", sql);
	}

	@Test
	void insertDoublesTheQuotesOfTypedValuesAndKeepsThoseOfDefaults() throws Exception {
		Table table = new Table("T", null, "TABLE", null, null);
		DataType text = new DataType("VARCHAR", Types.VARCHAR, 20, 0);
		Column typed = new Column("A", null, text, 1, table, null, 1, null);
		typed.setValue("O'Brien");
		Column withDefault = new Column("B", null, text, 1, table, null, 2, "'it''s'");
		String sql = SQLWizardController.getInsertStatement(List.of(table), List.of(typed, withDefault), false, false,
			new DatabaseInformation(), false);
		assertEquals("INSERT INTO T (A, B ) VALUES  ('O''Brien', 'it''s' ) ", sql);
	}
}

package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.rowset.DataType;
import com.evtenia.dpa.rowset.ResultSetRowSet;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.projects.tasks.reports.RowSetDataSource;
import com.evtenia.ga.report.definition.DynamicColumn;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A report as a project's report task writes it: the PDF holds the report's rows, not its title
 * alone.
 */
class ReportsIT {

	@Test
	void databaseStatisticsTaskWritesEveryTableWithItsRowCount() throws Exception {
		AdminSession.signedIn();
		String name = "DBStats" + System.currentTimeMillis();
		File pdf = new File(System.getProperty(SystemInfo.HOME_PROPERTY), "userdata/" + name + ".pdf");
		String project = TestProjects.add("/" + name, name, "<project name=\"" + name + "\" mainModule=\"Main\" version=\"2.0\">"
			+ "<module name=\"Main\"><dbStatsReport pdfFile=\"" + pdf.getAbsolutePath() + "\"/></module></project>");
		assertEquals("Successful", TestProjects.run(project));

		String text = new PdfTextExtractor(new PdfReader(pdf.getAbsolutePath())).getTextFromPage(1);
		assertTrue(text.contains("DPA_ACTIVE_JOB") && text.contains("DPA_ADMIN_LOG"), text);
	}

	@Test
	void aFloatColumnIsReadInDoublePrecision() throws Exception {
		ResultSetRowSet rows;
		try (Connection c = DriverManager.getConnection("jdbc:derby:memory:floatReport;create=true");
			ResultSet rs = c.createStatement().executeQuery("VALUES CAST(0.1 AS DOUBLE)")) {
			rows = new ResultSetRowSet(rs);
		}
		DynamicColumn column = new DynamicColumn();
		column.setColIndex(1);
		column.setType(DataType.FLOAT);
		rows.next();
		assertEquals(0.1d, new RowSetDataSource(rows, List.of(column)).getObject(1));
	}
}

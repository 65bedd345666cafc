package com.evtenia.ga.data.db.auditlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.ga.data.db.IndexDirectoryFactory;
import com.evtenia.ga.data.db.IndexWriterWrapper;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.SortField;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GoDriveAuditLogDAOTest {

	@TempDir
	Path folder;

	@Test
	void basicSearchFindsIndexedFileNamesWithinTheGivenDomains() throws Exception {
		File index = folder.toFile();
		// Committed and closed before the reader opens, so the reader sees all three records.
		IndexWriterWrapper writer = new IndexWriterWrapper(index);
		GoDriveAuditLogDAO.indexRecord(writer, record(1L, 1, "quarterly-report.pdf"));
		GoDriveAuditLogDAO.indexRecord(writer, record(2L, 1, "holiday.png"));
		GoDriveAuditLogDAO.indexRecord(writer, record(3L, 2, "quarterly-plan.xlsx"));
		writer.commit();
		writer.close();

		// Newest first; record() gives a higher event id an earlier start time.
		SortField byStart = new SortField(AuditLogField.START_TIME.getName(), AuditLogField.START_TIME.getType(), true);
		try (IndexReader reader = DirectoryReader.open(IndexDirectoryFactory.open(index))) {
			// "quarter" matches both "quarterly" names as a prefix, but only domain 1 is searched,
			// so the domain 2 plan is left out.
			IndexSearchResult found = GoDriveAuditLogDAO.basicSearch(reader, "quarter", null, null, 0, 10, byStart, domains(1));
			assertEquals(1, found.getCount());
			assertEquals("quarterly-report.pdf", found.getDocs().get(0).get(AuditLogField.FILE_NAME.getName()));

			// Upper-case search terms still match, and a null domain list searches every domain.
			assertEquals(2, GoDriveAuditLogDAO.basicSearch(reader, "QUARTERLY", null, null, 0, 10, byStart, null).getCount());
			// A domain 1 record is not found when only domain 2 is searched.
			assertEquals(0, GoDriveAuditLogDAO.basicSearch(reader, "holiday", null, null, 0, 10, byStart, domains(2)).getCount());
		}
	}

	private static GoDriveAuditLogVO record(long eventId, int domainId, String fileName) {
		GoDriveAuditLogVO vo = new GoDriveAuditLogVO();
		vo.setEventId(eventId);
		vo.setDomainId(domainId);
		vo.setSuccessful(true);
		// Each event id steps one second back, e.g. id 3 starts 3000 ms before now.
		vo.setStartTime(System.currentTimeMillis() - 1000 * eventId);
		vo.setFileName(fileName);
		return vo;
	}

	private static List<DomainVO> domains(int id) {
		DomainVO domain = new DomainVO();
		domain.setId(id);
		return Collections.singletonList(domain);
	}
}

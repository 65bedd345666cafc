package com.evtenia.ga.core.encfolders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.backups.BackupInformation;
import com.evtenia.ga.data.db.encfolders.EncryptedFolderVO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptedFolderWorkerTest {

	@TempDir
	Path parent;

	@Test
	void aFailedDatabaseUpdateLeavesTheFolderAtItsPath() throws Exception {
		Path folder = Files.createDirectory(parent.resolve("inbox"));
		Files.write(folder.resolve("a.txt"), new byte[] { 1 });
		UserSession session = new UserSession("1", "1", 1, "admin", "127.0.0.1", 0, "127.0.0.1", 0, Locale.ENGLISH);
		EncryptedFolderWorker worker = new EncryptedFolderWorker(folder.toString(), null, new EncryptedFolderVO(), null, null,
				true, null, session) {
			protected String getWorkingTempFolderName() {
				return "work";
			}

			protected void updateDatabase(EncryptedFolderVO frec) throws DAOException {
				throw new DAOException("database down");
			}

			protected void backupFolder(EncryptedFolderVO frec, BaseFile sourceFolder, BackupInformation backupInformation,
					EncryptedFolderProgressListener listener) {
			}

			protected void cryptFolder(BaseFile sourceFolder, BaseFile destinationFolder, EncryptionInfo encInfo,
					EncryptedFolderProgressListener listener) {
			}

			protected WorkerMode getWorkerMode() {
				return WorkerMode.ACTIVATE;
			}
		};
		assertThrows(DAOException.class, worker::execute);
		try (Stream<Path> left = Files.list(parent)) {
			assertEquals("[inbox]", left.map(p -> p.getFileName().toString()).collect(Collectors.toList()).toString());
		}
		assertEquals(1, Files.size(folder.resolve("a.txt")));
	}
}

package com.evtenia.ga.core.godrive;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.core.godrive.exceptions.VolumeDiskQuotaException;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.godrive.GoDriveDAO;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeVO;

import java.sql.Connection;
import java.text.MessageFormat;

/**
 * Checks, on the caller's connection, that more bytes still fit in a web user's GoDrive disk quota
 * and in the quota of a GoDrive volume.
 */
final class GoDriveDiskQuotaWorker {

	private GoDriveDiskQuotaWorker() {
	}

	/**
	 * As {@link #validateUserDiskQuota(Connection, WebUserVO, long)} for the session's web user.
	 */
	static void validateUserDiskQuota(UserSession session, Connection connection, long additionalBytes)
			throws DAOException, UserDiskQuotaException {
		WebUserVO user;
		// Uses the user already held by a web user session. Otherwise the details are loaded
		// through a system session.
		if (session instanceof WebUserSession && ((WebUserSession) session).getUser() != null) {
			user = ((WebUserSession) session).getUser();
		} else {
			user = WebUserAPI.getDetails(new SystemSession(), session.getUserId(), false, true, false, false);
		}
		validateUserDiskQuota(connection, user, additionalBytes);
	}

	/**
	 * @throws UserDiskQuotaException when the user's GoDrive usage plus the added bytes is more
	 *         than the user's quota (users without a quota are never refused)
	 */
	static void validateUserDiskQuota(Connection connection, WebUserVO user, long additionalBytes)
			throws DAOException, UserDiskQuotaException {
		long allowed = user.getGoDriveAllowedDiskSpaceInBytes();
		// A negative allowance means no quota. A zero allowance refuses any positive addition.
		// Additions of zero or fewer bytes are never refused.
		if (allowed < 0 || additionalBytes <= 0) {
			return;
		}
		long used = GoDriveDAO.getUserDiskUsage(connection, user.getId());
		// The quota is reached exactly, not exceeded. With 900 used and 1000 allowed, adding 100
		// passes and adding 101 fails.
		if (used + additionalBytes > allowed) {
			throw new UserDiskQuotaException(MessageFormat.format(GoDriveSystemMessages.getBundleString("error.userDiskQuotaExceeded"),
					user.getName(), String.valueOf(used), String.valueOf(allowed), String.valueOf(additionalBytes)));
		}
	}

	/**
	 * @throws VolumeDiskQuotaException when the volume's usage plus the added bytes is more than
	 *         the space allocated to it (volumes without a limit are never refused)
	 */
	static void validateVolumeDiskQuota(Connection connection, int volumeId, long additionalBytes)
			throws DAOException, VolumeDiskQuotaException {
		if (additionalBytes <= 0) {
			return;
		}
		// A volume id missing from the cache is not checked.
		GoDriveVolumeVO volume = GoDriveVolumeCache.getInstance().getVolume(volumeId);
		if (volume == null || !volume.isLimitSpace()) {
			return;
		}
		long allowed = volume.getAllocatedSpaceInBytes();
		// Read on the caller's connection, so usage written earlier in the caller's transaction is
		// counted.
		long used = GoDriveDAO.getVolumeDiskUsage(connection, volumeId);
		if (used + additionalBytes > allowed) {
			throw new VolumeDiskQuotaException(MessageFormat.format(GoDriveSystemMessages.getBundleString("error.volumeDiskQuotaExceeded"),
					String.valueOf(used), String.valueOf(allowed), String.valueOf(additionalBytes)));
		}
	}
}

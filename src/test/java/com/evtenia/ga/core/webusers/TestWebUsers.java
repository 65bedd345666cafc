package com.evtenia.ga.core.webusers;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.net.IPAddressFilterType;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Web users for the tests, added as the admin screen's "add web user" adds one: default user,
 * password logins, a home folder under the domain's web documents folder with full permissions.
 */
public final class TestWebUsers {

	private TestWebUsers() {
	}

	/**
	 * Adds an enabled web user with the service permissions given (ServicePermission bits) and
	 * returns its home folder. The name should be new on each run (the test home outlives it).
	 */
	public static File add(String name, String password, int servicePermissions) throws Exception {
		return add(user(name, password, servicePermissions));
	}

	/**
	 * An enabled web user with password logins, the service permissions given and a home folder
	 * with every permission, not saved yet.
	 */
	public static WebUserVO user(String name, String password, int servicePermissions) {
		// Starts from the admin screen's defaults, then sets only what these tests depend on.
		WebUserVO user = WebUserCreationUtilities.getDefaultWebUser();
		user.setName(name);
		user.setPassword(password);
		user.setLoginMethod(0);
		user.setCertificateKeyLocation(KeyLocation.KEY_VAULT);
		user.setAs2SignatureKeyLocation(KeyLocation.KEY_VAULT);
		user.setGhttpsAuthType(AuthType.PASSWORD.getCode());
		user.setGftpesAuthType("P");
		user.setGftpsAuthType("P");
		user.setGsftpAuthType("P");
		user.setIpFilterEnabled(false);
		user.setIpFilterType(String.valueOf(IPAddressFilterType.ALLOW.getCode()));
		user.setServicePermissions(servicePermissions);
		user.setDomain(DomainAPI.getDomain(1));
		user.setEnabled(true);
		user.setApproved(true);
		// The same name as the principal that add() saves the user under.
		user.setCreatedBy("administrator");
		user.setModifiedBy("administrator");
		VirtualFileVO home = new VirtualFileVO();
		home.setRoot(true);
		home.setApplyToSubfolders(true);
		home.setParentId(-1);
		home.setType(VirtualFileVO.VirtualFileType.FOLDER);
		home.setChildren(new ArrayList<VirtualFileVO>());
		home.setDiskQuotaSize(100);
		home.setDiskQuotaOption(DiskQuotaOption.NOT_SPECIFIED);
		home.setDiskQuotaUnit(DiskQuotaUnit.MB);
		// (1 << MAX_BITS) - 1 sets every bit below MAX_BITS; with MAX_BITS of 4 that would be 15,
		// binary 1111.
		home.setFolderPermissions((1 << WebUserFolderPermission.MAX_BITS) - 1);
		user.setHomeDirectory(home);

		return user;
	}

	/**
	 * Saves the user as the admin screen does, creates its home folder and returns it.
	 */
	public static File add(WebUserVO user) throws Exception {
		DefaultUserPrincipal admin = new DefaultUserPrincipal();
		admin.setName("administrator");
		// Validation runs before expansion, and both run before the save, so the stored user
		// carries the expanded file system.
		WebUserCreationUtilities.validateWebUserFileSystem(user, admin);
		WebUserCreationUtilities.expandWebUserFileSystem(user, admin);
		WebUserAPI.save(new SystemSession(), user);

		// Resolved only after the save, with the same admin principal used for validation.
		ServiceFile homeDirectory = WebUserCreationUtilities.resolveHomeDirectory(user, admin);
		List<Message> messages = new ArrayList<Message>();
		// A failed creation leaves its reasons in messages; they are thrown so the test stops here
		// instead of running on without a home folder.
		if (!WebUserCreationUtilities.createHomeDirectory(user, homeDirectory, true, messages)) {
			throw new IllegalStateException(messages.toString());
		}
		// Returned as a java.io.File so tests can check it with plain file APIs.
		return new File(homeDirectory.getAbsolutePath());
	}
}

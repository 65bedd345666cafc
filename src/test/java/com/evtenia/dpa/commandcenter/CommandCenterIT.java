package com.evtenia.dpa.commandcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.dpa.commandcenter.action.BaseActionInterface;
import com.evtenia.dpa.commandcenter.action.ImportProjectAction;
import com.evtenia.dpa.commandcenter.action.ImportWebUserAction;
import com.evtenia.dpa.commandcenter.codec.WebUserVOCodec;
import com.evtenia.dpa.commandcenter.codec.WebUserVOListCodec;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.commandcenter.action.RunProjectAction;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.TestWebUsers;
import com.evtenia.ga.ui.admin.AdminSession;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command center servlet as CommandCenterClient (the client the promote screens use) calls
 * it: a project promoted into this server and run, and a wrong password refused.
 */
class CommandCenterIT {

	@TempDir
	Path dir;

	private static Properties send(SupportedCommand command, BaseActionInterface action, String password) throws Exception {
		CommandCenterClient client = new CommandCenterClient();
		client.setURL(LicensedServer.adminUrl("/"));
		client.setUser(AdminSession.USER_NAME);
		client.setPassword(password);
		client.setCommand(command.getCommand());
		client.setCommandVersion(command.getVersion());
		client.setAction(action);
		return client.sendAction();
	}

	@Test
	void promotesAWebUserOverItsExistingNamesakeWhenAskedToReplace() throws Exception {
		AdminSession.signedIn();
		String name = "promoted" + System.currentTimeMillis();
		TestWebUsers.add(name, "Promote-Pa55word", ServicePermission.GHTTPS);
		WebUserVO webUser = RDBMSDAOFactory.getInstance().getWebUserDAO().getDetails(
			RDBMSDAOFactory.getInstance().getWebUserDAO().findWebUser(name, false), true, true, true, false, -1);
		webUser.setLoginMethodName(WebUserCreationUtilities.getLoginMethodName(webUser));
		WebUserVOListCodec webUsers = new WebUserVOListCodec();
		webUsers.add(new WebUserVOCodec(webUser));
		ImportWebUserAction action = new ImportWebUserAction();
		action.setWebUserList(webUsers);
		action.setReplaceWebUser(true);
		action.setDomainElement("Default");

		Properties replaced = send(SupportedCommand.IMPORT_WEB_USER, action, AdminSession.PASSWORD);
		assertEquals("0", replaced.getProperty("status"), replaced.toString());
	}

	@Test
	void importsAndRunsAProject() throws Exception {
		AdminSession.signedIn();
		String folder = "/Promoted" + System.currentTimeMillis();
		File project = dir.resolve("Promoted.xml").toFile();
		Files.writeString(project.toPath(), "<project name=\"Promoted\" mainModule=\"Main\" version=\"2.0\"><module name=\"Main\"/></project>");
		ImportProjectAction importAction = new ImportProjectAction();
		importAction.setIgnoreCompileErrors(true);
		importAction.setCreateTargetFolder(true);
		importAction.setTargetFolder(folder);
		importAction.setProjectFile(project);
		importAction.setDomainElement("Default");

		Properties refused = send(SupportedCommand.IMPORT_PROJECT, importAction, "not the password");
		assertEquals("-1", refused.getProperty("status"), refused.toString());

		Properties imported = send(SupportedCommand.IMPORT_PROJECT, importAction, AdminSession.PASSWORD);
		assertEquals("0", imported.getProperty("status"), imported.toString());

		RunProjectAction run = new RunProjectAction();
		run.setProjectElement(folder + "/Promoted");
		run.setModeElement("interactive");
		run.setDomainElement("Default");
		Properties ran = send(SupportedCommand.RUN_PROJECT, run, AdminSession.PASSWORD);
		assertEquals("0", ran.getProperty("status"), ran.toString());
	}
}

package com.evtenia.dpa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every message bundle that the code names (ResourceBundle.getBundle, the *Messages classes and the
 * forms' bundle helpers) ships in src/main/resources, and holds every key that the code reads from
 * it. The sources are read as text, so the check runs whether or not the code they name compiles
 * yet.
 */
class CommonMessagesBundlesTest
{
	/**
	 * Both paths are relative, so they resolve against the working directory; the test must run
	 * from the module root.
	 */
	static final Path SOURCES = Paths.get("src/main/java");
	static final Path RESOURCES = Paths.get("src/main/resources");

	/**
	 * Keys and bundle names that the code builds at run time in a way the scan can't follow: the
	 * class, then the expression as written (without spaces), then the values it can have.
	 */
	static final Map<String, List<String>> RUNTIME_VALUES = new HashMap<>();

	/** Expressions whose values are not bundle keys the code can name (see each entry's reason). */
	static final Set<String> NOT_READ = new HashSet<>();

	/**
	 * Stores the list under "Class|expression"; a second call with the same key replaces the
	 * first. Entries such as "enumarg:..." or "constants:..." are stored as written and handed to
	 * the scan unchanged.
	 */
	static void values(String where, String... values)
	{
		RUNTIME_VALUES.put(where, List.of(values));
	}

	/**
	 * Both ends are inclusive. With doubling, the step is ignored and i is multiplied by 2, so
	 * from must be positive; without doubling, step must be positive, or the loop never ends. For
	 * example, range("label.permission.", 1, 512, 0, true) gives ten keys, .1, .2, .4 up to .512,
	 * and range("dom.", 1, 32, 1, false) gives dom.1 to dom.32.
	 */
	static List<String> range(String prefix, int from, int to, int step, boolean doubling)
	{
		List<String> out = new ArrayList<>();
		for (int i = from; i <= to; i = doubling ? i * 2 : i + step)
			out.add(prefix + i);
		return out;
	}

	/** Resource type codes (each Resource class's TYPE). */
	static final String RESOURCE_TYPES = "as2,as4,as400,azureblob,cc,database,ftp,ftps,gadirector,ghttps,gofast,http,https,icap,mailbox,"
			+ "mq,pesit,pgpKeyRing,rest,s3,smb,smtp,snmp,soap,ssh,webdav";

	/**
	 * Runs once when the class loads, before the test reads either table. Map keys are the simple
	 * class name, a bar, then the expression exactly as the source writes it with spaces removed,
	 * so rewording that expression in the source means changing the key here.
	 */
	static
	{
		// service permission bits 1..512 (ServicePermission.MAX_BITS = 10), decoded as strings
		RUNTIME_VALUES.put("ServicePermission|\"label.permission.\"+i", range("label.permission.", 1, 512, 0, true));
		// The key names the class, so each comparator that builds the same permission key needs
		// its own entry, even though the ten values are the same.
		RUNTIME_VALUES.put("WebGroupComparator|\"label.permission.\"+permission", range("label.permission.", 1, 512, 0, true));
		RUNTIME_VALUES.put("WebUserTemplateComparator|\"label.permission.\"+perm", range("label.permission.", 1, 512, 0, true));
		RUNTIME_VALUES.put("TriggerComparator|\"label.permission.\"+bundle", range("label.permission.", 1, 512, 0, true));
		RUNTIME_VALUES.put("WebUserComparator|\"label.permission.\"+perm", range("label.permission.", 1, 512, 0, true));
		// weekend days are the bits 1..64 (HolidayWeekends)
		RUNTIME_VALUES.put("HolidayCalendarComparator|\"label.weekend.\"+dayString", range("label.weekend.", 1, 64, 0, true));
		// MonthlyTrigger: day 1..31, 32 = the last day; week 1..4, 5 = the last week
		RUNTIME_VALUES.put("TriggerUtilities|\"dom.\"+t.getDayOfMonth()", range("dom.", 1, 32, 1, false));
		RUNTIME_VALUES.put("TriggerUtilities|\"wom.\"+t.getWeekOfMonth()", range("wom.", 1, 5, 1, false));
		// the other host key types that are used: one or two (ServerConfigUtils.validateAlgorithmsForHostKeys)
		RUNTIME_VALUES.put("ServerConfigUtils|\"warn.invalidAlgorithms.\"+otherValidated", range("warn.invalidAlgorithms.", 1, 2, 1, false));
		values("ServiceUtilities|\"lab.eventType.\"+v.getName()", "enumarg:com.evtenia.dpa.services.EventType:1:lab.eventType.");
		// resource type codes (each Resource's getResourceType)
		RUNTIME_VALUES.put("AdminLogResourcePermissionsWorker|\"label.resource.short.\"+resourceVO.getType()",
				Stream.of(RESOURCE_TYPES.split(",")).map(t -> "label.resource.short." + t).collect(Collectors.toList()));
		// One key per code in RESOURCE_TYPES (26 codes), e.g. "info.ftp.noResourcesFound". A new
		// resource type needs its code added there, and then both this list and the short labels
		// above grow with it.
		RUNTIME_VALUES.put("ResourceListForm|\"info.\"+this.selectedResourceType+\".noResourcesFound\"",
				Stream.of(RESOURCE_TYPES.split(",")).map(t -> "info." + t + ".noResourcesFound").collect(Collectors.toList()));
		// the stored SMTP connection type is a ConnectionType label
		values("GlobalSettingsComparator|\"option.\"+oldType", "enumarg:com.evtenia.dpa.email.ConnectionType:0:option.");
		// The old and the new value are separate expressions in the source, so each needs its own
		// entry.
		values("GlobalSettingsComparator|\"option.\"+newType", "enumarg:com.evtenia.dpa.email.ConnectionType:0:option.");
		// the only option value the code sets (EDIPartnerMetadata)
		values("PartnerComparator|\"option.\"+newEDIPartnerMetadata.getDaysToKeepDocumentsOption()", "option.D");
		values("PartnerComparator|\"option.\"+oldEDIPartnerMetadata.getDaysToKeepDocumentsOption()", "option.D");
		// settings compared key by key: the names their settings classes write
		values("GoDriveSettingsComparator|entry.getKey()", "constants:com.evtenia.ga.core.godrive.GoDriveSettings");
		values("SecureFormsSettingsComparator|entry.getKey()", "constants:com.evtenia.ga.core.secureform.SecureFormsSettings");
		values("WebUserSettingsComparator|entry.getKey()", "constants:com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings");
		values("SelfRegistrationSettingsComparator|entry.getKey()", "constants:com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings");
		// secure form languages are Languages codes
		for (String e : List.of("SecureFormComparator|\"lang.\"+d.getLanguageCode()", "ConfigureSecureForm|\"lang.\"+language.getLanguageCode()",
				"ViewSecureForm|\"lang.\"+lang.getLanguageCode()"))
			RUNTIME_VALUES.put(e, Stream.of("en", "de", "fr", "es", "ja", "pt", "in", "zh", "da", "nl", "it").map(c -> "lang." + c)
					.collect(Collectors.toList()));
		// resolveFTPFile serves the ftp, ftps and sftp URL types
		values("ProjectFileSystemUtilities|\"error.notAuthorizedFor\"+resType.toUpperCase()", "error.notAuthorizedForFTP",
				"error.notAuthorizedForFTPS", "error.notAuthorizedForSFTP");
		// Same expression in a second class: the class part of the key differs, so it gets its own
		// entry.
		values("GoAnywhereProjectFileSystem|\"error.notAuthorizedFor\"+resType.toUpperCase()", "error.notAuthorizedForFTP",
				"error.notAuthorizedForFTPS", "error.notAuthorizedForSFTP");
		// TaskCategories tags (the email category's agent tag is "agentemail")
		List<String> tags = List.of("as3", "as4", "ccService", "cloud", "compression", "customTasks", "dataTranslation", "database",
				"email", "fileSystem", "fileTransfer", "integration", "jobControl", "loops", "miscellaneous", "mq", "outdatedTasks", "pgp",
				"project", "reports", "webServices");
		RUNTIME_VALUES.put("TaskController|\"label.\"+category.getTag()", tags.stream().map(t -> "label." + t).collect(Collectors.toList()));
		RUNTIME_VALUES.put("TaskCategoryTreeNode|\"label.\"+vo.getTag()", tags.stream().map(t -> "label." + t).collect(Collectors.toList()));
		// The same tags as the list above, except that email maps to "label.agentemail" instead of
		// "label.email".
		RUNTIME_VALUES.put("TaskCategoryTreeNode|\"label.\"+vo.getAgentTag()",
				tags.stream().map(t -> "label." + (t.equals("email") ? "agentemail" : t)).collect(Collectors.toList()));
		// SecurityFilter sets the logout message
		values("LoginForm|session.getAttribute(SessionAttributes.LOGOUT_MESSAGE_KEY.getAttributeKey())", "info.sessionExpired",
				"info.logout.success");
		// DBConfigController, SwitchDatabaseWorker and SwitchDatabaseDAOImpl set the status monitor's message
		values("SwitchDatabaseForm|this.statusMonitor.getMessageKey()", "status.connect", "status.success", "status.failure1",
				"status.createTables", "status.insertDefaultData", "status.copyTable");
		// DomainController.getDomainUsedLocations
		values("UpdateDomainStatusAction|\"text.\"+usedBY.get(i)", "text.agent", "text.agentGroup", "text.agentTemplate", "text.category",
				"text.monitor", "text.project", "text.resource", "text.schedule", "text.secureForms", "text.trigger", "text.webGroup",
				"text.webUser", "text.webUserTemplate");
		// GlobalContentScanService codes
		values("GlobalContentScanServiceUIWrapper|\"label.service.\"+Integer.toString(service.getCode())",
				range("label.service.", 1, 1024, 0, true).toArray(new String[0]));
		// 1 to 1024 by doubling gives eleven keys, label.service.1 to label.service.1024. toArray
		// is needed because values takes varargs.
		values("IcapSettingsComparator|\"label.service.\"+contentSscanService.getCode()",
				range("label.service.", 1, 1024, 0, true).toArray(new String[0]));
		values("AutoBlackListForm|\"option.sensitivity.\"+dosmSensitivity[ii]", "option.sensitivity.VERY_LOW", "option.sensitivity.LOW",
				"option.sensitivity.MEDIUM", "option.sensitivity.HIGH", "option.sensitivity.VERY_HIGH");
		values("AutoBlackListForm|\"option.sensitivity.\"+bfmSensitivity[ii]", "option.sensitivity.VERY_LOW", "option.sensitivity.LOW",
				"option.sensitivity.MEDIUM", "option.sensitivity.HIGH", "option.sensitivity.VERY_HIGH");
		values("AutoBlackListForm|\"option.banType.\"+banType[ii]", "option.banType.TEMPORARY", "option.banType.PERMANENT");
		// ListFileTemplatesForm.createColumnsMap labels
		for (String e : List.of("ListFileTemplatesForm|columnsMap.get(e).getRight()", "ListFileTemplatesForm|value.getRight()"))
			values(e, "label.name", "label.domain", "label.description", "label.transferType", "label.path", "label.createdOn",
					"label.createdBy", "label.modifiedOn", "label.modifiedBy", "label.recordLength", "label.maxLength", "label.encoding",
					"label.compression", "label.storage", "label.format", "label.fileStructure", "label.fileLabel", "label.freeText");
		// FormComponentCategories: the categories and their components' SFComponentType labels
		values("ConfigureSecureForm|category.getKey()", "category.input", "category.output");
		values("ConfigureSecureForm|comp.getKey()", "label.comp.checkbox", "label.comp.compGroup", "label.comp.date",
				"label.comp.dropdown", "label.comp.file", "label.comp.hidden", "label.comp.multicheck", "label.comp.number",
				"label.comp.radio", "label.comp.textarea", "label.comp.textfield", "label.comp.bulletlist", "label.comp.outputtext");
		// ga.core.as4.EncryptionAlgorithm constants as named
		values("AS4PullPModeTreeNode|\"label.encryption.\"+EncryptionAlgorithm.AES128.toString()", "label.encryption.AES128");
		values("AS4PullPModeTreeNode|\"label.encryption.\"+EncryptionAlgorithm.AES256.toString()", "label.encryption.AES256");
		values("AS4PullPModeTreeNode|\"label.encryption.\"+EncryptionAlgorithm.TRIPLE_DES.toString()", "label.encryption.TRIPLE_DES");
		// SecureFormRenderUtility.addUIErrorMessage
		values("SecureFormViewHandler|lHttpSession.getAttribute(\"secureFormErrorMessageKey\")", "error.projectFailed", "error.misconfigured");
		// the session message that the web client's share and login pages leave for the drive page
		for (String e : List.of("GoDriveForm|message.getSummary()", "PublicGoDriveForm|msg.getSummary()"))
			values(e, "error.share.invalid.token", "error.shared.item.not.pending", "error.unknown", "error.user.disk.quota.exceeded",
					"info.item.share.accepted", "info.item.share.rejected");
		// UserSANDNValidationType.Check labels
		values("UserSANDNValidationType|check.label", "label.certificateValidation.usernameInDn", "label.certificateValidation.emailInSanDn");
		// the error pages' bundle when web.xml names none
		for (String e : List.of("AdminErrorHandlerServlet|getServletConfig().getInitParameter(\"errorBundle\")",
				"RootErrorHandlerServlet|this.getServletConfig().getInitParameter(\"errorBundle\")",
				"WebClientErrorHandlerServlet|getServletConfig().getInitParameter(\"errorBundle\")"))
			values(e, "com.evtenia.dpa.j2ee.services.ErrorHandlerServlet");
		// built with a StringBuilder
		values("WebUserComparator|newStringBuilder()", "com.evtenia.ga.core.comparator.WebUserComparator");

		// a component's own BeanInfo bundle, opened when present; its keys come from the component's BeanInfo XML
		NOT_READ.add("BeanIntrospector|c.getName()+\"BeanInfo\"");
		// abstract, and no class of these sources extends it
		NOT_READ.add("ResourceChooserFormBase|getBundle()");
		// checkField(label, ..., false): the label is shown as given, not read from the bundle
		NOT_READ.addAll(List.of("GlobalSettingsComparator|\"SMS \"+aiv.getLabelAttribute()",
				"GlobalSettingsComparator|aiv.getLabelAttribute()+\" Changed\"", "CategoryPermissionComparator|newPermission.getName()",
				"ResourcePermissionComparator|newPermission.getName()", "Permission|user.getName()", "Permission|group.getName()"));
		// names stored in the database (expressions, login method settings, secure mail settings): no code names them
		NOT_READ.addAll(List.of("TriggerUtilities|\"lab.expression.\"+expressionVO.getName()", "LoginMethodsSettingsComparator|entry.getKey()",
				"SecureMailSettingsComparator|entry.getKey()"));
		// a report's selected values are codes of its input's options, whose labels the input builder reads
		for (String r : List.of("CompletedJobReport|\"option.status.\"+status", "CompletedJobStatisticsReport|\"option.groupBy.\"+this.groupBy.getValue()",
				"CompletedJobStatisticsReport|\"option.status.\"+nextStatus", "CompletedJobStatisticsReport|\"option.chartData.\"+this.chartField.getValue()",
				"FileTransferSummaryReport|\"option.groupBy.\"+groupBy.getValue()", "FileTransferSummaryReport|\"option.module.\"+value",
				"GlobalActivityDetailsReport|\"option.module.\"+moduleCode", "SecureMailActivityReport|\"option.packageStatus.\"+status",
				"ServiceActivityByModuleReport|\"option.module.\"+mod", "ServiceActivityByModuleReport|\"option.transferType.\"+type",
				"ServiceActivitySummaryReport|\"option.protocol.\"+protocol", "ServiceErrorReport|\"option.module.\"+s",
				"ServiceErrorReport|\"option.status.\"+s", "ServiceLevelAgreementReport|\"option.source.\"+this.source.getValue()",
				"TriggerActivityReport|\"option.status.\"+status", "UnresolvedJobReport|\"option.status.\"+status",
				"WebUserLoginReport|\"option.protocol.\"+protocol", "WebUserLoginReport|\"option.status.\"+status",
				"WebUserTransferCountActivityReport|\"option.module.\"+s", "WebUserTransferCountActivityReport|\"option.transferType.\"+s",
				"WebUserTransferSizeActivityReport|\"option.module.\"+s", "WebUserTransferSizeActivityReport|\"option.transferType.\"+s"))
			NOT_READ.add(r);
	}

	@Test
	void everyBundleAndKeyTheCodeReadsResolves() throws IOException
	{
		// The scan reads SOURCES as text and resolves run-time expressions through RUNTIME_VALUES;
		// expressions in NOT_READ are not checked against any bundle.
		CommonMessagesBundleScan scan = CommonMessagesBundleScan.of(SOURCES, RUNTIME_VALUES, NOT_READ);
		Map<String, Properties> bundles = new HashMap<>();
		List<String> missing = new ArrayList<>();
		for (CommonMessagesBundleScan.Use use : scan.uses())
		{
			// Optional uses, such as a bundle opened only when present, are not checked.
			if (use.optional())
				continue;
			// Each bundle file is read once and cached by name. load returns null for a missing
			// file, and computeIfAbsent stores no mapping for null, so a missing bundle is looked
			// up again on every use and reported each time.
			Properties bundle = bundles.computeIfAbsent(use.bundle(), CommonMessagesBundlesTest::load);
			// A null key means the use names only the bundle, so only the file's existence is
			// checked.
			if (bundle == null)
				missing.add("no bundle " + use.bundle() + " (" + use.where() + ")");
			else if (use.key() != null && !bundle.containsKey(use.key()))
				missing.add("no key " + use.key() + " in " + use.bundle() + " (" + use.where() + ")");
		}
		// An expression whose value the scan cannot tell also fails the test, so every new
		// run-time key needs an entry above.
		for (CommonMessagesBundleScan.Open open : scan.unresolved())
			missing.add("cannot tell the " + open.what() + " of " + open.expression() + " (" + open.where() + ")");
		// Repeated uses of one key at one place give identical lines; distinct keeps the first of
		// each, in the order found.
		List<String> distinct = missing.stream().distinct().collect(Collectors.toList());
		// All failures go into one message instead of stopping at the first.
		assertTrue(distinct.isEmpty(), distinct.size() + " unresolved:\n" + String.join("\n", distinct));
	}

	/**
	 * Maps a bundle name to its base file only; locale variants are not read. For example,
	 * "com.evtenia.dpa.j2ee.services.ErrorHandlerServlet" becomes
	 * src/main/resources/com/evtenia/dpa/j2ee/services/ErrorHandlerServlet.properties. Returns
	 * null when the file is absent.
	 */
	static Properties load(String bundle)
	{
		Path file = RESOURCES.resolve(bundle.replace('.', '/') + ".properties");
		if (!Files.isRegularFile(file))
			return null;
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(file))
		{
			// Properties.load with a stream reads the file as ISO-8859-1.
			properties.load(in);
		}
		catch (IOException e)
		{
			// A file that exists but cannot be read fails the test here, with its path as the
			// message, instead of counting as a missing bundle.
			throw new IllegalStateException(file.toString(), e);
		}
		return properties;
	}
}

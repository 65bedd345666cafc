/*
 * Turns two versions of a configuration object into a list of DifferenceResult entries by building
 * a comparator for that object's type and returning what it produces. Most methods take two
 * versions, sometimes with a locale, a session or related lists, and call compare() on a new
 * comparator. The rest take no versions: they build a comparator with no arguments and call one
 * event method, such as a password reset or key removal, passing on at most one string. A new
 * comparator is created on every call, so no comparator instance is shared between calls.
 * Parameter order is not uniform: some methods take the new version first, some the old, and a few
 * reorder the arguments before passing them on.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.AddressRuleVO;
import com.evtenia.dpa.dao.AuditLogEventFilterVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.IPFilterVO;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.DBConfig;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.core.edi.document.EDIDocument;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.core.loginmethod.LoginMethodRoutingSettings;
import com.evtenia.ga.core.settings.AdminSecuritySettings;
import com.evtenia.ga.core.settings.GatewaySettings;
import com.evtenia.ga.core.settings.GlobalSecuritySettings;
import com.evtenia.ga.core.settings.LibrarySettings;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.icap.IcapSettingsVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.data.db.role.ProjectPermission;
import com.evtenia.ga.data.db.role.ResourcePermission;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;
import com.evtenia.ga.data.db.user.template.TemplateVO;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.service.data.setting.hs1.HS1SettingsVO;

import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Has only static methods and is used as Comparator.compareX(...). Its simple name is the same as
 * java.util.Comparator, so a file that needs both must write one of them fully qualified.
 */
public class Comparator
{
	
	/**
	 * The session goes to the schedule comparator along with both versions, and ParseException and
	 * DAOException from it reach the caller unchanged.
	 */
	public static List<DifferenceResult> compareSchedules(ScheduledJobVO newVersion, ScheduledJobVO oldVersion, UserSession session) throws ParseException, DAOException
	{
		return new ScheduledJobComparator(newVersion, oldVersion, session).compare(); 
	}
	
	/**
	 * Unlike the other methods, the comparison is done by the Resource itself: compareVersion is
	 * called on oldVersion with currentVersion and null, so a null oldVersion throws
	 * NullPointerException here.
	 */
	public static List<DifferenceResult> compareResources(Resource oldVersion, Resource currentVersion)
	{
		return oldVersion.compareVersion(currentVersion, null);
	}
	
	/**
	 * New version first and old second, the same order the CategoryComparator constructor
	 * receives.
	 */
	public static List<DifferenceResult> compareCategories(CategoryVO newVersion, CategoryVO oldVersion)
	{
		return new CategoryComparator(newVersion, oldVersion).compare();
	}
	
	/**
	 * DecodingException is declared only here and on compareServiceLevelAgreements, so callers of
	 * these two must also handle it.
	 */
	public static List<DifferenceResult> compareMonitors(MonitorVO newVersion, MonitorVO oldVersion) throws ParseException, DAOException, DecodingException
	{
		return new MonitorComparator(newVersion, oldVersion).compare(); 
	}
	
	public static List<DifferenceResult> compareJobQueues(JobQueueVO newVersion, JobQueueVO oldVersion) throws ParseException, DAOException
	{
		return new JobQueueComparator(newVersion, oldVersion).compare(); 
	}
	
	public static List<DifferenceResult> compareWebUsers(WebUserVO newVersion, WebUserVO oldVersion) throws DAOException, EncodingException
	{
		return new WebUserComparator(newVersion, oldVersion).compare();
	}
	
	/**
	 * No versions are supplied. The result comes only from resetCredintials on a WebUserComparator
	 * built with no arguments.
	 */
	public static List<DifferenceResult> webUserPasswordReset()
	{
		return new WebUserComparator().resetCredintials();
	}

	/**
	 * The key name is the only input, and it goes to addSSHKey on a WebUserComparator built with
	 * no arguments. removeSSHKey below follows the same pattern.
	 */
	public static List<DifferenceResult> addSSHKey(String name)
	{
		return new WebUserComparator().addSSHKey(name);
	}
	
	public static List<DifferenceResult> removeSSHKey(String name)
	{
		return new WebUserComparator().removeSSHKey(name);
	}
	
	/**
	 * requestNo is the only input and is passed through unchanged to webUserApproved.
	 */
	public static List<DifferenceResult> webUserApproved(String requestNo)
	{
		return new WebUserComparator().webUserApproved(requestNo);
	}
	
	/**
	 * secureFormActivated and secureFormDeactivated each call one event method on a
	 * SecureFormComparator built with no arguments.
	 */
	public static List<DifferenceResult> secureFormActivated(){
		return new SecureFormComparator().secureFormActivated();
	}
	
	public static List<DifferenceResult> secureFormDeactivated(){
		return new SecureFormComparator().secureFormDeactivated();
	}

	/**
	 * This method and the next four all call passwordUpdate on a comparator of the matching type
	 * that was built with no arguments. Only the comparator type differs between them.
	 */
	public static List<DifferenceResult> monitorPasswordUpdated(){
		return new MonitorComparator().passwordUpdate();
	}
	
	public static List<DifferenceResult> triggerPasswordUpdated(){
		return new TriggerComparator().passwordUpdate();
	}
	
	public static List<DifferenceResult> serviceLevelAgreementPasswordUpdated(){
		return new ServiceLevelAgreementComparator().passwordUpdate();
	}
	
	public static List<DifferenceResult> schedulePasswordUpdated(){
		return new ScheduledJobComparator().passwordUpdate();
	}
	
	public static List<DifferenceResult> secureFormPasswordUpdated(){
		return new SecureFormComparator().passwordUpdate();
	}
	
	/**
	 * Takes the new group first, as the WebGroupComparator constructor does.
	 */
	public static List<DifferenceResult> compareWebGroups(WebGroupVO newVersion, WebGroupVO oldVersion) throws EncodingException
	{
		return new WebGroupComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareTriggers(TriggerVO newVersion, TriggerVO oldVersion)
	{
		return new TriggerComparator(newVersion, oldVersion).compare();
	}
	
	/**
	 * Takes the old priority first and passes it first to comparePriority. compareTriggers above
	 * takes the new version first.
	 */
	public static List<DifferenceResult> compareTriggerPriority(int oldPriority, int newPriority)
	{
		return new TriggerComparator().comparePriority(oldPriority, newPriority);
	}
	
	/**
	 * Both the setting maps and the country-code lists are taken old then new, in the same order
	 * the constructor receives them, and the locale is passed through.
	 */
	public static List<DifferenceResult> compareGlobalSettings(Map<String, String> oldSettings, Map<String, String> newSettings, List<CountryCodeVO> oldCountryCodes, List<CountryCodeVO> newCountryCodes, Locale locale) throws EncodingException
	{
		return new GlobalSettingsComparator(oldSettings, newSettings, oldCountryCodes, newCountryCodes, locale).compare();
	}
	
	/**
	 * The settings-object comparisons here and up to compareLibrarySettings all take the old
	 * settings first and pass them on in that order.
	 */
	public static List<DifferenceResult> compareSecuritySettings(AdminSecuritySettings oldSettings, AdminSecuritySettings newSettings) throws EncodingException
	{
		return new AdminSecuritySettingsComparator(oldSettings, newSettings).compare();
	}
	
	public static List<DifferenceResult> compareGatewaySettings(GatewaySettings oldSettings, GatewaySettings newSettings) throws EncodingException
	{
		return new GatewaySettingsComparator(oldSettings, newSettings).compare();
	}
	
	public static List<DifferenceResult> compareHelpSystemsOneSettings(HS1SettingsVO oldSettings, HS1SettingsVO newSettings)
	{
		return new HS1SettingsComparator(oldSettings, newSettings).compare();
	}
	
	public static List<DifferenceResult> compareIcapSettings(IcapSettingsVO oldSettings, IcapSettingsVO newSettings)
	{
		return new IcapSettingsComparator(oldSettings, newSettings).compare();
	}
	
	public static List<DifferenceResult> compareLibrarySettings(LibrarySettings oldSettings, LibrarySettings newSettings) throws EncodingException
	{
		return new LibrarySettingsComparator(oldSettings, newSettings).compare();
	}

	/**
	 * Takes the old map first but builds WebUserSettingsComparator with the new map first.
	 * compareGoDriveSettings, compareSecureMailSettings and compareSecureFormsSettings do the
	 * same, while compareLogManagerSettings passes the old map first.
	 */
	public static List<DifferenceResult> compareWebUserSettings(Map<String, String> oldSettings, Map<String, String> newSettings,Locale locale) throws EncodingException
	{
		return new WebUserSettingsComparator(newSettings, oldSettings, locale).compare();
	}
	
	public static List<DifferenceResult> compareGoDriveSettings(Map<String, String> oldSettings, Map<String, String> newSettings, Locale locale) throws EncodingException{
		return new GoDriveSettingsComparator(newSettings, oldSettings, locale).compare();
	}
	
	public static List<DifferenceResult> compareSecureMailSettings(Map<String, String> oldSettings, Map<String, String> newSettings, List<AddressRuleVO> oldRules, List<AddressRuleVO> newRules, boolean exemptRulesHaveChanged, Locale locale) throws EncodingException
	{
		// Only the two maps are passed new first. The rule lists stay old then new, and
		// exemptRulesHaveChanged is worked out by the caller and passed through as given.
		return new SecureMailSettingsComparator(newSettings, oldSettings,oldRules,newRules, exemptRulesHaveChanged, locale).compare();
	}
	
	public static List<DifferenceResult> compareSecureFormsSettings(Map<String, String> oldSettings, Map<String, String> newSettings, Locale locale)
	{
		return new SecureFormsSettingsComparator(newSettings, oldSettings, locale).compare();
	}
	
	public static List<DifferenceResult> compareLogManagerSettings(Map<String, String> oldSettings, Map<String, String> newSettings, Locale locale)
	{
		return new LogManagerSettingsComparator(oldSettings, newSettings, locale).compare();
	}
	
	public static List<DifferenceResult> compareSecureForms(SecureFormVO oldVersion, SecureFormVO currentVersion)
	{
		return new SecureFormComparator(oldVersion, currentVersion).compare();
	}
	
	/**
	 * The admin role, group and user comparisons take the new version first and may throw
	 * DAOException or EncodingException from their comparators.
	 */
	public static List<DifferenceResult> compareAdminRoles(RoleVO newVersion, RoleVO oldVersion) throws DAOException, EncodingException
	{
		return new AdminRoleComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareAdminGroups(GroupVO newVersion, GroupVO oldVersion) throws DAOException, EncodingException
	{
		return new AdminGroupComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareAdminUsers(UserVO newVersion, UserVO oldVersion) throws DAOException, EncodingException
	{
		return new AdminUserComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> adminUserPasswordReset()
	{
		// A credential reset and a password change are separate events with separate methods on
		// AdminUserComparator, each called on an instance built with no arguments.
		return new AdminUserComparator().resetCredintials();
	}
	
	public static List<DifferenceResult> adminUserPasswordChange()
	{
		return new AdminUserComparator().passwordChange();
	}
	
	/**
	 * New template first. compareWebUserTemplates below takes the old template first.
	 */
	public static List<DifferenceResult> compareAdminTemplates(TemplateVO newVersion, TemplateVO oldVersion) throws DAOException, EncodingException
	{
		return new AdminTemplateComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareWebUserTemplates(WebUserTemplateVO oldVersion, WebUserTemplateVO currentVersion) throws DAOException, EncodingException
	{
		return new WebUserTemplateComparator(oldVersion, currentVersion).compare();
	}

	/**
	 * Settings maps and registration rule lists are both taken old then new and are passed on in
	 * that order.
	 */
	public static List<DifferenceResult> compareSelfRegistrationSettings(Map<String, String> oldSettings, Map<String, String> newSettings,  List<RegistrationRuleVO> oldRules,  List<RegistrationRuleVO> newRules, Locale locale){
		return new SelfRegistrationSettingsComparator(oldSettings, newSettings, oldRules, newRules, locale).compare();
	}

	/**
	 * AgentComparator and AgentGroupComparator both receive the old version first.
	 */
	public static List<DifferenceResult> compareAgents(AgentVO oldVersion, AgentVO currentVersion){
		return new AgentComparator(oldVersion, currentVersion).compare();
	}
	
	/**
	 * Produces a single unregistered entry for the named agent (see AgentComparator.agentUnregistered).
	 */
	public static List<DifferenceResult> agentUnregistered(String agentName) {
		return new AgentComparator().agentUnregistered(agentName);
	}
	
	public static List<DifferenceResult> compareAgentGroups(AgentGroupVO oldVersion, AgentGroupVO currentVersion){
		return new AgentGroupComparator(oldVersion, currentVersion).compare();
	}
	
	/**
	 * Parameters are final and passed new then old.
	 */
	public static List<DifferenceResult> compareDatabaseConfiguration(final DBConfig newVersion, final DBConfig oldVersion) {
		return new DatabaseConfigurationComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareSystemAlertSettings(Map<String, String> oldSettings, Map<String, String> newSettings, Locale locale) throws EncodingException
	{
		return new SystemAlertsComparator(oldSettings, newSettings, locale).compare();
	}
	
	public static List<DifferenceResult> compareLoginSettings(final Map<String, String> oldSettings, final Map<String, String> newSettings, final Map<Integer, String> oldMethods, final Map<Integer, String> newMethods, final LoginMethodRoutingSettings oldRoutingSettings, final LoginMethodRoutingSettings newRoutingSettings,  Locale locale) throws EncodingException{
		// Settings, login method maps keyed by Integer, and routing settings are each passed as an
		// old/new pair, old first, followed by the locale.
		return new LoginSettingsComparator(oldSettings, newSettings, oldMethods, newMethods, oldRoutingSettings, newRoutingSettings, locale).compare();
	}
	
	public static List<DifferenceResult> addEncryptedFolder(String path){
		// The folder path is the only input. The add and delete variants call
		// encryptedFolderActivated and encryptedFolderDeactivated respectively.
		return new EncryptedFolderComparator().encryptedFolderActivated(path);
	}
	
	public static List<DifferenceResult> deleteEncryptedFolder(String path){
		return new EncryptedFolderComparator().encryptedFolderDeactivated(path);
	}
	
	public static List<DifferenceResult> compareDatabaseTuningSettings(Map<String, String> oldSettings, Map<String, String> newSettings, Locale locale) throws EncodingException, ParseException
	{
		// ParseException is declared here and on compareDatabaseBackupSettings because those
		// comparators parse stored values such as schedule definitions.
		return new DatabaseTuningComparator(oldSettings, newSettings, locale).compare();
	}
	
	public static List<DifferenceResult> compareDatabaseBackupSettings(Map<String, String> oldSettings, Map<String, String> newSettings, Locale locale) throws EncodingException, ParseException
	{
		// Passes the old map first. DatabaseBackupComparator compares the retention, directory and
		// schedule keys only when the new settings enable backups.
		return new DatabaseBackupComparator(oldSettings, newSettings, locale).compare();
	}
	
	public static List<DifferenceResult> compareDomains(DomainVO existingDomain, List<UserVO> existingDomainUsers, List<GroupVO> existingDomainGroups, List<KeyVaultVO> existingDomainKeyVaults, DomainVO newDomain, List<UserVO> newDomainUsers, List<GroupVO> newDomainGroups, List<KeyVaultVO> newDomainKeyVaults){
		// All existing-domain arguments come first and all new-domain arguments second, and each
		// list keeps the same position in both halves: users, then groups, then key vaults.
		return new DomainComparator(existingDomain, existingDomainUsers, existingDomainGroups, existingDomainKeyVaults, newDomain, newDomainUsers, newDomainGroups, newDomainKeyVaults).compare();
	}

	public static List<DifferenceResult> compareLoginMethods(LoginMethodVO newVersion, LoginMethodVO oldVersion, Locale locale){
		// New version first, then old, then the locale.
		return new LoginMethodsComparator(newVersion, oldVersion, locale).compare();
	}
	
	public static List<DifferenceResult> compareGatewayConfiguration(final SystemGateway newVersion, final SystemGateway oldVersion) {
		return new GatewayConfigurationComparator(newVersion, oldVersion).compare();
	}
	
	/**
	 * Both AddonBE values are passed new then old to the AddonComparator constructor.
	 */
	public static List<DifferenceResult> compareAddons(final AddonBE newVersion, final AddonBE oldVersion) {
		return new AddonComparator(newVersion, oldVersion).compare();
	}
	
	/**
	 * KeyVaultComparator receives the old version first. The PGP, SSH and certificate key
	 * comparisons that follow receive the new version first.
	 */
	public static List<DifferenceResult> compareKeyVaults(KeyVaultVO oldVersion, KeyVaultVO currentVersion) {
		return new KeyVaultComparator(oldVersion, currentVersion).compare();
	}
	
	public static List<DifferenceResult> comparePGPKeys(PGPKeyVO newVersion, PGPKeyVO oldVersion) {
		return new PGPKeyComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareSSHKeys(SSHKeyVO newVersion, SSHKeyVO oldVersion) {
		return new SSHKeyComparator(newVersion, oldVersion).compare();
	}

	public static List<DifferenceResult> compareCertificateKeys(CertificateKeyVO newVersion, CertificateKeyVO oldVersion) {
		return new CertificateKeyComparator(newVersion, oldVersion).compare();
	}
	
	/**
	 * The IP filter and auto blacklist settings maps are passed old then new, with the locale
	 * last.
	 */
	public static List<DifferenceResult> compareIPFilterSettings(Map<String, String> oldSettings,Map<String, String> newSettings,Locale locale) {
		return new IPFilterSettingsComparator(oldSettings, newSettings, locale).compare();
	}
	
	public static List<DifferenceResult> compareAutoBlackListSettings(Map<String, String> oldSettings,Map<String, String> newSettings,Locale locale) {
		return new AutoBlackListSettingsComparator(oldSettings, newSettings, locale).compare();
	}
	
	/**
	 * Individual IP filters are passed new then old, while the IP filter settings maps above are
	 * passed old first.
	 */
	public static List<DifferenceResult> compareIPFilters(IPFilterVO newVersion, IPFilterVO oldVersion) {
		return new IPFilterComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareHolidayCalendars(HolidayCalendarVO newVersion, HolidayCalendarVO oldVersion) {
		return new HolidayCalendarComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareLogExemptions(AuditLogEventFilterVO newVersion, AuditLogEventFilterVO oldVersion, Locale locale) {
		return new LogExemptionComparator(newVersion, oldVersion, locale).compare();
	}
	
	/**
	 * Old settings first, then current, then the locale.
	 */
	public static List<DifferenceResult> compareGlobalSecuritySettings(GlobalSecuritySettings oldSettings, GlobalSecuritySettings currentSettings, Locale locale) {
		return new GlobalSecuritySettingsComparator(oldSettings, currentSettings, locale).compare();
	}
	
	/**
	 * Old version first, then the current version.
	 */
	public static List<DifferenceResult> compareVirtualFileVOs(VirtualFileVO oldVersion, VirtualFileVO currentVersion) {
		return new VirtualFileComparator(oldVersion, currentVersion).compare(); 
	}

	public static List<DifferenceResult> compareServiceLevelAgreementSettings(Map<String, String> oldSettings,Map<String, String> newSettings,Locale locale) {
		return new ServiceLevelAgreementSettingsComparator(oldSettings, newSettings, locale).compare();
	}
	
	public static List<DifferenceResult> compareServiceLevelAgreements(ServiceLevelAgreementVO newVersion, ServiceLevelAgreementVO oldVersion, UserSession session) throws ParseException, DAOException, DecodingException
	{
		// Like compareSchedules, the session is passed along with the new and old versions, and
		// DecodingException may also be thrown.
		return new ServiceLevelAgreementComparator(newVersion, oldVersion, session).compare(); 
	}
	
	public static List<DifferenceResult> comparePartners(PartnerVO newPartner, PartnerVO existingPartner) 
	{
		// The parameters are new then existing, but PartnerComparator is built with
		// existingPartner first. compareDocuments swaps its arguments the same way.
		return new PartnerComparator(existingPartner, newPartner).compare();
	}
	
	public static List<DifferenceResult> compareDocuments(EDIDocument newDocument, EDIDocument existingDocument)
	{
		return new DocumentComparator(existingDocument, newDocument).compare();
	}
	
	/**
	 * webUserDisabled, webUserTOTPSecretRemoved and webUserSecureMailLicenseRemoved each call one
	 * event method on a WebUserComparator built with no arguments.
	 */
	public static List<DifferenceResult> webUserDisabled(){
		return new WebUserComparator().webUserDisabled();
	}
	
	public static List<DifferenceResult> webUserTOTPSecretRemoved(){
		return new WebUserComparator().removeTOTPSecret();
	}
	
	public static List<DifferenceResult> webUserSecureMailLicenseRemoved(){
		return new WebUserComparator().removeSecureMailLicense();
	}
	
	public static List<DifferenceResult> userTOTPSecretRemoved(){
		// Unlike webUserTOTPSecretRemoved, this one uses AdminUserComparator.
		return new AdminUserComparator().removeTOTPSecret();
	}
		
	public static List<DifferenceResult> compareResourcePermissions(ResourcePermission newVersion, ResourcePermission oldVersion){
		// Resource and category permission comparisons take the new permission first.
		return new ResourcePermissionComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareCategoryPermissions(ProjectPermission newVersion, ProjectPermission oldVersion){
		return new CategoryPermissionComparator(newVersion, oldVersion).compare();
	}
	
	/**
	 * The address book, contact, contact group and message channel comparisons all pass the new
	 * version first.
	 */
	public static List<DifferenceResult>compareAddressBooks(AddressBookVO newVersion, AddressBookVO oldVersion){
		return new AddressBookComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareAddressBookContacts(AddressBookContactVO newVersion, AddressBookContactVO oldVersion){
		return new AddressBookContactComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareAddressBookContactGroups(AddressBookContactGroupVO newVersion, AddressBookContactGroupVO oldVersion){
		return new AddressBookContactGroupComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareMessageChannels(MessageChannelVO newVersion, MessageChannelVO oldVersion){
		return new MessageChannelComparator(newVersion, oldVersion).compare();
	}
	
	public static List<DifferenceResult> compareAdminUserAPIKeys(AdminUserAPIKeyVO oldVersion, AdminUserAPIKeyVO newVersion){
		// Old key first, then the new one, in the same order as the AdminUserAPIKeyComparator
		// constructor.
		return new AdminUserAPIKeyComparator(oldVersion, newVersion).compare();
	}
	
}

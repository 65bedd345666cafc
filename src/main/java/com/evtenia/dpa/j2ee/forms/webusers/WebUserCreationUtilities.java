/*
 * Static helpers for building and provisioning web users. A typical flow starts from a blank user,
 * copies settings from a template, and validates the ${...} variables in the home directory and
 * virtual folder paths against the user's own fields. It then rewrites those paths, saves the user
 * and creates the directories on disk. Methods that validate configuration throw
 * WebUserCreationException, while the directory-creation helpers collect Message objects in a
 * caller-supplied list and never throw. Both create methods, createWebUserFromLDAP and
 * createWebUserFromSAML, chain these steps in that order. All user-facing text comes from one
 * resource bundle read in the system log locale.
 */
package com.evtenia.dpa.j2ee.forms.webusers;

import com.evtenia.commons.CustomString;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.filesystem.NativeNetworkFile;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.ghttps.servlets.SecureMailPermission;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.security.PasswordGenerator;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.filesystem.ServiceAzureFile;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceLocalFile;
import com.evtenia.dpa.services.filesystem.ServiceNativeNetworkFile;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.resources.ResourceURL;

import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-instance state: every member is static, and the only shared values are the variable
 * pattern and the logger.
 */
public class WebUserCreationUtilities {
	
	 /**
	  * Matches a variable reference "${name}" where the name starts with a letter and continues
	  * with letters, digits, dots or underscores. For example, "/data/${user.name}/in" yields the
	  * match "${user.name}", while "${}" and "${1x}" do not match. Callers recover the bare name
	  * by taking the substring from start+2 to end-1, which drops "${" and "}".
	  */
	 public static final Pattern PROPERTY_PATTERN = Pattern.compile("\\$\\{[a-zA-Z][a-zA-Z0-9._]*\\}",Pattern.CASE_INSENSITIVE);

	 private static Logger LOGGER = LoggerFactory.getLogger(WebUserCreationUtilities.class);
 			
	 /**
	  * Splits a list of {@link InternetAddress} into {@link WebUserVO} for
	  * existing users and a set containing addresses with no directly linked
	  * {@link WebUserVO} in the system.
	  * 
	  * @param addresses {@link InternetAddress} addresses to resolve into
	  *        {@link WebUserVO}.
	  * @param usersByEmail will contain a set of {@link WebUserVO} indexed by
	  *        email address.
	  * @param missingAddresses will contain the {@link InternetAddress}
	  *        objects for the addresses which have no linked user; errors are
	  *        logged and not propagated.
	  */
	 public static void splitAddressList(InternetAddress[] addresses,
			 Map<String, List<WebUserVO>> usersByEmail,
			 Set<InternetAddress> missingAddresses) {
		 // Obtains a fresh DAO from the RDBMS factory on every call; no DAO is cached in this
		 // class.
		 WebUserDAO webUserDAO = DAOFactory.getInstance(
				 DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		 try {
			 // One bulk lookup for all addresses. If this call throws, the catch below logs it and
			 // neither collection is touched.
			 usersByEmail.putAll(webUserDAO.getWebUsersByEmails(addresses));
			 for (InternetAddress address : addresses) {
				 // containsKey compares the exact string, so an address counts as missing unless
				 // the DAO keyed its users by exactly the text that getAddress() returns.
				 if (!usersByEmail.containsKey(address.getAddress())) {
					 missingAddresses.add(address);
				 }
			 }
		 } catch (Throwable e) {
			 LOGGER.error(e.getMessage(), e);
		 }
	 }
	 
	 /**
	  * Builds the blank starting point for a new user. Text fields are set to empty strings, the
	  * AS2 signature key location is set to the key vault, and four protocol auth types (AS2,
	  * GoFast, PeSIT, AS4) are set to the password code. applyTemplateSettings later overwrites
	  * the auth types and key location with the template's values, but leaves the name, email and
	  * phone fields to the caller.
	  */
	 public static WebUserVO getDefaultWebUser() {
		 WebUserVO user = new WebUserVO();

		 user.setFirstName("");
		 user.setLastName("");
		 user.setDescription("");
		 user.setOrganization("");
		 user.setEmail("");
		 user.setPhone("");
		 user.setAs2Id("");
		 user.setAs2SignatureKeyLocation(KeyLocation.KEY_VAULT);
		 user.setAs2SignatureAlias("");
		 user.setGas2AuthType(AuthType.PASSWORD.getCode());
		 user.setGoFastAuthType(AuthType.PASSWORD.getCode());
		 user.setPesitAuthType(AuthType.PASSWORD.getCode());
		 user.setGas4AuthType(AuthType.PASSWORD.getCode());

		 return user;
	 }
	 
	 /**
	  * Copies a template's settings onto a user, field by field, and overwrites whatever the user
	  * already held for those fields. Three fields are derived rather than copied: the home
	  * directory is taken through clone(), the secure mail permissions are decoded and then
	  * re-encoded, and the CIDR set is computed from the IP filter entries. Those IP filter
	  * entries are the only source of the declared WebUserCreationException.
	  */
	 public static void applyTemplateSettings(WebUserVO user,
		      WebUserTemplateVO template) throws WebUserCreationException {
		    user.setDomain(template.getDomain());
		    user.setLoginMethod(template.getLoginMethod());
		    user.setChangePasswordPermission(template
		        .getChangePasswordPermission());
		    user.setPasswordExpirationInterval(template
		        .getPasswordExpirationInterval());
		    user
		        .setCertificateKeyLocation(template.getCertificateKeyLocation());
		    user.setCertificateKeyVaultName(template
		        .getCertificateKeyVaultName());
		    user.setGhttpsAuthType(template.getGhttpsAuthType());
		    user.setGhttpsTwoFactorAuthTypeCode(template.getGhttpsTwoFactorAuthTypeCode());
		    user.setGas2AuthType(template.getGas2AuthType());
		    user.setGas4AuthType(template.getGas4AuthType());
		    user.setGftpesAuthType(template.getGftpesAuthType());
		    user.setGftpsAuthType(template.getGftpsAuthType());
		    user.setGsftpAuthType(template.getGsftpAuthType());
		    user.setGoFastAuthType(template.getGoFastAuthType());
		    user.setPesitAuthType(template.getPesitAuthType());
		    user.setServicePermissions(template
		        .getServicePermissions());
		    // The home directory is cloned, so that path rewriting by expandWebUserFileSystem is
		    // applied to the user's own VirtualFileVO rather than the template's instance.
		    user.setHomeDirectory(template.getHomeDirectory().clone());
		    WebUserCreationUtilities.setSecureMailPermissions(user,
		        SecureMailPermission.decode(template.getSecureMailPermissions()));
		    user.setGroups(template.getGroups());
		    user.setIpFilterEnabled(template.isIpFilterEnabled());
		    user.setIpFilterType(template.getIpFilterType());
		    user.setIpFilterEntries(template.getIpFilterEntries());
		    // Parsing happens here, so a template with a malformed IP filter entry makes the whole
		    // settings copy fail with the message from calculateCidrs. Fields set before this line
		    // stay applied to the user.
		    user.setCidrs(calculateCidrs(template.getIpFilterEntries()));
		    user
		        .setAs2SignatureKeyLocation(template.getAs2SignatureKeyLocation());
		    user.setAs2SignatureKeyVaultName(template
		        .getAs2SignatureKeyVaultName());
		    user.setAs2MdnApprovalAutomatic(template
		        .getAs2MdnApprovalAutomatic());
		    user.setAs2MDNSignatureAlgorithmFormatCode(template
		        .getAs2MDNSignatureAlgorithmFormatCode());
		    user.setAs2RequireEncryption(template.getAs2RequireEncryption());
		    user.setAs2RequireSignature(template.getAs2RequireSignature());
		    user.setAs2RequireAuthentication(template
		        .getAs2RequireAuthentication());
		    user.setAs2UploadDir(template.getAs2UploadDir());
		    user.setAs2WhenFileExist(template.getAs2WhenFileExist());
		    user.setInactiveDays(template.getInactiveDays());
		    // A positive day count sets an absolute expiry counted from the current time; for
		    // example, 30 gives now plus 30 days. Zero or a negative value leaves the user's
		    // expiry as it was.
		    if (template.getExpiresAfter() > 0) {
		      DateTime dt = new DateTime(System.currentTimeMillis())
		          .plusDays(template.getExpiresAfter());
		      user.setAccountExpiresOn(new Timestamp(dt.getMillis()));
		    }
		    user.setMaxSessions(template.getMaxSessions());
		    user.setInviteUserPermission(template.getInviteUserPermission());
		    user.setLimitDays(template.getLimitDays());
		    user.setLimitDaysOfWeek(template.getLimitDaysOfWeek());
		    user.setLimitTime(template.getLimitTime());
		    user.setLimitTimeEnd(template.getLimitTimeEnd());
		    user.setLimitTimeStart(template.getLimitTimeStart());
		    user.setViewActivityPermission(template
		        .getViewActivityPermission());
		    user.setGoDrivePermission(template.isGoDrivePermission());
		    user.setGoDriveAccessType(template.getGoDriveAccessType());
		    user.setUserGoDriveDiskQuotaOption(template
		        .getGoDriveDiskQuotaOption());
		    user.setUserGoDriveDiskSpace(template.getGoDriveDiskSpace());
		    user.setUserGoDriveDiskSpaceUnit(template
		        .getGoDriveDiskSpaceUnit());
		    user.setSecureFolderPermission(template
		        .getSecureFolderPermission());
		    user.setSecureFormPermission(template.getSecureFormPermission());
		    user.setGoDriveLinkPermission(template.getGoDriveLinkPermission());
		    user.setAs2DecryptionKeyLocation(template
		        .getAs2DecryptionKeyLocation());
		    user.setAs2DecryptionKeyVaultName(template
		        .getAs2DecryptionKeyVaultName());
		    user.setAs2MdnSignatureKeyLocation(template
		        .getAs2MdnSignatureKeyLocation());
		    user.setAs2MdnSignatureKeyLocationCode(template.getAs2MdnSignatureKeyLocationCode());
		    user.setAs2MdnSignatureKeyVaultName(template
		        .getAs2MdnSignatureKeyVaultName());
		    user.setGas4AuthType(template.getGas4AuthType());
		    user.setAllowPersonalAddressBook(template
		        .isAllowPersonalAddressBook());
		    user.setRestrictToSharedAddressBook(template
		        .isRestrictToSharedAddressBook());
		  }

		  /**
		   * Turns IP filter entries into a CIDR set. Each entry is trimmed and passed to
		   * CIDR.anyToCIDR, which can return several CIDRs for one entry. The LinkedHashSet keeps
		   * first-seen order and drops repeats when two entries cover the same block. A null list
		   * gives an empty set. The first bad entry aborts the whole call, so no partial set is
		   * returned.
		   */
		  public static Set<CIDR> calculateCidrs(List<CustomString> ipFilterEntries)
		      throws WebUserCreationException {
		    String errorMessage = null;
		    Set<CIDR> cidrs = new LinkedHashSet<>();
		    if (ipFilterEntries != null) {
		      for (CustomString ipAddress : ipFilterEntries) {
		        // An entry with an empty value is skipped instead of rejected, so blank rows in a
		        // filter list are tolerated.
		        if (StringUtilities.isEmpty(ipAddress.getValue())) {
		          continue;
		        }
		        try {
		          cidrs.addAll(CIDR.anyToCIDR(ipAddress.getValue().trim()));
		        } catch (UnknownHostException e) {
		          // The three catches turn failures into three different localized messages, each
		          // naming the offending entry: an unknown host name, a bad number (for example a
		          // prefix length that will not parse), or any other error together with its own
		          // message.
		          errorMessage = MessageFormat.format(
		              getBundleString("error.unknownHost"),
		              ipAddress.getValue());
		          throw new WebUserCreationException(errorMessage, e);
		        } catch (NumberFormatException e) {
		          errorMessage = MessageFormat.format(
		              getBundleString("error.numberFormat"),
		              ipAddress.getValue());
		          throw new WebUserCreationException(errorMessage, e);
		        } catch (Throwable e) {
		          errorMessage = MessageFormat.format(
		              getBundleString("error.invalidValue"),
		              ipAddress.getValue(),
		              e.getMessage());
		          throw new WebUserCreationException(errorMessage, e);
		        }
		      }
		    }
		    return cidrs;
		  }
	 
	 /**
	   * Sets the secure mail permissions of <code>user</code> from a list of
	   * String values.
	   * 
	   * @param user {@link WebUserVO} to apply permissions to.
	   * @param permissionList list of String representing individual security
	   *        permissions.
	   */
	  public static void setSecureMailPermissions(WebUserVO user,
	      List<String> permissionList) {
	    // Stores the list in the encoded form produced by SecureMailPermission.encode;
	    // applyTemplateSettings reads a template's encoded value back through decode before
	    // calling this.
	    user.setSecureMailPermissions(SecureMailPermission
	        .encode(permissionList));
	  }
	  
	  /**
	   * Is <code>path</code> a property based path which requires additional conversion
	   * before the path can be used?
	   * 
	   * @param path {@link String} to file system path to check.
	   * @return <code>true</code> if <code>path</code> is a property based path
	   *         which requires additional conversion before the path can be
	   *         used otherwise <code>false</code>.
	   */
	  public static boolean doesPathContainVariables(String path) {
	    // A null path counts as having no variables, so callers can pass an unset home directory
	    // path without checking it first.
	    if (path == null) {
	      return false;
	    }
	    Matcher matcher = PROPERTY_PATTERN.matcher(path);
	    // find() rather than matches() is used, so one variable anywhere in the path is enough.
	    // For example, "C:/home/${user.name}/in" gives true and "C:/home/bob" gives false.
	    return matcher.find();
	  }
	  
	 /**
	  * Is <code>name</code> a supported property variable reference?
	  * 
	  * @param name {@link String} name of the property variable to check.
	  * @return <code>true</code> if <code>name</code> is a supported property
	  *         variable reference otherwise <code>false</code>.
	  * @see #PROPERTY_PATTERN
	  */
	 public static boolean isVariableSupported(String name,
	     boolean userVariablesOnly, boolean allowEmailVariables) {
	   // Takes the bare variable name without "${" and "}", and compares it case-insensitively, so
	   // "USER.NAME" is accepted. There are three modes, and userVariablesOnly wins over
	   // allowEmailVariables: the five user.* names alone; those five plus homeDirectory; or, when
	   // both flags are false, homeDirectory only.
	   if (userVariablesOnly) {
	     if ("user.name".equalsIgnoreCase(name)
	         || "user.firstName"
	             .equalsIgnoreCase(name)
	         || "user.lastName"
	             .equalsIgnoreCase(name)
	         || "user.organization"
	             .equalsIgnoreCase(name)
	         || "user.email"
	             .equalsIgnoreCase(name)) {
	       return true;
	     }
	   } else if (allowEmailVariables) {
	     if ("homeDirectory"
	         .equalsIgnoreCase(name)
	         || "user.name"
	             .equalsIgnoreCase(name)
	         || "user.firstName"
	             .equalsIgnoreCase(name)
	         || "user.lastName"
	             .equalsIgnoreCase(name)
	         || "user.organization"
	             .equalsIgnoreCase(name)
	         || "user.email"
	             .equalsIgnoreCase(name)) {
	       return true;
	     }
	   } else if ("homeDirectory"
	       .equalsIgnoreCase(name)) {
	     return true;
	   }
	   return false;
	 }

	  /**
	   * Verifies that the home directory and children paths are valid and
	   * paths that use home directory variables will be processed.
	   * 
	   * @param user {@link WebUserVO} to validate the filesystem.
	   * @throws WebUserCreationException when any validation error occurs.
	   */
	  public static void validateWebUserFileSystem(WebUserVO user,
	      DefaultPrincipal principal) throws WebUserCreationException {
	    // Strict form: the same checks as the three-argument overload, with relaxedValidation set
	    // to false.
	    validateWebUserFileSystem(user, principal, false);
	  }

	  /**
	   * Verifies that the home directory and children paths are valid
	   * and paths that use home directory variables will be processed.
	   *
	   * @param user {@link WebUserVO} to validate the filesystem.
	   * @param relaxedValidation if <code>true</code> fewer filesystem validation
	   *        rules are enforced.
	   * @throws WebUserCreationException when any validation error occurs.
	   */
	  public static void validateWebUserFileSystem(WebUserVO user,
	      DefaultPrincipal principal, boolean relaxedValidation) throws WebUserCreationException {
		   // Runs expandHomeDirectory with validate=true. Variables are expanded and access is
		   // checked, but no path on the user is rewritten, and the list that expandHomeDirectory
		   // returns is discarded here.
		   expandHomeDirectory(user, true, principal, relaxedValidation);
	  }

	  /**
	   * Expands all paths within the specified {@link WebUserVO}. Property based
	   * paths will be resolved to non-property based paths. This is used to
	   * expand paths before creating an {@link WebUserVO}. This updates the user
	   * instance in place and the list of extra {@link VirtualFileVO} objects
	   * created when the parent {@link VirtualFileVO} object had property based
	   * child objects is returned.
	   *
	   * @param user {@link WebUserVO} to expand the filesystem for.
	   * @return returns a list of all added virtual files resulting from resolving
	   *         property based paths to child folders which has it own path
	   *         attribute.
	   */
	  public static List<VirtualFileVO> expandWebUserFileSystem(WebUserVO user,
	      DefaultPrincipal principal) throws WebUserCreationException {
	    // Runs expandHomeDirectory with validate=false, which rewrites the home directory path and
	    // every expanded child path in place. It returns childless clones of the children whose
	    // paths held variables. Relaxed validation is always off on this route.
	    return expandHomeDirectory(user, false, principal, false);
	  }
	  
	  /**
	   * Shared engine for validation and expansion. The home path is expanded with
	   * ${homeDirectory} forbidden, because the home directory cannot refer to itself. Domain
	   * access is then checked on the expanded path, and finally each child is handled by
	   * expandDirectory. With validate=true the user's home path is left unchanged; with
	   * validate=false it is replaced by the expanded text.
	   */
	  private static List<VirtualFileVO> expandHomeDirectory(WebUserVO user,
	      boolean validate, DefaultPrincipal principal, boolean relaxedValidation) throws WebUserCreationException {
	    VirtualFileVO homeDirectory = user.getHomeDirectory();
	    String path = null;

	    if (doesPathContainVariables(homeDirectory.getPath())) {
	      // Home Directory path containing properties was detected, the
	      // property values must be expanded before we can determine if the
	      // user has access to these paths
	      path = expandPath(user, homeDirectory.getPath(), true, relaxedValidation);
	      // In validate mode, the absolute-path rule is checked on resolveHomeDirectory's result
	      // for the user as it currently stands; its home path is not replaced in this mode.
	      if (validate) {
	        // validation is done on the resolved file form of the home directory
	        validateAbsoluteHomeDirectoryPath(resolveHomeDirectory(user, principal));
	      } else {
	        homeDirectory.setPath(path);
	      }
	    } else {
	      path = homeDirectory.getPath();
	    }

	    try {
	      // path is null only when the home path is unset and has no variables. In that case the
	      // access checks are skipped, and resolveHomeDirectory later falls back to the domain's
	      // web docs directory.
	      if (path != null) {
	        try {
	          ResourceURL resourceURL = new ResourceURL(path);
	          String fsType = resourceURL.getResourceType();
	          // Resource lookups treat sftp and ssh as one type, so the resource type is renamed
	          // before the domain-access check.
	          if (fsType.equals("sftp")) {
	            // sftp and ssh is the same thing
	            fsType = "ssh";
	          }

	          // A "resource" URL must name a resource that the user's domain may use. Native and
	          // Azure resources then get an extra check each: a domain-access check on the native
	          // file's local path, or creation of the Azure directory.
	          if (resourceURL.getResourceProtocol().equalsIgnoreCase(
	              "resource")) {
	            // Ensure referenced resources exist and are available for this
	            // Domain
	            ResourceAPI.hasDomainAccess(fsType, resourceURL
	                .getResourceName(), user.getDomain().getId(), 0, 0);

	            if (FileSystemUtilities.isNativeResourcePath(path)) {
	              validateNativeResourceDomainAccess(user.getDomain(), path);
	            } else if (FileSystemUtilities.isAzurePath(path)) {
	              // Ensure the directory exists
	              try {
	                // mkdirs runs even when this method was called only to validate, so validating
	                // an Azure home directory already creates it.
	                FileSystemUtilities.resolveAzureFile(
	                    resourceURL, user.getDomain().getId()).mkdirs();
	              } catch (FileSystemException e2) {
	                LOGGER.error(e2.getMessage(), e2);
	                String errorMessage = MessageFormat.format(
	                    getBundleString("error.directoryResolving"), path,
	                    user.getName(), e2.getMessage());
	                throw new WebUserCreationException(errorMessage);
	              }
	            }
	          } else if (resourceURL.getResourceProtocol().equalsIgnoreCase(
	              "agent")) {
	            // An "agent" URL only requires that the named agent can be found in the user's
	            // domain.
	            AgentAPI.findAgent(user.getDomain().getId(),
	                resourceURL.getResourceName());
	          }
	        } catch (MalformedURLException e) {
	          // Path is not a protocol based path, check the domain has access
	          // to it directly.
	          DomainAPI.hasAccess(user.getDomain().getId(), path);
	        }
	      }
	    } catch (DAOException e) {
	      // Both access failures are rethrown with their own message and cause, so the caller sees
	      // the underlying reason.
	      throw new WebUserCreationException(e.getMessage(), e);
	    } catch (DomainAccessFileSystemException e) {
	      throw new WebUserCreationException(e.getMessage(), e);
	    }

	    // Children are always visited, in both modes. The returned list comes only from
	    // expandDirectory, which adds entries only when validate is false.
	    List<VirtualFileVO> children = homeDirectory.getChildren();
	    List<VirtualFileVO> added = new ArrayList<>();
	    if (children != null) {
	      for (VirtualFileVO file : children) {
	        added.addAll(expandDirectory(user, file, validate, relaxedValidation));
	      }
	    }
	    return added;
	  }
	  
	  /**
	   * Handles one child folder and then recurses into its sub-folders. Here ${homeDirectory} is
	   * allowed and is left in the path. For example, "${homeDirectory}/${user.name}" for user
	   * "bob" becomes "${homeDirectory}/bob". In expand mode each rewritten directory is also
	   * returned as a childless clone, and the list gathers such clones from every depth.
	   */
	  private static List<VirtualFileVO> expandDirectory(WebUserVO user,
	      VirtualFileVO directory, boolean validate, boolean relaxedValidation) throws WebUserCreationException {
	    List<VirtualFileVO> added = new ArrayList<>();
	    String path = null;

	    // The expanded text is computed in both modes, so a bad variable or an empty user field
	    // throws here even during validation.
	    if (doesPathContainVariables(directory.getPath())) {
	      path = expandPath(user, directory.getPath(), false, relaxedValidation);
	      if (!validate) {
	        directory.setPath(path);
	        added.add(directory.cloneWithoutChildren());
	      }
	    } else {
	      path = directory.getPath();
	    }

	    try {
	      // A path that still holds ${homeDirectory}, or that is a resource path, gets no direct
	      // domain check here. Only native resource paths among these are checked, through their
	      // local path. A plain path is checked against the domain as is.
	      if (FileSystemUtilities.isResourcePath(path)
	          || doesPathContainVariables(path)) {
	        if (FileSystemUtilities.isNativeResourcePath(path)) {
	          validateNativeResourceDomainAccess(user.getDomain(), path);
	        }
	      } else {
	        DomainAPI.hasAccess(user.getDomain().getId(), path);
	      }
	    } catch (DomainAccessFileSystemException | DAOException e) {
	      throw new WebUserCreationException(e.getMessage(), e);
	    }

	    if (directory.getChildren() != null) {
	      for (VirtualFileVO subDir : directory.getChildren()) {
	        added.addAll(expandDirectory(user, subDir, validate, relaxedValidation));
	      }
	    }
	    return added;
	  }
	  
	  /**
	   * Validate <code>path</code> refers to a resource that <code>domain</code>
	   * has access to.
	   * 
	   * @param domain {@link DomainVO} to check access to the resource
	   *        which <code>path</code> refers to.
	   * @param path {@link String} path which refers to a native resource, if the
	   *        path does not resolve to a native resource no access check is done.
	   * @throws WebUserCreationException raised if validation failed.
	   */
	  private static void validateNativeResourceDomainAccess(DomainVO domain,
	      String path) throws WebUserCreationException {
	    // Resolves the path for this single domain id. Only a NativeNetworkFile result leads to a
	    // domain-access check on its local file path; other file kinds pass without one.
	    try {
	      BaseFile nativeFile = FileSystemUtilities.resolveNetworkFile(
	          new ResourceURL(path), null, new int[] {domain.getId()});
	      if (nativeFile instanceof NativeNetworkFile) {
	        NativeNetworkFile nnf = (NativeNetworkFile) nativeFile;
	        DomainAPI.hasAccess(domain.getId(), nnf.getLocalFilePath());
	      }
	    } catch (MalformedURLException | FileSystemException e) {
	      throw new WebUserCreationException(e.getMessage(), e);
	    }
	  }
	  
	  /**
	   * Flattens a folder tree in post-order and empties each node's children along the way. For
	   * example, A → B → C gives [C, B, A], with each node now childless. The input tree is
	   * changed. getChildren() must be non-null at every level, because it is iterated without a
	   * check.
	   */
	  public static List<VirtualFileVO> flattenVirtualFolderTree(
		      VirtualFileVO virtualFolder) {
		    List<VirtualFileVO> result = new ArrayList<>();
		    for (VirtualFileVO childFolder : virtualFolder.getChildren()) {
		      result.addAll(flattenVirtualFolderTree(childFolder));
		    }
		    virtualFolder.setChildren(new ArrayList<VirtualFileVO>());
		    result.add(virtualFolder);
		    return result;
		  }
	  
	  /**
	   * Replaces every supported ${...} reference with the user's value. For example,
	   * "/data/${user.organization}/${user.name}" with organization "acme" and name "bob" gives
	   * "/data/acme/bob". Each value must pass isValueAllowedInPath with the relaxed flag. Email,
	   * first name, last name and organization must also be non-empty, while user.name is not
	   * checked for emptiness. Any other variable name throws dirUnsupportedVariable.
	   */
	  private static String expandPath(WebUserVO user, String path,
	      boolean homeDirectoryForbidden, boolean relaxed) throws WebUserCreationException {
	    Matcher matcher = PROPERTY_PATTERN.matcher(path);
	    // appendReplacement copies the text between the previous match and the current one into
	    // this buffer and then adds the replacement. A match for which it is not called therefore
	    // stays as literal text.
	    StringBuffer buffer = new StringBuffer();
	    while (matcher.find()) {
	      // Skips the "${" prefix and the "}" suffix to get the bare variable name.
	      String value = path.substring(matcher.start() + 2,
	          matcher.end() - 1);
	      if ("user.name".equalsIgnoreCase(value)) {
	    	  
	    	if (!WebUserValidationUtils.isValueAllowedInPath(user.getName(),relaxed)){
	        	String message = getBundleString("error.invalidPath.username");
	            throw new WebUserCreationException(message);	            
	        }
	        
	        matcher.appendReplacement(buffer, user.getName());
	      } else if ("user.email"
	          .equalsIgnoreCase(value)) {
	        if (StringUtilities.isEmpty(user.getEmail())) {
	          String message = MessageFormat.format(
	              getBundleString("error.dirEmailRequired"), path);
	          throw new WebUserCreationException(message);
	        }
	        
	        if (!WebUserValidationUtils.isValueAllowedInPath(user.getEmail(),relaxed)){
	        	String message = getBundleString("error.invalidPath.email");
	            throw new WebUserCreationException(message);	 
	        }
	        
	        matcher.appendReplacement(buffer, user.getEmail());
	      } else if ("user.firstName"
	          .equalsIgnoreCase(value)) {
	        if (StringUtilities.isEmpty(user.getFirstName())) {
	          String message = MessageFormat.format(
	              getBundleString("error.dirFirstNameRequired"), path);
	          throw new WebUserCreationException(message);
	        }
	        
	        if (!WebUserValidationUtils.isValueAllowedInPath(user.getFirstName(),relaxed)){
	        	String message = getBundleString("error.invalidPath.firstname");
	            throw new WebUserCreationException(message);	 
	        }
	        
	        matcher.appendReplacement(buffer, user.getFirstName());
	      } else if ("user.lastName"
	          .equalsIgnoreCase(value)) {
	        if (StringUtilities.isEmpty(user.getLastName())) {
	          String message = MessageFormat.format(
	              getBundleString("error.dirLastNameRequired"), path);
	          throw new WebUserCreationException(message);
	        }
	        if (!WebUserValidationUtils.isValueAllowedInPath(user.getLastName(),relaxed)){
	        	String message = getBundleString("error.invalidPath.lastname");
	            throw new WebUserCreationException(message);	 
	        }
	        
	        matcher.appendReplacement(buffer, user.getLastName());
	      } else if ("user.organization"
	          .equalsIgnoreCase(value)) {
	        if (StringUtilities.isEmpty(user.getOrganization())) {
	          String message = MessageFormat.format(
	              getBundleString("error.dirOrganizationRequired"), path);
	          throw new WebUserCreationException(message);
	        }
	        
	        if (!WebUserValidationUtils.isValueAllowedInPath(user.getOrganization(),relaxed)){
	        	String message = getBundleString("error.invalidPath.organization");
	            throw new WebUserCreationException(message);	 
	        }
	        
	        matcher.appendReplacement(buffer, user.getOrganization());
	      } else if ("homeDirectory"
	          .equalsIgnoreCase(value)) {
	        // When ${homeDirectory} is allowed, no replacement is appended, so the reference stays
	        // in the output unchanged for createDynamicDirectory or resolveVirtualFilePaths to
	        // resolve later.
	        if (homeDirectoryForbidden) {
	          // Cant use homeDirectory in homeDirectory path!!
	          String message = MessageFormat.format(
	              getBundleString("error.dirUnsupportedVariable"), value, path);
	          throw new WebUserCreationException(message);
	        }
	      } else {
	        String message = MessageFormat.format(
	            getBundleString("error.dirUnsupportedVariable"), value, path);
	        throw new WebUserCreationException(message);
	      }
	    }
	    // Appends everything after the last replaced match, including any ${homeDirectory} that
	    // was left unreplaced.
	    matcher.appendTail(buffer);

	    return buffer.toString();
	  }
	  
	  /**
	   * Resolves the expanded homeDirectory path associated with the
	   * specified user instance.
	   * 
	   * @param user {@link WebUserVO} to resolve home directory for.
	   * @return resolved {@link ServiceFile} instance when the
	   *         home directory was successfully resolved.
	   * @throws WebUserCreationException when the path for the users
	   *         home directory cannot be resolved to a file system.
	   */
	  public static ServiceFile resolveHomeDirectory(WebUserVO user,
	      DefaultPrincipal principal) throws WebUserCreationException {
		  // With no home path set, the home directory is the user's name resolved under the
		  // domain's web docs directory; for example, user "bob" gets webdocs/bob. Otherwise the
		  // stored path is resolved for the user's domain and the given principal. A resolution
		  // failure is logged and rethrown with a localized message, without the cause attached.
		  ServiceFile homeDirectory = null;
	    try {
	      if (user.getHomeDirectory().getPath() == null) {
	    	  homeDirectory = user.getDomain().getWebDocsDirectory()
	            .resolve(user.getName());
	      } else {
	    	  homeDirectory = ServiceFileSystemUtilities
	            .resolveLocalOrNetworkFile(user.getDomain().getId(),
	                user.getHomeDirectory().getPath(), principal);
	      }
	    } catch (FileSystemException e) {
	      LOGGER.error(e.getMessage(), e);
	      String message = MessageFormat.format(
	          getBundleString("error.directoryResolving"), user
	              .getHomeDirectory().getPath(), user.getName(), e
	              .getMessage());
	      throw new WebUserCreationException(message);
	    }
	    return homeDirectory;
	  }
	  
	  /**
	   * Validates the expanded homeDirectory path is an absolute path.
	   * 
	   * @param homeDirectory {@link ServiceFile} to validate.
	   * @throws WebUserCreationException when any validation error occurs.
	   */
	  public static void validateAbsoluteHomeDirectoryPath(ServiceFile homeDirectory)
	      throws WebUserCreationException {
	    // Only local files are checked for being absolute; network, Azure and other ServiceFile
	    // kinds pass without a check.
	    if (homeDirectory instanceof ServiceLocalFile) {
	      try {
	        if (!((ServiceLocalFile) homeDirectory).isAbsolute()) {
	          throw new WebUserCreationException(
	              "The home directory must be an absolute path.");
	        }
	      } catch (FileSystemException e) {
	        throw new WebUserCreationException(e.getMessage(), e);
	      }
	    }
	  }

	  /**
	   * Create the specified user directory in the file system.
	   * 
	   * @param user {@link WebUserVO} whose home directory should be created.
	   * @param homeDirectory {@link ServiceFile} instance of the
	   *        home directory created from the
	   *        {@link #resolveHomeDirectory(WebUserVO, DefaultPrincipal)} method.
	   * @param warnIfExists if <code>true</code> a warning message is added when
	   *        the home directory already exists.
	   * @param messages contains validation messages.
	   * @return <code>true</code> when home directory was created or already
	   *         exists otherwise <code>false</code>.
	   */
	  public static boolean createHomeDirectory(WebUserVO user,
			  ServiceFile homeDirectory,
	      boolean warnIfExists, List<Message> messages) {
		  
	    // The home directory cannot be null
	    if (homeDirectory == null) {
	      // Reports the failure as a message instead of throwing, matching the rest of this
	      // method.
	      messages
	          .add(new Message(
	              Message.Severity.ERROR,
	              "The home directory must be resolved before trying to create the home directory"));
	      return false;
	    }

	    boolean created = true;
	    try {

	      // An existing directory only adds a warning when warnIfExists is set. It is not
	      // recreated, and the method still returns true.
	      if (warnIfExists) {
	        if (homeDirectory.exists()) {
	          String message = MessageFormat.format(
	              getBundleString("warn.homeAlreadyExists"),
	              homeDirectory.getPath());
	          messages.add(new Message(Message.Severity.WARN, message));
	        }
	      }
	      // exists() is checked again after the warning step, so that a missing directory is
	      // created whether or not warnings were requested. A false return from mkdirs becomes an
	      // ERROR message and a false result.
	      if (!homeDirectory.exists()) {
	        if (!homeDirectory.mkdirs()) {
	          created = false;
	          String message = MessageFormat.format(
	              getBundleString("error.createDir"),
	              homeDirectory.getPath(), user.getName());
	          messages.add(new Message(Message.Severity.ERROR, message));
	        } else {
	          String message = MessageFormat.format(
	              getBundleString("info.homeDirCreated"),
	              homeDirectory.getPath(), user.getName());
	          messages.add(new Message(Message.Severity.INFO, message));
	        }
	      }
	    } catch (FileSystemException e) {
	      // A file system error during exists or mkdirs is logged, reported as an ERROR message,
	      // and turned into a false result; the method never throws.
	      created = false;
	      LOGGER.error(e.getMessage(), e);
	      String message = MessageFormat.format(
	          getBundleString("error.homeDirectoryCreation"), e
	              .getMessage());
	      messages.add(new Message(Message.Severity.ERROR, message));
	    }
	    return created;
	  }
	  
	  /**
	   * Creates the {@link WebUserVO} directories which doesn't exist.
	   * 
	   * @param user {@link WebUserVO} that will be associated with the
	   *        directories.
	   * @param homeDirectory {@link ServiceFile} instance of the
	   *        home directory created from the
	   *        {@link #resolveHomeDirectory(WebUserVO, DefaultPrincipal)} method.
	   * @param virtualObjects {@link List} of {@link VirtualFileVO} objects that
	   *        represents the list of {@link WebUserVO} or {@link WebUserTemplateVO}
	   *        child objects.
	   * @param messages contains validation messages.
	   */
	  public static void createWebUserDirectoriesFromFiles(WebUserVO user,
	      ServiceFile homeDirectory, List<VirtualFileVO> virtualObjects,DefaultPrincipal principal,
	      List<Message> messages) {
	    // A null list does nothing. FILE entries are skipped. Each directory entry is created
	    // independently, so a failure on one is only recorded in messages and the loop continues
	    // with the next.
	    if (virtualObjects != null) {
	    	
	      for (VirtualFileVO virtualObject : virtualObjects) {
	    	  
	    	 
	        if (virtualObject.getType().equals(
	            VirtualFileVO.VirtualFileType.FILE)) {
	          // Only Directories
	          continue;
	        }
	        createDynamicDirectory(user, homeDirectory, virtualObject.getPath(), principal, messages);
	      }
	    }
	  }
	  
	  
	  public static void createWebUserDirectoriesFromPaths(WebUserVO user,
			  ServiceFile homeDirectory, List<String> virtualObjects,DefaultPrincipal principal,
			  List<Message> messages) {
		  // The list must be non-null, because it is iterated without a check. Each path string
		  // goes straight to createDynamicDirectory.
		  for (String virtualObject : virtualObjects) {
			  createDynamicDirectory(user, homeDirectory, virtualObject, principal, messages);
		  }
	  }
	  
	  /**
	   * Creates one virtual folder directory. The only variable accepted is ${homeDirectory}, and
	   * only at the very start of the path; the rest of the path is then joined to the home
	   * directory's physical path. For example, "${homeDirectory}/in" becomes "in", joined under
	   * homeDirectory. Any other variable, or a misplaced ${homeDirectory}, records an error and
	   * nothing is created.
	   */
	  private static void createDynamicDirectory(WebUserVO user, ServiceFile homeDirectory, String vPath,DefaultPrincipal principal,
			  List<Message> messages){
		  final String originalPath = vPath;
		  // The matcher runs over originalPath, so its match offsets stay valid while vPath is
		  // shortened inside the loop.
		  Matcher matcher = PROPERTY_PATTERN.matcher(originalPath);
	      boolean error = false;
	      boolean replaceHomeDir = false;
	      while (matcher.find()) {
	        int start = matcher.start();
	        int end = matcher.end();

	        String value = originalPath.substring(start + 2, end - 1);
	        if ("homeDirectory"
	            .equalsIgnoreCase(value)) {
	          if (start > 0) {
	            String message = getBundleString("error.loginDirectoryVariableMisplaced");
	            messages.add(new Message(Message.Severity.ERROR,
	                message));

	            error = true;
	          } else {
	            vPath = vPath.substring(end);
	            replaceHomeDir = true;
	            // One leading slash or backslash is removed, so the remainder is relative when it
	            // is joined to the home directory path.
	            if (vPath.startsWith("\\") || vPath.startsWith("/")) {
	              vPath = vPath.substring(1);
	            }
	          }
	        } else {
	          String message = MessageFormat
	              .format(getBundleString("error.variableNotAllowedInPath"),
	                  value);
	          messages
	              .add(new Message(Message.Severity.ERROR, message));
	          error = true;
	        }
	      }
	      // Any error found in the variables blocks creation of this directory entirely; the
	      // messages already added explain why.
	      if (!error) {
	        ServiceFile directory = null;
	        try {
	          if (replaceHomeDir) {
	        	  vPath = ServiceFileSystemUtilities.normalizeSeparateChar(vPath);
	        	  vPath = ServiceFileSystemUtilities.getPhysicalPath(
	                  homeDirectory.getPath(), vPath);
	          }
	          // The path is resolved for the user's domain and principal. An existing directory is
	          // left alone and produces no message.
	          directory = ServiceFileSystemUtilities
	              .resolveLocalOrNetworkFile(user.getDomain().getId(),
	                  vPath, principal);
	          if (!directory.exists()) {
	            if (directory.mkdirs()) {
	              String message = MessageFormat.format(
	                  getBundleString("info.dirCreated"), directory
	                      .getPath(), user.getName());
	              messages.add(new Message(
	                  Message.Severity.INFO, message));
	            } else {
	              String message = MessageFormat.format(
	                  getBundleString("error.createDir"), directory
	                      .getPath(), user.getName());
	              messages.add(new Message(
	                  Message.Severity.ERROR, message));
	            }
	          }
	        } catch (Exception e) {
	          // Any exception, including one from resolving or joining the path, is logged and
	          // turned into an ERROR message naming vPath as it stood at the failure.
	          LOGGER.error(e.getMessage(), e);
	          String message = MessageFormat.format(
	              getBundleString("error.directoryResolving"), vPath, user
	                  .getName(), e.getMessage());
	          messages.add(new Message(Message.Severity.ERROR,
	              message));
	        }
	      }
	  }

	  /**
	   * Checks one virtual folder definition and returns messages instead of throwing; an empty
	   * list means the folder is valid. shortAppCreated is passed as allowEmailVariables, so the
	   * user.* variables are accepted only when it is true, and ${homeDirectory} is always
	   * accepted. Paths with variables get syntax checks only. A concrete path is resolved and
	   * checked against the domain.
	   */
	  public static List<Message> validateVirtualFilePath(String alias,
	      String path, DefaultPrincipal principal, boolean shortAppCreated, int domainId) {
	    List<Message> messages = new ArrayList<>();
	    // The alias is checked first, and its error is added without stopping the path checks, so
	    // one call can report several problems.
	    if (!FileUtilities.isValidName(alias)) {
	        String message = MessageFormat.format(
	        		getBundleString("error.invalidAlias"), alias);
	        messages.add(new Message(Message.Severity.ERROR, message));
	      }

	      Matcher matcher = PROPERTY_PATTERN.matcher(path);

	      boolean propertyPath = false;
	      while (matcher.find()) {
	        propertyPath = true;
	        int start = matcher.start();
	        String value = path.substring(start + 2, matcher.end() - 1);
	        if (isVariableSupported(value, false, shortAppCreated)) {
	          if ("homeDirectory"
	              .equalsIgnoreCase(value)) {
	            if (start > 0) {
		              String message = 
		            		  getBundleString("error.loginDirectoryVariableMisplaced");
		              messages.add(new Message(Message.Severity.ERROR, message));

	            }
	          }
	          // replaceAll takes a regex in which "\\\\" matches a single backslash. For example,
	          // "a\b\c" becomes "a/b/c" before the last separator is searched for.
	          String normalPath = path.replaceAll("\\\\", "/");

	          int relPos = normalPath.lastIndexOf("/");
	          // A path with no separator, such as "${homeDirectory}" on its own, is rejected.
	          // continue skips the alias check for this variable, and the message repeats for each
	          // variable in such a path.
	          if (relPos == -1) {
	            String message = MessageFormat.format(getBundleString("error.invalidPathSyntax"), path);
	            messages.add(new Message(Message.Severity.ERROR, message));
	            continue;
	          }

	          if ("homeDirectory"
	              .equalsIgnoreCase(value)) {
	            // A ${homeDirectory} path must end in the alias. For example,
	            // "${homeDirectory}/reports" passes with alias "reports" and fails with alias
	            // "inbox".
	            String relDirName = normalPath.substring(relPos + 1);
	            if (!relDirName.equals(alias)) {
	              String message = MessageFormat.format(
	                  getBundleString("error.pathMustMatchAlias"), alias,
	                  path);
	              messages
	                  .add(new Message(Message.Severity.ERROR, message));
	            }
	          }
	        } else {
	        	String message = 
	        			MessageFormat.format(getBundleString("error.variableNotAllowedInPath"), value);
	          messages.add(new Message(Message.Severity.ERROR, message));
	        }
	      }

	      // Only a path with no variables at all is resolved here. Local paths must be allowed for
	      // the domain and absolute. Native network paths are checked through their local file
	      // path. An Azure directory is created at this point, even though the method only
	      // validates.
	      if (!propertyPath) {
	        try {
	        	ServiceFile homeDirectory = ServiceFileSystemUtilities.resolveLocalOrNetworkFile(
	    			  domainId, path, principal);
	          if (homeDirectory instanceof ServiceLocalFile) {
	        	  DomainAPI.hasAccess(domainId,path);
	            if (!((ServiceLocalFile) homeDirectory).isAbsolute()) {
	              String message = MessageFormat.format(
	            		  getBundleString("error.invalidPathSyntax"), path);
	              messages.add(new Message(Message.Severity.ERROR, message));
	            }
	          } else if (homeDirectory instanceof ServiceNativeNetworkFile) {
	            DomainAPI.hasAccess(domainId,
	                ((ServiceNativeNetworkFile) homeDirectory)
	                    .getLocalFilePath());
	          } else if (homeDirectory instanceof ServiceAzureFile) {
	            // Ensure the directory exists
	            homeDirectory.mkdirs();
	          }
	        } catch (FileSystemException e) {
	          LOGGER.error(e.getMessage(), e);
	          String message = MessageFormat.format(getBundleString("error.virtualPathResolving"),
	              e.getMessage());
	          messages.add(new Message(Message.Severity.ERROR, message));
	        }
	      }
	    return messages;
	  }
	  
	  /**
	   * Fills resolvedPath for every descendant of virtualFile, recursively, and leaves each
	   * stored path unchanged. A path beginning with ${homeDirectory} is joined to homeDir's path:
	   * for example, homeDir "/srv/home/bob" and "${homeDirectory}\in" give
	   * getPhysicalPath("/srv/home/bob", "in"). Any other path is copied as is. Every child path
	   * must be non-null, because it is fed straight to the matcher.
	   */
	  public static void resolveVirtualFilePaths(VirtualFileVO homeDir,
		      VirtualFileVO virtualFile) throws WebUserCreationException,
		      FileSystemException {
		    String homeDirPath = homeDir.getPath();

		    if (virtualFile.getChildren() != null) {
		      for (VirtualFileVO child : virtualFile.getChildren()) {
		        String resolvedPath = null;
		        String path = child.getPath();

		        Matcher matcher = PROPERTY_PATTERN.matcher(path);
		        String endPath = null;
		        while (matcher.find()) {
		          int start = matcher.start();
		          int end = matcher.end();

		          String value = path.substring(start + 2, end - 1);
		          if ("homeDirectory"
		              .equalsIgnoreCase(value)) {
		            // Unlike createDynamicDirectory, which records messages, this method throws on
		            // the first misplaced ${homeDirectory} or disallowed variable, leaving earlier
		            // siblings already resolved.
		            if (start > 0) {
		              String message = getBundleString("error.loginDirectoryVariableMisplaced");
		              throw new WebUserCreationException(message);
		            } else {
		              endPath = path.substring(end);
		              if (endPath.startsWith("\\") || endPath.startsWith("/")) {
		                endPath = endPath.substring(1);
		              }
		            }

		          } else {
		            String message = MessageFormat
		                .format(getBundleString("error.variableNotAllowedInPath"), value);
		            throw new WebUserCreationException(message);
		          }
		        }

		        if (endPath != null) {
		          resolvedPath = ServiceFileSystemUtilities.getPhysicalPath(homeDirPath, endPath);
		          child.setResolvedPath(resolvedPath);
		        } else {
		          child.setResolvedPath(child.getPath());
		        }
		        resolveVirtualFilePaths(homeDir, child);
		      }
		    }
		  }

		  /**
		   * Generates a new password for a user/web user based on the password policy
		   * needing to be applied to the generated password.
		   * 
		   * @return {@link String} representing the new generated password.
		   */
		  public static String generatePassword() {
			  
		    // Reads the current security settings on every call, so a changed password policy
		    // applies to the next generated password.
		    return PasswordGenerator.generatePassword(
		        WebUserSecuritySettings.getCurrentSettings().getPasswordPolicy());
		  }	  
		  
		  /**
		   * A login method id of 0 means "use the system default for web users", which
		   * LoginSettings supplies. A DAOException is printed rather than rethrown, and the method
		   * then returns null.
		   */
		  public static String getLoginMethodName(WebUserVO webUser) {
			    String loginMethodName = null;
			    try {
			      int loginMethodId = webUser.getLoginMethod();
			      if (loginMethodId == 0) {
			        loginMethodId = LoginSettings.getInstance()
			            .getWebUserDefaultLoginMethodId();
			      }
			      loginMethodName = LoginMethodAPI
			          .getDetails(loginMethodId).getName();
			    } catch (DAOException e) {
			      e.printStackTrace();
			    }
			    return loginMethodName;
			  }
		  
		  /**
		   * Same lookup as the WebUserVO overload, but it reads the template's login method id; 0
		   * again means the system default, and a DAOException gives null.
		   */
		  public static String getLoginMethodName(WebUserTemplateVO template) {
		    String loginMethodName = null;
		    try {
		      int loginMethodId = template.getLoginMethod();
		      if (loginMethodId == 0) {
		        loginMethodId = LoginSettings.getInstance()
		            .getWebUserDefaultLoginMethodId();
		      }
		      loginMethodName = LoginMethodAPI
		          .getDetails(loginMethodId).getName();
		    } catch (DAOException e) {
		      e.printStackTrace();
		    }
		    return loginMethodName;
		  }
		  
		  /**
		   * Auth type "P" (password) forbids a fingerprint. Any other HTTPS auth type requires
		   * one, which is trimmed and must match the SHA-1 fingerprint pattern. Of all the setters
		   * below, only HTTPS also requires the fingerprint to be unused: a successful lookup
		   * means another record already holds it, and only NoDataFoundException lets it be
		   * stored.
		   */
		  public static void setHttpsFingerPrint(WebUserVO webUser, String fingerPrint)
		      throws WebUserCreationException {
		    if (!webUser.getGhttpsAuthType().equals("P")) {
		      // fingerPrint required, unless password auth
		      if (StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.httpsFingerprintRequired"), webUser
		                .getName());
		        throw new WebUserCreationException(message);
		      } else {
		        fingerPrint = fingerPrint.trim();
		        if (WebUserValidationUtils
		            .validateSha1FingerprintPattern(fingerPrint)) {
		          // are there already users with this HTTPS fingerPrint?
		          try {
		            // The result is not used; the call serves only as an existence test, since its
		            // normal return leads to the "already exists" error below.
		            WebUserAPI.findWebUserByHttpsFingerprint(fingerPrint);
		            // fingerPrint already exists for a different user
		            String message = MessageFormat
		                .format(
		                    getBundleString("error.httpsFingerprintAlreadyExists"),
		                    fingerPrint,
		                    webUser.getName());
		            throw new WebUserCreationException(message);
		          } catch (NoDataFoundException e) {
		            webUser.setHttpsFingerprint(fingerPrint);
		          } catch (DAOException e) {
		            LOGGER.error(e.getMessage(), e);
		            // Database errors during the uniqueness check are logged and rethrown with
		            // their message only.
		            throw new WebUserCreationException(e.getMessage());
		          }
		        } else {
		          String message = MessageFormat.format(
		              getBundleString("error.httpsFingerprintValidation"),
		              webUser.getName(),
		              WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
		          throw new WebUserCreationException(message);
		        }
		      }
		    } else {
		      if (!StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.fingerPrintNotNeeded"), getBundleString("error.httpsSha1"),
		            webUser.getName());
		        throw new WebUserCreationException(message);
		      }
		    }
		  }

		  /**
		   * AS2 variant: a password auth type ("P") forbids a fingerprint, any other type requires
		   * one in SHA-1 fingerprint form. The trimmed value is stored without a uniqueness check.
		   */
		  public static void setAs2FingerPrint(WebUserVO webUser, String fingerPrint)
		      throws WebUserCreationException {
		    if (!webUser.getGas2AuthType().equals("P")) {
		      // fingerPrint required, unless password auth
		      if (StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.as2FingerprintRequired"), webUser
		                .getName());
		        throw new WebUserCreationException(message);
		      } else {
		        fingerPrint = fingerPrint.trim();
		        if (WebUserValidationUtils
		            .validateSha1FingerprintPattern(fingerPrint)) {
		          webUser.setAs2Fingerprint(fingerPrint);
		        } else {
		          String message = MessageFormat.format(
		              getBundleString("error.as2FingerprintValidation"), webUser
		                  .getName(),
		              WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
		          throw new WebUserCreationException(message);
		        }
		      }
		    } else {
		      if (!StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.fingerPrintNotNeeded"), getBundleString("error.as2Sha1"),
		            webUser.getName());
		        throw new WebUserCreationException(message);
		      }
		    }
		  }

		  /**
		   * AS4 variant of the same rule, read from the AS4 auth type: no fingerprint under
		   * password auth, otherwise a trimmed SHA-1 fingerprint is required and stored.
		   */
		  public static void setAs4FingerPrint(WebUserVO webUser, String fingerPrint)
		      throws WebUserCreationException {
		    if (!webUser.getGas4AuthType().equals("P")) {
		      // fingerPrint required, unless password auth
		      if (StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.as4FingerprintRequired"), webUser
		                .getName());
		        throw new WebUserCreationException(message);
		      } else {
		        fingerPrint = fingerPrint.trim();
		        if (WebUserValidationUtils
		            .validateSha1FingerprintPattern(fingerPrint)) {
		          webUser.setAs4Fingerprint(fingerPrint);
		        } else {
		          String message = MessageFormat.format(
		              getBundleString("error.as4FingerprintValidation"), webUser
		                  .getName(),
		              WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
		          throw new WebUserCreationException(message);
		        }
		      }
		    } else {
		      if (!StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.fingerPrintNotNeeded"), getBundleString("error.as4Sha1"),
		            webUser.getName());
		        throw new WebUserCreationException(message);
		      }
		    }
		  }

		  /**
		   * FTPES variant: password auth ("P") rejects any non-empty fingerprint, and every other
		   * auth type needs a valid SHA-1 fingerprint.
		   */
		  public static void setFtpesFingerPrint(WebUserVO webUser, String fingerPrint)
		      throws WebUserCreationException {
		    if (!webUser.getGftpesAuthType()
		        .equals("P")) {
		      // fingerPrint required, unless password auth
		      if (StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.ftpesFingerprintRequired"), webUser
		                .getName());
		        throw new WebUserCreationException(message);
		      } else {
		        fingerPrint = fingerPrint.trim();
		        if (WebUserValidationUtils
		            .validateSha1FingerprintPattern(fingerPrint)) {
		          webUser.setFtpesFingerprint(fingerPrint);
		        } else {
		          String message = MessageFormat.format(
		              getBundleString("error.ftpesFingerprintValidation"),
		              webUser.getName(),
		              WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
		          throw new WebUserCreationException(message);
		        }
		      }
		    } else {
		      if (!StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.fingerPrintNotNeeded"), getBundleString("error.ftpesSha1"),
		            webUser.getName());
		        throw new WebUserCreationException(message);
		      }
		    }
		  }

		  /**
		   * FTPS variant of the same rule. The stored value is the trimmed input, so surrounding
		   * spaces never reach the user record.
		   */
		  public static void setFtpsFingerPrint(WebUserVO webUser, String fingerPrint)
		      throws WebUserCreationException {
		    if (!webUser.getGftpsAuthType()
		        .equals("P")) {
		      // fingerPrint required, unless password auth
		      if (StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.ftpsFingerprintRequired"), webUser
		                .getName());
		        throw new WebUserCreationException(message);
		      } else {
		        fingerPrint = fingerPrint.trim();
		        if (WebUserValidationUtils
		            .validateSha1FingerprintPattern(fingerPrint)) {
		          webUser.setFtpsFingerprint(fingerPrint);
		        } else {
		          String message = MessageFormat.format(
		              getBundleString("error.ftpsFingerprintValidation"),
		              webUser.getName(),
		              WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
		          throw new WebUserCreationException(message);
		        }
		      }
		    } else {
		      if (!StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.fingerPrintNotNeeded"), getBundleString("error.ftpsSha1"),
		            webUser.getName());
		        throw new WebUserCreationException(message);
		      }
		    }
		  }

		  /**
		   * GoFast variant: the check is driven by the GoFast auth type, and the error messages
		   * use the GoFast keys.
		   */
		  public static void setGoFastFingerPrint(WebUserVO webUser, String fingerPrint)
		      throws WebUserCreationException {
		    if (!webUser.getGoFastAuthType()
		        .equals("P")) {
		      // fingerPrint required, unless password auth
		      if (StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.gofastFingerprintRequired"), webUser
		                .getName());
		        throw new WebUserCreationException(message);
		      } else {
		        fingerPrint = fingerPrint.trim();
		        if (WebUserValidationUtils
		            .validateSha1FingerprintPattern(fingerPrint)) {
		          webUser.setGoFastFingerprint(fingerPrint);
		        } else {
		          String message = MessageFormat.format(
		              getBundleString("error.gofastFingerprintValidation"),
		              webUser.getName(),
		              WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
		          throw new WebUserCreationException(message);
		        }
		      }
		    } else {
		      if (!StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.fingerPrintNotNeeded"),
		            getBundleString("error.gofastSha1"),
		            webUser.getName());
		        throw new WebUserCreationException(message);
		      }
		    }
		  }

		  /**
		   * PeSIT variant: no fingerprint under password auth, otherwise a required, trimmed SHA-1
		   * fingerprint stored on the user.
		   */
		  public static void setPesitFingerPrint(WebUserVO webUser, String fingerPrint)
		      throws WebUserCreationException {
		    if (!webUser.getPesitAuthType()
		        .equals("P")) {
		      // fingerPrint required, unless password auth
		      if (StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.pesitFingerprintRequired"), webUser
		                .getName());
		        throw new WebUserCreationException(message);
		      } else {
		        fingerPrint = fingerPrint.trim();
		        if (WebUserValidationUtils
		            .validateSha1FingerprintPattern(fingerPrint)) {
		          webUser.setPesitFingerprint(fingerPrint);
		        } else {
		          String message = MessageFormat.format(
		              getBundleString("error.pesitFingerprintValidation"),
		              webUser.getName(),
		              WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
		          throw new WebUserCreationException(message);
		        }
		      }
		    } else {
		      if (!StringUtilities.isEmpty(fingerPrint)) {
		        String message = MessageFormat.format(
		            getBundleString("error.fingerPrintNotNeeded"), getBundleString("error.pesitSha1"),
		            webUser.getName());
		        throw new WebUserCreationException(message);
		      }
		    }
		  }

		  /**
		   * Creates for {@link WebUserVO} the virtual files containing in the
		   * <code>fileIds</code>.
		   *
		   * @param fileids array of <code>int</code> to reference the files to be
		   *        duplicate.
		   * @param webUser the web user owner of the virtual files.
		   */
		  public static void bindVirtualFiles(int[] fileids, WebUserVO webUser) {
		    // Loads the referenced virtual files and gives each an alias that is free both in the
		    // user's root folder ("/") and within this batch; the TreeSet tracks the names already
		    // used in the batch. The files are then bound to the user. Any failure is logged and
		    // swallowed, so a failure before the bind call binds nothing.
		    WebUserDAO webUserDAO = DAOFactory.getInstance(
		        DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		    try {
		      List<VirtualFileVO> vfs = webUserDAO.getVirtualFilesById(fileids);
		      Set<String> repeatedAlias = new TreeSet<>();
		      for (VirtualFileVO vf : vfs) {
		        vf.setAlias(getAlias(repeatedAlias, "/", vf.getAlias(), webUser));
		      }
		      webUserDAO.bindVirtualFiles(webUser, vfs);
		    } catch (Throwable e) {
		      LOGGER.error(e.getMessage(), e);
		    }
		  }
		  
		  private static String getAlias(Set<String> repeatedAlias,
			      String parentPath, final String alias, WebUserVO webuser)
			      throws FileSystemException {
			    // autoRename adjusts the name against the user's file system with "_" as
			    // separator, which settles clashes with existing files before the batch check
			    // below.
			    String newalias = ServiceFileSystemUtilities.autoRename(
			        webuser.getFileSystem().getFile(parentPath + alias), "_")
			        .getName();
			    // A name already used in this batch gets a counter. The extension is split off, a
			    // trailing "_N" is parsed, and N+1 is appended. For example, a repeated
			    // "report_2.txt" becomes "report_3.txt", while a repeated "report.txt" becomes
			    // "report_2.txt". The recursion repeats both checks until the name is free.
			    if (!repeatedAlias.add(newalias)) {
			      String ext = "";
			      int lastDot = newalias.lastIndexOf(".");
			      // lastDot may be 0: ".profile" is treated entirely as extension, so a repeat
			      // becomes "_2.profile".
			      if (lastDot > -1) {
			        ext = newalias.substring(lastDot);
			        newalias = newalias.substring(0, lastDot);
			      }
			      int i = 1;
			      // The greedy first group takes everything up to the last underscore followed by
			      // digits. For example, "a_1_5" splits into "a_1" and 5.
			      Matcher m = Pattern.compile("(.*)_(\\d+)").matcher(newalias);
			      if (m.matches() && m.groupCount() == 2) {
			        try {
			          i = Integer.parseInt(m.group(2));
			          newalias = m.group(1);
			        } catch (NumberFormatException e) {
			          // too long for a counter: keep the whole alias and start at 2
			        }
			      }
			      newalias = newalias + "_" + (++i) + ext;
			      newalias = getAlias(repeatedAlias, parentPath, newalias, webuser);
			    }
			    return newalias;
			  }
		  
		  /**
		   * Creates and saves a user for an LDAP login. groupId selects the template to apply, and
		   * loginAuthenticationId replaces the template's login method. Validation and expansion
		   * run before the save, so a bad template path throws before anything is stored.
		   * Directory creation runs after the save and only logs its errors, so the user stays
		   * saved even if its folders could not be made.
		   */
		  public static WebUserVO createWebUserFromLDAP(
					String user,
					String firstName,
					String lastName,
					String email,
					String phone,
					int groupId,
					int loginAuthenticationId) throws WebUserCreationException,DAOException {
					  WebUserVO newUser = null;
					  DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

					    WebUserTemplateVO groupVO = new WebUserTemplateVO();
					    groupVO.setTemplateId(groupId);
					    groupVO = WebUserAPI.getTemplateDetails(groupVO, true, true);

					    WebUserVO template = getDefaultWebUser();
					    WebUserCreationUtilities.applyTemplateSettings(template, groupVO);
					    template.setEnabled(true);
					    template.setName(user);
					    template.setEmail(email);
					    template.setFirstName(firstName);
					    template.setLastName(lastName);
					    template.setLoginMethod(loginAuthenticationId);
					    template.setPhone(phone);

					    // The principal carries only the user name and is used for resolving the
					    // user's paths.
					    DefaultWebUserPrincipal principal = new DefaultWebUserPrincipal();
					    principal.setName(user);
					    template.setCreatedBy(new SystemSession().getUserName());
					    template.setApproved(true);

					    // Validation must come before expansion: expandWebUserFileSystem rewrites
					    // the paths in place, and the returned child folders are the ones to
					    // create later.
					    WebUserCreationUtilities.validateWebUserFileSystem(template,principal);
					    List<VirtualFileVO> virtualFiles = WebUserCreationUtilities
					        .expandWebUserFileSystem(template,principal);

					    template.setId(WebUserAPI.save(new SystemSession(), template));
					    newUser = template;					    
					    // Group folders are fetched after the save, so they are requested with the
					    // saved user, which now carries its new id. They are then created together
					    // with the expanded template folders.
					    virtualFiles.addAll(factory.getWebGroupDAO().getGroupVirtualFilesForCreation(newUser));
					    
					    // Create home/virtual folder directories
					    ServiceFile homeDirectory = WebUserCreationUtilities
					        .resolveHomeDirectory(newUser,principal);      

					    List<Message> messages = new ArrayList<>();
					    WebUserCreationUtilities.createHomeDirectory(newUser,
					        homeDirectory, true, messages);

					    // Only ERROR messages are logged; the WARN about an existing home
					    // directory and the INFO messages are dropped.
					    if (messages.size() > 0) {
					      for (Message message : messages) {
					        if (message.getSeverity().equals(Message.Severity.ERROR)) {
					          LOGGER.error("Failed to create web users home directory.  Error: {}", message.getSummary());
					        }
					      }
					    }
					    messages = new ArrayList<>();
					    WebUserCreationUtilities.createWebUserDirectoriesFromFiles(newUser,
					        homeDirectory, virtualFiles, principal, messages);

					    if (messages.size() > 0) {
					      for (Message message : messages) {
					        if (message.getSeverity().equals(Message.Severity.ERROR)) {
					        	LOGGER.error("Failed to create web users sub directories.  Error: {}", message.getSummary());
					        }
					      }
					    }
					    return newUser;					    
					}
		  
		  /**
			 * Creates and saves a new web user for a SAML login. The new user is
			 * based on a {@link WebUserTemplateVO}; a password is generated when
			 * the template uses the internal login method.
			 * 
			 * @param user {@link String} user name to create the web
			 *        user from.
			 * @param authenticationAlias {@link String} authentication alias
			 *        associated with the newly created user.
			 * @param templateId {@link Integer} key value referencing the
			 *        {@link WebUserTemplateVO} to create the user from.
			 * @return {@link WebUserVO} newly created login user based on the
			 *         associated {@link WebUserTemplateVO}.
			 */
			public static WebUserVO createWebUserFromSAML(
					String user,
					String firstName,
					String lastName,
					String email,
					String phone,
					String authenticationAlias,
					int templateId) throws WebUserCreationException,DAOException {
					  // Creates and saves a user for a SAML login. It follows the LDAP flow except
					  // in three points: the authentication alias is stored, the template's own
					  // login method is kept, and a password is generated for templates that use
					  // the internal login method. Failures before the save throw, while directory
					  // problems afterwards are only logged.
					  WebUserVO webUser = null;
					  DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

					    WebUserTemplateVO templateVO = new WebUserTemplateVO();
					    templateVO.setTemplateId(templateId);
					    templateVO = WebUserAPI.getTemplateDetails(templateVO, true, true);

					    WebUserVO template = getDefaultWebUser();
					    WebUserCreationUtilities.applyTemplateSettings(template, templateVO);
					    template.setEnabled(true);
					    template.setName(user);
					    template.setAuthenticationAlias(authenticationAlias);
					    template.setEmail(email);
					    template.setFirstName(firstName);
					    template.setLastName(lastName);
					    template.setLoginMethod(templateVO.getLoginMethod());
					    template.setPhone(phone);

					    DefaultWebUserPrincipal principal = new DefaultWebUserPrincipal();
					    principal.setName(user);
					    template.setCreatedBy(new SystemSession().getUserName());
					    template.setApproved(true);

					    // The password is generated before validation and saving, so the stored
					    // record already has it when WebUserAPI.save runs.
					    if (templateVO.isInternalLoginMethod()) {
					      template.setPassword(WebUserCreationUtilities.generatePassword());
					    }

					    WebUserCreationUtilities.validateWebUserFileSystem(template,principal);
					    List<VirtualFileVO> virtualFiles = WebUserCreationUtilities
					        .expandWebUserFileSystem(template,principal);

					    template.setId(WebUserAPI.save(new SystemSession(), template));
					    webUser = template;
					    
					    virtualFiles.addAll(factory.getWebGroupDAO().getGroupVirtualFilesForCreation(webUser));

					    // Create home/virtual folder directories
					    ServiceFile homeDirectory = WebUserCreationUtilities
					        .resolveHomeDirectory(webUser,principal);      

					    List<Message> messages = new ArrayList<>();
					    WebUserCreationUtilities.createHomeDirectory(webUser,
					        homeDirectory, true, messages);

					    // As in the LDAP flow, only ERROR messages from home directory creation
					    // reach the log.
					    if (messages.size() > 0) {
					      for (Message message : messages) {
					        if (message.getSeverity().equals(Message.Severity.ERROR)) {
					          LOGGER.error("Failed to create web users home directory.  Error: {}", message.getSummary());
					        }
					      }
					    }
					    messages = new ArrayList<>();
					    WebUserCreationUtilities.createWebUserDirectoriesFromFiles(webUser,
					        homeDirectory, virtualFiles, principal, messages);

					    if (messages.size() > 0) {
					      for (Message message : messages) {
					        if (message.getSeverity().equals(Message.Severity.ERROR)) {
					        	LOGGER.error("Failed to create web users sub directories.  Error: {}", message.getSummary());
					        }
					      }
					    }
					    return webUser;					    
					}

		  /**
		   * Looks the bundle up on each call in the system log locale, so all messages in this
		   * class follow that locale rather than any user's locale. A missing key makes
		   * ResourceBundle throw MissingResourceException.
		   */
		  private static String getBundleString(String key) {
			    return ResourceBundle.getBundle(
			        "com.evtenia.ga.ui.admin.security.WebUserMessages", DPASettings.getCurrentSettings()
			            .getSystemLogLocale()).getString(key);
			  }
}

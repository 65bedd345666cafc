/*
 * Wraps an LDAP directory reached through a failover server set. Subclasses use it to get
 * connections, bind as the configured trusted account or as a user, and look up users, groups and
 * their memberships. All lookups are driven by the LDAPServerSettings built in the constructor,
 * which supply the base DN, attribute names, object classes, optional filters and timeouts. Most
 * searches run page by page with a simple paged results control and loop until the server returns
 * an empty cookie. Membership is read either from an attribute on the user entry or from
 * membership attributes on group entries, and nested groups are followed recursively with a set of
 * visited DNs. initialize() must complete before any connection is requested, or an
 * IllegalStateException is thrown.
 */
package com.evtenia.dpa.ldap;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerSettings;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.util.GlobalTrustManagerUtilities;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.FailoverServerSet;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.util.ssl.SSLUtil;

import java.security.KeyStore;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.net.ssl.TrustManager;

public abstract class AbstractLDAPServerImpl {

	/**
	 * Page size placed in every paged results control. The server returns at most this many
	 * entries per round trip, and the loop then asks again with the returned cookie.
	 */
	protected static final int PROCESSING_SIZE = 100;
	/**
	 * Default passed to the system property lookup in initialize. The resulting limit caps how
	 * many DN equality terms go into one OR filter in filterOutGroups and filterOutUsers.
	 */
	protected static final int DEFAULT_FILTER_OUT_SIZE_LIMIT = 500;

	protected LDAPServerSettings settings = null;
	/**
	 * Built once by initialize. The UnboundID failover set tries its hosts in the order given, so
	 * the primary host is always attempted first.
	 */
	private FailoverServerSet serverSet = null;
	/**
	 * Makes initialize a no-op after its first success. isInitialized checks it before every
	 * connection is handed out.
	 */
	private boolean initialized = false;
	/**
	 * Stays null until initialize runs. filterOutGroups and filterOutUsers unbox it in a
	 * comparison, so both need initialize to have completed.
	 */
	private Integer filterOutSizeLimit = null;
	
	/**
	 * Only parses the configuration rows into settings. No connection or server set is created
	 * until initialize is called.
	 */
	public AbstractLDAPServerImpl(List<LoginMethodSettingVO> configs) {
		settings = new LDAPServerSettings(configs);
	}
	
	public void initialize() throws Exception {
		if (!initialized) {
			LDAPConnectionOptions connectionOptions = new LDAPConnectionOptions();
			connectionOptions.setAutoReconnect(true);
			// The settings hold timeouts in seconds and the options expect milliseconds. For
			// example, a connection timeout of 30 becomes 30000.
			connectionOptions.setConnectTimeoutMillis(settings.getConnectionTimeout() * 1000);
			connectionOptions.setResponseTimeoutMillis(settings.getReadTimeout() * 1000);
			// When an operation times out, the library sends an abandon request for it instead of
			// leaving it running on the server.
			connectionOptions.setAbandonOnTimeout(true);

			int [] ports = null;
			String [] hosts = null;
			// The alternate host reuses the primary port, so the failover set gets two host/port
			// pairs with the primary first. Otherwise it gets a single pair.
			if (!StringUtilities.isEmpty(this.settings.getAlternateHost())) {
				hosts = new String[]{this.settings.getPrimaryHost(), this.settings.getAlternateHost()};
				ports = new int[]{this.settings.getPort(), this.settings.getPort()};
			} else {
				hosts = new String[]{this.settings.getPrimaryHost()};
				ports = new int [] {this.settings.getPort()};
			}

			// With SSL enabled, trust managers come from the certificate trust store and a policy
			// whose implicit-trust flag follows the settings. The resulting socket factory is used
			// for every host in the set.
			if (settings.isUseSSL()) {
				KeyStore tk = CertificateKeyAPI.getTrustStore(UUID.randomUUID().toString());
				CertificateTrustPolicy ctp = new CertificateTrustPolicy();
				ctp.setRequestingImplicitTrust(this.settings.isImplicitSSL());
				TrustManager[] tm = GlobalTrustManagerUtilities.getDefaultTrustManagers(tk, ctp);
				SSLUtil sslUtil = new SSLUtil(tm);
				serverSet = new FailoverServerSet(hosts, ports, sslUtil.createSSLSocketFactory(), connectionOptions);
			} else {
				serverSet = new FailoverServerSet(hosts, ports, connectionOptions);
			}
			
			// Reads the limit from a system property, with 500 as the default. Each candidate
			// value goes through validateFilterOutLimitSystemProperty, which rejects zero and
			// negative numbers.
			filterOutSizeLimit = SystemProperty.LDAP_FILTER_OUT_LIMIT.getIntValue(DEFAULT_FILTER_OUT_SIZE_LIMIT, (v)->{
				validateFilterOutLimitSystemProperty(v);
			});

			// Set only after every step above succeeds. If any step throws, the object stays
			// uninitialized and a later call to initialize runs the whole setup again.
			initialized = true;
		}
	}
	
	/**
	 * The limit is later used as a divisor when member lists are split into chunks. A value of
	 * zero or below is refused here with an IllegalArgumentException.
	 */
	public void validateFilterOutLimitSystemProperty(Integer value) throws IllegalArgumentException {
		if(value<=0) {
			throw new IllegalArgumentException("Integer must be greater than zero");
		}
	}

	/**
	 * Returns an unbound connection taken from the server set. The caller decides how to bind it.
	 */
	protected LDAPConnection getConnection() throws Exception {
		LDAPConnection connection = null;
		connection = getServerSetConnection();
		return connection;
	}

	/**
	 * Same as getConnection, then binds with the trusted user ID and password. A null or
	 * non-success bind result is turned into an LDAPServerLoginMethodException with a localized
	 * message.
	 */
	protected LDAPConnection getTrustedConnection() throws Exception {
		LDAPConnection connection = null;
		connection = getServerSetConnection();

		BindResult result = connection.bind(this.settings.getTrustedUserID(), this.settings.getTrustedPassword());
		if(result == null || result.getResultCode() != ResultCode.SUCCESS){
			throw new LDAPServerLoginMethodException(getBundleString("error.unknowntrusted"));
		}
		return connection;
	}

	/**
	 * Binds an existing connection back to the trusted account. This can be used on a connection
	 * that was earlier bound as a user. Failure handling matches getTrustedConnection.
	 */
	protected void loginTrustedUser(LDAPConnection connection)  throws Exception {
		BindResult result = connection.bind(this.settings.getTrustedUserID(), this.settings.getTrustedPassword());
		if(result == null || result.getResultCode() != ResultCode.SUCCESS){
			throw new LDAPServerLoginMethodException(getBundleString("error.unknowntrusted"));
		}
	}

	/**
	 * Runs the single-entry username search built by getUserSearchRequest(String). No match raises
	 * LDAPNoUserFoundException with the username formatted into the message. A match is converted
	 * by mapToLDAPUser.
	 */
	protected LDAPUser findUser(LDAPConnection connection, String username) throws LDAPNoUserFoundException, Exception {
		LDAPUser user = null;

		SearchResultEntry entry = connection.searchForEntry(getUserSearchRequest(username));
		if(entry == null) {
			throw new LDAPNoUserFoundException(MessageFormat.format(getBundleString("error.usernamenotfound"), username));			
		}
		user = mapToLDAPUser(entry);

		return user;
	}

	/**
	 * Pages through every entry of the configured group class under the base DN. Each entry
	 * becomes an LDAPGroup holding its DN and the value of the group name attribute, which is null
	 * when the entry lacks that attribute.
	 */
	protected List<LDAPGroup> getAllGroups(LDAPConnection connection) throws Exception {
		List<LDAPGroup> groups = new ArrayList<LDAPGroup>(10);
		SearchResult response = null;

		SearchRequest request = getGroupsSearchRequest();
		ASN1OctetString cookie = null;
		// The same request object is reused on every page. Only its control changes, carrying the
		// cookie from the previous response; the first page sends a null cookie.
		do {
			SimplePagedResultsControl control = new SimplePagedResultsControl(PROCESSING_SIZE, cookie);
			request.setControls(control);

			response = connection.search(request);

			if(response == null) {
				throw new LDAPServerLoginMethodException(getBundleString("error.unknowngroups"));
			}
			// A non-success page aborts the whole listing. Groups already collected from earlier
			// pages are discarded along with the exception.
			if(response.getResultCode() != ResultCode.SUCCESS) {
				throw new LDAPServerLoginMethodException(MessageFormat.format(getBundleString("error.unknowngroupswmsg"), response.getDiagnosticMessage()));
			}
			if (response.getEntryCount() > 0) {
				for (SearchResultEntry entry : response.getSearchEntries()) {
					LDAPGroup group = new LDAPGroup();
					group.setDistinguishedName(entry.getDN());
					group.setName(entry.getAttributeValue(this.settings.getGroupNameAttr()));
					groups.add(group);
				}
			}

			// Reset before reading the response control. A response without a paged control, or
			// with an empty cookie, then ends the loop after this page.
			cookie = null;
			SimplePagedResultsControl responseControl = SimplePagedResultsControl.get(response);
			if(responseControl != null) {
				cookie = responseControl.getCookie();
			}
		} while(cookie != null && cookie.getValueLength() > 0);

		return groups;
	}

	/**
	 * In user-membership mode this delegates to getLDAPUserGroups. Otherwise it checks the user DN
	 * against a prebuilt map of group to member DNs, using exact string equality. For example, the
	 * map {"cn=a": ["uid=x"], "cn=b": []} gives {"cn=a"} for user "uid=x". A group key with a null
	 * member list fails on contains.
	 */
	protected Set<String> getUserGroups(LDAPConnection connection, LDAPUser user, Map<String,List<String>> groupMembers) throws Exception {
		Set<String> userGroups = new HashSet<String>(10);
		if (this.settings.isUseUserMembership()) {
			userGroups = new HashSet<String>(this.getLDAPUserGroups(connection, user.getDistinquishedName()));
		} else {
			for(String group : groupMembers.keySet()) {
				List<String> members = groupMembers.get(group);
				if (members.contains(user.getDistinquishedName())) {
					userGroups.add(group);
				}
			}
		}
		return userGroups;
	}

	/**
	 * Same two modes as getUserGroups, but the group-side mode queries the directory through
	 * getLDAPGroupsForUser instead of using a map.
	 */
	protected List<String> getGroups(LDAPConnection connection, LDAPUser user) throws Exception {
		List<String> groups = null;
		if (this.settings.isUseUserMembership()) {
			groups = this.getLDAPUserGroups(connection, user.getDistinquishedName());
		} else {
			groups = this.getLDAPGroupsForUser(connection, user.getDistinquishedName());
		}
		return groups;
	}

	/**
	 * Reads the group's membership attribute and keeps only the values that resolve to user
	 * entries. With nested groups enabled, it also adds users of member groups. A missing group
	 * raises NoDataFoundException. A group without the attribute yields an empty list. The result
	 * is a list, so one user reached by two paths appears twice.
	 */
	public List<String> getLDAPGroupUsers(LDAPConnection connection, String group) throws Exception {
		List<String> users = new ArrayList<String>();

		SearchResultEntry groupEntry = connection.getEntry(group, this.settings.getGroupMembershipAttr());
		if(groupEntry == null) {
			throw new NoDataFoundException(MessageFormat.format(getBundleString("error.groupnotfound"), group));
		} else {
			if(groupEntry.hasAttribute(this.settings.getGroupMembershipAttr())) {
				String[] values = groupEntry.getAttributeValues(this.settings.getGroupMembershipAttr());

				// Member values may be users, groups or other DNs. filterOutUsers searches for
				// them as users, so only DNs that match the user class and optional user filter
				// survive.
				List<String> filtered = this.filterOutUsers(connection, Arrays.asList(values));
				for(String u : filtered) {
					users.add(u);
				}
				// The same raw values are searched again as groups. The groups found seed
				// getNestedGroupUsers with a fresh visited set.
				if (this.settings.isIncludeNestedGroups()) {
					filtered = this.filterOutGroups(connection, Arrays.asList(values));
					if (filtered.size()>0) {
						users.addAll(this.getNestedGroupUsers(connection, filtered, new HashSet<String>(5)));
					}
				}
			}
		}
		return users;
	}
	
	/**
	 * One paged search for user entries whose membership attribute equals any of the given group
	 * DNs. The Set removes duplicate user DNs across pages.
	 */
	public Set<String> getLDAPUsersForGroups(LDAPConnection connection, Set<String> groups) throws Exception {
		Set<String> users = new HashSet<String>(10);
		SearchResult response = null;

		SearchRequest request = getUserMembersSearchRequest(groups);
		ASN1OctetString cookie = null;
		do {
			SimplePagedResultsControl control = new SimplePagedResultsControl(PROCESSING_SIZE, cookie);
			request.setControls(control);

			response = connection.search(request);
			for(SearchResultEntry entry : response.getSearchEntries()) {
				users.add(entry.getDN());
			}

			cookie = null;
			SimplePagedResultsControl responseControl = SimplePagedResultsControl.get(response);
			if(responseControl != null) {
				cookie = responseControl.getCookie();
			}
		} while(cookie != null && cookie.getValueLength() > 0);

		return users;
	}

	/**
	 * Drops groups already in processedGroups, then pages through the remaining group entries.
	 * From each one it collects member users and recurses into member groups. The visited set is
	 * shared by the whole recursion.
	 */
	private List<String> getNestedGroupUsers(LDAPConnection connection, List<String> groups,  Set<String> processedGroups) throws Exception {
		List<String> users = new ArrayList<String>(10);
		SearchResult response = null;
		List<String> group = new ArrayList<String>(10);
		for(String g : groups) {
			if (!processedGroups.contains(g)) {
				group.add(g);
			}
		}
		// Only groups not yet processed are put into the DN OR filter.
		SearchRequest request = getDistinguishedNameSearchRequest(this.settings.getGroupObjectClass(), group, this.settings.getGroupMembershipAttr());
		ASN1OctetString cookie = null;
		do {
			SimplePagedResultsControl control = new SimplePagedResultsControl(PROCESSING_SIZE, cookie);
			request.setControls(control);

			response = connection.search(request);

			for(SearchResultEntry entry : response.getSearchEntries()) {
				if(entry.hasAttribute(this.settings.getGroupMembershipAttr())) {
					String[] values = entry.getAttributeValues(this.settings.getGroupMembershipAttr());
					users.addAll(this.filterOutUsers(connection, Arrays.asList(values)));

					List<String> filtered = this.filterOutGroups(connection, Arrays.asList(values));

					// The current batch is marked processed before recursing. If a nested group
					// lists one of these groups again, the deeper call leaves it out of its
					// search.
					processedGroups.addAll(group);

					if (filtered.size()>0) {
						users.addAll(this.getNestedGroupUsers(connection, filtered, processedGroups));
					}
				}
			}
			cookie = null;
			SimplePagedResultsControl responseControl = SimplePagedResultsControl.get(response);
			if(responseControl != null) {
				cookie = responseControl.getCookie();
			}
		} while(cookie != null && cookie.getValueLength() > 0);

		return users;
	}

	/**
	 * Reads the membership attribute on the user entry and keeps only the values that resolve to
	 * group entries. With nested groups enabled, it also adds their ancestor groups. A missing
	 * user raises NoDataFoundException; a user without the attribute yields an empty list.
	 */
	public List<String> getLDAPUserGroups(LDAPConnection connection, String name) throws Exception {
		SearchResultEntry userEntry = connection.getEntry(name, this.settings.getUserMembershipAttr());
		if(userEntry == null){
			throw new NoDataFoundException(MessageFormat.format(getBundleString("error.usernotfound"), name));
		}

		List<String> groups = new ArrayList<String>();
		if(userEntry.hasAttribute(this.settings.getUserMembershipAttr())) {
			List<String> filtered = this.filterOutGroups(connection, Arrays.asList(userEntry.getAttributeValues(this.settings.getUserMembershipAttr())));
			groups.addAll(filtered);

			if (this.settings.isIncludeNestedGroups()) {
				groups.addAll(this.getGroupParentGroups(connection, filtered, new HashSet<String>(5)));
			}
		}

		return groups;
	}

	/**
	 * Pages through groups whose membership attribute lists the user DN. With nested groups
	 * enabled, each matched group's ancestors are added through its own getGroupParentGroups call
	 * with a new visited set. An ancestor shared by two direct groups can therefore appear more
	 * than once.
	 */
	protected List<String> getLDAPGroupsForUser(LDAPConnection connection, String name) throws Exception {
		List<String> groups = new ArrayList<String>(10);

		SearchResult response = null;
		List<String> user = new ArrayList<String>(10);
		user.add(name);
		SearchRequest request = getGroupThatContainDNSSearchRequest(user);
		ASN1OctetString cookie = null;
		do {
			SimplePagedResultsControl control = new SimplePagedResultsControl(PROCESSING_SIZE, cookie);
			request.setControls(control);

			response = connection.search(request);

			for(SearchResultEntry entry : response.getSearchEntries()) {
				String membershipGroup = null;
				// The request asks for all user attributes, so an entry lacking the membership
				// attribute is skipped here and not counted as a group.
				if(entry.hasAttribute(this.settings.getGroupMembershipAttr())) {
					membershipGroup = entry.getDN();
					groups.add(membershipGroup);
				}

				if(membershipGroup != null && this.settings.isIncludeNestedGroups()) {
					List<String> parent = new ArrayList<String>(1);
					parent.add(entry.getDN());
					groups.addAll(this.getGroupParentGroups(connection, parent, new HashSet<String>(5)));
				}
			}

			cookie = null;
			SimplePagedResultsControl responseControl = SimplePagedResultsControl.get(response);
			if(responseControl != null) {
				cookie = responseControl.getCookie();
			}
		} while(cookie != null && cookie.getValueLength() > 0);

		return groups;
	}

	/**
	 * Climbs upward: it finds groups whose membership attribute lists any unprocessed DN from
	 * members, then recurses on the groups found. processedGroups is shared across levels to limit
	 * repeat searches.
	 */
	private List<String> getGroupParentGroups(LDAPConnection connection, List<String> members, Set<String> processedGroups) throws Exception {
		List<String> groups = new ArrayList<String>(10);
		SearchResult response = null;
		List<String> member = new ArrayList<String>(10);
		for(String m : members) {
			if (!processedGroups.contains(m)) {
				member.add(m);
			}
		}
		SearchRequest request = getGroupThatContainDNSSearchRequest(member);
		ASN1OctetString cookie = null;
		do {
			SimplePagedResultsControl control = new SimplePagedResultsControl(PROCESSING_SIZE, cookie);
			request.setControls(control);

			response = connection.search(request);
			for(SearchResultEntry entry : response.getSearchEntries()) {
				String membershipGroup = null;
				membershipGroup = entry.getDN();
				groups.add(membershipGroup);
			}
			// The whole input list is recorded as processed, including DNs that were already in
			// the set.
			processedGroups.addAll(members);

			// The next level is searched with the groups collected so far. Entries already in
			// processedGroups are removed from that search's filter.
			if (groups.size()>0) {
				groups.addAll(this.getGroupParentGroups(connection, groups, processedGroups));
			}
			cookie = null;
			SimplePagedResultsControl responseControl = SimplePagedResultsControl.get(response);
			if(responseControl != null) {
				cookie = responseControl.getCookie();
			}
		} while(cookie != null && cookie.getValueLength() > 0);

		return groups;
	}

	/**
	 * Recursively collects every child group below groupDN. The groups on the current path are
	 * tracked, so a group that contains one of its ancestors is not searched again.
	 */
	public List<String> getLDAPGroupChildrenGroups(LDAPConnection connection, String groupDN) throws Exception {
		return this.getLDAPGroupChildrenGroups(connection, groupDN, new HashSet<String>(5));
	}

	/**
	 * groupDN is added on entry and removed on exit, so the set holds only the current chain and
	 * not every group seen. For example, with A containing B and B containing A, the call for B
	 * lists A but does not recurse into it, because A is on the path. A group reachable through
	 * two branches is still listed once per branch.
	 */
	private List<String> getLDAPGroupChildrenGroups(LDAPConnection connection, String groupDN, Set<String> pathGroups) throws Exception {
		pathGroups.add(groupDN);
		List<String> groups = new ArrayList<String>(10);
		SearchResult response = null;
		SearchRequest request = getDistinguishedNameSearchRequest(this.settings.getGroupObjectClass(), groupDN, this.settings.getGroupMembershipAttr());
		ASN1OctetString cookie = null;
		do {
			SimplePagedResultsControl control = new SimplePagedResultsControl(PROCESSING_SIZE, cookie);
			request.setControls(control);

			response = connection.search(request);

			for(SearchResultEntry entry : response.getSearchEntries()) {
				if(entry.hasAttribute(this.settings.getGroupMembershipAttr())) {
					// Membership values are narrowed to group entries, so user members never
					// become children.
					List<String> filtered = this.filterOutGroups(connection, Arrays.asList(entry.getAttributeValues(this.settings.getGroupMembershipAttr())));
					groups.addAll(filtered);

					for (String g : filtered) {
						if (!pathGroups.contains(g)) {
							groups.addAll(this.getLDAPGroupChildrenGroups(connection, g, pathGroups));
						}
					}
				}
			}

			cookie = null;
			SimplePagedResultsControl responseControl = SimplePagedResultsControl.get(response);
			if(responseControl != null) {
				cookie = responseControl.getCookie();
			}
		} while(cookie != null && cookie.getValueLength() > 0);

		pathGroups.remove(groupDN);
		return groups;
	}

	/**
	 * Returns the DNs among members that match the group class. Lists longer than the limit are
	 * split into chunks. With 1200 members and a limit of 500, the counter maps indexes 0-499 to
	 * key 0, 500-999 to key 1 and 1000-1199 to key 2, giving searches of 500, 500 and 200 terms.
	 * groupingBy builds a HashMap, so chunk order, and therefore result order, is not guaranteed
	 * to follow the input.
	 */
	private List<String> filterOutGroups(LDAPConnection connection, List<String> members) throws Exception {
		List<String> groups = new ArrayList<String>(10);

		if(members.size() > this.filterOutSizeLimit) {
			AtomicInteger counter = new AtomicInteger();
			Collection<List<String>> filts = members.stream()
					.collect(Collectors.groupingBy(s->counter.getAndIncrement()/this.filterOutSizeLimit))
					.values();

			for(List<String> flt : filts) {
				SearchRequest request = getGroupSearchRequest(flt);
				groups.addAll(this.getDistinguishedNames(connection, request));
			}
		} else {
			SearchRequest request = getGroupSearchRequest(members);
			groups.addAll(this.getDistinguishedNames(connection, request));
		}
		return groups;
	}

	/**
	 * Same chunking as filterOutGroups, but each chunk is searched with the user request. That
	 * request also applies the optional user filter.
	 */
	private List<String> filterOutUsers(LDAPConnection connection, List<String> members) throws Exception {
		List<String> users = new ArrayList<String>(10);

		if(members.size() > this.filterOutSizeLimit) {
			AtomicInteger counter = new AtomicInteger();
			Collection<List<String>> filts = members.stream()
					.collect(Collectors.groupingBy(s->counter.getAndIncrement()/this.filterOutSizeLimit))
					.values();

			for(List<String> flt : filts) {
				SearchRequest request = getUserSearchRequest(flt);
				users.addAll(this.getDistinguishedNames(connection, request));
			}
		} else {
			SearchRequest request = getUserSearchRequest(members);
			users.addAll(this.getDistinguishedNames(connection, request));
		}
		return users;
	}

	/**
	 * Runs the given request page by page and returns the DN of every entry. The request's
	 * controls are overwritten on each page, so the caller's request object is modified.
	 */
	private List<String> getDistinguishedNames(LDAPConnection connection, SearchRequest request) throws Exception {
		List<String> names = new ArrayList<String>(10);
		SearchResult response = null;

		ASN1OctetString cookie = null;
		do {
			SimplePagedResultsControl control = new SimplePagedResultsControl(PROCESSING_SIZE, cookie);
			request.setControls(control);

			response = connection.search(request);
			for(SearchResultEntry entry : response.getSearchEntries()) {
				names.add(entry.getDN());
			}

			cookie = null;
			SimplePagedResultsControl responseControl = SimplePagedResultsControl.get(response);
			if(responseControl != null) {
				cookie = responseControl.getCookie();
			}
		} while(cookie != null && cookie.getValueLength() > 0);

		return names;
	}

	/**
	 * A simple bind as the user's DN changes the connection's identity to that user. A null result
	 * and a non-success result each raise LDAPServerLoginMethodException; the second includes the
	 * server's diagnostic message.
	 */
	protected void loginUser(LDAPConnection connection, LDAPUser user, String password) throws Exception {
		BindResult result = connection.bind(new SimpleBindRequest(user.getDistinquishedName(), password));

		if(result == null) {
			throw new LDAPServerLoginMethodException(getBundleString("error.unknownauth"));
		}
		if(result.getResultCode() != ResultCode.SUCCESS) {
			throw new LDAPServerLoginMethodException(MessageFormat.format(getBundleString("error.unknownauthwmsg"), result.getDiagnosticMessage()));
		}
	}

	/**
	 * Object class equality, plus the configured user filter when one is set. The configured
	 * filter is parsed as filter text by Filter.create.
	 */
	protected SearchRequest getUsersSearchRequest() throws Exception {
		List<Filter> filters = new ArrayList<Filter>(2);
		filters.add(Filter.createEqualityFilter(this.settings.getObjectClassAttr(), this.settings.getUserObjectClass()));
		if(!StringUtilities.isEmpty(this.settings.getUserObjectFilter())) {
			filters.add(Filter.create(this.settings.getUserObjectFilter()));
		}

		Filter filter = null;
		// A single filter is used directly, so no one-element AND is built.
		if(filters.size() > 1) {
			filter = Filter.createANDFilter(filters);
		} else {
			filter = filters.get(0);
		}

		SearchRequest request = new SearchRequest(this.settings.getBaseDN(), SearchScope.SUB, filter, this.getUserAttributes());
		request.setTimeLimitSeconds(this.settings.getSearchTimeout());
		return request;
	}

	protected SearchRequest getGroupsSearchRequest() throws Exception {
		List<Filter> filters = new ArrayList<Filter>(2);
		filters.add(Filter.createEqualityFilter(this.settings.getObjectClassAttr(), this.settings.getGroupObjectClass()));
		if(!StringUtilities.isEmpty(this.settings.getGroupObjectFilter())) {
			filters.add(Filter.create(this.settings.getGroupObjectFilter()));
		}

		Filter filter = null;
		if(filters.size() > 1) {
			filter = Filter.createANDFilter(filters);
		} else {
			filter = filters.get(0);
		}

		// Only the group name attribute is requested. The DN comes with every entry regardless.
		SearchRequest request = new SearchRequest(this.settings.getBaseDN(), SearchScope.SUB, filter, new String[] { this.settings.getGroupNameAttr() });
		request.setTimeLimitSeconds(this.settings.getSearchTimeout());
		return request;
	}

	/**
	 * Produces (objectClass = group class) AND (dnAttr = m1 OR dnAttr = m2 ...). A DN is matched
	 * through the attribute configured as the distinguished-name attribute, not by a base-object
	 * read.
	 */
	protected SearchRequest getGroupSearchRequest(List<String> members) throws Exception {
		Filter objectClsFlt = Filter.createEqualityFilter(this.settings.getObjectClassAttr(), this.settings.getGroupObjectClass());

		List<Filter> dnFilters = new ArrayList<Filter>(members.size());
		for(String m : members) {
			dnFilters.add(Filter.createEqualityFilter(this.settings.getDistinguishedNameAttr(), m));
		}
		Filter dnFlts = Filter.createORFilter(dnFilters);

		List<Filter> filters = new ArrayList<Filter>(2);
		filters.add(objectClsFlt);
		filters.add(dnFlts);

		Filter filter = Filter.createANDFilter(filters);
		SearchRequest request = new SearchRequest(this.settings.getBaseDN(), SearchScope.SUB, filter, new String[] { this.settings.getDistinguishedNameAttr() });
		request.setTimeLimitSeconds(this.settings.getSearchTimeout());
		return request;
	}

	/**
	 * Like getGroupSearchRequest, but for the user class, with the optional user filter added as a
	 * third AND term.
	 */
	protected SearchRequest getUserSearchRequest(List<String> members) throws Exception {
		List<Filter> filters = new ArrayList<Filter>(3);
		filters.add(Filter.createEqualityFilter(this.settings.getObjectClassAttr(), this.settings.getUserObjectClass()));
		if(!StringUtilities.isEmpty(this.settings.getUserObjectFilter())) {
			filters.add(Filter.create(this.settings.getUserObjectFilter()));
		}

		List<Filter> dnFilters = new ArrayList<Filter>(members.size());
		for(String m : members) {
			dnFilters.add(Filter.createEqualityFilter(this.settings.getDistinguishedNameAttr(), m));
		}

		filters.add(Filter.createORFilter(dnFilters));

		Filter filter = Filter.createANDFilter(filters);
		SearchRequest request = new SearchRequest(this.settings.getBaseDN(), SearchScope.SUB, filter, new String[] { this.settings.getDistinguishedNameAttr() });
		request.setTimeLimitSeconds(this.settings.getSearchTimeout());
		return request;
	}

	/**
	 * Matches users whose user membership attribute equals any of the group DNs, returning only
	 * the distinguished-name attribute.
	 */
	protected SearchRequest getUserMembersSearchRequest(Set<String> groupDNs) throws Exception {
		List<Filter> filters = new ArrayList<Filter>(2);
		filters.add(Filter.createEqualityFilter(this.settings.getObjectClassAttr(), this.settings.getUserObjectClass()));
		if(!StringUtilities.isEmpty(this.settings.getUserObjectFilter())) {
			filters.add(Filter.create(this.settings.getUserObjectFilter()));
		}

		List<Filter> groupFilters = new ArrayList<Filter>(groupDNs.size());
		for(String g : groupDNs) {
			groupFilters.add(Filter.createEqualityFilter(this.settings.getUserMembershipAttr(), g));
		}

		filters.add(Filter.createORFilter(groupFilters));

		Filter filter = Filter.createANDFilter(filters);
		SearchRequest request = new SearchRequest(this.settings.getBaseDN(), SearchScope.SUB, filter, new String[] { this.settings.getDistinguishedNameAttr() });
		request.setTimeLimitSeconds(this.settings.getSearchTimeout());
		return request;
	}

	/**
	 * Matches groups whose membership attribute lists this user's DN. Only the group name
	 * attribute is returned.
	 */
	protected SearchRequest getUserGroupsSearchRequest(LDAPUser user) throws Exception {
		List<Filter> filters = new ArrayList<Filter>(2);
		filters.add(Filter.createEqualityFilter(this.settings.getObjectClassAttr(), this.settings.getGroupObjectClass()));
		filters.add(Filter.createEqualityFilter(this.settings.getGroupMembershipAttr(), user.getDistinquishedName()));

		Filter filter = Filter.createANDFilter(filters);

		SearchRequest request = new SearchRequest(this.settings.getBaseDN(), SearchScope.SUB, filter, new String[] { this.settings.getGroupNameAttr() });
		request.setTimeLimitSeconds(this.settings.getSearchTimeout());
		return request;
	}

	/**
	 * Matches groups whose membership attribute equals any of the given DNs.
	 */
	protected SearchRequest getGroupThatContainDNSSearchRequest(List<String> members) throws Exception {
		List<Filter> filters = new ArrayList<Filter>(2);
		filters.add(Filter.createEqualityFilter(this.settings.getObjectClassAttr(), this.settings.getGroupObjectClass()));

		List<Filter> memberFilters = new ArrayList<Filter>(members.size());
		for(String m : members) {
			memberFilters.add(Filter.createEqualityFilter(this.settings.getGroupMembershipAttr(), m));
		}

		filters.add(Filter.createORFilter(memberFilters));

		Filter filter = Filter.createANDFilter(filters);
		// An empty attribute list asks the server for all user attributes. Callers rely on this
		// when they check the membership attribute on the results.
		SearchRequest request = new SearchRequest(this.settings.getBaseDN(), SearchScope.SUB, filter, new String[]{});
		request.setTimeLimitSeconds(this.settings.getSearchTimeout());
		return request;
	}

	/**
	 * List form used for batches of DNs. The attributes to return are chosen by the caller.
	 */
	protected SearchRequest getDistinguishedNameSearchRequest(String objectClass, List<String> dns, String... atts) throws Exception {
		Filter objectClsFlt = Filter.createEqualityFilter(this.settings.getObjectClassAttr(), objectClass);

		List<Filter> dnFilters = new ArrayList<Filter>(dns.size());
		for(String m : dns) {
			dnFilters.add(Filter.createEqualityFilter(this.settings.getDistinguishedNameAttr(), m));
		}
		Filter dnFlts = Filter.createORFilter(dnFilters);

		List<Filter> filters = new ArrayList<Filter>(2);
		filters.add(objectClsFlt);
		filters.add(dnFlts);

		Filter filter = Filter.createANDFilter(filters);
		SearchRequest request = new SearchRequest(this.settings.getBaseDN(), SearchScope.SUB, filter, atts);
		request.setTimeLimitSeconds(this.settings.getSearchTimeout());
		return request;
	}

	/**
	 * Single-DN form, with a plain equality term in place of an OR.
	 */
	protected SearchRequest getDistinguishedNameSearchRequest(String objectClass, String dn, String... atts) throws Exception {
		Filter objectClsFlt = Filter.createEqualityFilter(this.settings.getObjectClassAttr(), objectClass);
		Filter dnFlts = Filter.createEqualityFilter(this.settings.getDistinguishedNameAttr(), dn);

		List<Filter> filters = new ArrayList<Filter>(2);
		filters.add(objectClsFlt);
		filters.add(dnFlts);

		Filter filter = Filter.createANDFilter(filters);
		SearchRequest request = new SearchRequest(this.settings.getBaseDN(), SearchScope.SUB, filter, atts);
		request.setTimeLimitSeconds(this.settings.getSearchTimeout());
		return request;
	}

	/**
	 * The username goes in as an equality assertion value and is not parsed as filter text. Only
	 * the optional configured user filter is parsed.
	 */
	protected SearchRequest getUserSearchRequest(String username) throws Exception {
		List<Filter> filters = new ArrayList<Filter>();
		filters.add(Filter.createEqualityFilter(this.settings.getUserNameAttr(), username));
		filters.add(Filter.createEqualityFilter(this.settings.getObjectClassAttr(), this.settings.getUserObjectClass()));
		if(!StringUtilities.isEmpty(this.settings.getUserObjectFilter())) {
			filters.add(Filter.create(this.settings.getUserObjectFilter()));
		}

		Filter filter = Filter.createANDFilter(filters);
		SearchRequest request = new SearchRequest(this.settings.getBaseDN(), SearchScope.SUB, filter, this.getUserAttributes());
		request.setTimeLimitSeconds(this.settings.getSearchTimeout());
		return request;
	}

	/**
	 * Requests only the mapped attributes that are configured. For example, with only the username
	 * and email attributes set, the array is [userNameAttr, emailAttr]. If none are set the array
	 * is empty, which the server treats as all user attributes.
	 */
	protected String[] getUserAttributes() {
		List<String> mapping = new ArrayList<String>();
		if(!StringUtilities.isEmpty(this.settings.getUserNameAttr())) {
			mapping.add(this.settings.getUserNameAttr());
		}
		if(!StringUtilities.isEmpty(this.settings.getUserFirstNameAttr())) {
			mapping.add(this.settings.getUserFirstNameAttr());
		}
		if(!StringUtilities.isEmpty(this.settings.getUserLastNameAttr())) {
			mapping.add(this.settings.getUserLastNameAttr());
		}
		if(!StringUtilities.isEmpty(this.settings.getUserEmailAttr())) {
			mapping.add(this.settings.getUserEmailAttr());
		}
		if(!StringUtilities.isEmpty(this.settings.getUserPhoneAttr())) {
			mapping.add(this.settings.getUserPhoneAttr());
		}
		return mapping.toArray(new String[mapping.size()]);
	}

	/**
	 * The DN is always set. For each optional field, the mapped flag is set whenever an attribute
	 * name is configured, even if the entry has no value. This lets a mapped-but-absent value be
	 * told apart from an unmapped one.
	 */
	protected LDAPUser mapToLDAPUser(SearchResultEntry entry) {
		LDAPUser user = new LDAPUser();
		user.setDistinquishedName(entry.getDN());

		if(entry.hasAttribute(this.settings.getUserNameAttr())) {
			user.setUsername(entry.getAttributeValue(this.settings.getUserNameAttr()));
		}
		if(!StringUtilities.isEmpty(this.settings.getUserFirstNameAttr())) {
			user.setFirstNameMapped(true);
			if(entry.hasAttribute(this.settings.getUserFirstNameAttr())) {
				user.setFirstName(entry.getAttributeValue(this.settings.getUserFirstNameAttr()));
			}
		}
		if(!StringUtilities.isEmpty(this.settings.getUserLastNameAttr())) {
			user.setLastNameMapped(true);
			if(entry.hasAttribute(this.settings.getUserLastNameAttr())) {
				user.setLastName(entry.getAttributeValue(this.settings.getUserLastNameAttr()));
			}
		}
		if(!StringUtilities.isEmpty(this.settings.getUserEmailAttr())) {
			user.setEmailMapped(true);
			if(entry.hasAttribute(this.settings.getUserEmailAttr())) {
				user.setEmail(entry.getAttributeValue(this.settings.getUserEmailAttr()));
			}
		}
		if(!StringUtilities.isEmpty(this.settings.getUserPhoneAttr())) {
			user.setTelephoneMapped(true);
			if(entry.hasAttribute(this.settings.getUserPhoneAttr())) {
				user.setTelephone(entry.getAttributeValue(this.settings.getUserPhoneAttr()));
			}
		}
		return user;
	}

	/**
	 * Checks initialization first, then takes a connection from the failover set. A connection
	 * that comes back not connected is turned into an IllegalStateException with a localized
	 * message.
	 */
	private LDAPConnection getServerSetConnection() throws IllegalStateException, Exception {
		LDAPConnection connection = null;
		this.isInitialized();
		connection = this.serverSet.getConnection();
		if(!connection.isConnected()) {
			throw new IllegalStateException(getBundleString("error.unknown"));
		}
		return connection;
	}

	/**
	 * Returns nothing. It throws IllegalStateException with the localized init message when
	 * initialize has not completed.
	 */
	private void isInitialized() {
		if(!this.initialized) {
			throw new IllegalStateException(getBundleString("error.init"));
		}
	}
	
	public LDAPServerSettings getSettings() {
		return this.settings;
	}

	/**
	 * Loads the message bundle for the locale of the current system log settings.
	 * ResourceBundle.getString throws MissingResourceException for an unknown key.
	 */
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.security.LDAPServerMessages",
				DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}

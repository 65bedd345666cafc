/*
 * Static helpers that authenticate against an LDAP directory through the UnboundID SDK, each
 * driven by an LDAPServerSettings. getConnection opens a plain or TLS connection that fails over
 * from the primary host to an optional alternate host. The other methods only use the connection
 * they are handed: they bind as the configured service account, find a user entry by name, list
 * group DNs for a user or user DNs for a group, and bind as a found user with a password. Searches
 * run as whatever identity the connection is currently bound as, and loginUser rebinds it as the
 * end user.
 */
package com.evtenia.dpa.ldap;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerSettings;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.security.ssl.trust.CertificateTrustPolicy;
import com.evtenia.security.ssl.util.GlobalTrustManagerUtilities;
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
import com.unboundid.util.ssl.SSLUtil;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.TrustManager;

public class LDAPServerLoginMethodUtils
{
  public static LDAPConnection getConnection(LDAPServerSettings settings)
    throws Exception
  {
    // The connection timeout setting is read as seconds, so a setting of 5 becomes a 5000 ms
    // connect timeout.
    LDAPConnectionOptions options = new LDAPConnectionOptions();
    options.setAutoReconnect(true);
    options.setConnectTimeoutMillis(1000 * settings.getConnectionTimeout());
    options.setAbandonOnTimeout(true);

    String[] serverAddresses = null;
    int[] ports = null;
    FailoverServerSet failoverSet = null;

    // With an alternate host, both arrays hold two entries sharing one port, and FailoverServerSet
    // tries the primary first and the alternate second. The two arrays must stay the same length.
    if (!StringUtilities.isEmpty(settings.getAlternateHost()))
    {
      serverAddresses = new String[] { 
        settings.getPrimaryHost(), 
        settings.getAlternateHost() };

      ports = new int[] {
        settings.getPort(), 
        settings.getPort() };
    }
    else
    {
      serverAddresses = new String[] { settings.getPrimaryHost() };
      ports = new int[] { settings.getPort() };
    }

    if (settings.isUseSSL())
    {
      KeyStore trustKeyStore = CertificateKeyAPI.getTrustStore(UUID.randomUUID().toString());

      // The policy's implicit-trust request follows the settings' implicit SSL flag, and the trust
      // managers are built from that policy and the fetched trust store.
      CertificateTrustPolicy certPolicy = new CertificateTrustPolicy();
      certPolicy.setRequestingImplicitTrust(settings.isImplicitSSL());
      TrustManager[] trustManagers = 
        GlobalTrustManagerUtilities.getDefaultTrustManagers(
        trustKeyStore, 
        certPolicy);

      SSLUtil sslUtil = new SSLUtil(trustManagers);
      // One SSL socket factory is shared by every server in the set, so the primary and alternate
      // hosts are checked against the same trust.
      failoverSet = new FailoverServerSet(
        serverAddresses, 
        ports, 
        sslUtil.createSSLSocketFactory(), 
        options);
    }
    else {
      failoverSet = new FailoverServerSet(serverAddresses, ports, options);
    }
    LDAPConnection conn = failoverSet.getConnection();
    // The SDK reports an unreachable server set by throwing. This check only covers a returned
    // connection that is not connected, which it turns into the module's own exception.
    if (!conn.isConnected()) {
      throw new LDAPServerLoginMethodException("An unknown error occurred connecting to the server.");
    }
    return conn;
  }

  public static void loginTrustedUser(LDAPConnection connection, LDAPServerSettings settings)
    throws Exception
  {
    BindResult bindResult = connection.bind(settings.getTrustedUserID(), settings.getTrustedPassword());
    // A null or non-SUCCESS bind is reported with a fixed message and without the server's
    // diagnostic text, unlike loginUser.
    if ((bindResult == null) || (bindResult.getResultCode() != ResultCode.SUCCESS))
      throw new LDAPServerLoginMethodException("An unknown error occurred authenticating as the trusted user.");
  }

  public static SearchResultEntry getUser(LDAPConnection connection, LDAPServerSettings settings, String username)
    throws Exception
  {
    // Builds an AND of the object-class equality, the optional raw filter and the username
    // equality. For example, objectClass/person, uid and "jdoe" give
    // (&(objectClass=person)(uid=jdoe)). Filter.create throws if the configured filter string has
    // bad syntax.
    List filters = new ArrayList(3);

    filters.add(Filter.createEqualityFilter(settings.getObjectClassAttr(), settings.getUserObjectClass()));

    if (!StringUtilities.isEmpty(settings.getUserObjectFilter())) {
      filters.add(Filter.create(settings.getUserObjectFilter()));
    }
    filters.add(Filter.createEqualityFilter(settings.getUserNameAttr(), username));

    Filter filter = Filter.createANDFilter(filters);
    SearchRequest searchRequest = new SearchRequest(settings.getBaseDN(), 
      SearchScope.SUB, filter, new String[] { "*" });

    // The search covers the whole subtree under the base DN and asks for all user attributes. A
    // null result means nothing matched, and it becomes an exception, so callers never receive
    // null.
    SearchResultEntry searchResultEntry = 
      connection.searchForEntry(searchRequest);

    if (searchResultEntry == null) {
      throw new LDAPServerLoginMethodException("Searching for user failed. No object was returned from search.");
    }
    return searchResultEntry;
  }

  public static List<String> getGroups(LDAPConnection connection, LDAPServerSettings settings, SearchResultEntry userEntry)
    throws Exception
  {
    List filters = new ArrayList(3);

    filters.add(Filter.createEqualityFilter(settings.getObjectClassAttr(), settings.getGroupObjectClass()));

    if (!StringUtilities.isEmpty(settings.getGroupObjectFilter()))
    {
      filters.add(Filter.create(settings.getGroupObjectFilter()));
    }
    // The group's membership attribute must hold the user's full DN, for example
    // member=uid=jdoe,ou=people,dc=example,dc=com.
    filters.add(Filter.createEqualityFilter(settings.getGroupMembershipAttr(), userEntry.getDN()));

    Filter filter = Filter.createANDFilter(filters);
    // "1.1" requests no attributes, only the entry DNs
    SearchRequest searchRequest = new SearchRequest(settings.getBaseDN(), 
      SearchScope.SUB, filter, new String[] { "1.1" });

    SearchResult searchResult = connection.search(searchRequest);

    if (searchResult == null) {
      throw new LDAPServerLoginMethodException("Unknown error retrieving groups for user.");
    }
    if (searchResult.getResultCode() != ResultCode.SUCCESS) {
      throw new LDAPServerLoginMethodException("Unknown error retrieving user's groups. Error: " + searchResult.getDiagnosticMessage());
    }

    // No matching groups gives an empty list rather than an exception. Only the DNs are collected,
    // because the request asked for no attributes.
    List groups = new ArrayList();
    if (searchResult.getEntryCount() > 0)
    {
      for (SearchResultEntry entry : searchResult.getSearchEntries()) {
        groups.add(entry.getDN());
      }
    }
    return groups;
  }

  public static List<String> getUsersInGroup(LDAPConnection connection, LDAPServerSettings settings, String groupDN)
    throws Exception
  {
    List filters = new ArrayList(3);

    filters.add(Filter.createEqualityFilter(settings.getObjectClassAttr(), settings.getUserObjectClass()));

    if (!StringUtilities.isEmpty(settings.getUserObjectFilter())) {
      filters.add(Filter.create(settings.getUserObjectFilter()));
    }
    // This is the reverse of getGroups: a membership attribute on the user entry is compared with
    // the group DN.
    filters.add(Filter.createEqualityFilter(settings.getUserMembershipAttr(), groupDN));

    Filter filter = Filter.createANDFilter(filters);
    // "1.1" requests no attributes, only the entry DNs
    SearchRequest searchRequest = new SearchRequest(settings.getBaseDN(), 
      SearchScope.SUB, filter, new String[] { "1.1" });

    SearchResult searchResult = connection.search(searchRequest);

    if (searchResult == null) {
      throw new LDAPServerLoginMethodException("Unknown error retrieving users in group.");
    }
    if (searchResult.getResultCode() != ResultCode.SUCCESS) {
      throw new LDAPServerLoginMethodException("Unknown error retrieving users in group. Error: " + searchResult.getDiagnosticMessage());
    }

    List users = new ArrayList();
    if (searchResult.getEntryCount() > 0)
    {
      for (SearchResultEntry entry : searchResult.getSearchEntries()) {
        users.add(entry.getDN());
      }
    }
    return users;
  }

  public static void loginUser(LDAPConnection connection, LDAPServerSettings settings, SearchResultEntry userEntry, String password)
    throws Exception
  {
    // This binds the passed connection as the user, so any later operation on it runs as that user
    // and no longer as the trusted account.
    BindResult bindResult = connection.bind(new SimpleBindRequest(userEntry.getDN(), password));
    if (bindResult == null) {
      throw new LDAPServerLoginMethodException("Unknown error authenticating user.");
    }
    if (bindResult.getResultCode() != ResultCode.SUCCESS)
      throw new LDAPServerLoginMethodException("Unknown error authenticating user. Error: " + bindResult.getDiagnosticMessage());
  }
}

package com.evtenia.ga.projects.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.projects.context.DomainContext;
import com.evtenia.projects.context.ProjectContext;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * A named, reusable set of connection settings (a server, a database, a key ring...) that tasks
 * refer to by name. Resources are stored as XML of their String bean properties; the
 * ...IsEncrypted properties tell which values are stored encrypted.
 */
public abstract class Resource implements Serializable
{
	private static final long serialVersionUID = -2716419981245546651L;

	private String resourceName = null;
	private String resourceDescription = null;
	/**
	 * Transient fields are not serialized. After deserialization the domain context is null, so
	 * getDomainId returns 0 and getLocale falls back to the default locale.
	 */
	private transient DomainContext domainContext = null;
	private transient String domainName = null;
	private transient DefaultUserPrincipal userPrincipal = null;
	private transient Locale locale = null;

	/**
	 * The resource type code, such as "ftp" or "database".
	 */
	public abstract String getResourceType();

	public String getResourceName()
	{
		return this.resourceName;
	}

	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}

	public String getResourceDescription()
	{
		return this.resourceDescription;
	}

	public void setResourceDescription(String resourceDescription)
	{
		this.resourceDescription = resourceDescription;
	}

	public DomainContext getDomainContext()
	{
		return this.domainContext;
	}

	public void setDomainContext(DomainContext domainContext)
	{
		this.domainContext = domainContext;
	}

	public int getDomainId()
	{
		// 0 stands for "no domain context".
		return this.domainContext == null ? 0 : this.domainContext.getId();
	}

	/**
	 * The name of the resource's domain: from the domain context when there is one, otherwise the
	 * name set for display.
	 */
	public String getDomainName()
	{
		return this.domainContext == null ? this.domainName : this.domainContext.getName();
	}

	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}

	/**
	 * Checks, before a new resource of this type is stored, that the license allows one more.
	 * Resources of agents are not counted. The default checks the feature of getLicensedFeature,
	 * when there is one.
	 *
	 * @param agentResource whether the resource belongs to an agent or agent group.
	 */
	public void validateInsert(boolean agentResource) throws BasicValidationException, DAOException
	{
		ProductFeature feature = getLicensedFeature();
		if (feature != null)
			ProjectContext.getInstance().getProjectUtilities().validateResourceInsertForLicensedFeature(getResourceType(), agentResource,
					feature);
	}

	/**
	 * The default of a property that depends on the resource's other settings (for example a port
	 * that depends on the security mode); null when the property's descriptor default applies.
	 */
	public String getDefaultValue(String propertyName)
	{
		return null;
	}

	/**
	 * The licensed feature whose quantity limits resources of this type; null when unlimited.
	 */
	protected ProductFeature getLicensedFeature()
	{
		return null;
	}

	public DefaultUserPrincipal getUserPrincipal()
	{
		return this.userPrincipal;
	}

	public void setUserPrincipal(DefaultUserPrincipal userPrincipal)
	{
		this.userPrincipal = userPrincipal;
	}

	public Locale getLocale()
	{
		// Messages still get a locale when none was set.
		return this.locale == null ? Locale.getDefault() : this.locale;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	/**
	 * Sets the defaults of a new resource.
	 */
	public void onCreate(boolean agentMode)
	{
	}

	/**
	 * Prepares an imported (or promoted) resource.
	 */
	public void initializeFromImport(boolean fromPromote)
	{
	}

	/**
	 * Whether the resource reads keys from files rather than from a key vault.
	 */
	public boolean isFileBasedKeysConfigured()
	{
		return false;
	}

	/**
	 * Checks the settings; the resource name is always required.
	 */
	public void validate() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// All problems are collected first, so one ValidationException reports every one of them.
		// Overrides of validate(List) need to call super to keep the name check.
		validate(messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	protected void validate(List<Message> messages)
	{
		if (StringUtilities.isEmpty(this.resourceName))
			messages.add(new Message(Message.Severity.ERROR, ResourceMessages.getMessage("error.resourceNameRequired", getLocale())));
	}

	/**
	 * What a test asks the user for before it runs, or null when it asks nothing.
	 */
	public ResourceTestDefinition getTestDefinition()
	{
		return null;
	}

	/**
	 * Checks the values entered for the test.
	 */
	public void validateTestDefinition() throws ValidationException
	{
		ResourceTestDefinition definition = getTestDefinition();
		if (definition != null)
			definition.validate(getLocale());
	}

	/**
	 * Whether this type of resource can be tested.
	 */
	public boolean isTestResourceAllowed()
	{
		return false;
	}

	/**
	 * Connects with the settings and reports what happened.
	 */
	public TestResult test()
	{
		List<LogMessage> messages = new ArrayList<LogMessage>();
		TestResult result;
		try
		{
			runTest(messages);
			// A result is marked successful only when runTest returns normally.
			result = new TestResult();
			result.setSuccess(true);
		}
		catch (Exception e)
		{
			result = new TestResult(false, e);
			// Messages that runTest added before failing are kept, and the exception is appended
			// after them.
			messages.add(new LogMessage(e));
		}
		result.setMessages(messages);
		return result;
	}

	/**
	 * Does the test, adding what it did to the messages; throws when it fails.
	 */
	protected void runTest(List<LogMessage> messages) throws Exception
	{
		// This default throws, so test() on a type without its own test returns a failed result
		// rather than throwing.
		throw new UnsupportedOperationException(ResourceMessages.getMessage("error.testNotSupported", getLocale()));
	}

	/**
	 * A stored value, decrypted when its flag says it is encrypted.
	 */
	static String decrypt(String value, String isEncrypted) throws CryptoException
	{
		// A null value or null flag returns the value unchanged. Only a flag that parses as true
		// triggers decryption.
		if (value != null && isEncrypted != null && StringUtilities.parseBoolean(isEncrypted))
			return EncryptionTool.decryptPassword(value);
		return value;
	}

	/**
	 * The settings that differ from another version of this resource. Values of secret settings
	 * are not shown.
	 */
	public List<DifferenceResult> compareVersion(Resource other, Locale locale)
	{
		List<DifferenceResult> results = new ArrayList<DifferenceResult>();
		try
		{
			// Passing Object.class as the stop class leaves out getClass, while inherited
			// properties such as resourceName are still included.
			for (PropertyDescriptor pd : Introspector.getBeanInfo(getClass(), Object.class).getPropertyDescriptors())
			{
				Method read = pd.getReadMethod();
				// Only String properties with both a getter and a setter are compared. This skips
				// getResourceType, getDomainId and getLocale.
				if (read == null || pd.getWriteMethod() == null || read.getReturnType() != String.class)
					continue;
				String v1 = (String) read.invoke(this);
				// When other is null, or lacks the class that declares the property, its value
				// counts as null. For example, an HTTPS-only setting compared against an
				// HTTPResource shows as added.
				String v2 = other == null || !read.getDeclaringClass().isInstance(other) ? null : (String) read.invoke(other);
				// Null and empty are treated alike, so "" against null is not reported.
				if (Objects.equals(StringUtilities.isEmpty(v1) ? null : v1, StringUtilities.isEmpty(v2) ? null : v2))
					continue;
				// && binds tighter than ||, so the "keyname" exception applies only to the "key"
				// test. Flag properties such as passwordIsEncrypted also match, so "true" is shown
				// as ********.
				boolean secret = pd.getName().toLowerCase().contains("password") || pd.getName().toLowerCase().contains("secret")
						|| pd.getName().toLowerCase().contains("key") && !pd.getName().toLowerCase().contains("keyname");
				results.add(new DifferenceResult(pd.getName(), secret ? mask(v1) : v1, secret ? mask(v2) : v2));
			}
		}
		catch (IntrospectionException | ReflectiveOperationException e)
		{
			// Reflection failures are rethrown unchecked, keeping the cause.
			throw new IllegalStateException(e.getMessage(), e);
		}
		return results;
	}

	private static String mask(String value)
	{
		// An empty value is kept, so an added or cleared secret stays visible as such. Any other
		// value becomes eight stars, so two different passwords look alike but are still listed as
		// changed.
		return StringUtilities.isEmpty(value) ? value : "********";
	}
}

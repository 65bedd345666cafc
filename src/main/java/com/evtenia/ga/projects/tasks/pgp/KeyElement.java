package com.evtenia.ga.projects.tasks.pgp;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A key of a PGP task: &lt;publicKey/&gt; (a recipient, or the key a signature is checked with)
 * or &lt;secretKey/&gt; (the key that signs). In key ring files it is chosen by id, name or
 * e-mail; in a key vault by name. A secret key carries its password.
 */
public class KeyElement extends ProjectComponent
{
	private static final long serialVersionUID = -2128216862269102101L;

	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_EMAIL = "email";
	public static final String ATTR_PASSWORD = "password";
	public static final String ATTR_PASSWORD_IS_ENCRYPTED = "passwordIsEncrypted";

	private final String tagName;
	private String idAttribute = null;
	private String nameAttribute = null;
	private String emailAttribute = null;
	private String passwordAttribute = null;
	private String passwordIsEncryptedAttribute = null;

	public KeyElement(ProjectComponentInterface parent, String tagName)
	{
		super(parent);
		this.tagName = tagName;
	}

	public String getTagName()
	{
		return this.tagName;
	}

	@Override
	public String getComponentHeaderAttribute()
	{
		// The header shows the name first, then the id, then the e-mail; it is null when no
		// selector is set.
		return this.nameAttribute != null ? this.nameAttribute : this.idAttribute != null ? this.idAttribute : this.emailAttribute;
	}

	public String getIdAttribute()
	{
		return this.idAttribute;
	}

	public void setIdAttribute(String value)
	{
		this.idAttribute = value;
	}

	public String getNameAttribute()
	{
		return this.nameAttribute;
	}

	public void setNameAttribute(String value)
	{
		this.nameAttribute = value;
	}

	public String getEmailAttribute()
	{
		return this.emailAttribute;
	}

	public void setEmailAttribute(String value)
	{
		this.emailAttribute = value;
	}

	public String getPasswordAttribute()
	{
		return this.passwordAttribute;
	}

	public void setPasswordAttribute(String value)
	{
		this.passwordAttribute = value;
	}

	public String getPasswordIsEncryptedAttribute()
	{
		return this.passwordIsEncryptedAttribute;
	}

	public void setPasswordIsEncryptedAttribute(String value)
	{
		this.passwordIsEncryptedAttribute = value;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// At most one of id, name and email may be set. Setting none passes here, so the task
		// decides which key to use.
		int given = (this.idAttribute == null ? 0 : 1) + (this.nameAttribute == null ? 0 : 1) + (this.emailAttribute == null ? 0 : 1);
		// One error is added however many extra selectors are set; for example, all three still
		// give a single message.
		if (given > 1)
			messages.add(new Message(Message.Severity.ERROR, EncryptTaskMessages.getString("error.oneKeySelector")));
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}
}

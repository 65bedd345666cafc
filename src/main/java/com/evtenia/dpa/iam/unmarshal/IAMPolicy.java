/*
 * Holds a policy document as Gson reads it from JSON. The keys Version and Statement fill the
 * fields, and each Statement carries a Sid, an Effect and lists of Action, Object and Domain
 * strings.
 */
package com.evtenia.dpa.iam.unmarshal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * IAMPolicy is a Java object representation of an IAMPolicyDocument.
 */
public class IAMPolicy
{
	@SerializedName("Version")
	private String version = null;

	@SerializedName("Statement")
	private List<Statement> statements = null;

	public String getVersion()
	{
		return version;
	}

	public List<Statement> getStatements()
	{
		return statements;
	}

	public void setStatements(List<Statement> statements)
	{
		this.statements = statements;
	}

	public static class Statement
	{
		@SerializedName("Sid") private String 		sid 	 = null;	
		@SerializedName("Effect") private String 	effect 	 = null;
		@SerializedName("Action") private List<String> actions 	= null;
		@SerializedName("Object") private List<String> objects	= null;
		@SerializedName("Domain") private List<String> domains 	= null;

		/** Statement Constructor with effect = Allow */  
		public Statement()
		{
			super();
			// A statement built in code starts with empty lists and an Allow effect, so entries
			// can be added straight through the getters' lists, and the effect needs setting only
			// for another value.
			actions = new ArrayList<String>();
			objects = new ArrayList<String>();
			domains = new ArrayList<String>();
			effect = "Allow";
		}

		public String getEffect()
		{
			return effect;
		}
		
		public void setEffect(String effect)
		{
			this.effect = effect;
		}

		public String getSid()
		{
			return sid;
		}

		public void setSid(String sid)
		{
			this.sid = sid;
		}

		public List<String> getActions()
		{
			return actions;
		}

		public List<String> getObjects()
		{
			return objects;
		}
		
		public List<String> getDomains()
		{
			return domains;
		}
		
		/**
		 * Replaces the list rather than copying into it; a null argument is stored as is.
		 */
		public void setActions(List<String> actions)
		{
			this.actions = actions;
		}
		
		public void setObjects(List<String> objects)
		{
			this.objects = objects;
		}

		public void setDomains(List<String> domains)
		{
			this.domains = domains;
		}
	}
}

/*
 * Holds one copied or cut object for the admin UI and makes copies of it for pasting. A project
 * component is copied by turning it into jql text and compiling that text again under a
 * destination component, using the console session's agent ids in agent mode. Any other object is
 * deep-copied by Java serialization. The cut flag is only stored here and reset by clear.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Decompiler;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public class Clipboard 
{
	private Object obj = null;
	private boolean cut = false;
	
	public Clipboard()
	{
		super();
	}
	
	public Object getContents()
	{
		return obj;
	}
	
	public void setContents(Object obj)
	{
		this.obj = obj;
	}
	
	public boolean wasCut()
	{
		return cut;
	}
	
	public void setCut(boolean cut)
	{
		this.cut = cut;
	}
	
	public void clear()
	{
		cut = false;
		obj = null;
	}
	
	public boolean isEmpty()
	{
		return obj == null;
	}
	
	public Object cloneContents(Locale locale) throws Throwable
	{
		return cloneComponent(obj,null,locale);
	}
	
	public Object cloneComponent(Object obj,ProjectComponentInterface dest,Locale locale) throws Throwable
	{
		Decompiler decompiler = new Decompiler(locale);
		
		if(obj instanceof ProjectComponent)
		{
			ProjectComponent pc = (ProjectComponent)obj;
			// Without a destination the copy is compiled under the original's parent, so it lands
			// beside it.
			if(dest == null)
				dest = pc.getParent();
			
			String jql = decompiler.decompile(pc);
			com.evtenia.ga.projects.compiler.Compiler compiler = null;
			// The ids stay 0 outside agent mode.
			int agentId = 0;
			int agentGroupId = 0;
			
			if(AdminClientUIUtilities.isAgentMode())
			{
				AgentConsoleSession session = AdminClientUIUtilities.getAgentConsole();
				agentId = session.getAgentId();
				agentGroupId = session.getAgentGroupId();
			}
				
			compiler = CompilerFactory.getCompiler(CompilerType.DESIGN,agentId,agentGroupId,locale);
			ProjectComponent newPC = compiler.compile((ProjectComponent)dest, jql);
			
			if(compiler.getErrors().isEmpty())
			{
				try
				{
					newPC.validateAttributes();
				}catch(ValidationException ve)
				{
				}
				
				newPC.setExpanded(pc.isExpanded());
				return newPC;
			}
			
			// When compiling fails, only the first error's summary is reported.
			throw new Exception(compiler.getErrors().get(0).getSummary());
		}
		
		// Objects that are not project components, null included, take the serialization path.
		return cloneObject(obj);
	}
	
	private Object cloneObject(Object obj) throws Throwable
	{
		Object newObj = null;
		Throwable cause = null;
		
		ObjectInputStream 	ois = null;
		ObjectOutputStream 	oos = null;

		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();

			// The copy shares no references with the original. A value that is not Serializable
			// makes writeObject throw, and that exception is rethrown after the streams are
			// closed.
			byte[] bytes = bos.toByteArray();

			if(bytes != null && bytes.length > 0)
			{
				ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
				ois = new ObjectInputStream(bis);             
				newObj = ois.readObject();
				ois.close();
			}
		}catch(Exception e)
		{
			cause = e;
		}finally
		{
			if(oos != null)
				oos.close();
			if(ois != null)
				ois.close();
			if(cause != null)
				throw cause;
		}

		return newObj;
	}
}

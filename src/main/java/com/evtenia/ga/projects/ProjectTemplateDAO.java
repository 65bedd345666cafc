/*
 * Lists project templates stored as regular files in proddata/project_templates under the system
 * home directory, giving each a localized name and description from a resource bundle and
 * returning the list sorted.
 */
package com.evtenia.ga.projects;

import com.evtenia.dpa.util.SystemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class ProjectTemplateDAO
{
    public List<ProjectTemplate> getTemplates(Locale locale)
    {
    	File fTpls=new File(SystemInfo.GOANYWHERE_HOME,"proddata"+File.separator+"project_templates");
    	File[] files=fTpls.listFiles();
    	// listFiles returns null when the folder is missing or can't be listed, and then an empty
    	// list is returned.
    	if(files!=null)
    	{
	    	List<ProjectTemplate> list=new ArrayList<ProjectTemplate>(files.length);
	    	for(File f : files) 
	    	{
	    		if(!f.isFile())
	    			continue;
	    		String fileName=f.getName();
	    		String fileNameExt=fileName;
	    		// The extension is cut only when the dot is past the first character: "daily.xml"
	    		// gives the key "daily", while ".hidden" keeps its full name.
	    		int pos=fileName.lastIndexOf('.');
	    		if(pos>0)
	    			fileName=fileName.substring(0,pos);
	    		String name=fileName;
	    		try
	    		{
	    			// A missing key throws MissingResourceException, a RuntimeException, so the
	    			// name falls back to the base file name and the description stays null.
	    			name=getBundleString(locale).getString("name."+fileName);
	    		}
	    		catch(RuntimeException e)
	    		{
	    			// no localized name, the file name is used
	    		}	
	    		String description=null;
	    		try
	    		{
	    			description=getBundleString(locale).getString("description."+fileName);
	    		}
	    		catch(RuntimeException e)
	    		{
	    			// no localized description
	    		}
	    		ProjectTemplate tpl=new ProjectTemplate();
	    		tpl.setName(name);
	    		tpl.setDescription(description);
	    		// The location keeps the file's extension, unlike the key used for bundle lookups.
	    		tpl.setLocation(fileNameExt);
	    		list.add(tpl);
	    	}	
	    	// Sorted by ProjectTemplate's natural ordering.
	    	Collections.sort(list);
	    	return list;
    	}
    	return new ArrayList<ProjectTemplate>(0);
    }
	
	private static final ResourceBundle getBundleString(Locale locale)
	{
		return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.ProjectTemplateDAO",locale);
	}
}

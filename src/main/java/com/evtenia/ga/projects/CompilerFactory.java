/*
 * Builds ready-to-use Compiler instances. ADDON requests get an AddonCompiler that always runs in
 * design-time mode. Every other type gets a DefaultCompiler set up with the agent, user and domain
 * arguments. The shorter overloads all delegate to the six-argument getCompiler, passing zero for
 * unused ids and null for an unused domain.
 */
package com.evtenia.ga.projects;

import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.projects.compiler.AddonCompiler;
import com.evtenia.ga.projects.compiler.Compiler;
import com.evtenia.ga.projects.compiler.CompilerType;

import java.util.Locale;

public class CompilerFactory {
	
	 private CompilerFactory()
	 {	
	 }

	  /**
	   * DESIGN sets designTime and then deliberately falls through to default, while ADDON ignores
	   * every id and the domain. Agent mode is on when either id is nonzero, so agentId 0 with
	   * agentGroupId 7 gives an agent-mode compiler.
	   */
	  public static Compiler getCompiler(CompilerType type, int agentId, int agentGroupId, int userId, DomainVO domain, Locale locale)
	  {
		  boolean designTime = false;
		  
		  switch(type)
		  {
		  case ADDON:
			  return getAddonCompiler(locale, null);
		  case DESIGN:
			  designTime = true;
		  default:
				break;
		  }

		  DefaultCompiler compiler = new DefaultCompiler(type, userId, locale);
		  compiler.setDesignTime(designTime);
		  compiler.setAgentMode(agentId != 0 || agentGroupId != 0);
		  compiler.setAgentId(agentId);
		  compiler.setDomain(domain);
		  compiler.setAgentGroupId(agentGroupId);

		  return compiler;
	  }


	  public static Compiler getAddonCompiler(Locale locale, AddonType type)
	  {
		  AddonCompiler compiler = new AddonCompiler(locale, type);
		  compiler.setDesignTime(true);
		  return compiler;
	  }
	  
	  public static Compiler getCompiler(CompilerType type, Locale locale)
	  {
		  return getCompiler(type, 0, 0, 0, null, locale);
	  }

	  public static Compiler getCompiler(CompilerType type, int userId, DomainVO domain, Locale locale)
	  {
		  return getCompiler(type, 0, 0, userId, domain, locale);
	  }

	  public static Compiler getCompiler(CompilerType type, int agentId, int groupId, Locale locale)
	  {
		  return getCompiler(type, agentId, groupId, 0, null, locale);
	  }

 
}

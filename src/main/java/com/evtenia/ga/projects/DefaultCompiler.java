/*
 * Compiles project XML into Project objects and supplies domain, agent and user context to the
 * hooks of the base Compiler. Design-time parsing keeps XML comments, and other modes expand
 * imports within the configured domain. Resource references on components are looked up per domain
 * and agent, checked for permission to use, and copied into attributes that are still empty.
 * Problems go into the shared errors list rather than being thrown.
 */
package com.evtenia.ga.projects;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.beans.ImplicitBeanInfoLoader;
import com.evtenia.dpa.beans.PropertyDescriptor;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.compiler.CompilationException;
import com.evtenia.ga.projects.compiler.Compiler;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.compiler.DefaultCompilerMessages;
import com.evtenia.ga.projects.compiler.XMLParser;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.projects.descriptors.PCPanelBarDescriptor;
import com.evtenia.ga.projects.descriptors.PCPanelBarItemDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabPanelDescriptor;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.projects.runtime.JobRuntimeContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DefaultCompiler extends Compiler
{
	 /**
	  * Used only to build the authorization context for resource checks.
	  */
	 private int userId = 0;
	  private DomainVO domain = null;
	  /**
	   * Zero means no agent or group; a nonzero id narrows both the resource lookup and the
	   * authorization context.
	   */
	  protected int agentId = 0;

	  protected int agentGroupId = 0;
	  protected boolean agentMode = false;

	  public DefaultCompiler(CompilerType type, int userId, Locale locale)
	  {
		 super(type, locale);
		 this.userId = userId;
	  }


	  public DomainVO getDomain() {
		  return domain;
	  }

	  public void setDomain(DomainVO domain)
	  {
		  this.domain = domain;
	  }

	  /**
	   * Outside design time the domain must be set, since its id scopes the import expansion for
	   * the given file.
	   */
	  protected Document getDocument(String xml, String file) throws ParserConfigurationException, SAXException, IOException, CompilationException
	  {
		  ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));

		  Document doc = null;
		  if (this.designTime) {
			  XMLParser parser = new XMLParser();
			  parser.setIgnoreComments(false);
			  doc = parser.parse(bais);
		  } else {
			  doc = ImportProcessor.expandImports(this.domain.getId(), bais, file);
		  }

		  return doc;
	  }

	  /**
	   * Only a "project" tag yields a project. An empty version records an error and returns
	   * empty, and any other tag returns empty without an error. A created project is bound to a
	   * JobRuntimeContext for this domain.
	   */
	  protected Optional<Project> getProject(String tagName, String projectVersion)
	  {
		  Project project = null;

		  if ("project".equals(tagName)) {
			  if (StringUtilities.isEmpty(projectVersion))
			  {
				  String error = DefaultCompilerMessages.getString("error.unknownProjectVersion");
				  this.errors.add(new Message(Message.Severity.ERROR, 
						  MessageFormat.format(error, new Object[] { "project" })));

			  }
			  else
			  {
				  project = ProjectFactory.createProject(projectVersion);
			  }
		  }

		  Optional<Project> project2 = Optional.ofNullable(project);
		  project2.ifPresent(p -> { 
			  p.setContext(new JobRuntimeContext(null, this.domain, p)); });
		  
		  return project2;
	  }

	  /**
	   * The project must be a ProjectV1; it receives the compiler's domain and agent mode.
	   */
	  protected void projectCreated(Project project) {
		  ProjectV1 proj = (ProjectV1)project;
		 
		  proj.setDomain(this.domain);
		  proj.setAgentMode(this.agentMode);
	  }

	 
	  /**
	   * A name holding a property reference is not loaded here, and only under AGENT_RUNTIME is it
	   * an error, the sole case that returns true. Any other name is loaded and, if found and
	   * allowed, copied into the component.
	   */
	  protected boolean handleResource(ProjectComponent component, String tagname, String attribute, String name)
	  {
		  if (ProjectUtilities.containsProperty(name))
		  {
			  if (this.type == CompilerType.AGENT_RUNTIME)
			  {
				  this.errors.add(new Message(Message.Severity.ERROR, "Resource is not allowed to be a Variable"));
				  return true;
			  }
		  }
		  else {
			  Resource resource = loadResource(component, tagname, attribute, name); 

			  if (resource != null) copyResourceToProjectComponent(attribute, resource, component);   
		  } 
		  return false;
	  }
 
	  private Resource loadResource(ProjectComponent component, String tagName, String attribute, String name) {
		  Object resourceObject = null;
		  // Any failure becomes an error message and null is returned, so handleResource skips the
		  // copy.
		  try
		  {
			  ResourceVO vo = ResourceAPI.getDetails(new SystemSession(), getResourceType(component, attribute), 
					  name, this.domain.getId(), this.agentId, this.agentGroupId);

			  // An agent id takes priority over a group id, and with neither only the user is
			  // checked; agentId 0 with agentGroupId 4 builds a group context for group 4.
			  AuthorizationContext ac = this.agentId != 0 ? 
					  new AuthorizationContext(this.userId, true, this.agentId) : this.agentGroupId != 0 ? 
							  new AuthorizationContext(this.userId, false, this.agentGroupId) : 
									  new AuthorizationContext(this.userId);

									  if (AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_USE, ac, vo)) {
										  resourceObject = vo.getResourceObject();
									  }
									  else {
										  String error = DefaultCompilerMessages.getString("error.notAuthorizedToResource");
										  this.errors.add(new Message(Message.Severity.ERROR, MessageFormat.format(error, new Object[] { "project", name, tagName })));
									  }
		  }
		  catch (NumberFormatException npe)
		  {
			  // A NumberFormatException is reported as an invalid value of this attribute.
			  String error = ProjectMessages.getInvalidAttributeValueErrorString("project", tagName, attribute, name);
			  this.errors.add(new Message(Message.Severity.ERROR, error));
		  } catch (NoDataFoundException ndf) {
			  String error = DefaultCompilerMessages.getString("error.resourceNotFound");
			  this.errors.add(new Message(Message.Severity.ERROR, MessageFormat.format(error, new Object[] { "project", name, tagName })));
		  }
		  catch (DAOException e0) {
			  this.errors.add(new Message(e0));
		  } catch (Exception e) {
			  this.errors.add(new Message(e));
		  }
		  return (Resource)resourceObject;
	  }

	  private void copyResourceToProjectComponent(String attribute, Resource resource, ProjectComponent target)
	  {
		  if ((target instanceof CustomResourceMapper))
			  customResourceCopy(attribute, resource, target);
		  else
			  defaultResourceCopy(attribute, resource, target);
	  }

	  /**
	   * Collects the target's descriptors from tab panels, tabs and panel-bar items. Then, for
	   * each resource property except resourceName and resourceDescription, it finds the
	   * same-named target attribute through indexOf with a probe descriptor.
	   */
	  private void defaultResourceCopy(String attribute, Resource resource, ProjectComponent target)
	  {
		  List<PropertyDescriptor> attributes = null;
		  attributes = ImplicitBeanInfoLoader.getProperties(resource.getClass(), true);

		  List tabPanels = com.evtenia.ga.ui.admin.projects.designer.ImplicitBeanInfoLoader.loadBeanInfo(target.getClass(), true).getTabPanels();

		  List<AttributeDescriptor> descriptors = new ArrayList();
		  for (Iterator i = tabPanels.iterator(); i.hasNext(); ) {
			  PCTabPanelDescriptor pcot = (PCTabPanelDescriptor)i.next();
			 
			  for (PCTabDescriptor tabDescriptor : (List<PCTabDescriptor>) pcot.getTabs()) {
				  descriptors.addAll(tabDescriptor.getAttributes());

				  Iterator j = tabDescriptor.getPanelBars().iterator();

				  while (j.hasNext()) {
					  PCPanelBarDescriptor pbd = (PCPanelBarDescriptor)j.next();
					  for (PCPanelBarItemDescriptor pbidp : (List<PCPanelBarItemDescriptor>) (List) pbd
							  .getPanelBarItems()) {
						  descriptors.addAll(pbidp.getAttributes());
					  }

				  }

			  }

		  }

		  for (PropertyDescriptor pd : attributes) {
			  String name = pd.getName();
			  if (name.equals("resourceName")) continue; if (name.equals("resourceDescription"))
				  continue;
			  AttributeDescriptor matchAD = new AttributeDescriptor(target.getClass());
			  matchAD.setName(name);

			  int idx = descriptors.indexOf(matchAD);

			  if (idx < 0) {
				  continue;
			  }

			  AttributeDescriptor ad = descriptors.get(idx);
			  try
			  {
				  Method reader = ad.getReadMethod();
				  Object val = null;
				  // Descriptors of type code 6 take the attribute name as an extra first argument
				  // to both their reader and their writer.
				  if (ad.getType() == 6) {
					  val = reader.invoke(target, new Object[] { ad.getName() });
				  } else {
					  val = reader.invoke(target, new Object[0]);
				  }

				  String value = (String)val;
				  // Only an unset target attribute is filled, so a value written in the XML wins:
				  // a resource "host" of "db1" fills an empty host but leaves host="db2"
				  // unchanged.
				  if (value == null)
				  {
					  String rVal = (String)pd.getReadMethod().invoke(resource, new Object[0]);
					  Method writer = ad.getWriteMethod();

					  if (ad.getType() == 6)
						  writer.invoke(target, new Object[] { ad.getName(), rVal });
					  else
						  writer.invoke(target, new Object[] { rVal });
				  }
			  }
			  catch (Exception e)
			  {
				  // A failed property is recorded and the loop continues with the next.
				  this.errors.add(new Message(e));
			  }
		  }
	  }

	  /**
	   * The component's mapping for this attribute pairs resource property names (keys) with its
	   * own attribute names (values), so the names need not match. The fill-only-if-null and
	   * type-6 rules still apply, and each failed pair is recorded on its own.
	   */
	  private void customResourceCopy(String attribute, Resource resource, ProjectComponent target)
	  {
		  Map mapping = ((CustomResourceMapper)target).getMapping(attribute);
		  Class cls = resource.getClass();
		  Class tClass = target.getClass();

		  Iterator resourceAttributes = mapping.keySet().iterator();

		  while (resourceAttributes.hasNext()) {
			  try
			  {
				  String resourceAttribute = (String)resourceAttributes.next();

				  String targetAttribute = (String)mapping.get(resourceAttribute);

				  PropertyDescriptor rad = new PropertyDescriptor(cls);
				  rad.setName(resourceAttribute);

				  String value = (String)rad.getReadMethod().invoke(resource, new Object[0]);

				  AttributeDescriptor atd = new AttributeDescriptor(tClass);
				  atd.setName(targetAttribute);

				  Object tmp = null;
				  Method reader = atd.getReadMethod();

				  String val = null;
				  if (atd.getType() == 6) {
					  tmp = reader.invoke(target, new Object[] { atd.getName() });
				  } else {
					  tmp = reader.invoke(target, new Object[0]);
				  }

				  val = (String)tmp;

				  if (val == null)
				  {
					  Method writer = atd.getWriteMethod();

					  if (atd.getType() == 6)
						  writer.invoke(target, new Object[] { atd.getName(), value });
					  else
						  writer.invoke(target, new Object[] { value });
				  }
			  }
			  catch (Exception e)
			  {
				  this.errors.add(new Message(e));
			  }
		  }
	  }

	  /**
	   * Prefers getResourceType(String), so a component can give a type for each attribute, and
	   * falls back to the no-argument form. If neither exists, the NoSuchMethodException
	   * propagates and loadResource records it.
	   */
	  private String getResourceType(ProjectComponent component, String attribute)
			  throws SecurityException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoSuchMethodException
			  {
		  Object value = null;
		  String resourceType = null;
		  try {
			  Method reader = component.getClass().getMethod("getResourceType", new Class[] { String.class });

			  value = reader.invoke(component, new Object[] { attribute });
		  } catch (NoSuchMethodException e) {
			  Method reader = component.getClass().getMethod("getResourceType", new Class[0]);

			  value = reader.invoke(component, (Object[])null);
		  }

		  resourceType = (String)value;

		  return resourceType;
			  }

	  public boolean isAgentMode()
	  {
		  return this.agentMode; }

	  public void setAgentMode(boolean agentMode) {
		  this.agentMode = agentMode; }

	  public void setAgentId(int agentId) {
		  this.agentId = agentId; }

	  public void setAgentGroupId(int agentGroupId) {
		  this.agentGroupId = agentGroupId;
	  }

	  /**
	   * In agent mode, any child that is not an agent component, such as every CustomTask, is
	   * rejected with an error naming its tag.
	   */
	  protected boolean validateChildAllowed(ProjectComponent parent, ProjectComponent child)
	  {
		  if ((child.isAgentComponent() == false) && (this.agentMode)) {
			  String error = DefaultCompilerMessages.getString("error.taskNotAllowed");

			  this.errors.add(new Message(Message.Severity.ERROR, 
					  MessageFormat.format(error, new Object[] { "project", child.getTagName() })));

			  return false;
		  }

		  return true;
	  }

	  /**
	   * Uses the factory's no-argument form, unlike getProject, which passes the parsed version.
	   */
	  protected Project getEmptyProject()
	  {
		  return ProjectFactory.createProject();
	  }

	
}

/*
 * Turns a Project or a single ProjectComponent tree back into indented XML text. Each public call
 * resets the shared StringBuffer, so one instance must not serve two calls at once. process walks
 * the tree depth-first: text becomes CDATA, simple elements become escaped tag/value pairs and
 * comments become XML comments. Every other component becomes an element whose attributes come
 * from the introspected descriptors of its class and whose children are written one tab deeper.
 */
package com.evtenia.ga.projects;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.projects.addons.CloudConnectorTask;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.projects.descriptors.PCPanelBarDescriptor;
import com.evtenia.ga.projects.descriptors.PCPanelBarItemDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabDescriptor;
import com.evtenia.ga.projects.descriptors.PCTabPanelDescriptor;
import com.evtenia.ga.ui.admin.projects.designer.ProjectComponentIntrospector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Decompiler
{
  private StringBuffer xml = null;
  private Locale locale = null;

  public Decompiler(Locale locale)
  {
    this.locale = locale;
  }

  public String decompile(Project project) {
    this.xml = new StringBuffer(512);
    process(project, 0);
    return this.xml.toString();
  }

  public String decompile(ProjectComponent component) {
    this.xml = new StringBuffer(512);
    process(component, 0);
    return this.xml.toString();
  }

  /**
   * Text elements with null text and simple elements whose escaped value is null are skipped,
   * while a comment with null text is still written as an empty comment. Tasks and modules get a
   * blank line before and after. For example, a childless component at depth 2 writes two tabs,
   * the opening tag, its attributes, then " />" and a newline.
   */
  private void process(ProjectComponentInterface component, int depth)
  {
    if ((component instanceof TextElement)) {
      String txt = ((TextElement)component).getText();
      if (txt == null) return;

      indent(depth);
      this.xml.append("<![CDATA[");
      this.xml.append(txt);
      this.xml.append("]]>");
      this.xml.append("\n");
    } else if ((component instanceof SimpleElement)) {
      SimpleElement se = (SimpleElement)component;
      String value = StringUtilities.escapeXMLEntities(se.getValue());
      if (value == null) return;
      indent(depth);
      this.xml.append("<");
      this.xml.append(se.getTagName());
      this.xml.append(">");
      this.xml.append(value);
      this.xml.append("</");
      this.xml.append(se.getTagName());
      this.xml.append(">");
      this.xml.append("\n");
    } else if ((component instanceof XMLCommentElement)) {
      indent(depth);
      this.xml.append("<!--");
      String txt = ((XMLCommentElement)component).getText();
      if (txt != null)
        this.xml.append(txt);

      this.xml.append("-->");
      this.xml.append("\n");
    } else {
      if (((component instanceof Task)) || ((component instanceof Module))) {
        this.xml.append("\n");
      }

      String name = component.getTagName();
      indent(depth);
      this.xml.append("<");
      this.xml.append(name);

      processAttributes(component);

      // A component with children gets a closing tag at its own indentation, and a childless one
      // is self-closed.
      if (component.getChildren().size() > 0) {
        this.xml.append(">");
        this.xml.append("\n");

        processChildren(component, depth);

        indent(depth);
        this.xml.append("</" + name + ">");
        this.xml.append("\n");
      } else {
        this.xml.append(" />");
        this.xml.append("\n");
      }

      if (((component instanceof Task)) || ((component instanceof Module)))
        this.xml.append("\n");
    }
  }

  private void indent(int level) {
    for (int idx = 0; idx < level; idx++)
      this.xml.append("\t");
  }

  /**
   * Gathers descriptors tab panel by tab panel, and within each tab takes its own attributes
   * before those of its panel-bar items. The set claims each name on first sight, so the first
   * descriptor with a name decides, even if it is excluded, unreadable or of another type.
   */
  private void processAttributes(ProjectComponentInterface component)
  {
    try {
      List<AttributeDescriptor> attributes = new ArrayList();

      List<PCTabPanelDescriptor> tabs = ProjectComponentIntrospector.getProjectComponentDescriptor(component.getClass(), this.locale).getTabPanels();

      for (PCTabPanelDescriptor tabPanelDescriptor : tabs)
      {
        Iterator i = tabPanelDescriptor.getTabs().iterator();
        while (i.hasNext()) {
          PCTabDescriptor tabDescriptor = (PCTabDescriptor)i.next();
          attributes.addAll(tabDescriptor.getAttributes());

          Iterator j = tabDescriptor.getPanelBars().iterator();

          while (j.hasNext()) {
            PCPanelBarDescriptor pbd = (PCPanelBarDescriptor)j.next();
            for (PCPanelBarItemDescriptor pbidp : (List<PCPanelBarItemDescriptor>) (List) pbd
              .getPanelBarItems()) {
              attributes.addAll(pbidp.getAttributes());
            }
          }
        }
      }

      Set keys = new HashSet(attributes.size());
      AttributeDescriptor attributeDescriptor;
      for (Iterator i = attributes.iterator(); i.hasNext(); ) {
        attributeDescriptor = (AttributeDescriptor)i.next();

        if ((!keys.add(attributeDescriptor.getName())) || 
          (attributeDescriptor.isExcludeFromXML())) {
          continue;
        }

        // Only readable descriptors with type code 1 are written, read through their getter as a
        // String, and a null value leaves the attribute out.
        if ((attributeDescriptor.getType() != 1) || 
          (!attributeDescriptor.isReadable()))
        {
          continue;
        }

        String value = (String)attributeDescriptor.getReadMethod().invoke(component);
        if (value == null) {
          continue;
        }

        this.xml.append(" ");
        this.xml.append(attributeDescriptor.getName());
        this.xml.append("=");
        this.xml.append("\"");
        value = StringUtilities.escapeXMLEntities(value);
        this.xml.append(value);
        this.xml.append("\"");

      }

      // Cloud connector tasks always get connector, action and connectorData after the
      // introspected attributes, read from their dedicated getters.
      if ((component instanceof CloudConnectorTask)) {
        CloudConnectorTask task = (CloudConnectorTask)component;

        this.xml.append(" ");
        this.xml.append("connector");
        this.xml.append("=");
        this.xml.append("\"");
        String value = task.getConnectorAttribute();
        value = StringUtilities.escapeXMLEntities(value);
        this.xml.append(value);
        this.xml.append("\"");

        this.xml.append(" ");
        this.xml.append("action");
        this.xml.append("=");
        this.xml.append("\"");
        value = task.getActionAttribute();
        value = StringUtilities.escapeXMLEntities(value);
        this.xml.append(value);
        this.xml.append("\"");

        this.xml.append(" ");
        this.xml.append("connectorData");
        this.xml.append("=");
        this.xml.append("\"");
        value = task.getConnectorDataAttribute();
        value = StringUtilities.escapeXMLEntities(value);
        this.xml.append(value);
        this.xml.append("\"");
      }
    }
    catch (Throwable t) {
      // Any failure, including a reflection error, is printed and rethrown unchecked, so the
      // caller never gets a partly built string.
      t.printStackTrace();
      throw new RuntimeException(t.getMessage(), t);
    }
  }

  /**
   * Children are written in list order at depth + 1.
   */
  private void processChildren(ProjectComponentInterface component, int depth)
  {
    List children = component.getChildren();
    Iterator i = children.iterator();
    while (i.hasNext()) {
      ProjectComponentInterface child = (ProjectComponentInterface)i.next();
      process(child, depth + 1);
    }
  }
}

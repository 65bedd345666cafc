/*
 * Library tree node for a task category, holding its tag, localized display name, icon and
 * sortable flag.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.dpa.dao.TaskCategoryVO;

import java.io.Serializable;
import java.util.Locale;

/**
 * Classe che rappresenta un elemento della library di componenti disponibili.
 */
public class TaskCategoryTreeNode implements Serializable,ComponentLibNode
{

  private static final long serialVersionUID = -2851087183166829964L;

  private String tag = null;
  private String name = null;
  private String icon = null;
  private boolean sortable = false;

  /**
   * The name comes from the key "label." plus the agent tag or the tag; for example tag "x" looks
   * up "label.x", and a missing key throws.
   */
  public TaskCategoryTreeNode(TaskCategoryVO vo, boolean useAgentTag,
      Locale locale)
  {
    this.tag = vo.getTag();
    if (useAgentTag)
      this.name = TaskTreeFormMessages.getUIString("label."
          + vo.getAgentTag(), locale);
    else
      this.name = TaskTreeFormMessages.getUIString("label."
          + vo.getTag(), locale);
    this.icon = vo.getIcon();
    this.sortable = vo.isSortable();

  }

  /**
   * Plain label node with no tag, the icon "noIcon", and sortable left false.
   */
  public TaskCategoryTreeNode(String name)
  {
    this.name = name;
    this.icon = "noIcon";
  }

  @Override
  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getIcon()
  {
    return icon;
  }

  public String getTag()
  {
    return tag;
  }
  
  @Override
  public boolean isSortable()
  {
    return sortable;
  }

}

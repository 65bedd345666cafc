/*
 * Display wrapper around one contact group, built with the current user's language, which is
 * passed to the base wrapper. The created and modified dates are formatted through the base
 * class's formatTimestamp. The other getters pass values straight from the group.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.List;

public class AddressBookContactGroupUI extends UIWrapperVO
  {

    private static final long serialVersionUID = 1064360817593349597L;

    private AddressBookContactGroupVO group = null;


    public AddressBookContactGroupUI(AddressBookContactGroupVO group)
      {
      super(AdminClientUIUtilities.getCurrentLanguage());
      this.group = group;
      }


    public AddressBookContactGroupVO getGroup()
      {
      return group;
      }


    public String getGroupId()
      {
      // The id as a string. It is the row key the group data model matches, ignoring case.
      return String.valueOf(group.getId());
      }


    public String getName()
      {
      return group.getName();
      }


    public String getDescription()
      {
      return group.getDescription();
      }


    public int getContacts()
      {
      // Returns the count stored on the group, not the size of the list from getContactVOs.
      return group.getContactCount();
      }


    public String getModifiedOn()
      {
      return formatTimestamp(group.getLastModified());
      }


    public List<AddressBookContactVO> getContactVOs()
      {
      return group.getContacts();
      }


    public String getCreatedBy()
      {
      return group.getCreatedBy();
      }


    public String getCreatedOn()
      {
      return formatTimestamp(group.getCreatedOn());
      }


    public String getModifiedBy()
      {
      return group.getModifiedBy();
      }

  }

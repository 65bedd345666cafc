/*
 * Backs a two-list picker that moves members of an address book between an available list and a
 * selected list. Subclasses supply the members and say how to read and rebuild a member's name and
 * id. The base keeps each list as a name-sorted, case-insensitive map wrapped in a
 * MemberDataModel. loadSelectedMembers sets the starting selection and address book and builds
 * both maps, each only on first need. The add and remove actions then move the checked name and id
 * pairs between the two models.
 */
package com.evtenia.ga.ui.admin.util;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.ui.admin.webusers.groups.MemberDataModel;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAddressBookPicker<Member>
{
  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractAddressBookPicker.class);

  private MemberDataModel availableMembersDataModel = null;
  /**
   * Names are the keys. Two members whose names differ only in case share one entry: the first
   * spelling is kept, with the id of the later one.
   */
  private Map<String, Integer> availableMembersMap = null;
  private Map<String, Integer> selectedMembersMap = null;
  private Pair<String, Integer>[] checkedAvailableMembers = null;
  private MemberDataModel selectedMembersDataModel = null;
  private Pair<String, Integer>[] checkedSelectedMembers = null;
  private int addressBookId = 0;
  private List<Member> selectedMembers = null;

  public abstract List<Member> getAllAvailableMembers(int addressBookId) throws DAOException;

  protected abstract String getMemberName(Member member);

  protected abstract Integer getMemberId(Member member);

  protected abstract Member createMember(String userName, int userId);

  public MemberDataModel getAvailableMembersDataModel()
  {
    if (availableMembersDataModel == null)
    {
      loadAllAvailableMembers();
    }
    return availableMembersDataModel;
  }

  private void loadAllAvailableMembers()
  {
    List<Member> availableMembers = null;
    // The map is created before the try so that the model built at the end is non-null even when
    // the lookup fails or finds nothing.
    availableMembersMap = createEmptySortedMap();
    try
    {
      availableMembers = getAllAvailableMembers(addressBookId);
      if (availableMembers != null)
      {
        // Cycle through all available members and add names and ids to the map if not present in list of selected members
        // passed from outside
        for (Member m : availableMembers)
        {
          availableMembersMap.put(getMemberName(m), getMemberId(m));
        }

        if (selectedMembersMap == null)
        {
          // The selection must exist before filtering, so that members already selected are left
          // out of the available list.
          loadAllSelectedMembers();
        }

        // Remove any members that have been passed in
        for (Entry<String, Integer> e : selectedMembersMap.entrySet())
        {
          // Removal matches by name and ignores case: a selected "Alice" removes an available
          // "alice" even if their ids differ.
          availableMembersMap.remove(e.getKey());
        }

      }

    }
    catch (NoDataFoundException ex)
    {
      // There are no available members, an empty map will be passed
    }
    catch (DAOException ex)
    {
      UIUtilities.addError(ex);
      LOGGER.error(ex.getMessage(), ex);
    }

    availableMembersDataModel = new MemberDataModel(availableMembersMap);
  }

  public void loadSelectedMembers(List<Member> selectedMembers, int addressBookId)
  {
    this.selectedMembers = selectedMembers;
    this.addressBookId = addressBookId;

    // Each map is built once. A later call with another list or address book updates the fields
    // but rebuilds neither model.
    if (selectedMembersMap == null)
    {
      loadAllSelectedMembers();
    }

    if (availableMembersMap == null)
    {
      loadAllAvailableMembers();
    }

  }

  /**
   * Needs both models to exist, which loadSelectedMembers or both getters ensure. The checked
   * pairs come from the view through setCheckedAvailableMembers.
   */
  public void addUsersAction()
  {
    // Remove checked user ids from available users list and add to selected users list
    availableMembersDataModel.removeMembers(checkedAvailableMembers);
    selectedMembersDataModel.addMembers(checkedAvailableMembers);
    // Reset checked list 
    checkedAvailableMembers = null;
  }

  public boolean isAddUsersDisabled()
  {
    return (checkedAvailableMembers == null || checkedAvailableMembers.length == 0);
  }

  public void removeUsersAction()
  {
    // Add checked user ids to available users list and remove from selected users list
    availableMembersDataModel.addMembers(checkedSelectedMembers);
    selectedMembersDataModel.removeMembers(checkedSelectedMembers);
    // Reset checked list 
    checkedSelectedMembers = null;
  }

  public boolean isRemoveUsersDisabled()
  {
    return (checkedSelectedMembers == null || checkedSelectedMembers.length == 0);
  }

  private Map<String, Integer> createEmptySortedMap()
  {
    // Orders names ignoring case, so "bob" sorts before "Carol", and "Bob" and "bob" count as the
    // same key.
    return new TreeMap<String, Integer>(new Comparator<String>()
    {

      @Override
      public int compare(String o1, String o2)
      {
        return o1.compareToIgnoreCase(o2);
      }
    });
  }

  private void loadAllSelectedMembers()
  {
    // Sort by name, ignoring case
    selectedMembersMap = createEmptySortedMap();

    if (selectedMembers != null)
    {
      for (Member m : selectedMembers)
      {
        selectedMembersMap.put(getMemberName(m), getMemberId(m));
      }
    }

    selectedMembersDataModel = new MemberDataModel(selectedMembersMap);
  }

  public MemberDataModel getSelectedMembersDataModel()
  {
    if (selectedMembersMap == null)
    {
      loadAllSelectedMembers();
    }

    return selectedMembersDataModel;
  }

  public Pair<String, Integer>[] getCheckedSelectedMembers()
  {
    return checkedSelectedMembers;
  }

  public void setCheckedSelectedMembers(Pair<String, Integer>[] checkedSelectedMembers)
  {
    this.checkedSelectedMembers = checkedSelectedMembers;
  }

  public Pair<String, Integer>[] getCheckedAvailableMembers()
  {
    return checkedAvailableMembers;
  }

  public void setCheckedAvailableMembers(Pair<String, Integer>[] checkedAvailableMembers)
  {
    this.checkedAvailableMembers = checkedAvailableMembers;
  }

  /**
   * Builds the selection from selectedMembers on first use, giving 0 when that list is null.
   */
  public int getSelectedMembersCount()
  {
    if (selectedMembersMap == null)
    {
      loadAllSelectedMembers();
    }

    return selectedMembersMap.size();
  }

  /**
   * Creates fresh member objects from the selected map's name and id entries, in case-insensitive
   * name order. Gives an empty list if the selection was never built.
   */
  public List<Member> getSelectedMembers()
  {
    if (selectedMembersMap != null)
    {
      List<Member> members = new ArrayList<Member>();
      for (Entry<String, Integer> e : selectedMembersMap.entrySet())
      {
        members.add(createMember(e.getKey(), e.getValue()));
      }

      return members;
    }
    else
    {
      return new ArrayList<Member>();
    }
  }

  /**
   * Only sets the id used by a later first load; an available list that is already loaded is not
   * refreshed.
   */
  public void setAddressBook(int addressBookId)
  {
    this.addressBookId = addressBookId;

  }
}

/*
 * Drives a two-list member picker scoped to one domain, moving members between an available list
 * and a selected list. Subclasses provide the candidate members and how to read and recreate a
 * member from its name and id. Both lists are held as case-insensitive, name-sorted maps wrapped
 * in MemberDataModel instances, each built lazily and only once. The usual order is
 * loadSelectedMembers to seed the selection and domain, then the add and remove actions to shift
 * checked pairs between the models.
 */
package com.evtenia.ga.ui.admin.util;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainVO;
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

public abstract class AbstractPicker<Member>
{
  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPicker.class);

  private MemberDataModel availableMembersDataModel = null;
  /**
   * Keyed by name, so names equal apart from case merge into one entry that keeps the first
   * spelling and the later id.
   */
  private Map<String, Integer> availableMembersMap = null;
  private Map<String, Integer> selectedMembersMap = null;
  private Pair<String, Integer>[] checkedAvailableMembers = null;
  private MemberDataModel selectedMembersDataModel = null;
  private Pair<String, Integer>[] checkedSelectedMembers = null;
  private DomainVO domain = null;
  private List<Member> selectedMembers = null;

  protected abstract List<Member> getAllAvailableMembers(List<DomainVO> domain) throws DAOException;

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
    // Created before the try so that a failed or empty lookup still yields an empty, non-null data
    // model.
    availableMembersMap = createEmptySortedMap();
    try
    {
      List<DomainVO> domains = new ArrayList<DomainVO>(1);
      // The one domain is wrapped in a one-element list to fit the subclass hook; a null domain
      // becomes a single null element.
      domains.add(domain);
      availableMembers = getAllAvailableMembers(domains);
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
          // Ensures the selection exists so that its members can be stripped from the candidates.
          loadAllSelectedMembers();
        }

        // Remove any members that have been passed in
        for (Entry<String, Integer> e : selectedMembersMap.entrySet())
        {
          // Matching is by name, ignoring case, not by id: an available "ADMIN" is dropped when
          // "admin" is selected.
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

  public void loadSelectedMembers(List<Member> selectedMembers, DomainVO domain)
  {
    this.selectedMembers = selectedMembers;
    this.domain = domain;

    // Neither map is rebuilt once it exists, so calling this again with a new list or domain only
    // changes the stored fields.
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
   * Assumes both models were built earlier; the checked pairs are set by the view through
   * setCheckedAvailableMembers.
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
    // Compares ignoring case, so "anna" precedes "Bert", and "Anna" and "anna" collide as one key.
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
   * Builds the selection on first use; a null selectedMembers list gives a count of 0.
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
   * Rebuilds member objects through createMember from each name and id entry, in sorted order, or
   * gives an empty list if nothing was loaded.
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
   * Takes effect only if the available list has not been loaded yet.
   */
  public void setDomain(DomainVO domain)
  {
    this.domain = domain;
  }
}

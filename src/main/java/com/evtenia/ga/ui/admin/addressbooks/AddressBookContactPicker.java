/*
 * Address book picker for contacts. It lists every contact of a book, shows each one as an
 * optional name followed by the email in angle brackets, and rebuilds a contact from that text and
 * an id.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.ui.admin.util.AbstractAddressBookPicker;

import java.util.List;

public class AddressBookContactPicker extends AbstractAddressBookPicker<AddressBookContactVO>

  {

    @Override
    public List<AddressBookContactVO> getAllAvailableMembers(int bookId) throws DAOException
      {
      return AddressBookContactAPI.getAllContacts(bookId);
      }


    @Override
    protected String getMemberName(AddressBookContactVO contact)
      {
      String name = "";
      if (!StringUtilities.isEmpty(contact.getName()))
        {
        name += contact.getName() + " ";
        }
      name += "<" + contact.getEmail() + ">";
      return name;
      }


    @Override
    protected Integer getMemberId(AddressBookContactVO contact)
      {
      return contact.getId();
      }


    @Override
    protected AddressBookContactVO createMember(String name, int id)
      {
      AddressBookContactVO contact = new AddressBookContactVO();
      // Keeps only the text between the first "<" and the first ">" as the email; the name is not
      // restored. Text without a "<" before a ">" makes substring throw.
      contact.setEmail(name.substring(name.indexOf("<") + 1, name.indexOf(">")));
      contact.setId(id);
      return contact;
      }

  }

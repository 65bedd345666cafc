/*
 * Service settings that are serializable and can persist themselves, failing with DAOException.
 */
package com.evtenia.ga.core.services;

import com.evtenia.dpa.dao.DAOException;

import java.io.Serializable;

public interface ServiceSettings extends Serializable
{
	public void save() throws DAOException;
}

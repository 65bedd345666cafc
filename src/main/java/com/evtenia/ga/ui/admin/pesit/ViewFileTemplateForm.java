/*
 * Holds one file template for a read-only page: the value object is wrapped in a FileTemplateUI
 * with the message bundle name, its domain is resolved at construction, and partner summaries are
 * fetched on the first getPartners call and then reused.
 */
package com.evtenia.ga.ui.admin.pesit;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.pesit.PesitAPI;
import com.evtenia.ga.data.db.BasicVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.pesit.FileTemplateVO;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewFileTemplateForm {

	private static Logger LOGGER = LoggerFactory.getLogger(ViewFileTemplateForm.class);

	/**
	 * Bundle name handed to FileTemplateUI for its labels.
	 */
	private static String PROPERTY_BUNDLE = "com.evtenia.ga.ui.admin.pesit.FileTemplateMessages";

	private FileTemplateUI fileTemplate = null;

	private DomainVO domain = null;

	private List<BasicVO> partners = null;

	public ViewFileTemplateForm(FileTemplateVO vo) {
		fileTemplate = new FileTemplateUI(vo, PROPERTY_BUNDLE);
		this.domain = DomainAPI.getDomain(vo.getDomainId());
	}

	public DomainVO getDomain() {
		return domain;
	}

	public FileTemplateUI getFileTemplate() {
		return fileTemplate;
	}

	public List<BasicVO> getPartners() {
		// If loading fails, partners stays null, so the next call tries again.
		if (partners == null) {
			partners = loadPartners();
		}
		return partners;
	}

	private List<BasicVO> loadPartners() {
		try {
			// The result is stored in the field here as well as returned.
			partners = PesitAPI.getBasicPartners(fileTemplate.getFileTemplateVO().getPartners());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return partners;
	}
}

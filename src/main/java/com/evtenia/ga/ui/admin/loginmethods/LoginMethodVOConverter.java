package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItem;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * This class converts the string values displayed in the
 * LoginMethod Page, to the appropriate LoginMethod VO object
 * stored in the memory. Each LoginMethod VO object also represents
 * the LoginMethod row stored in the database.
 * 
 */
public class LoginMethodVOConverter implements Converter {

	public LoginMethodVOConverter() {
	}

	@Override
	public Object getAsObject(FacesContext context, UIComponent component,
			String value) throws ConverterException {
		LoginMethodVO vo = null;

		if (!StringUtilities.isEmpty(value)) {

			// The submitted value is the method ID written by getAsString, despite this variable's
			// name.
			int loginMethodName = Integer.parseInt(value);

			/*
			 * Look up the LoginMethodVO with the submitted method ID among the
			 * select items of the component.
			 */
			for (UIComponent c : component.getChildren()) {
				// A UISelectItems child resolves to the matching VO from its list; its value must
				// be a list of LoginMethodVO, or the cast fails when it is iterated.
				if (c instanceof UISelectItems) {

					@SuppressWarnings("unchecked")
					List<LoginMethodVO> loginMethods = (List<LoginMethodVO>) ((UISelectItems) c)
							.getValue();

					for (LoginMethodVO loginModule : loginMethods) {

						if (loginModule.getMethodId() == loginMethodName) {
							return loginModule;
						}
					}

				} else {
					// A single UISelectItem gives a new VO holding only its ID, label and
					// description, not a stored row.
					if (c instanceof UISelectItem) {
						UISelectItem si = (UISelectItem) c;

						LoginMethodVO loginModule = new LoginMethodVO();

						loginModule.setMethodId(loginMethodName);
						loginModule.setName(si.getItemLabel());
						loginModule.setDescription(si.getItemDescription());

						return loginModule;
					}
				}
			}
		}

		// Null for empty input, or when no child holds a match.
		return vo;
	}


	@Override
	public String getAsString(FacesContext context, UIComponent component,
			Object value) throws ConverterException {
		// Anything other than a LoginMethodVO, including null, becomes an empty string.
		String loginMethodName = "";

		if (value instanceof LoginMethodVO) {
			LoginMethodVO vo = (LoginMethodVO) value;
			loginMethodName = String.valueOf(vo.getMethodId());
		}

		return loginMethodName;
	}
}

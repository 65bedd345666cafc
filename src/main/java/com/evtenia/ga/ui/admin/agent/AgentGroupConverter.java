/*
 * Converts between an agent group and its id string for a JSF selection component. getAsString
 * renders a group as its numeric id and any other value as an empty string. getAsObject reverses
 * this by taking the first UISelectItems child of the component and scanning its list of groups
 * for the matching id, so it returns one of the same instances the page offered.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.agent.AgentGroupVO;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * A converter for agent groups.
 */
public class AgentGroupConverter implements Converter {

	/* (non-Javadoc)
	 * @see javax.faces.convert.Converter#getAsObject(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.String)
	 */
	@Override
	public Object getAsObject( FacesContext context, UIComponent component, String value ) throws ConverterException {
		// Empty input converts straight to null without parsing.
		if ( !StringUtilities.isEmpty( value ) ) {
			int requestedGroupId = Integer.parseInt( value );
			UISelectItems component2 = null;
			List<AgentGroupVO> agentGroups = null;
			
			// Only the first UISelectItems child is used, and its value is cast to a list of
			// AgentGroupVO.
			for ( UIComponent child : component.getChildren() ) {
				if ( child instanceof UISelectItems ) {
					component2 = (UISelectItems)child;
					break;
				}
			}
			
			agentGroups = (List<AgentGroupVO>)component2.getValue();
			
			for ( AgentGroupVO agentGroup : agentGroups ) {
				if ( agentGroup.getId() == requestedGroupId ) {
					return agentGroup;
				}
			}
			
			// An id that matches no group in the offered list also converts to null.
			return null;
			
		} else {
			return null;
		}
	} 

	/* (non-Javadoc)
	 * @see javax.faces.convert.Converter#getAsString(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.Object)
	 */
	@Override
	public String getAsString( FacesContext context, UIComponent component, Object value ) {
		// Non-group values, null included, render as an empty string, which getAsObject maps back
		// to null.
		String id = "";
		if ( value instanceof AgentGroupVO ) {
			AgentGroupVO agentGroup = (AgentGroupVO)value;
			id = String.valueOf( agentGroup.getId() );
		}
		return id;
	}

}

package com.evtenia.ga.ui.core.pf.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELManager;
import javax.el.ELProcessor;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.ExternalContextWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;
import javax.faces.context.ResponseWriter;
import javax.faces.context.ResponseWriterWrapper;
import javax.faces.model.SelectItem;

import org.junit.jupiter.api.Test;
import org.primefaces.component.column.Column;
import org.primefaces.component.selectonemenu.SelectOneMenu;

class CustomSelectOneMenuRendererTest
{
	public static class Bean
	{
		public int getCount()
		{
			return 0;
		}

		public void setCount(int count)
		{
		}
	}

	/**
	 * A menu whose value is an int property renders an option of value 7 in its column, not as the
	 * single cell of a no-selection item.
	 */
	@Test
	void primitiveBoundMenuRendersItsOptionsInColumns() throws Exception
	{
		ELProcessor el = new ELProcessor();
		el.defineBean("bean", new Bean());
		ELContext elContext = el.getELManager().getELContext();
		SelectOneMenu menu = new SelectOneMenu();
		menu.setVar("item");
		menu.setValueExpression("value", ELManager.getExpressionFactory().createValueExpression(elContext, "#{bean.count}", Object.class));
		StringBuilder html = new StringBuilder();
		Map<String, Object> requestMap = new HashMap<>();
		ExternalContext external = new ExternalContextWrapper(null) {
			@Override
			public Map<String, Object> getRequestMap()
			{
				return requestMap;
			}
		};
		ResponseWriter writer = new ResponseWriterWrapper(null) {
			@Override
			public void startElement(String name, UIComponent component)
			{
				html.append('<').append(name).append('>');
			}

			@Override
			public void endElement(String name)
			{
				html.append("</").append(name).append('>');
			}

			@Override
			public void writeAttribute(String name, Object value, String property)
			{
			}

			@Override
			public void writeText(Object text, String property)
			{
				html.append(text);
			}
		};
		FacesContext context = new FacesContextWrapper(null) {
			@Override
			public ELContext getELContext()
			{
				return elContext;
			}

			@Override
			public ExternalContext getExternalContext()
			{
				return external;
			}

			@Override
			public ResponseWriter getResponseWriter()
			{
				return writer;
			}
		};
		new CustomSelectOneMenuRenderer().encodeOptionsAsTable(context, menu, List.of(new SelectItem(7, "seven")), List.of(new Column()));
		assertEquals("<tr><td></td></tr>", html.toString());
	}
}

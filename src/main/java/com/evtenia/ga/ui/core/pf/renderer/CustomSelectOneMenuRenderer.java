/*
 * Renderer for the one-menu select component that writes column-based options as table rows and
 * builds widgets with the custom builder. encodeOptionsAsTable puts each item value into the
 * request map under the component's var name, so the column children can render it. It clears that
 * entry once all rows are written. getWidgetBuilder returns a new CustomWidgetBuilder on each
 * call.
 */
package com.evtenia.ga.ui.core.pf.renderer;

import com.evtenia.ga.ui.core.pf.context.CustomWidgetBuilder;

import java.io.IOException;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.model.SelectItem;

import org.apache.commons.lang3.ClassUtils;
import org.primefaces.component.column.Column;
import org.primefaces.component.selectonemenu.SelectOneMenu;
import org.primefaces.component.selectonemenu.SelectOneMenuRenderer;
import org.primefaces.context.PrimeRequestContext;
import org.primefaces.util.WidgetBuilder;

public class CustomSelectOneMenuRenderer extends SelectOneMenuRenderer
{
	/**
	 * Each option becomes one tr. The item value and the type of the value binding decide whether
	 * the row gets one cell per column or a single spanning cell.
	 */
	protected void encodeOptionsAsTable(FacesContext context, SelectOneMenu menu, List<SelectItem> options, List<Column> columns) throws IOException 
    {      
        ResponseWriter writer = context.getResponseWriter();
        String tfVarValue = menu.getVar();
        ValueExpression valueExpression = menu.getValueExpression("value");
        // Type of the value binding (a primitive one as its wrapper), or null when no value
        // expression exists. A null type lets any non-null item value use the column path.
        Class tfValueType = valueExpression == null ? null : ClassUtils.primitiveToWrapper(valueExpression.getType(context.getELContext()));
        
        for(int i = 0; i < options.size(); i++) 
        {
            SelectItem option = options.get(i);
            Object itemValue = option.getValue();
            String itemLabel = option.getLabel();
            // A blank label is replaced by the literal "&nbsp;" string for the data-label
            // attribute, so that attribute is never blank.
            itemLabel = isValueBlank(itemLabel) ? "&nbsp;" : itemLabel;
            String itemClass = "ui-selectonemenu-item ui-selectonemenu-row ui-widget-content";
            if(option.isNoSelectionOption()) {
                itemClass += " ui-noselection-option";
            }

            // Must happen before renderChildren, so that expressions inside the columns read this
            // row's value through the var name.
            context.getExternalContext().getRequestMap().put(tfVarValue, itemValue);

            writer.startElement("tr", null);
            writer.writeAttribute("class", itemClass, null);
            writer.writeAttribute("data-label", itemLabel, null);

            if(option.getDescription() != null) {
                writer.writeAttribute("title", option.getDescription(), null);
            }

            // One cell per rendered column is written only when the value is non-null and fits the
            // binding type. For example, with an Integer binding, an item value that is null or
            // the String "abc" takes the single-cell branch.
            if(itemValue != null && (tfValueType == null || tfValueType.isAssignableFrom(itemValue.getClass()))) {

                for(int j = 0; j < columns.size(); j++) {
                    Column column = columns.get(j);
                    if(column.isRendered()) {
                        String style = column.getStyle();
                        String styleClass = column.getStyleClass();

                        writer.startElement("td", null);
                        if(style != null) {
                            writer.writeAttribute("style", style, null);
                        }
                        if(styleClass != null) {
                            writer.writeAttribute("class", styleClass, null);
                        }

                        renderChildren(context, column);
                        writer.endElement("td");
                    }
                }
            } else {   // Rendering of special element which is to be used without selecting any row (a noSelection item)
                writer.startElement("td", null);
                // The span counts all columns, unrendered ones too, because it uses
                // columns.size().
                writer.writeAttribute("colspan", Integer.valueOf(columns.size()), null);
                // Uses the label as given, not the &nbsp; substitute, and writes it as escaped
                // text.
                writer.writeText(option.getLabel(), null);
                writer.endElement("td");
            }

            writer.endElement("tr");
        }

        // Clears the var, so the last item's value does not stay visible to later rendering in the
        // same request.
        context.getExternalContext().getRequestMap().put(tfVarValue, null);
    }
	
	@Override
	protected WidgetBuilder getWidgetBuilder(FacesContext context)
	{
		// Takes its configuration from the current PrimeFaces request context.
		return new CustomWidgetBuilder(context, PrimeRequestContext.getCurrentInstance().getApplicationContext().getConfig());
	}
}

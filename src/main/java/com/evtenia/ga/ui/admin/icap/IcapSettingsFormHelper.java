/*
 * Holds the editable parts of the ICAP settings page and checks them. It keeps the same
 * IcapSettingsBE that the page form edits, and gives the headers, file actions and exemptions each
 * a helper of their own. It turns the supported content-scan services into a two-sided pick list.
 * It also registers itself on the request as the expression wizard's source of variables,
 * functions and operators. validateConfigurationSettings reads the settings object directly, so
 * callers must copy helper state back into it first; errors are queued as UI messages, and a
 * whole-settings expression check runs only if every field check passed.
 */
package com.evtenia.ga.ui.admin.icap;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.commons.expressions.OperatorType;
import com.evtenia.commons.expressions.OtherOperatorType;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.ga.core.expressions.AntivirusAttributeExpression;
import com.evtenia.ga.core.expressions.AntivirusAttributeTokenizer;
import com.evtenia.ga.core.expressions.AntivirusExpressionEvaluator;
import com.evtenia.ga.core.expressions.AntivirusFunctionFactory;
import com.evtenia.ga.core.expressions.AntivirusVariablesFactory;
import com.evtenia.ga.core.icap.IcapAPI;
import com.evtenia.ga.core.icap.IcapFileActionBE;
import com.evtenia.ga.core.icap.IcapFileExemptionBE;
import com.evtenia.ga.core.icap.IcapHeaderBE;
import com.evtenia.ga.core.icap.IcapSettingsBE;
import com.evtenia.ga.data.db.icap.IcapFileAction;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.service.shared.icap.data.IcapAttribute;
import com.evtenia.ga.service.shared.icap.data.IcapExpression;
import com.evtenia.ga.service.shared.icap.data.IcapResponseObject;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.projects.designer.ExpressionWizardForm;
import com.evtenia.ga.ui.admin.projects.designer.VariableDataModel;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.primefaces.model.DualListModel;

public class IcapSettingsFormHelper implements ExpressionWizardForm
{
	private IcapSettingsBE icapSettings = null;	
	private IcapHeaderFormHelper icapHeaders = null;
	private IcapFileActionFormHelper icapFileActions = null;
	private IcapFileExemptionFormHelper icapFileExemptions = null;

	private DualListModel<GlobalContentScanServiceUIWrapper> servicesModel = null;
	
	private List<Variable> variables = null;
	private VariableDataModel variablesModel = null;
	private List<FunctionInterface> functions = null;
	private List<OperatorType> operators = null;
	private List<OtherOperatorType> otherOperators = null;
	
	/**
	 * Because find() is used with ^ and $ anchors, the whole value must consist of opening
	 * parentheses: "((" matches, "(a" does not.
	 */
	public static final Pattern OPEN_PAREN_PATTERN = Pattern.compile("^\\(*$");
	/**
	 * Same rule for closing parentheses: "))" matches, ") " does not.
	 */
	public static final Pattern CLOSE_PAREN_PATTERN = Pattern.compile("^\\)*$");
	
    public static final String VAR_WEB_HELP = "variables_AntivirusVariables";
	
	
	public IcapSettingsFormHelper(IcapSettingsBE icapSettings)
	{	
		this.icapSettings = icapSettings;
		this.icapHeaders = new IcapHeaderFormHelper(icapSettings.getCustomHeaders());
		this.icapFileActions = new IcapFileActionFormHelper(icapSettings.getFileActions());
		this.icapFileExemptions = new IcapFileExemptionFormHelper(icapSettings.getFileExemptions());
		
		loadServicesModel();
		
		// Stored under "expressionWizardForm" on the current request, so construction needs an
		// active request, and a helper built later in the same request replaces this one.
		UIUtilities.getRequest().setAttribute("expressionWizardForm", this);
			
		loadFunctions();
		loadOperators();
		loadOtherOperators();
		loadVariables();
	}
	
	public IcapHeaderFormHelper getIcapHeaders()
	{
		return icapHeaders;
	}
	
	public IcapFileActionFormHelper getIcapFileActions()
	{
		return icapFileActions;
	}
	
	public IcapFileExemptionFormHelper getIcapFileExemptions()
	{
		return icapFileExemptions;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void loadServicesModel()
	{
		List<GlobalContentScanServiceUIWrapper> source = new ArrayList();
		List<GlobalContentScanServiceUIWrapper> target = new ArrayList();

		for (GlobalContentScanService service : GlobalContentScanService.values())
		{
			// A selected service that is not supported is left out of both lists, and because the
			// selection is rebuilt from the target list it is absent after the next save.
			if (service.isSupported())
			{
				GlobalContentScanServiceUIWrapper serviceWrapper = new GlobalContentScanServiceUIWrapper(service);

				if (icapSettings.getSelectedServices().contains(service))
				{
					target.add(serviceWrapper);
				}
				else
				{
					source.add(serviceWrapper);
				}
			}
		}
		
		// Source holds the available services and target the selected ones, each in enum order.
		this.servicesModel = new DualListModel(source, target);
	}
	
	public DualListModel<GlobalContentScanServiceUIWrapper> getServicesModel()
	{
		return servicesModel;
	}
	
	public void setServicesModel(DualListModel<GlobalContentScanServiceUIWrapper> servicesModel)
	{
		this.servicesModel = servicesModel;
	}
	
	protected List<GlobalContentScanService> getUpdatedSelectedServices()
	{
		List<GlobalContentScanService> updatedServices = new ArrayList<>();
		GlobalContentScanService service = null;
		// The target side of the pick list is the selection; each wrapper's code is parsed back to
		// its enum, keeping the target's order.
		List<GlobalContentScanServiceUIWrapper> selected = servicesModel.getTarget();
		
		for (GlobalContentScanServiceUIWrapper wrapper : selected)
		{
			service = GlobalContentScanService.parse(wrapper.getCode());
			updatedServices.add(service);
		}
		
		return updatedServices;
	}

	private void loadVariables()
	{
		// Variables are loaded for the admin's current language.
		variables = new AntivirusVariablesFactory().getVariables(AdminClientUIUtilities.getCurrentLanguage());
		variablesModel = new VariableDataModel(variables);
	}

	private void loadFunctions()
	{
		functions = new AntivirusFunctionFactory(false).getFunctionList();
	}

	private void loadOperators()
	{
		operators = new ArrayList<OperatorType>();

		for (OperatorType type : OperatorType.values())
		{
			operators.add(type);
		}
	}

	private void loadOtherOperators()
	{
		otherOperators = new ArrayList<OtherOperatorType>();

		for (OtherOperatorType type : OtherOperatorType.values())
		{
			otherOperators.add(type);
		}
	}

	@Override
	public List<Variable> getVariables()
	{
		return variables;
	}

	@Override
	public List<FunctionInterface> getFunctions()
	{
		return functions;
	}

	@Override
	public List<OperatorType> getOperators()
	{
		return operators;
	}

	@Override
	public List<OtherOperatorType> getOtherOperators()
	{
		return otherOperators;
	}

	@Override
	public VariableDataModel getVariablesModel()
	{
		return variablesModel;
	}

	@Override
	public String getVarWebHelpId()
	{
		return VAR_WEB_HELP;
	}
	
	/**
	 * With testOnly true, only the URL is checked before the final expression check. With false,
	 * buffer size, service limits, header values, file actions and exemptions are checked as well.
	 * Each failing check adds its own error and clears valid without returning, so one call
	 * reports every problem rather than stopping at the first.
	 */
	protected boolean validateConfigurationSettings(boolean testOnly)
	{
		boolean valid = true;

		String currentToken = null;
		
		if (StringUtilities.isEmpty(icapSettings.getIcapUrl()))
		{
			UIUtilities.addError(IcapUIMessages.getUIString("error.URLRequired"), true);
			valid = false;
		}
		
		if (!testOnly)
		{
			if (icapSettings.getFileBufferSize() < 0 || icapSettings.getFileBufferSize() > Integer.MAX_VALUE)
			{
				
				UIUtilities.addError(IcapUIMessages.getUIString("error.FileBufferSize"), true);
				valid = false;
			}
			
			// Turning on service limits requires at least one selected service.
			if (icapSettings.isServiceLimitsEnabled() && (icapSettings.getSelectedServices() == null || icapSettings.getSelectedServices().isEmpty()))
			{
				UIUtilities.addError(IcapUIMessages.getUIString("error.ServiceLimits"), true);
				valid = false;
			}
			
			// Header problems are gathered here and added to the page in one batch after all
			// headers are checked; of the fixed headers, only client IP and server IP must resolve
			// to an address.
			List<Message> headerMessages = new ArrayList<>();
			
			//Validate content-type
			validateHeaderExpression(icapSettings.getContentType(), false, headerMessages);
			
			//Validate request host
			validateHeaderExpression(icapSettings.getRequestHost(), false, headerMessages);
			
			//Validate client ip
			validateHeaderExpression(icapSettings.getClientIp(), true, headerMessages);
			
			//Validate server ip
			validateHeaderExpression(icapSettings.getServerIp(), true, headerMessages);
			
			//Validate subscriber ID
			validateHeaderExpression(icapSettings.getSubscriberId(), false, headerMessages);
			
			//Validate authenticated user
			validateHeaderExpression(icapSettings.getAuthenticatedUser(), false, headerMessages);
			
			//Validate authenticated group
			validateHeaderExpression(icapSettings.getAuthenticatedGroups(), false, headerMessages);			
			
			// A custom header with an empty name is an error, but its value is still checked.
			for (IcapHeaderBE customHeader : icapSettings.getCustomHeaders())
			{
				currentToken = customHeader.getHeaderName();
			
				if (StringUtilities.isEmpty(currentToken))
				{
					UIUtilities.addError(IcapUIMessages.getUIString("error.HeaderName"), true);
					valid = false;
				}
				
				validateHeaderExpression(customHeader.getHeaderValue(), false, headerMessages);
			}			
			
			if (headerMessages.size() > 0)
			{
				UIUtilities.addMessages(headerMessages, true);
				valid = false;
			}
			
			for (IcapFileActionBE fileAction : icapSettings.getFileActions())
			{
				// Only ALLOW and DENY are accepted, and a null action fails as well.
				if (fileAction.getFileAction() == null || 
						(!fileAction.getFileAction().equals(IcapFileAction.ALLOW) && !fileAction.getFileAction().equals(IcapFileAction.DENY)))
				{
					UIUtilities.addError(IcapUIMessages.getUIString("error.FileAction"), true);
					valid = false;
				}
				
				// Default and unreachable rules are checked only for their action; the
				// response-object, expression and value checks apply only to the other rules.
				if (!fileAction.isDefaultRule() && !fileAction.isUnreachableRule())
				{
					if (fileAction.getIcapResponseObject() != IcapResponseObject.RESPONSE_HEADER.getId() &&
							fileAction.getIcapResponseObject() != IcapResponseObject.RESPONSE_CODE.getId())
					{
						UIUtilities.addError(IcapUIMessages.getUIString("error.FileResponseObject"), true);
						valid = false;
					}				
					if (fileAction.getExpressionId() == 0)
					{
						UIUtilities.addError(IcapUIMessages.getUIString("error.Expression"), true);
						valid = false;
					}
					if (fileAction.getIcapResponseObject() == IcapResponseObject.RESPONSE_HEADER.getId() && StringUtilities.isEmpty(fileAction.getResponseHeaderName()))
					{
						UIUtilities.addError(IcapUIMessages.getUIString("error.HeaderName"), true);
						valid = false;
					}
					// The EMPTY and NOT_EMPTY expressions compare against nothing, so they are the
					// only ones that may leave the response value blank.
					if (StringUtilities.isEmpty(fileAction.getIcapResponseValue()) && 
							fileAction.getExpressionId() != IcapExpression.EMPTY.getId() && fileAction.getExpressionId() != IcapExpression.NOT_EMPTY.getId())
					{
						UIUtilities.addError(IcapUIMessages.getUIString("error.ComparisonValue"), true);
						valid = false;
					}
					if (!StringUtilities.isEmpty(fileAction.getIcapResponseValue()) && fileAction.getIcapResponseObject() == IcapResponseObject.RESPONSE_CODE.getId())
					{
						// matches() covers the whole string, so a response code must be digits
						// only: "403" passes, while "40x" or " 403" fails.
						if (!Pattern.compile("[0-9]+").matcher(fileAction.getIcapResponseValue()).matches())
						{
							UIUtilities.addError(IcapUIMessages.getUIString("error.ResponseCode"), true);
							valid = false;
						}
					}
				}				
			}
			
			int i = 0;
			
			// every exemption but the last one needs an operand joining it to the next
			boolean operand = true;
			
			for (IcapFileExemptionBE fileExemption : icapSettings.getFileExemptions())
			{
				i++;
				// With three exemptions the first two get operand true and must name one, and the
				// third gets false and must leave it blank; a single exemption never takes one.
				if (icapSettings.getFileExemptions().size() <= 1) operand = false;			
				else if (i == icapSettings.getFileExemptions().size()) operand = false;			
				
				if (fileExemption.getAttributeId() == 0)
				{
					UIUtilities.addError(IcapUIMessages.getUIString("error.Attribute"), true);
					valid = false;
				}
				if (fileExemption.getExpressionId() == 0)
					{
						UIUtilities.addError(IcapUIMessages.getUIString("error.Expression"), true);
						valid = false;
					}
								
				// Local and remote port exemptions need a value made only of digits, such as
				// "8080".
				if ( (fileExemption.getAttributeId() == IcapAttribute.LOCAL_PORT.getId() || fileExemption.getAttributeId() == IcapAttribute.REMOTE_PORT.getId()) 
						&& !Pattern.compile("[0-9]+").matcher(fileExemption.getConditionalValue()).matches())
				{
						UIUtilities.addError(IcapUIMessages.getUIString("error.port"), true);
						valid = false;						
				}
				
				if (operand && StringUtilities.isEmpty(fileExemption.getOperand()))
				{
					UIUtilities.addError(IcapUIMessages.getUIString("error.operand"), true);
					valid = false;
				}				
				if (!operand && !StringUtilities.isEmpty(fileExemption.getOperand()))
				{
					UIUtilities.addError(IcapUIMessages.getUIString("error.operandNotAllowed"), true);
					valid = false;
				}
				
				if ((fileExemption.getExpressionId() != IcapExpression.EMPTY.getId() && fileExemption.getExpressionId() != IcapExpression.NOT_EMPTY.getId()) &&
						StringUtilities.isEmpty(fileExemption.getConditionalValue()))
					{
						UIUtilities.addError(IcapUIMessages.getUIString("error.ComparisonValue"), true);
						valid = false;
					}
				
				// An open-paren value such as "((" passes, while any other character, as in "( ",
				// fails.
				if ( !StringUtilities.isEmpty(fileExemption.getOpenParen()) && !OPEN_PAREN_PATTERN.matcher(fileExemption.getOpenParen()).find())
				{
						UIUtilities.addError(IcapUIMessages.getUIString("error.openParen"), true);
						valid = false;
				}
				
				if ( !StringUtilities.isEmpty(fileExemption.getCloseParen()) && !CLOSE_PAREN_PATTERN.matcher(fileExemption.getCloseParen()).find())
				{
						UIUtilities.addError(IcapUIMessages.getUIString("error.closeParen"), true);
						valid = false;
				}				
			}			
		}
		
		// The expression built from the whole settings is checked only after every field check
		// passes, and the text of its ExpressionException is shown to the user as it is.
		if (valid)
		{
			try
			{
				IcapAPI.getExpression(icapSettings).validate();
			}
			catch (ExpressionException e)
			{
				UIUtilities.addError(e.getMessage(), true);
				valid = false;
			}
		}
		
		return valid;
	}
	

	private void validateHeaderExpression(String expression, boolean isIp, List<Message> messages)
	{
		String currentToken = expression;		
		
		if (!StringUtilities.isEmpty(currentToken) && currentToken.contains("${") && currentToken.contains("}"))
		{
			try
			{
				AntivirusAttributeExpression attrExpression = new AntivirusAttributeTokenizer(false).getExpression(currentToken);
				attrExpression.validate();
			}
			catch (ExpressionException e)
			{
				messages.add(new Message(Message.Severity.ERROR, e.getMessage()));
				return;
			}
			
			if (isIp)				
			{
				currentToken = AntivirusExpressionEvaluator.evaluate(currentToken, new AntivirusVariablesFactory().getEmptyVariables(), false);				
			}
		}
		if (!StringUtilities.isEmpty(currentToken) && isIp && !isValidIp(currentToken))
		{
			messages.add(new Message(Message.Severity.ERROR, IcapUIMessages.getUIString("error.HeaderIpInvalid")));
		}		
	}
	
	private boolean isValidIp(String ip)
	{        
        // The commons-validator InetAddressValidator accepts both IPv4 and IPv6 literals.
        InetAddressValidator validator = new InetAddressValidator();
        
        return validator.isValid(ip);
	}	
	
}

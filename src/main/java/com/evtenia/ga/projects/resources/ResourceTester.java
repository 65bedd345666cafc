/*
 * Backs the admin UI's resource test dialogs by keeping the flags the pages read to show the
 * parameter modal, the result modal and their buttons, and runs a test either on this server or,
 * when an agent console session is present, on one agent. The UI calls test first; if the test
 * definition has parameters, that only opens the parameter modal, and submitParameters later
 * validates them and runs the test. Both paths go through executeTest, store the TestResult, post
 * a success or failure message under the "testStatus" id and open the result modal. The clear
 * methods close each modal again.
 */
package com.evtenia.ga.projects.resources;

import com.evtenia.agent.common.messages.ResourceResultMessage;
import com.evtenia.agent.common.messages.ResourceTestReply;
import com.evtenia.agent.common.messages.ResourceTestRequest;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.beans.XMLEncoder;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

public class ResourceTester implements Serializable {
	
	private static final long serialVersionUID = -1102646379158802716L;
	private Resource resource=null;
	/**
	 * Transient, so it is not serialized with the rest of the tester and reads as null after
	 * deserialization until a test runs again.
	 */
	transient private TestResult testResult=null;
	private boolean showTestResults=false;
	private boolean showTestParameters=false;
	/**
	 * Validation message shown in the parameter modal; submitParameters sets it when validation
	 * fails and clears it before each validation, as does clearTestParameters.
	 */
	private String testParameterError=null;
	private boolean showSaveButton=false;							// flag UI should render save button
	private boolean showSendButton=false;
	/**
	 * When non-null, tests go to this agent or to an agent of this group instead of running
	 * locally.
	 */
	private AgentConsoleSession agentConsoleSession=null;
	private boolean checkAuthority=false;					// true if authority on test button
	/**
	 * Zero means no stored resource id, which also turns off the permission check in
	 * submitParameters.
	 */
	private int resourceId=0;
	
	// *********************************************************************************************
	// Ctor
	// *********************************************************************************************
	public ResourceTester(boolean showSaveButton, AgentConsoleSession agentConsoleSession, boolean checkAuthority) {
		this.showSaveButton=showSaveButton;
		this.agentConsoleSession=agentConsoleSession;
		this.checkAuthority=checkAuthority;
	}
	
	/**
	 * Loads the bundle for the current UI language on every call; a missing key makes
	 * ResourceBundle throw MissingResourceException.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.resources.Resources",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
	// *********************************************************************************************
	// test resource
	// *********************************************************************************************
	public void test(Resource resource, int resourceId) {
		this.resource=resource;
		this.resourceId=resourceId;
		// A definition with at least one parameter defers the run until the user submits values; a
		// null definition, a null list or an empty list runs the test at once.
		if((resource.getTestDefinition()!=null) && (resource.getTestDefinition().getParameters()!=null) &&
			(resource.getTestDefinition().getParameters().size()>0)) {
			// show test parameters
			this.showTestParameters=true;			
			// The send button follows the definition's send-test flag and is set only on this
			// path.
			this.showSendButton=resource.getTestDefinition().isSendTest();
		}else {
			// no test parameters, test the resource and display results
			executeTest();
			// executeTest assigns testResult on both of its branches, so it can be read here right
			// away.
			if(this.testResult.isSuccess()) {
				UIUtilities.addInfo("testStatus", getBundleString("info.testSuccess"));
			}else {
				UIUtilities.addError("testStatus", getBundleString("info.testFailed"), true);
			}
			this.showTestResults=true;
		}		
	}
	// *********************************************************************************************
	// submit test parameters, test execute and show results
	// *********************************************************************************************
	public void submitParameters() {
		//Check authority to execute test connection, if the flag of authority is set
		if(checkAuthority && resourceId!=0) {
			// A minimal value object carrying just the id and domain that the IAM checks need.
			ResourceVO resourceVO=new ResourceVO();
			resourceVO.setId(resourceId);
			resourceVO.setDomain(DomainAPI.getDomain(resource.getDomainId()));
			// Both rights are required: RESOURCES_TEST on this resource and RESOURCES_MANAGE in
			// its domain.
			boolean hasPermission=
					AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_TEST, resourceVO) 
					&& AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE, resourceVO.getDomain());
				if(!hasPermission){
					UIUtilities.addError(getBundleString("error.noTestPermission"));
					// On denial the parameter modal closes and the result modal opens, but
					// testResult keeps whatever it held before.
					this.showTestParameters=false;
					this.showTestResults=true;
					return;
				}
		}
		this.testParameterError=null;
		try {
			// validate the test parameters
			this.resource.validateTestDefinition();
		}catch(ValidationException ve) {
			// Returning here leaves the parameter modal open so the user can correct the values
			// and submit again.
			this.testParameterError=ve.getMessage();
			return;
		}
		// ok, run the testing
		this.showTestParameters=false;
		executeTest();
		if(this.testResult.isSuccess()) {
			UIUtilities.addInfo("testStatus", getBundleString("info.testSuccess"));
		}else {
			UIUtilities.addError("testStatus", getBundleString("info.testFailed"), true);
		}
		this.showTestResults=true;		
	}
	// *********************************************************************************************
	// execute a resource test, local (on server) or on a specific agent
	// *********************************************************************************************
	private void executeTest() {
		// Remote or local execution is chosen solely by whether an agent console session was given
		// at construction.
		if(agentConsoleSession!=null) {
			this.testResult=testOnAgent();
		}else {
			this.testResult=this.resource.test();	
		}
	}
	// *********************************************************************************************
	// execute a resource test on one agent
	// *********************************************************************************************
	private TestResult testOnAgent() {
		// Any exception below, including the no-agent case and an unsuccessful reply, becomes a
		// failed TestResult, so callers never get an exception from here.
		TestResult tv=new TestResult();
		try {
			String rxml=getResourceXML();
			String parms="";
			Properties props=new Properties();
			// test parameters for the test operation, if any
			if((this.resource.getTestDefinition()!=null) && (this.resource.getTestDefinition().getParameters()!=null)) {
				for(ResourceTestParameter rta:this.resource.getTestDefinition().getParameters()) {
					// Parameters are keyed by label and sent as their value's toString; a null
					// value throws and ends as a failed result.
					props.put(rta.getLabel(), rta.getValue().toString());
				}
				StringWriter sw=new StringWriter();
				// Properties.store writes the "parms" comment, a timestamp comment line and one
				// escaped key=value line per parameter; that text is sent with the request.
				props.store(sw, "parms");
				parms=sw.toString();
			}
			// determine where to run the test, an agent is the user selection, the test runs on one agent in the group 
			int aid=0;
			// For an agent session the session's own id is the target; for a group every agent is
			// checked, and the last one reported available in iteration order is used.
			if(agentConsoleSession.isAgent()) {
				// parent console session is for an agent, test on it
				aid=agentConsoleSession.getId();				
			}else {
				// parent console session is for a group, pick an available agent in the group
				for(AgentVO avo:agentConsoleSession.getGroup().getAgents()) {
					if(AgentConnectionManager.getInstance().isAgentAvailableForMessages(avo.getId())) {
						aid=avo.getId();
					}
				}
			}
			// aid stays 0 when no agent in the group is available, which ends in an error that
			// names the group.
			if(aid<=0) {
				String msg=MessageFormat.format(getBundleString("error.noConnectedAgents"), agentConsoleSession.getGroup().getName());
				throw new Exception(msg);
			}
			// send the test request
			ResourceTestRequest rtr=new ResourceTestRequest(this.resource.getResourceType(), rxml, parms);
			ResourceTestReply rtp=(ResourceTestReply)AgentConnectionManager.getInstance().sendRequest(rtr, aid);
			// An unsuccessful reply becomes an exception with the reply's message; otherwise the
			// reply's separate test flag decides the result.
			if(!rtp.isSuccessful()) {
				throw new Exception(rtp.getMessage());
			}
			tv.setSuccess(rtp.isTestSuccessful());
			tv.setStackTrace(rtp.getStackTrace());
			if(rtp.getMessages()!=null) {
				List<LogMessage> tmp=new ArrayList<LogMessage>(5);
				for(ResourceResultMessage rm:rtp.getMessages()) {
					// valueOf needs the exact MessageType constant name; an unknown name throws
					// IllegalArgumentException and the whole test is reported as failed.
					MessageType mt=MessageType.valueOf(rm.getMessageType());
					LogMessage lm=new LogMessage(mt, rm.getMessage(), rm.getTimestamp(), rm.getStacktrace());
					tmp.add(lm);
				}
				tv.setMessages(tmp);
			}
		}catch(Exception e) {
			// Replaces any partly filled result, so the success flag, stack trace and messages
			// come only from the exception.
			tv=new TestResult(false, e);
		}
		return tv;
	}
	// *********************************************************************************************
	// reduce the resource to xml, needed for remote testing
	// *********************************************************************************************
	private String getResourceXML() throws EncodingException {
		XMLEncoder encoder=new XMLEncoder();
		encoder.setRootElement("resource");
		// The resource is encoded under a "resource" root element in the current UI language so
		// that the agent gets it as XML text.
		return encoder.encode(resource, AdminClientUIUtilities.getCurrentLanguage());
	}
	// *********************************************************************************************
	// getters and setters
	// *********************************************************************************************
	public Resource getResource() {
		return resource;
	}
	public void setResource(Resource resource) {
		this.resource = resource;
	}
	public boolean isShowTestResults() {
		return showTestResults;
	}
	public void setShowTestResults(boolean showTestResults) {
		this.showTestResults = showTestResults;
	}
	public boolean isShowTestParameters() {
		return this.showTestParameters;
	}
	public void setShowTestParmeters(boolean showTestParameters) {
		this.showTestParameters = showTestParameters;
	}
	public String getTestParameterError() {
		return testParameterError;
	}
	public void setTestParameterError(String testParameterError) {
		this.testParameterError = testParameterError;
	}
	public TestResult getTestResult() {
		return testResult;
	}
	// *********************************************************************************************
	// clear the test parameters modal
	// *********************************************************************************************
	public void clearTestParameters() {
		this.testParameterError=null;
		this.showTestParameters=false;
		
	}
	// *********************************************************************************************
	// clear the test results modal
	// *********************************************************************************************
	public void clearTestResults() {
		this.showTestResults=false;
		// After this, getTestResult returns null until another test runs.
		this.testResult=null;
	}
	// *********************************************************************************************
	// modal dialog titles
	// *********************************************************************************************
	public String getTestModalTitle() {
		// The first matching resource type picks the heading key; any other type yields an empty
		// title.
		if(this.resource instanceof SMTPResource)
			return getBundleString("heading.testParameters.smtp");
		if(this.resource instanceof SSHResource)
			return getBundleString("heading.testParameters.ssh");
		if(this.resource instanceof SNMPResource)
			return getBundleString("heading.testParameters.snmp");
		if(this.resource instanceof RESTResource)
			return getBundleString("heading.testParameters.rest");
		if(this.resource instanceof AS2Resource)
			return getBundleString("heading.testParameters.as2");
		if(this.resource instanceof MailBoxResource)
			return getBundleString("heading.testParameters.mailbox");
		return "";
	}
	public boolean isShowSaveButton() {
		return showSaveButton;
	}

	public void setShowSaveButton(boolean showSaveButton) {
		this.showSaveButton = showSaveButton;
	}
	public boolean isShowSendButton() {
		return showSendButton;
	}

	public void setShowSendButton(boolean showSendButton) {
		this.showSendButton = showSendButton;
	}
}

/*
 * Supplies package templates with recipient lists, counts and reply settings taken from a package
 * variable object, each under a dotted "package." name. It can also switch the sender to the
 * package's own sender. The base class calls loadVariables before each decode.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.packages.PackageEmailVariable;

public abstract class AbstractPackageEmail  extends AbstractEmail {
	protected PackageEmailVariable packageEmailVariable = null;
	
	public AbstractPackageEmail (PackageEmailVariable pev){
		super ();
		
		packageEmailVariable = pev;
	}
	
	protected void loadVariables (){
		// When secure-mail settings allow it, the package sender overrides the template's From
		// address for this send.
		if(SecureMailSettings.getInstance().isUseSenderEmailAddress()){
			setSender(packageEmailVariable.getSender());	
		}
		// Each recipient group (all, to, cc, bcc) is exposed in four forms: HTML, comma-separated,
		// raw list and count.
		addVariable ("package.recipientsHTML",packageEmailVariable.getRecipientsHTML());
		addVariable ("package.recipientsCSV",packageEmailVariable.getRecipientsCSV());
		addVariable ("package.recipients",packageEmailVariable.getRecipients());
		addVariable ("package.recipientsCount",packageEmailVariable.getRecipientsCount());
		
		addVariable ("package.toHTML",packageEmailVariable.getToHTML());
		addVariable ("package.toCSV",packageEmailVariable.getToCSV());
		addVariable ("package.to",packageEmailVariable.getTo());
		addVariable ("package.toCount",packageEmailVariable.getToCount());
		
		addVariable ("package.ccHTML",packageEmailVariable.getCcHTML());
		addVariable ("package.ccCSV",packageEmailVariable.getCcCSV());
		addVariable ("package.cc",packageEmailVariable.getCc());
		addVariable ("package.ccCount",packageEmailVariable.getCcCount());
		
		addVariable ("package.bccHTML",packageEmailVariable.getBccHTML());
		addVariable ("package.bccCSV",packageEmailVariable.getBccCSV());
		addVariable ("package.bcc",packageEmailVariable.getBcc());
		addVariable ("package.bccCount",packageEmailVariable.getBccCount());
		
		addVariable ("package.anonymousReply",packageEmailVariable.isAnonymousReply());
		
	}
}

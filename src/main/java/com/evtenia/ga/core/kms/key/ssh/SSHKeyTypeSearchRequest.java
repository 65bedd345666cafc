/*
 * Holds a web user, a key vault and a key type for an SSH key search, all set once in the
 * constructor and read back through getters. It is the second request form that SSHKeyAPI.search
 * accepts, beside the vault id and filter list form.
 */
package com.evtenia.ga.core.kms.key.ssh;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

public class SSHKeyTypeSearchRequest extends SearchRequest
{
	private WebUserVO webUser=null;
	private KeyVaultVO vault=null;
	private KeyVaultKeyType keyType=null;
	
	public SSHKeyTypeSearchRequest(WebUserVO webUser,KeyVaultVO vault,KeyVaultKeyType keyType) 
	{
		this.webUser=webUser;
		this.vault=vault;
		this.keyType=keyType;
	}
	
	public WebUserVO getWebUser()
	{
		return webUser;
	}
	
	public KeyVaultVO getVault()
	{
		return vault;
	}
	
	public KeyVaultKeyType getKeyType()
	{
		return keyType;
	}
}

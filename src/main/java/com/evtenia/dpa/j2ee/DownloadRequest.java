/*
 * Holds the settings of one download: name, charset, content type, content disposition, a delete
 * flag, a request time and optional encryption info. The constructor substitutes defaults when the
 * content type or disposition is null; the setters store any value unchanged. Subclasses can read
 * name and encryptionInfo directly as protected fields.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.crypto.EncryptionInfo;

import java.nio.charset.Charset;

public abstract class DownloadRequest {
	
    /**
     * Used only when the constructor gets a null contentType; setContentType(null) stores null
     * instead.
     */
    private final static String DEFAULT_CONTENT_TYPE="application/force-download";
    
    /**
     * Used only for a null constructor disposition; setContentDisposition applies no default.
     */
    private final static String DEFAULT_CONTENT_DISPOSITION="attachment";
    
    protected String name;

    private Charset charset;
	
    private String contentType;
	
    private String contentDisposition;
	
    private boolean delete;
	
    private long requestTime;
    
    /**
     * Null after construction, and stays null until setEncryptionInfo is called.
     */
    protected EncryptionInfo encryptionInfo;

	public DownloadRequest(String name,Charset charset,String contentType,
			String contentDisposition,boolean delete,long requestTime){
		// Every reset below except encryptionInfo is overwritten by the assignments that follow.
		// For example, contentType null with disposition "inline" ends as
		// application/force-download and inline.
		this.encryptionInfo=null;
		this.name=null;
		this.charset=null;
		this.contentType=null;
		this.contentDisposition=null;
		this.delete=false;
		this.requestTime=0;
		this.requestTime=requestTime;
		this.name=name;
		this.charset=charset;
		this.contentType=contentType;
		if(contentType==null)
			this.contentType=DownloadRequest.DEFAULT_CONTENT_TYPE;
		this.contentDisposition=contentDisposition;
		if(contentDisposition==null)
			this.contentDisposition=DownloadRequest.DEFAULT_CONTENT_DISPOSITION;
		this.delete=delete;
	}

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the charset
     */
    public Charset getCharset() {
        return this.charset;
    }

    /**
     * @param charset the charset to set
     */
    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    /**
     * @return the contentType
     */
    public String getContentType() {
        return this.contentType;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @return the disposition
     */
    public String getContentDisposition() {
        return this.contentDisposition;
    }

    /**
     * @param disposition the disposition to set
     */
    public void setContentDisposition(String disposition) {
        this.contentDisposition = disposition;
    }

    /**
     * @return the delete
     */
    public boolean isDelete() {
        return this.delete;
    }

    /**
     * @param delete the delete to set
     */
    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public long getRequestTime(){
    	return this.requestTime;
    }
    
    public void setRequestTime(long requestTime){
        this.requestTime = requestTime;
    }

    public void setEncryptionInfo(EncryptionInfo info){
        this.encryptionInfo=info;
    }
    
    public EncryptionInfo getEncryptionInfo(){
        return this.encryptionInfo;
    }
	
}

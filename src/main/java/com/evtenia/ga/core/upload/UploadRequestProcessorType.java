/*
 * Names the processor kinds that an uploaderType form value can select. parse compares the value
 * with each code ignoring case, so "WebClient" gives WEB_CLIENT. It throws
 * IllegalArgumentException for an unknown or null value.
 */
package com.evtenia.ga.core.upload;

public enum UploadRequestProcessorType
{
  BASIC("basic"), 
  GODRIVE("godrive"), 
  FILE_MANAGER("filemanager"), 
  WEB_CLIENT("webclient"), 
  SECURE_MAIL("securemail"), 
  SECURE_FORM("secureform"), 
  SOFTWARE_LIBRARY("library");

  private String code = null;

  private UploadRequestProcessorType(String code) {
    this.code = code;
  }

  public String getCode() {
    return this.code;
  }

  public static UploadRequestProcessorType parse(String type)
  {
    for (UploadRequestProcessorType prc : values()) {
      if (prc.getCode().equalsIgnoreCase(type)) {
        return prc;
      }
    }

    throw new IllegalArgumentException("Invalid upload request processor type: " + type);
  }
}

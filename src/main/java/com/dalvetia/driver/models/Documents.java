/*
 * Mutable holder for one document record: name, expiry, URL, the dates it was added and verified,
 * and a verification code. The constructor sets these, and paired getters and setters then read or
 * replace them. Date and expiry strings are stored as given and never parsed.
 */
package com.dalvetia.driver.models;

public class Documents {
  /**
   * The constructor does not set attentionRequired, so it stays null until setAttentionRequired is
   * called.
   */
  String documentName, expiryDate, documentUrl, attentionRequired, dateAdded, dateVerified;
  boolean isValid;
  /**
   * Boxed Integer: the constructor always stores its int argument here, so the field is non-null
   * unless setIsVerified(null) is called.
   */
  Integer isVerified;

  public Documents(String documentName, String expiryDate, String documentUrl, String dateAdded, int verified, String dateVerified) {
    this.documentName = documentName;
    this.expiryDate = expiryDate;
    this.documentUrl = documentUrl;
    this.dateAdded = dateAdded;
    this.dateVerified = dateVerified;
    this.isVerified = verified;
  }

  public String getDocumentName() {
    return documentName;
  }

  public void setDocumentName(String documentName) {
    this.documentName = documentName;
  }

  public String getExpiryDate() {
    return expiryDate;
  }

  public void setExpiryDate(String expiryDate) {
    this.expiryDate = expiryDate;
  }

  public String getDocumentUrl() {
    return documentUrl;
  }

  public void setDocumentUrl(String documentUrl) {
    this.documentUrl = documentUrl;
  }

  public String getAttentionRequired() {
    return attentionRequired;
  }

  public void setAttentionRequired(String attentionRequired) {
    this.attentionRequired = attentionRequired;
  }

  public String getDateAdded() {
    return dateAdded;
  }

  public void setDateAdded(String dateAdded) {
    this.dateAdded = dateAdded;
  }

  public String getDateVerified() {
    return dateVerified;
  }

  public void setDateVerified(String dateVerified) {
    this.dateVerified = dateVerified;
  }

  public Integer getIsVerified() {
    return isVerified;
  }

  public void setIsVerified(Integer isVerified) {
    this.isVerified = isVerified;
  }

}

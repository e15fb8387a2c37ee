/*
 * Bean describing one found certificate: id, user name, type and status. searchCert returns an
 * array of these, and SearchReturnData carries such an array as its results; both types are
 * registered with Axis under urn:CSProcessor.
 */
package com.lorvatix.ra.cs.generated;

public class SearchResult {

    private String certId;
    private String userName;
    private String certType;
    private String status;

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}

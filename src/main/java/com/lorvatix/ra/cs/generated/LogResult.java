/*
 * Bean of two strings, a certificate id and an operation; searchLog's reply is converted into an
 * array of these.
 */
package com.lorvatix.ra.cs.generated;

public class LogResult {

    private String certId;
    private String operation;

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

}

/*
 * Bean with one certId property, sent as staLog's only argument.
 */
package com.lorvatix.ra.cs.generated;

public class LogStaCondition {

    private String certId;

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

}

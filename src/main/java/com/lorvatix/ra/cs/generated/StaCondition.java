/*
 * Bean with one certType property, sent as statistic's only argument.
 */
package com.lorvatix.ra.cs.generated;

public class StaCondition {

    private String certType;

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

}

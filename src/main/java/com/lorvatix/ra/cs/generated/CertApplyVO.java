/*
 * Bean sent by certApply and certApplyUpdate, holding a user name and certificate type; Axis
 * serializes it through its getters and setters.
 */
package com.lorvatix.ra.cs.generated;

public class CertApplyVO {

    private String userName;
    private String certType;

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

}

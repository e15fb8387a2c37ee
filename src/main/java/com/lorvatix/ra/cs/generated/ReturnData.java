/*
 * Bean returned by every single-result stub operation from certApply through certErrorSync: a
 * code, a message and a certificate id. RAClientExample prints all three after certApply.
 */
package com.lorvatix.ra.cs.generated;

public class ReturnData {

    private String code;
    private String message;
    private String certId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

}

/*
 * The contract for certificate operations against a remote service: applying, auditing, freezing,
 * revoking, deleting, renewing and updating certificates, plus searches and statistics over
 * certificates, requests and logs. Single-certificate actions are keyed by certId and return a
 * ReturnData. Queries take a condition object and return result arrays. Every method declares
 * throws Exception. Callers get an implementation from CSProcessorService for a chosen endpoint
 * URL.
 */
package com.lorvatix.ra.cs.generated;

public interface CSProcessor {

    public ReturnData certApply(CertApplyVO certApplyVO) throws Exception;
    /**
     * Unlike certApply, it targets an existing certificate by certId along with the new
     * application data.
     */
    public ReturnData certApplyUpdate(String certId, CertApplyVO certApplyVO) throws Exception;
    public ReturnData auditPassed(String certId) throws Exception;
    public ReturnData auditRefused(String certId, String refusedDesc) throws Exception;
    public ReturnData certFreeze(String certId) throws Exception;
    public ReturnData certUnFreeze(String certId) throws Exception;
    public ReturnData certRevoke(String certId) throws Exception;
    public ReturnData certDelete(String certId) throws Exception;
    public ReturnData certRenew(String certId) throws Exception;
    /**
     * This overload supplies a caller-built PKCS#10 request with its key algorithm and length as
     * strings, while the one-argument form passes only the certId.
     */
    public ReturnData certRenew(String certId, String p10, String keyAlg, String keyLen)throws Exception;
    public ReturnData certUpdate(String certId) throws Exception;
    /**
     * Same split as certRenew: pass p10, keyAlg and keyLen to supply the new key material.
     */
    public ReturnData certUpdate(String certId, String p10, String keyAlg, String keyLen) throws Exception;
    public ReturnData codeResend(String certId) throws Exception;
    public ReturnData certSign(String orderId, String certType, String certId) throws Exception;
    public ReturnData certErrorSync(String certId, String reason) throws Exception;
    public StaResult[] statistic(StaCondition staCondition) throws Exception;
    public SearchResult[] searchCert(SearchCondition searchCondition) throws Exception;
    public ReqResult[] searchReq(ReqCondition reqCondition) throws Exception;
    public LogResult[] searchLog(LogCondition logCondition) throws Exception;
    public LogStaResult[] staLog(LogStaCondition staCondition) throws Exception;
    /**
     * Returns a single SearchReturnData wrapper, whereas searchCert returns a bare array.
     */
    public SearchReturnData searchCertLimited(SearchCondition searchCondition) throws Exception;

}

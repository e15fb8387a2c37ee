/*
 * Implements CSProcessor as Apache Axis RPC calls: every method hands its operation name and
 * arguments, in order, to invoke, which makes a new Call on the stub's one Service, points it at
 * the endpoint, names the operation in urn:CSProcessor, registers bean serializers for every value
 * type and invokes. Single results are cast to ReturnData or SearchReturnData; array results first
 * go through JavaUtils.convert so the cast gets the exact array type. certRenew and certUpdate
 * each have two overloads that share one operation name and differ only in how many arguments go
 * out.
 */
package com.lorvatix.ra.cs.generated;

import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.utils.JavaUtils;

/**
 * Calls the certificate service at an endpoint: each method is one SOAP RPC call of the same name,
 * with its arguments in order.
 */
public class CSProcessorSoapBindingStub implements CSProcessor {

    /** Namespace of the operations and of the value types. */
    public static final String NAMESPACE = "urn:CSProcessor";

    /** The value types, each mapped to its simple name in NAMESPACE. */
    public static final Class<?>[] VALUE_TYPES = { CertApplyVO.class, ReturnData.class, SearchCondition.class,
            SearchResult.class, SearchReturnData.class, StaCondition.class, StaResult.class, ReqCondition.class,
            ReqResult.class, LogCondition.class, LogResult.class, LogStaCondition.class, LogStaResult.class };

    /**
     * Kept as text and parsed on each call, so a malformed endpoint fails at the first method
     * call, not in the constructor.
     */
    private final String endpoint;

    /**
     * Shared by all calls; each call gets a fresh Call, so no per-call settings carry over.
     */
    private final Service service = new Service();

    public CSProcessorSoapBindingStub(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * A reply of a type other than ReturnData fails the cast with ClassCastException.
     */
    public ReturnData certApply(CertApplyVO certApplyVO) throws Exception {
        return (ReturnData) invoke("certApply", certApplyVO);
    }

    public ReturnData certApplyUpdate(String certId, CertApplyVO certApplyVO) throws Exception {
        return (ReturnData) invoke("certApplyUpdate", certId, certApplyVO);
    }

    public ReturnData auditPassed(String certId) throws Exception {
        return (ReturnData) invoke("auditPassed", certId);
    }

    public ReturnData auditRefused(String certId, String refusedDesc) throws Exception {
        return (ReturnData) invoke("auditRefused", certId, refusedDesc);
    }

    public ReturnData certFreeze(String certId) throws Exception {
        return (ReturnData) invoke("certFreeze", certId);
    }

    public ReturnData certUnFreeze(String certId) throws Exception {
        return (ReturnData) invoke("certUnFreeze", certId);
    }

    public ReturnData certRevoke(String certId) throws Exception {
        return (ReturnData) invoke("certRevoke", certId);
    }

    public ReturnData certDelete(String certId) throws Exception {
        return (ReturnData) invoke("certDelete", certId);
    }

    public ReturnData certRenew(String certId) throws Exception {
        return (ReturnData) invoke("certRenew", certId);
    }

    public ReturnData certRenew(String certId, String p10, String keyAlg, String keyLen) throws Exception {
        // Sends four arguments, certId, p10, keyAlg and keyLen, where the one-argument certRenew
        // sends only certId.
        return (ReturnData) invoke("certRenew", certId, p10, keyAlg, keyLen);
    }

    public ReturnData certUpdate(String certId) throws Exception {
        return (ReturnData) invoke("certUpdate", certId);
    }

    public ReturnData certUpdate(String certId, String p10, String keyAlg, String keyLen) throws Exception {
        return (ReturnData) invoke("certUpdate", certId, p10, keyAlg, keyLen);
    }

    public ReturnData codeResend(String certId) throws Exception {
        return (ReturnData) invoke("codeResend", certId);
    }

    public ReturnData certSign(String orderId, String certType, String certId) throws Exception {
        return (ReturnData) invoke("certSign", orderId, certType, certId);
    }

    public ReturnData certErrorSync(String certId, String reason) throws Exception {
        return (ReturnData) invoke("certErrorSync", certId, reason);
    }

    public StaResult[] statistic(StaCondition staCondition) throws Exception {
        // convert turns the returned object into StaResult[] before the cast; the other four array
        // operations follow the same pattern.
        return (StaResult[]) JavaUtils.convert(invoke("statistic", staCondition), StaResult[].class);
    }

    public SearchResult[] searchCert(SearchCondition searchCondition) throws Exception {
        return (SearchResult[]) JavaUtils.convert(invoke("searchCert", searchCondition), SearchResult[].class);
    }

    public ReqResult[] searchReq(ReqCondition reqCondition) throws Exception {
        return (ReqResult[]) JavaUtils.convert(invoke("searchReq", reqCondition), ReqResult[].class);
    }

    public LogResult[] searchLog(LogCondition logCondition) throws Exception {
        return (LogResult[]) JavaUtils.convert(invoke("searchLog", logCondition), LogResult[].class);
    }

    public LogStaResult[] staLog(LogStaCondition staCondition) throws Exception {
        return (LogStaResult[]) JavaUtils.convert(invoke("staLog", staCondition), LogStaResult[].class);
    }

    public SearchReturnData searchCertLimited(SearchCondition searchCondition) throws Exception {
        return (SearchReturnData) invoke("searchCertLimited", searchCondition);
    }

    /**
     * Makes one RPC call of the operation to the endpoint, with the value types registered.
     */
    private Object invoke(String operation, Object... args) throws Exception {
        // createCall is declared to return javax.xml.rpc.Call; the cast gives access to Axis's
        // registerTypeMapping with serializer factories.
        Call call = (Call) service.createCall();
        call.setTargetEndpointAddress(new URL(endpoint));
        call.setOperationName(new QName(NAMESPACE, operation));
        // All thirteen value types are registered on every call, each as urn:CSProcessor plus its
        // simple name, for example CertApplyVO; a new bean type needs an entry in VALUE_TYPES to
        // get a mapping.
        for (Class<?> type : VALUE_TYPES) {
            QName qname = new QName(NAMESPACE, type.getSimpleName());
            call.registerTypeMapping(type, qname, new BeanSerializerFactory(type, qname),
                    new BeanDeserializerFactory(type, qname));
        }
        // The varargs array becomes the RPC parameters in order; a SOAP fault comes back as an
        // exception thrown here.
        return call.invoke(args);
    }

}

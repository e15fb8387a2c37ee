/*
 * Keeps every certificate record and operation history in memory for the life of the JVM, and Axis
 * serves one instance to all callers. Each state-changing call goes through change, which returns
 * NOT_FOUND for an unknown id. The queries treat a null or empty condition as matching everything.
 * The extra arguments of auditRefused, certSign and the four-argument renew and update are not
 * stored.
 */
package com.lorvatix.ra.cs.stub;

import com.lorvatix.ra.cs.generated.CSProcessor;
import com.lorvatix.ra.cs.generated.CSProcessorSoapBindingStub;
import com.lorvatix.ra.cs.generated.CertApplyVO;
import com.lorvatix.ra.cs.generated.LogCondition;
import com.lorvatix.ra.cs.generated.LogResult;
import com.lorvatix.ra.cs.generated.LogStaCondition;
import com.lorvatix.ra.cs.generated.LogStaResult;
import com.lorvatix.ra.cs.generated.ReqCondition;
import com.lorvatix.ra.cs.generated.ReqResult;
import com.lorvatix.ra.cs.generated.ReturnData;
import com.lorvatix.ra.cs.generated.SearchCondition;
import com.lorvatix.ra.cs.generated.SearchResult;
import com.lorvatix.ra.cs.generated.SearchReturnData;
import com.lorvatix.ra.cs.generated.StaCondition;
import com.lorvatix.ra.cs.generated.StaResult;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * Stand-in for the certificate service, not the real one: one in-memory store of certificate
 * records and a history of (certId, operation), served over SOAP by Axis' SimpleAxisServer on the
 * loopback address at http://127.0.0.1:&lt;port&gt;/axis/services/CSProcessor.
 *
 * Run: CSProcessorStub [port] (0 picks a free port).
 */
public class CSProcessorStub implements CSProcessor {

    public static final String SUCCESS = "0000";

    public static final String NOT_FOUND = "2001";

    /** The most records searchCertLimited returns. */
    public static final int LIMIT = 100;

    private int sequence = 0;

    private final Map<String, SearchResult> records = new LinkedHashMap<String, SearchResult>();

    private final List<LogResult> history = new ArrayList<LogResult>();

    public synchronized ReturnData certApply(CertApplyVO certApplyVO) {
        SearchResult record = new SearchResult();
        record.setCertId(String.format("CERT%06d", ++sequence));
        records.put(record.getCertId(), record);
        return certApplyUpdate(record.getCertId(), certApplyVO, "APPLIED", "certApply");
    }

    public ReturnData certApplyUpdate(String certId, CertApplyVO certApplyVO) {
        return certApplyUpdate(certId, certApplyVO, null, "certApplyUpdate");
    }

    public ReturnData auditPassed(String certId) {
        return change(certId, "PASSED", "auditPassed");
    }

    public ReturnData auditRefused(String certId, String refusedDesc) {
        return change(certId, "REFUSED", "auditRefused");
    }

    public ReturnData certFreeze(String certId) {
        return change(certId, "FROZEN", "certFreeze");
    }

    public ReturnData certUnFreeze(String certId) {
        return change(certId, "VALID", "certUnFreeze");
    }

    public ReturnData certRevoke(String certId) {
        return change(certId, "REVOKED", "certRevoke");
    }

    public synchronized ReturnData certDelete(String certId) {
        ReturnData data = change(certId, null, "certDelete");
        records.remove(certId);
        return data;
    }

    public ReturnData certRenew(String certId) {
        return change(certId, "VALID", "certRenew");
    }

    public ReturnData certRenew(String certId, String p10, String keyAlg, String keyLen) {
        return change(certId, "VALID", "certRenew");
    }

    public ReturnData certUpdate(String certId) {
        return change(certId, "VALID", "certUpdate");
    }

    public ReturnData certUpdate(String certId, String p10, String keyAlg, String keyLen) {
        return change(certId, "VALID", "certUpdate");
    }

    public ReturnData codeResend(String certId) {
        return change(certId, null, "codeResend");
    }

    public ReturnData certSign(String orderId, String certType, String certId) {
        return change(certId, "VALID", "certSign");
    }

    public ReturnData certErrorSync(String certId, String reason) {
        return change(certId, null, "certErrorSync");
    }

    public synchronized StaResult[] statistic(StaCondition staCondition) {
        Map<String, StaResult> counts = new LinkedHashMap<String, StaResult>();
        for (SearchResult record : records.values()) {
            if (matches(staCondition.getCertType(), record.getCertType())) {
                StaResult result = counts.get(record.getStatus());
                if (result == null) {
                    result = new StaResult();
                    result.setStatus(record.getStatus());
                    counts.put(record.getStatus(), result);
                }
                result.setCount(result.getCount() + 1);
            }
        }
        return counts.values().toArray(new StaResult[0]);
    }

    public synchronized SearchResult[] searchCert(SearchCondition searchCondition) {
        List<SearchResult> found = new ArrayList<SearchResult>();
        for (SearchResult record : records.values()) {
            if (matches(searchCondition.getUserName(), record.getUserName())
                    && matches(searchCondition.getCertType(), record.getCertType())
                    && matches(searchCondition.getStatus(), record.getStatus())) {
                found.add(record);
            }
        }
        return found.toArray(new SearchResult[0]);
    }

    public synchronized ReqResult[] searchReq(ReqCondition reqCondition) {
        List<ReqResult> found = new ArrayList<ReqResult>();
        for (LogResult entry : history) {
            if (entry.getCertId().equals(reqCondition.getCertId())) {
                ReqResult result = new ReqResult();
                result.setCertId(entry.getCertId());
                result.setOperation(entry.getOperation());
                found.add(result);
            }
        }
        return found.toArray(new ReqResult[0]);
    }

    public synchronized LogResult[] searchLog(LogCondition logCondition) {
        List<LogResult> found = new ArrayList<LogResult>();
        for (LogResult entry : history) {
            if (entry.getOperation().equals(logCondition.getOperation())) {
                found.add(entry);
            }
        }
        return found.toArray(new LogResult[0]);
    }

    public synchronized LogStaResult[] staLog(LogStaCondition staCondition) {
        Map<String, LogStaResult> counts = new LinkedHashMap<String, LogStaResult>();
        for (LogResult entry : history) {
            if (matches(staCondition.getCertId(), entry.getCertId())) {
                LogStaResult result = counts.get(entry.getOperation());
                if (result == null) {
                    result = new LogStaResult();
                    result.setOperation(entry.getOperation());
                    counts.put(entry.getOperation(), result);
                }
                result.setCount(result.getCount() + 1);
            }
        }
        return counts.values().toArray(new LogStaResult[0]);
    }

    public SearchReturnData searchCertLimited(SearchCondition searchCondition) {
        SearchResult[] found = searchCert(searchCondition);
        SearchReturnData data = new SearchReturnData();
        data.setTotal(found.length);
        data.setResults(Arrays.copyOf(found, Math.min(found.length, LIMIT)));
        return data;
    }

    private synchronized ReturnData certApplyUpdate(String certId, CertApplyVO certApplyVO, String status,
            String operation) {
        ReturnData data = change(certId, status, operation);
        if (SUCCESS.equals(data.getCode())) {
            records.get(certId).setUserName(certApplyVO.getUserName());
            records.get(certId).setCertType(certApplyVO.getCertType());
        }
        return data;
    }

    /**
     * Sets the record's status, unless status is null, and adds the operation to the history. An
     * unknown certId changes nothing.
     */
    private synchronized ReturnData change(String certId, String status, String operation) {
        ReturnData data = new ReturnData();
        SearchResult record = records.get(certId);
        if (record == null) {
            data.setCode(NOT_FOUND);
            data.setMessage("certId[" + certId + "] not found");
            return data;
        }
        if (status != null) {
            record.setStatus(status);
        }
        LogResult entry = new LogResult();
        entry.setCertId(certId);
        entry.setOperation(operation);
        history.add(entry);
        data.setCode(SUCCESS);
        data.setCertId(certId);
        return data;
    }

    /** An empty condition matches every value. */
    private static boolean matches(String condition, String value) {
        return condition == null || condition.length() == 0 || condition.equals(value);
    }

    /**
     * Starts the service on the loopback port (0 picks a free one), with one store for all
     * requests, and returns the port.
     */
    public static int serve(int port) throws Exception {
        StringBuilder wsdd = new StringBuilder();
        wsdd.append("<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\"")
                .append(" xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">")
                .append("<transport name=\"http\"><requestFlow>")
                .append("<handler type=\"java:org.apache.axis.handlers.http.URLMapper\"/>")
                .append("</requestFlow></transport>")
                .append("<service name=\"CSProcessor\" provider=\"java:RPC\">")
                .append("<parameter name=\"className\" value=\"").append(CSProcessorStub.class.getName()).append("\"/>")
                .append("<parameter name=\"allowedMethods\" value=\"*\"/>")
                .append("<parameter name=\"scope\" value=\"Application\"/>");
        for (Class<?> type : CSProcessorSoapBindingStub.VALUE_TYPES) {
            wsdd.append("<beanMapping xmlns:ns=\"").append(CSProcessorSoapBindingStub.NAMESPACE)
                    .append("\" qname=\"ns:").append(type.getSimpleName())
                    .append("\" languageSpecificType=\"java:").append(type.getName()).append("\"/>");
        }
        wsdd.append("</service></deployment>");

        SimpleAxisServer server = new SimpleAxisServer();
        server.setMyConfig(new FileProvider(new ByteArrayInputStream(wsdd.toString().getBytes("UTF-8"))));
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        server.setServerSocket(socket);
        server.start(true);
        return socket.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        int port = serve(args.length > 0 ? Integer.parseInt(args[0]) : 9512);
        System.out.println("CS stand-in: http://127.0.0.1:" + port + "/axis/services/CSProcessor");
        Thread.currentThread().join();
    }

}

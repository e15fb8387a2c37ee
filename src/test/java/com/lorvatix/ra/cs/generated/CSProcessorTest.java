/*
 * Drives the generated SOAP client CSProcessor against the service that CSProcessorStub.serve
 * publishes once per class on a free loopback port. The helpers wrap the common steps. apply files
 * a certificate and returns its id through ok, which also asserts code 0000. search filters by
 * type and status, and status reduces that search to one word. The tests cover the audit outcomes,
 * a full life cycle of state changes, the history and statistics queries, the capped search, and
 * an unknown id.
 */
package com.lorvatix.ra.cs.generated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorvatix.ra.cs.stub.CSProcessorStub;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each test keeps to its own certType, as the stand-in keeps one store for all of them.
 */
public class CSProcessorTest {

    private static CSProcessor processor;

    @BeforeClass
    public static void startService() throws Exception {
        // serve(0) returns the port actually bound; the URL path has to end in the service name
        // CSProcessor that serve deploys.
        int port = CSProcessorStub.serve(0);
        processor = new CSProcessorServiceLocator()
                .getCSProcessor(new URL("http://127.0.0.1:" + port + "/axis/services/CSProcessor"));
    }

    private static String apply(String userName, String certType) throws Exception {
        CertApplyVO vo = new CertApplyVO();
        vo.setUserName(userName);
        vo.setCertType(certType);
        return ok(processor.certApply(vo));
    }

    private static String ok(ReturnData data) {
        // The server's message is the assertion text, so a failing call shows why. The certId is
        // returned so apply can hand it to later calls.
        assertEquals(data.getMessage(), "0000", data.getCode());
        return data.getCertId();
    }

    private static SearchResult[] search(String certType, String status) throws Exception {
        SearchCondition condition = new SearchCondition();
        condition.setCertType(certType);
        condition.setStatus(status);
        return processor.searchCert(condition);
    }

    private static String status(String certType) throws Exception {
        SearchResult[] found = search(certType, null);
        // Only the first record of the type is read, so this is meaningful only while the type
        // holds one record. An empty result is reported as DELETED because certDelete removes the
        // record from the store.
        return found.length == 0 ? "DELETED" : found[0].getStatus();
    }

    @Test
    public void applyAndAudit() throws Exception {
        String passed = apply("ann", "AUDIT");
        String refused = apply("bob", "AUDIT");
        ok(processor.auditPassed(passed));
        ok(processor.auditRefused(refused, "incomplete"));

        SearchResult[] found = search("AUDIT", "PASSED");
        assertEquals(1, found.length);
        assertEquals(passed, found[0].getCertId());
        assertEquals("ann", found[0].getUserName());
        found = search("AUDIT", "REFUSED");
        assertEquals(1, found.length);
        assertEquals(refused, found[0].getCertId());
    }

    @Test
    public void lifecycle() throws Exception {
        String certId = apply("cat", "LIFE");
        assertEquals("APPLIED", status("LIFE"));
        CertApplyVO update = new CertApplyVO();
        update.setUserName("dan");
        update.setCertType("LIFE");
        // certApplyUpdate replaces the user name of the existing record; the search below checks
        // that dan replaced cat.
        ok(processor.certApplyUpdate(certId, update));
        assertEquals("dan", search("LIFE", null)[0].getUserName());

        ok(processor.auditPassed(certId));
        ok(processor.certSign("order-1", "LIFE", certId));
        assertEquals("VALID", status("LIFE"));
        // codeResend and certErrorSync must succeed without touching the status, so it stays
        // VALID.
        ok(processor.codeResend(certId));
        ok(processor.certErrorSync(certId, "timeout"));
        assertEquals("VALID", status("LIFE"));

        // Each renew or update overload is preceded by a freeze, so every return to VALID is seen
        // starting from FROZEN.
        ok(processor.certFreeze(certId));
        assertEquals("FROZEN", status("LIFE"));
        ok(processor.certUnFreeze(certId));
        assertEquals("VALID", status("LIFE"));
        ok(processor.certFreeze(certId));
        ok(processor.certRenew(certId));
        assertEquals("VALID", status("LIFE"));
        ok(processor.certFreeze(certId));
        ok(processor.certRenew(certId, "p10", "RSA", "2048"));
        assertEquals("VALID", status("LIFE"));
        ok(processor.certFreeze(certId));
        ok(processor.certUpdate(certId));
        assertEquals("VALID", status("LIFE"));
        ok(processor.certFreeze(certId));
        ok(processor.certUpdate(certId, "p10", "SM2", "256"));
        assertEquals("VALID", status("LIFE"));

        ok(processor.certRevoke(certId));
        assertEquals("REVOKED", status("LIFE"));
        ok(processor.certDelete(certId));
        assertEquals("DELETED", status("LIFE"));
    }

    @Test
    public void queries() throws Exception {
        String first = apply("eve", "QUERY");
        String second = apply("fay", "QUERY");
        apply("gus", "QUERY");
        ok(processor.auditPassed(first));
        ok(processor.auditPassed(second));

        StaCondition staCondition = new StaCondition();
        staCondition.setCertType("QUERY");
        Map<String, Integer> counts = new HashMap<String, Integer>();
        // statistic gives one entry per status. With three applications and two audits passed,
        // that is APPLIED 1 and PASSED 2, which is exactly two keys.
        for (StaResult result : processor.statistic(staCondition)) {
            counts.put(result.getStatus(), result.getCount());
        }
        assertEquals(2, counts.size());
        assertEquals(Integer.valueOf(1), counts.get("APPLIED"));
        assertEquals(Integer.valueOf(2), counts.get("PASSED"));

        ReqCondition reqCondition = new ReqCondition();
        reqCondition.setCertId(first);
        // The request history for one id comes back in call order: certApply, then auditPassed.
        ReqResult[] requests = processor.searchReq(reqCondition);
        assertEquals(2, requests.length);
        assertEquals("certApply", requests[0].getOperation());
        assertEquals("auditPassed", requests[1].getOperation());

        LogCondition logCondition = new LogCondition();
        logCondition.setOperation("auditPassed");
        List<String> logged = new ArrayList<String>();
        for (LogResult entry : processor.searchLog(logCondition)) {
            assertEquals("auditPassed", entry.getOperation());
            logged.add(entry.getCertId());
        }
        // The log query spans the history of every test in the shared store, so only membership is
        // asserted, not a count.
        assertTrue(logged.contains(first) && logged.contains(second));

        LogStaCondition logStaCondition = new LogStaCondition();
        logStaCondition.setCertId(second);
        LogStaResult[] operations = processor.staLog(logStaCondition);
        assertEquals(2, operations.length);
        assertEquals("certApply", operations[0].getOperation());
        assertEquals(1, operations[0].getCount());
        assertEquals("auditPassed", operations[1].getOperation());
        assertEquals(1, operations[1].getCount());

        // With LIMIT 100 this files 101 records, so total reports 101 while results is capped at
        // 100.
        for (int i = 0; i < CSProcessorStub.LIMIT + 1; i++) {
            apply("user" + i, "LIMIT");
        }
        SearchCondition searchCondition = new SearchCondition();
        searchCondition.setCertType("LIMIT");
        SearchReturnData limited = processor.searchCertLimited(searchCondition);
        assertEquals(CSProcessorStub.LIMIT + 1, limited.getTotal());
        assertEquals(CSProcessorStub.LIMIT, limited.getResults().length);
        assertEquals("LIMIT", limited.getResults()[0].getCertType());
    }

    @Test
    public void unknownCertId() throws Exception {
        // A certId that was never issued must give a non-success code and a message that names the
        // id.
        ReturnData data = processor.certFreeze("NO-SUCH-CERT");
        assertNotEquals("0000", data.getCode());
        assertTrue(data.getMessage(), data.getMessage().contains("NO-SUCH-CERT"));
    }

}

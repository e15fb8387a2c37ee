/*
 * Runs RAClient end to end against an RAServerStub started in the same JVM on free loopback ports.
 * One plain server is shared by the socket, HTTP and error tests, while sslSocket builds and stops
 * its own TLS server. Each success case sends transaction 0001 with locale en_US and checks the
 * echoed code, the SUCCESS result and the locale message. Each failure case goes through
 * assertFails, which requires a RATKException with an exact code and message.
 */
package cfca.ra.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cfca.ra.common.vo.request.TxRequestVO;
import cfca.ra.common.vo.response.TxResponseVO;
import cfca.ra.stub.RAServerStub;
import cfca.ra.toolkit.exception.RATKException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RAClientTest {

    private static final String KEY_STORE = "stubs/tls/keystore.p12";

    private static final String TRUST_STORE = "stubs/tls/truststore.p12";

    private static final String PASSWORD = "changeit";

    private static RAServerStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 for both listeners lets the system choose free ports, which the tests read back
        // through getSocketPort and getHttpPort; a null context gives plain sockets and plain
        // HTTP.
        server = new RAServerStub(0, 0, null);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static TxRequestVO request(String txCode) {
        TxRequestVO request = new TxRequestVO();
        request.setTxCode(txCode);
        request.setLocale("en_US");
        return request;
    }

    private static void assertAnswered(RAClient client) throws Exception {
        TxResponseVO response = client.process(request("0001"));
        assertEquals("0001", response.getTxCode());
        assertEquals(RAClient.SUCCESS, response.getResultCode());
        assertEquals("processed for locale en_US", response.getResultMessage());
    }

    @Test
    public void socket() throws Exception {
        assertAnswered(new RAClient("127.0.0.1", server.getSocketPort(), 3000, 5000));
    }

    @Test
    public void http() throws Exception {
        assertAnswered(new RAClient("http://127.0.0.1:" + server.getHttpPort() + "/", 3000, 5000));
    }

    @Test
    public void sslSocket() throws Exception {
        // This server demands a client certificate, so initSSL must run on the client before
        // process or the handshake cannot complete; both sides load the same key and trust stores.
        RAServerStub tls = new RAServerStub(0, 0, RAServerStub.sslContext(KEY_STORE, TRUST_STORE, PASSWORD));
        try {
            RAClient client = new RAClient("localhost", tls.getSocketPort(), 3000, 5000);
            client.initSSL(KEY_STORE, PASSWORD, TRUST_STORE, PASSWORD);
            assertAnswered(client);

            // The certificate names localhost only, so the same server reached by its address is refused.
            RAClient byAddress = new RAClient("127.0.0.1", tls.getSocketPort(), 3000, 5000);
            byAddress.initSSL(KEY_STORE, PASSWORD, TRUST_STORE, PASSWORD);
            assertFails("1004", "Error sending the request", () -> byAddress.process(request("0001")));
        } finally {
            tls.stop();
        }
    }

    @Test
    public void errors() throws Exception {
        RAClient client = new RAClient("127.0.0.1", server.getSocketPort(), 3000, 5000);
        assertFails("1107", "参数为空: TxRequestVO", () -> client.process(null));
        assertFails("1001", "Request message format error", () -> client.process(request("9999")));
        assertFails("1003", "SSL 初始化错误", () -> client.initSSL(KEY_STORE, "wrong", TRUST_STORE, PASSWORD));

        // Binding a loopback port and closing it at once leaves a port with no listener, so the
        // connection is refused and the client must report 1009.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        assertFails("1009", "Communication error",
                () -> new RAClient("127.0.0.1", closed.getLocalPort(), 3000, 5000).process(request("0001")));

        // A server that announces 10 bytes and sends 3.
        try (ServerSocket early = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The peer first reads the client's whole framed request, length then body, so the
            // client's send finishes. It then announces 10 bytes, writes only 3 and closes the
            // socket on leaving the try block. The client meets end of stream after 3 bytes,
            // giving data length[10] and total read length[3].
            Thread peer = new Thread(() -> {
                try (Socket s = early.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    in.readFully(new byte[in.readInt()]);
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeInt(10);
                    out.write("abc".getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            peer.start();
            assertFails("1006", "Response data incomplete: data length[10], total read length[3]",
                    () -> new RAClient("127.0.0.1", early.getLocalPort(), 3000, 5000).process(request("0001")));
            // Joining ensures the peer has finished with the accepted socket before
            // try-with-resources closes the listening socket.
            peer.join();
        }
    }

    /**
     * Unlike Runnable, this interface lets the lambdas throw checked exceptions.
     */
    private interface Job {
        void run() throws Exception;
    }

    private static void assertFails(String code, String message, Job job) throws Exception {
        try {
            job.run();
            // fail throws an AssertionError, not a RATKException, so it escapes the catch below
            // and a call that does not fail makes the test fail.
            fail("no error " + code);
        } catch (RATKException e) {
            assertEquals(code, e.getCode());
            assertEquals(message, e.getMessage());
        }
    }

}

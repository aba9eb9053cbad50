package lorvivex.comms;

import static org.junit.jupiter.api.Assertions.*;

import devicestub.DeviceStandIn;
import lorvivex.utils.AppDataException;
import lorvivex.utils.AppException;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** DeviceResponse parsing, and DeviceProxy against the device stand-in. */
class DeviceTest {

    /**
     * The loopback address as text, the form setHostInfo takes.
     */
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

    @Test
    void responseReadsCodeMessageAndDataOrFailsOnBadXml() throws Exception {
        // The code comes from reshdr's opcode attribute and the message from msg; the first
        // element inside resdata becomes mResponseXml.
        DeviceResponse ok = new DeviceResponse("<response><reshdr opcode='0' msg='done' ></reshdr>"
                + "<resdata><csr alias='a1' pem='x'></csr></resdata></response>");
        assertEquals(0, ok.mResponseCode);
        assertEquals("done", ok.mResponseMsg);
        assertEquals("a1", ok.mResponseXml.getProperty("alias"));
        assertTrue(ok.mResponseData.startsWith("<csr") && ok.mResponseData.contains("a1"), ok.mResponseData);

        DeviceResponse failed = new DeviceResponse("<response><reshdr opcode='3' msg='no such alias' ></reshdr><resdata></resdata></response>");
        assertEquals(3, failed.mResponseCode);
        assertEquals("no such alias", failed.mResponseMsg);
        // With an empty resdata, the parser gives no XML and an empty data string.
        assertNull(failed.mResponseXml);
        assertEquals("", failed.mResponseData);

        // Truncated XML is reported as AppDataException.
        assertThrows(AppDataException.class, () -> new DeviceResponse("<response><reshdr opcode='0'"));
    }

    @Test
    void proxyPostsFormDataWithTheCookieAndReadsCodeBaseFiles() throws Exception {
        Map<String, String> options = new HashMap<>();
        File props = File.createTempFile("props", ".xml");
        // The file starts with a comment line. Both reads below return it without that line, but
        // only the local file read keeps the trailing newline.
        Files.writeString(props.toPath(), "# comment\n<properties log-level='1'/>\n");
        options.put("properties", props.getPath());
        DeviceStandIn device = new DeviceStandIn(0, options);
        try {
            DeviceProxy proxy = DeviceProxy.getDeviceProxy(false);
            proxy.setHostInfo(HOST, device.getPort(), "http");
            proxy.setCookies("session=42");
            String answer = proxy.sendRequest("/ems/cgi-bin/lorvivex_cgi", "plugin-opcode=103&alias=a%26b%3D");
            assertEquals("a&b=", device.mForms.get(0).get("alias"));
            assertEquals("session=42", device.mLastCookie);
            assertEquals("Trusted certificate a&b= not found", new DeviceResponse(answer).mResponseMsg);

            assertEquals("<properties log-level='1'/>", proxy.getFileData("/lorvivex/lorvivex_properties.xml"));
            proxy.isApplet(false);
            assertEquals("<properties log-level='1'/>\n", proxy.getFileData(props.getPath()));
        } finally {
            device.stop();
        }
    }

    @Test
    void proxyReportsARefusedConnection() throws Exception {
        int port;
        // Binding and then closing a socket gives a port that was free a moment ago and now has no
        // listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        DeviceProxy proxy = DeviceProxy.getDeviceProxy(false);
        proxy.setHostInfo(HOST, port, "http");
        AppException e = assertThrows(AppException.class, () -> proxy.sendRequest("/ems/cgi-bin/lorvivex_cgi", "plugin-opcode=101"));
        // The detailed message starts with the proxy's own line, followed by the underlying
        // ConnectException.
        assertTrue(e.getDetailedMessage().startsWith("Could not send the request to the device\njava.net.ConnectException"), e.getDetailedMessage());
    }
}

package lorvivex.utils;

import static org.junit.jupiter.api.Assertions.*;

import lorvivex.data.KeyValuePair;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The AppUtils rules that requests, lists and CSRs rest on. */
class AppUtilsTest {

    @Test
    void postDataEncodesValuesThatGetParamValueReadsBack() {
        Vector pairs = new Vector();
        pairs.add(new KeyValuePair("plugin-opcode", "302"));
        pairs.add(new KeyValuePair("app-names", "a,b&c=d"));
        pairs.add(new KeyValuePair("empty", null));
        String data = AppUtils.getPostFormatData(pairs);
        assertEquals("plugin-opcode=302&app-names=a%2Cb%26c%3Dd&empty=", data);
        assertEquals("a,b&c=d", AppUtils.getParamValue(data, "APP-NAMES"));
        assertNull(AppUtils.getParamValue(data, "empty"));
        assertNull(AppUtils.getParamValue(data, "alias"));
    }

    @Test
    void partFromDnFindsAKeyIgnoringCaseOrGivesEmpty() {
        String dn = "CN=host.example, O=Acme, C=US";
        assertEquals("host.example", AppUtils.getPartFromDN(dn, "cn"));
        assertEquals("US", AppUtils.getPartFromDN(dn, "C"));
        assertEquals("", AppUtils.getPartFromDN(dn, "OU"));
        assertEquals("", AppUtils.getPartFromDN(null, "CN"));
    }

    @Test
    void formatCsrWrapsTheBodyIntoLinesInsideHeaderAndFooter() {
        String body = "A".repeat(150);
        String formatted = AppUtils.formatCSR("-----BEGIN CERTIFICATE REQUEST-----" + body + "-----END CERTIFICATE REQUEST-----");
        assertEquals("-----BEGIN CERTIFICATE REQUEST-----\n" + "A".repeat(65) + "\n" + "A".repeat(65) + "\n" + "A".repeat(20)
                + "\n-----END CERTIFICATE REQUEST-----", formatted);
        assertNull(AppUtils.formatCSR(null));
    }

    private static boolean isOpen(File file) throws Exception {
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file.toPath());
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }

    @Test
    void certificateFilesAreClosedAfterReading() throws Exception {
        File file = File.createTempFile("cert", ".pem");
        Files.writeString(file.toPath(), lorvivex.AppletHost.newCert("file.example", 30));
        assertNotNull(AppUtils.getX509Cert(file));
        assertFalse(isOpen(file));
        assertEquals(1, AppUtils.getCertsList(file).size());
        assertFalse(isOpen(file));
    }

    @Test
    void extractCertsReadsEveryGoodBlockAndSkipsABadOne() throws Exception {
        String a = lorvivex.AppletHost.newCert("a.example", 30).trim();
        String b = lorvivex.AppletHost.newCert("b.example", 30).trim();
        String bad = "-----BEGIN CERTIFICATE-----\nAAAA\n-----END CERTIFICATE-----";
        Vector certs = AppUtils.extractCerts(a + "\n" + bad + "\n" + b + "\n");
        assertEquals(2, certs.size());
        assertTrue(((X509Certificate) certs.get(0)).getSubjectDN().getName().contains("CN=a.example"));
        assertTrue(((X509Certificate) certs.get(1)).getSubjectDN().getName().contains("CN=b.example"));
    }
}

/*
 * Exercises the server certificate page: WAPI import, adding self-signed certificates and signing
 * requests, advanced key settings, the pending request dialog and binding applications to
 * certificates. Tests fill host.mDevice's mServer, mCsrs and mBindings maps, drive the dialogs
 * through AppletHost's helpers, then check the UI and the forms the device recorded in mForms.
 * Those forms are told apart by their plugin-opcode: 202 adds, 203 imports for a pending request,
 * 208 is the WAPI import and 302 saves bindings. lastForm picks the newest form with a given
 * opcode, so a test checks what its own action sent. Two flows clear OFF_EDT before acting and
 * expect it to be empty afterwards.
 */
package lorvivex;

import static lorvivex.AppletHost.*;
import static org.junit.jupiter.api.Assertions.*;

import lorvivex.comms.DeviceProxy;
import lorvivex.utils.AppUtils;
import lorvivex.widgets.AppTextField;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 8 to 12 of the server certificates, through the applet as its host runs it. */
class ServerCertJobsTest {

    /**
     * Created in start() or directly by a test, and closed after each test.
     */
    private AppletHost host;

    @AfterEach
    void close() {
        if (host != null) host.close();
    }

    /**
     * Every alias gets the same newCert number, 200, and a subject of alias plus ".example".
     */
    private JTable start(String... aliases) throws Exception {
        host = new AppletHost("server-certs");
        for (String alias : aliases) host.mDevice.mServer.put(alias, newCert(alias + ".example", 200));
        return host.start();
    }

    /**
     * Scans every form and keeps overwriting the match, so the newest one wins; it is null when no
     * form has that opcode.
     */
    private Map<String, String> lastForm(String opcode) {
        Map<String, String> found = null;
        for (Map<String, String> form : host.mDevice.mForms) {
            if (opcode.equals(form.get("plugin-opcode"))) found = form;
        }
        return found;
    }

    /**
     * The index counts AppTextField components in the order findAll returns them; in the Add
     * dialog 0 is the alias, 1 the validity, 2 the common name, 7 the country and 8 the email
     * address.
     */
    private static void setText(JDialog dialog, int index, String text) throws Exception {
        onEdt(() -> { findAll(dialog, AppTextField.class).get(index).setText(text); return null; });
    }

    /** The Add dialog with alias, validity and common name filled in. */
    private JDialog add(String alias) throws Exception {
        click(host.mApplet, "Add");
        JDialog add = dialog("Add Server Certificate");
        setText(add, 0, alias);
        // A validity of 30 days lies inside the accepted 1 to 9999 range.
        setText(add, 1, "30");
        setText(add, 2, alias + ".example");
        return add;
    }

    @Test
    void job8_wapiImportSends208AndListsTheCertificate() throws Exception {
        JTable table = start("s1");
        File file = File.createTempFile("wapi", ".pem");
        Files.writeString(file.toPath(), newCert("wapi.example", 30));

        click(host.mApplet, "WAPI Import");
        JDialog dialog = dialog("Import WAPI Certificate");
        setText(dialog, 0, "wapi1");
        setText(dialog, 1, file.getPath());
        click(dialog, "Import");
        assertTrue(answer("OK").contains("wapi1"));
        waitFor(() -> table.getRowCount() == 2 ? true : null);
        // The WAPI import is posted as opcode 208 with wapi-cert set to "1".
        assertEquals("1", lastForm("208").get("wapi-cert"));
        assertTrue(host.mDevice.mServer.containsKey("wapi1"));
    }

    @Test
    void job9_addRefusesAnEmptyAliasThenAddsASelfSignedCertificateListedAfterClose() throws Exception {
        JTable table = start("s1");
        JDialog add = add("");
        click(add, "Apply");
        // Each validation problem is one line ending in a newline, so even a single problem ends
        // with "\n".
        assertEquals("Enter an alias.\n", answer("OK"));

        setText(add, 0, "self1");
        setText(add, 2, "self1.example");
        // Ticks the self-signed option, so Apply creates a certificate instead of a signing
        // request.
        click(add, "Create a self-signed certificate");
        click(add, "Apply");
        // lastForm returns null until an add request exists, so this polls until the opcode 202
        // form has reached the device.
        waitFor(() -> lastForm("202"));
        click(add, "Apply");
        assertEquals("The certificate was added.", answer("OK"));
        assertTrue(host.mDevice.mServer.containsKey("self1"));
        // Across both Apply clicks, only one 202 request is recorded.
        assertEquals(1, host.mDevice.mForms.stream().filter(f -> "202".equals(f.get("plugin-opcode"))).count());
        // The main list is refreshed when the dialog closes, and the new certificate is then
        // selected.
        click(add, "Close");
        waitFor(() -> table.getRowCount() == 2 ? true : null);
        assertEquals("self1", waitFor(() -> table.getSelectedRow() < 0 ? null : table.getValueAt(table.getSelectedRow(), 1)));
        assertEquals("self1.example", table.getValueAt(table.getSelectedRow(), 2));
    }

    @Test
    void job9_addCsrShowsItsPemWhichSaveWritesToAFile() throws Exception {
        start("s1");
        JDialog add = add("req1");
        // Without the self-signed option, Apply produces a signing request whose PEM opens in its
        // own dialog.
        click(add, "Apply");

        JDialog csr = dialog("Certificate Signing Request");
        String pem = onEdt(() -> find(csr, JTextArea.class, a -> true).getText());
        // mCsrs maps each alias to an array whose element 1 is the request's PEM.
        assertEquals(host.mDevice.mCsrs.get("req1")[1], pem);
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE REQUEST-----"));

        File file = File.createTempFile("req1", ".csr");
        click(csr, "Save");
        // The file chooser runs in its own dialog, found by scanning the showing windows for one
        // that contains a JFileChooser.
        JFileChooser chooser = waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && find((JDialog) w, JFileChooser.class, c -> true) != null)
                    return find((JDialog) w, JFileChooser.class, c -> true);
            }
            return null;
        });
        onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
        // The temporary file starts empty, so any length above zero shows the save has written.
        waitFor(() -> file.length() > 0 ? true : null);
        assertEquals(pem, Files.readString(file.toPath()));
    }

    @Test
    void job10_advancedSettingsGoIntoTheNextAdd() throws Exception {
        start("s1");
        JDialog add = add("adv1");
        click(add, "Advanced");
        JDialog advanced = dialog("Advanced Settings");
        assertFalse(onEdt(advanced::isResizable));
        // The two combo boxes offer the cipher and then the key size, read in component order.
        assertEquals(List.of("Triple DES", "IDEA", "1024", "2048"), onEdt(() -> {
            List<Object> offered = new java.util.ArrayList<>();
            for (JComboBox<?> box : findAll(advanced, JComboBox.class))
                for (int i = 0; i < box.getItemCount(); i++) offered.add(box.getItemAt(i));
            return offered;
        }));
        onEdt(() -> {
            // Picks 2048 in the second box, item 1 in the first list and item 0 in the second
            // list; the checks below show these become digitalSignature and serverAuth.
            findAll(advanced, JComboBox.class).get(1).setSelectedItem("2048");
            findAll(advanced, JList.class).get(0).setSelectedIndices(new int[] {1});
            findAll(advanced, JList.class).get(1).setSelectedIndices(new int[] {0});
            return null;
        });
        click(advanced, "OK");
        waitFor(() -> advanced.isShowing() ? null : true);
        // OK disposes of the dialog rather than only hiding it.
        assertFalse(onEdt(advanced::isDisplayable));

        click(add, "Create a self-signed certificate");
        click(add, "Apply");
        assertEquals("The certificate was added.", answer("OK"));
        Map<String, String> form = lastForm("202");
        // The cipher box was left on its first item, Triple DES, which is sent as des3.
        assertEquals(List.of("des3", "2048"), List.of(form.get("key-algo"), form.get("key-size")));
        assertTrue(form.get("openssl-conf").contains("keyUsage = digitalSignature\nextendedKeyUsage = serverAuth"));
        X509Certificate cert = AppUtils.getX509Cert(host.mDevice.mServer.get("adv1").trim());
        assertEquals(2048, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
        // In Java, key usage bit 0 is digitalSignature, and 1.3.6.1.5.5.7.3.1 is the serverAuth
        // extended key usage OID.
        assertTrue(cert.getKeyUsage()[0]);
        assertEquals(List.of("1.3.6.1.5.5.7.3.1"), cert.getExtendedKeyUsage());
    }

    @Test
    void job11_pendingCsrSortsViewsImportsDeletesAndRefreshesTheMainList() throws Exception {
        JTable main = start("s1");
        DeviceProxy proxy = DeviceProxy.getDeviceProxy(false);
        proxy.setHostInfo(InetAddress.getLoopbackAddress().getHostAddress(), host.mDevice.getPort(), "http");
        for (String alias : new String[] {"b2", "a1"}) {
            proxy.sendRequest("/ems/cgi-bin/lorvivex_cgi", "plugin-opcode=202&self-signed=false&validity=30&alias=" + alias
                    + "&openssl-conf=" + java.net.URLEncoder.encode("[ req ]\ndistinguished_name=dn\n[ dn ]\ncommonName=CN\ncommonName_value=" + alias + "\n", "UTF-8"));
        }
        click(host.mApplet, "Pending CSR");
        JDialog pending = dialog("Pending Certificate Signing Requests");
        JTable table = waitFor(() -> {
            JTable t = find(pending, JTable.class, x -> true);
            return t.getRowCount() == 2 ? t : null;
        });
        watch(table);
        OFF_EDT.clear();
        // Created as b2 then a1, the requests still list as a1, b2, and the first header click
        // flips that to b2, a1.
        assertEquals(List.of("a1", "b2"), column(table, 0));
        clickHeader(table, 0);
        assertEquals(List.of("b2", "a1"), column(table, 0));

        // After the flip, row 1 holds a1.
        clickRow(table, 1, false, 1);
        click(pending, "View");
        JDialog view = dialog("Certificate Signing Request");
        String pem = onEdt(() -> find(view, JTextArea.class, a -> true).getText());
        // The dialog shows formatCSR applied to the stored PEM with its newlines removed.
        assertEquals(AppUtils.formatCSR(host.mDevice.mCsrs.get("a1")[1].replace("\n", "")), pem);
        click(view, "Close");

        // After View closes, the table is back in a1, b2 order, so the test waits for that before
        // picking row 0.
        waitFor(() -> List.of("a1", "b2").equals(column(table, 0)) ? true : null);
        clickRow(table, 0, false, 1);
        click(pending, "Import");
        JDialog imp = dialog("Import Certificate");
        // The alias field is read-only here, because the alias comes from the selected request.
        assertFalse(onEdt(() -> findAll(imp, JTextField.class).get(0).isEditable()));
        // signCsr writes a certificate for the request to a file, and that file's path is put in
        // field 1.
        setText(imp, 1, signCsr(host.mDevice.mCsrs.get("a1")[1]).getPath());
        click(imp, "Import");
        assertTrue(answer("OK").contains("a1"));
        waitFor(() -> table.getRowCount() == 1 ? true : null);
        assertEquals("203", lastForm("203").get("plugin-opcode"));
        // The import moves a1 from the pending requests into the server certificates.
        assertTrue(host.mDevice.mServer.containsKey("a1") && !host.mDevice.mCsrs.containsKey("a1"));

        clickRow(table, 0, false, 1);
        click(pending, "Delete");
        assertEquals("Delete the selected requests?", answer("OK"));
        assertEquals("The following requests were deleted:\n1. b2", answer("OK"));
        waitFor(() -> table.getRowCount() == 0 ? true : null);

        click(pending, "Close");
        // Closing the pending dialog refreshes the main list to s1 plus a1, with a1 selected.
        waitFor(() -> main.getRowCount() == 2 ? true : null);
        assertEquals("a1", waitFor(() -> main.getSelectedRow() < 0 ? null : main.getValueAt(main.getSelectedRow(), 1)));
        assertEquals(List.of(), OFF_EDT);
    }

    @Test
    void pendingCsrHeaderClickAfterAFailedListSortsNothing() throws Exception {
        start("s1");
        host.mDevice.stop();
        click(host.mApplet, "Pending CSR");
        JDialog pending = dialog("Pending Certificate Signing Requests");
        assertTrue(answer("OK").startsWith("Could not get the list of requests."));
        JTable table = onEdt(() -> find(pending, JTable.class, t -> true));
        // A header click on the table left empty by the failure still shows zero rows.
        clickHeader(table, 0);
        assertEquals(0, onEdt(table::getRowCount));
    }

    @Test
    void job12_userAppsRefusesAnUnchangedSelectionThenMovesAnApplicationAfterConfirmation() throws Exception {
        host = new AppletHost("server-certs");
        host.mDevice.mServer.put("s1", newCert("s1.example", 200));
        host.mDevice.mServer.put("s2", newCert("s2.example", 200));
        // Before the change, s2 holds captive_portal and s1 holds web_admin.
        host.mDevice.mBindings.put("captive_portal", "s2");
        host.mDevice.mBindings.put("web_admin", "s1");
        JTable table = host.start();
        clickRow(table, column(table, 1).indexOf("s2"), false, 1);

        click(host.mApplet, "User Apps");
        JDialog apps = dialog("User Applications");
        JList<?> list = find(apps, JList.class, l -> true);
        assertEquals(3, onEdt(() -> list.getModel().getSize()));
        // The dialog offers three applications and preselects index 0, the one already bound to
        // the selected s2.
        assertArrayEquals(new int[] {0}, onEdt(list::getSelectedIndices));
        click(apps, "Apply");
        assertEquals("The selection has not changed.\n", answer("OK"));

        // Adding index 1, web_admin, moves it from s1 to s2, and the confirmation names it.
        onEdt(() -> { list.setSelectedIndices(new int[] {0, 1}); return null; });
        OFF_EDT.clear();
        click(apps, "Apply");
        assertTrue(answer("Yes").contains("Web Administration"));
        assertTrue(answer("OK").startsWith("The applications were saved."));
        waitFor(() -> apps.isShowing() ? null : true);
        // The 302 form lists only web_admin, with a trailing comma, even though index 0 stays
        // selected.
        assertEquals("web_admin,", lastForm("302").get("app-names"));
        // s1's Applications column becomes empty, while s2 lists both names in the order shown.
        waitFor(() -> "".equals(table.getValueAt(column(table, 1).indexOf("s1"), 5)) ? true : null);
        assertEquals("Captive Portal,Web Administration", table.getValueAt(column(table, 1).indexOf("s2"), 5));
        assertEquals("s2", host.mDevice.mBindings.get("web_admin"));
        assertEquals(List.of(), OFF_EDT);
    }

    @Test
    void addValidationNamesEveryBadFieldInOneMessageAndSendsNothing() throws Exception {
        start("s1");
        JDialog add = add("bad alias");
        // A validity of 0 is outside 1 to 9999, "U1" is not two letters and "nobody@" has no
        // domain.
        setText(add, 1, "0");
        setText(add, 7, "U1");
        setText(add, 8, "nobody@");
        int requests = host.mDevice.mForms.size();
        click(add, "Apply");
        assertEquals("The alias may hold only letters and digits, up to 31.\n"
                + "The validity must be a number of days from 1 to 9999.\n"
                + "The country must be two letters.\n"
                + "The email address is not valid.\n", answer("OK"));
        // The form count is unchanged, so a failed validation posts nothing.
        assertEquals(requests, host.mDevice.mForms.size());
    }

    @Test
    void userAppsRefusesTheWapiApplicationForANonWapiCertificate() throws Exception {
        JTable table = start("s1");
        clickRow(table, 0, false, 1);
        click(host.mApplet, "User Apps");
        JDialog apps = dialog("User Applications");
        // Index 2 is the WAPI application; s1 is not a WAPI certificate, so it is refused locally
        // without a 302 request.
        onEdt(() -> { find(apps, JList.class, l -> true).setSelectedIndices(new int[] {2}); return null; });
        click(apps, "Apply");
        assertEquals("The WAPI application can only use a WAPI certificate.", answer("OK"));
        assertNull(lastForm("302"));
        assertTrue(host.mDevice.mBindings.isEmpty());
    }
}

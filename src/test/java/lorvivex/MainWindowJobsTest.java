package lorvivex;

import static lorvivex.AppletHost.*;
import static org.junit.jupiter.api.Assertions.*;

import lorvivex.comms.DeviceResponse;
import lorvivex.comms.DummyProxy;
import lorvivex.data.DigitalCertsData;
import lorvivex.utils.AppResources;
import lorvivex.utils.AppUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 1 to 7 of the main window, through the applet as its host runs it. */
class MainWindowJobsTest {

    /**
     * Set by each test, directly or through trusted(), and closed after it.
     */
    private AppletHost host;

    @AfterEach
    void close() {
        // The null check covers a test that threw before it built a host.
        if (host != null) host.close();
    }

    /** An expired certificate: the first of DummyProxy's canned trusted list. */
    static String expiredPem() throws Exception {
        // Asks DummyProxy directly for opcode 101, the request the page lists with, passing no
        // path. The response data is DOM-encoded, so it is decoded before DigitalCertsData parses
        // it.
        DeviceResponse list = new DeviceResponse(new DummyProxy().sendRequest(null, "plugin-opcode=101"));
        DigitalCertsData data = new DigitalCertsData(AppUtils.decodeDOMEncoding(list.mResponseData));
        // Certificate 0 of that list is the one job1 expects to show as expired, with the subject
        // Temp Root CA.
        return AppUtils.getCertPEMText(data.getX509Cert(0));
    }

    /**
     * The second argument to newCert is 100 plus the alias's index, so trusted("b", "c", "a")
     * gives b 100, c 101 and a 102; job3's Expiry sort relies on these numbers.
     */
    private AppletHost trusted(String... aliases) throws Exception {
        host = new AppletHost("trusted-certs");
        for (int i = 0; i < aliases.length; i++) {
            // The tests expect rows in the order the aliases are put here, so this loop's order
            // sets the listing order.
            host.mDevice.mTrusted.put(aliases[i], newCert(aliases[i] + ".example", 100 + i));
        }
        return host;
    }

    private static int row(JTable table, String alias) throws Exception {
        // Looks the alias up in column 1 (Alias); the result is -1 when it is not listed.
        return column(table, 1).indexOf(alias);
    }

    @Test
    void job1_startListsCertificatesWithStatusSubjectIssuerExpiryAndApplications() throws Exception {
        // The app id "server-certs" picks the Server Certificates page, whose title is checked
        // below.
        host = new AppletHost("server-certs");
        host.mDevice.mServer.put("valid", newCert("valid.example", 400));
        host.mDevice.mServer.put("soon", newCert("soon.example", 10));
        // The three entries cover the three status values: 400 gives certvalid, 10 gives certinfo
        // and the canned expired certificate gives certexpired.
        host.mDevice.mServer.put("old", expiredPem());
        // Binding web_admin to "valid" is what makes that row's Applications column read Web
        // Administration.
        host.mDevice.mBindings.put("web_admin", "valid");
        JTable table = host.start();

        assertNotNull(labelText(host.mApplet, "Server Certificates"));
        assertEquals(List.of("Status", "Alias", "Subject", "Issuer", "Expiry Date", "Applications"),
                onEdt(() -> List.of(0, 1, 2, 3, 4, 5).stream().map(table::getColumnName).toList()));
        int valid = row(table, "valid");
        assertEquals(List.of("certvalid", "valid", "valid.example", "valid.example", "Web Administration"),
                List.of(table.getValueAt(valid, 0), table.getValueAt(valid, 1), table.getValueAt(valid, 2),
                        table.getValueAt(valid, 3), table.getValueAt(valid, 5)));
        // The expiry text must start with a three-letter day, a three-letter month, a two-digit
        // day and a four-digit year.
        assertTrue(String.valueOf(table.getValueAt(valid, 4)).matches("\\w{3} \\w{3} \\d\\d \\d{4} .*"));
        assertEquals("certinfo", table.getValueAt(row(table, "soon"), 0));
        int old = row(table, "old");
        assertEquals("certexpired", table.getValueAt(old, 0));
        assertEquals("Temp Root CA", table.getValueAt(old, 2));
        // The status tooltip exists only on the rendered component, so the cell renderer is
        // prepared on the EDT and asked for it.
        String tip = onEdt(() -> ((JComponent) table.prepareRenderer(table.getCellRenderer(old, 0), old, 0)).getToolTipText());
        assertEquals("Expired", tip);
    }

    @Test
    void job2_refreshListsAgainAndKeepsTheSelection() throws Exception {
        JTable table = trusted("b", "a").start();
        // Arguments are table, row, add-to-selection flag and click count; this single click
        // selects row 1, alias a.
        clickRow(table, 1, false, 1);
        String selected = onEdt(() -> (String) table.getValueAt(table.getSelectedRow(), 1));
        // The new certificate is added only on the device, after start, so it can show up only
        // through Refresh. The expected order b, a, 0new is the device's order, not alias order.
        host.mDevice.mTrusted.put("0new", newCert("new.example", 50));

        click(host.mApplet, "Refresh");
        // Refresh lists in the background, so the test polls until the third row arrives.
        waitFor(() -> table.getRowCount() == 3 ? true : null);
        assertEquals(List.of("b", "a", "0new"), column(table, 1));
        assertEquals(selected, onEdt(() -> table.getValueAt(table.getSelectedRow(), 1)));
    }

    @Test
    void localeChangeRelabelsAndKeepsTheListAndTheSelection() throws Exception {
        JTable table = trusted("b", "a").start();
        clickRow(table, 1, false, 1);
        // Changing the locale on the EDT relabels the window; the rows and the selected row 1 must
        // survive it.
        onEdt(() -> { AppResources.getInstance().setLocale("english", "GB"); return null; });
        assertEquals(List.of("b", "a"), column(table, 1));
        assertEquals(1, onEdt(table::getSelectedRow));
    }

    @Test
    void pendingCsrAppIdStartsWithItsTitleAndColumnsAndLists() throws Exception {
        host = new AppletHost("pending-csr");
        JTable table = host.start();
        assertNotNull(labelText(host.mApplet, "Pending Certificate Signing Requests"));
        assertEquals(List.of("Alias", "Date"), onEdt(() -> List.of(table.getColumnName(0), table.getColumnName(1))));
        // Listing runs in the background, so the test waits until the device has recorded a form
        // with opcode 205.
        waitFor(() -> host.mDevice.mForms.stream().anyMatch(f -> "205".equals(f.get("plugin-opcode"))) ? true : null);
    }

    @Test
    void job3_headerClickSortsFlipsDirectionAndKeepsTheSelectedCertificate() throws Exception {
        JTable table = trusted("b", "c", "a").start();
        // Selects c first so the next checks can show that the selection follows c through each
        // re-sort.
        clickRow(table, row(table, "c"), false, 1);

        // The first click on Alias sorts c, b, a, and a second click on the same header flips this
        // to a, b, c.
        clickHeader(table, 1);
        assertEquals(List.of("c", "b", "a"), column(table, 1));
        assertEquals("c", onEdt(() -> table.getValueAt(table.getSelectedRow(), 1)));
        clickHeader(table, 1);
        assertEquals(List.of("a", "b", "c"), column(table, 1));
        assertEquals("c", onEdt(() -> table.getValueAt(table.getSelectedRow(), 1)));
        // Sorting by Expiry gives a (102), c (101), b (100), the newCert numbers from largest to
        // smallest.
        clickHeader(table, 4);
        assertEquals(List.of("a", "c", "b"), column(table, 1));
    }

    @Test
    void job4_viewShowsTheCertificateDetailsUntilClosed() throws Exception {
        JTable table = trusted("a").start();
        // A double click opens the details dialog without the View button.
        clickRow(table, 0, false, 2);

        JDialog view = dialog("Certificate Details");
        String details = onEdt(() -> find(view, JTextPane.class, p -> true).getText());
        assertTrue(details.contains("CN=a.example"), details);
        click(view, "Close");
        // waitFor treats null as not yet, so this polls until the dialog is no longer showing.
        waitFor(() -> view.isShowing() ? null : true);
    }

    @Test
    void job5_deleteConfirmsReportsEachFailureAndOneSummaryThenRefreshesAndRunsOnce() throws Exception {
        JTable table = trusted("b", "a", "c", "d").start();
        // Selects a, then adds b and c with the flag set, so three rows are selected.
        clickRow(table, row(table, "a"), false, 1);
        clickRow(table, row(table, "b"), true, 1);
        clickRow(table, row(table, "c"), true, 1);
        // c is removed from the device behind the table, so its delete fails with the device's
        // "not found" text while a and b succeed.
        host.mDevice.mTrusted.remove("c");

        click(host.mApplet, "Delete");
        // answer presses the given button and returns the dialog's message. The dialogs come in
        // order: the confirmation, then one for each failure, then the summary.
        assertEquals("Delete the selected certificates?", answer("OK"));
        String failure = answer("OK");
        assertTrue(failure.contains("Could not delete the certificate:") && failure.contains("Trusted certificate c not found"), failure);
        String summary = answer("OK");
        assertTrue(summary.contains("a (") && summary.contains("b (") && !summary.contains("c ("), summary);
        // a and b are deleted and c was already gone, so only d is left after the refresh.
        waitFor(() -> table.getRowCount() == 1 ? true : null);
        assertEquals(List.of("d"), List.copyOf(host.mDevice.mTrusted.keySet()));

        // The page is left and shown again: the host calls stop() then start(), which lists again.
        int requests = host.mDevice.mForms.size();
        host.mApplet.stop();
        host.mApplet.start();
        waitFor(() -> host.mDevice.mForms.size() > requests ? true : null);
        assertEquals("101", host.mDevice.mForms.get(requests).get("plugin-opcode"));
    }

    @Test
    void job6_exportWritesTheCertificateAsPem() throws Exception {
        JTable table = trusted("a").start();
        clickRow(table, 0, false, 1);
        File file = File.createTempFile("export", ".pem");

        click(host.mApplet, "Export");
        JDialog export = dialog("Export Certificate");
        onEdt(() -> { find(export, JTextField.class, f -> true).setText(file.getPath()); return null; });
        click(export, "Export");
        assertTrue(answer("OK").contains(file.getPath()));
        // The temporary file already exists, so the content checked here is what the export wrote
        // into it.
        String pem = Files.readString(file.toPath());
        // The PEM starts with the header and a newline and ends right after the footer, with no
        // trailing newline.
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----\n") && pem.endsWith("-----END CERTIFICATE-----"));
        // Parsed certificates are compared, not text; trim drops whitespace around the stored PEM
        // before parsing.
        assertEquals(AppUtils.getX509Cert(host.mDevice.mTrusted.get("a").trim()), AppUtils.getX509Cert(file));
    }

    @Test
    void job7_importRefusesAnEmptyAliasThenImportsAndSelectsTheNewCertificate() throws Exception {
        JTable table = trusted("b").start();
        File file = File.createTempFile("import", ".pem");
        Files.writeString(file.toPath(), newCert("imported.example", 30));

        click(host.mApplet, "Import");
        JDialog dialog = dialog("Import Certificate");
        // In this dialog, field 0 is the alias and field 1 is the file path.
        List<JTextField> fields = onEdt(() -> findAll(dialog, JTextField.class));
        onEdt(() -> { fields.get(1).setText(file.getPath()); return null; });
        click(dialog, "Import");
        // With an empty alias, the dialog refuses and stays open, so the same fields are filled
        // again below.
        assertTrue(answer("OK").contains("Enter an alias."));

        onEdt(() -> { fields.get(0).setText("newca"); return null; });
        click(dialog, "Import");
        assertTrue(answer("OK").contains("newca"));
        waitFor(() -> table.getRowCount() == 2 ? true : null);
        assertTrue(host.mDevice.mTrusted.containsKey("newca"));
        // The new row is selected only after the refresh, so the test polls until a selection
        // exists and then reads its alias.
        assertEquals("newca", waitFor(() -> table.getSelectedRow() < 0 ? null : table.getValueAt(table.getSelectedRow(), 1)));
    }

    @Test
    void importRefusesABadAliasAndAMissingFileHereAndADuplicateAliasWithTheDevicesReason() throws Exception {
        JTable table = trusted("b").start();
        click(host.mApplet, "Import");
        JDialog dialog = dialog("Import Certificate");
        List<JTextField> fields = onEdt(() -> findAll(dialog, JTextField.class));
        // The alias with a space and the missing file are both refused locally, one line each in a
        // single message.
        onEdt(() -> { fields.get(0).setText("bad alias"); fields.get(1).setText("/nonexistent.pem"); return null; });
        click(dialog, "Import");
        String refused = answer("OK");
        assertTrue(refused.startsWith("The alias may hold only letters and digits, up to 31.\nFile not found\n"), refused);

        File file = File.createTempFile("import", ".pem");
        Files.writeString(file.toPath(), newCert("dup.example", 30));
        // Alias b passes the local checks but already exists on the device, so the device's reason
        // follows the local failure line.
        onEdt(() -> { fields.get(0).setText("b"); fields.get(1).setText(file.getPath()); return null; });
        click(dialog, "Import");
        assertEquals("Could not import the certificate.\nCertificate alias b already exists", answer("OK"));
        // After a failed import the dialog stays open and the table keeps its single row.
        assertTrue(onEdt(dialog::isShowing));
        assertEquals(1, table.getRowCount());
    }
}

/*
 * Covers the disabled host parameter, the standalone start through LorviVexWI.main, and the Tools
 * and Help buttons. The standalone test opens its own JFrame outside AppletHost, so close()
 * disposes of every frame as well as closing the host. The Tools test sets global AppLog state and
 * resets it in a finally block.
 */
package lorvivex;

import static lorvivex.AppletHost.*;
import static org.junit.jupiter.api.Assertions.*;

import lorvivex.utils.AppLog;

import java.awt.Frame;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 13 to 15: the disabled host parameter, the standalone start, Tools and Help. */
class StartJobsTest {

    private AppletHost host;

    @AfterEach
    void close() {
        if (host != null) host.close();
        // Also disposes of frames opened by main, which the host does not own.
        for (Frame f : Frame.getFrames()) f.dispose();
    }

    @Test
    void job13_disabledLeavesOnlyRefreshEnabled() throws Exception {
        host = new AppletHost("server-certs");
        // Host parameters are set before start so the applet reads them when it starts.
        host.mParams.put("disabled", "1");
        host.mDevice.mServer.put("s1", newCert("s1.example", 200));
        JTable table = host.start();
        clickRow(table, 0, false, 1);

        assertTrue(enabled(host.mApplet, "Refresh"));
        for (String button : new String[] {"User Apps", "Pending CSR", "View", "Add", "WAPI Import", "Export", "Delete"}) {
            assertFalse(enabled(host.mApplet, button), button);
        }
    }

    @Test
    void job14_standaloneWithDummyDataListsDummyCertificatesAndRunsDialogs() throws Exception {
        // Starts the program on its own; its window is then found by its title among the showing
        // frames.
        LorviVexWI.main(new String[] {"-d", "true"});
        JFrame frame = waitFor(() -> {
            for (Frame f : Frame.getFrames()) if (f.isShowing() && "LorviVexWI".equals(f.getTitle())) return (JFrame) f;
            return null;
        });
        JTable table = waitFor(() -> {
            JTable t = find(frame, JTable.class, x -> true);
            return t != null && t.getRowCount() == 4 ? t : null;
        });
        // These four aliases and subjects are the canned dummy certificates.
        assertEquals(List.of("mcCA", "mc500", "mc1", "ca-cert2"), column(table, 1));
        assertEquals(List.of("Temp Root CA", "rsinghmc500", "WiFi Controller 1", "Temp Root CA"), column(table, 2));

        clickRow(table, 1, false, 1);
        click(frame, "Delete");
        // The first dialog is the delete confirmation, and the summary follows it.
        answer("OK");
        assertTrue(answer("OK").startsWith("The following certificates were deleted:\n1. mc500"));
    }

    @Test
    void job15_helpAndToolsOnTheWindowLogToTheChosenFileAndShowTheDevicePage() throws Exception {
        host = new AppletHost("trusted-certs");
        host.start();
        File log = File.createTempFile("lorvivex", ".log");
        try {
            click(host.mApplet, "Tools");
            JDialog dialog = dialog("Tools");
            onEdt(() -> {
                find(dialog, JCheckBox.class, c -> true).setSelected(true);
                find(dialog, JTextField.class, f -> true).setText(log.getPath());
                find(dialog, JComboBox.class, c -> true).setSelectedItem("Info");
                return null;
            });
            click(dialog, "Apply");
            assertEquals("The log settings were applied.", answer("OK"));
            assertEquals(List.of(true, AppLog.LOG_INFO, log.getPath()),
                    List.of(AppLog.getState(), AppLog.getLogLevel(), AppLog.getLogFile()));
            click(dialog, "Close");
            waitFor(() -> dialog.isShowing() ? null : true);
            click(host.mApplet, "Refresh");
            // Refresh posts the list request with opcode 101, and the test polls the chosen log
            // file until that request's text appears.
            waitFor(() -> Files.readString(log.toPath()).contains("DEBUG: **** POST REQUEST ****\n\nplugin-opcode=101") ? true : null);
        } finally {
            // Logging is reset even if an assertion fails, so later tests do not keep writing to
            // the temporary file.
            AppLog.init(false, 0, null);
        }

        click(host.mApplet, "Help");
        URL page = waitFor(() -> host.mShown.isEmpty() ? null : host.mShown.get(0));
        // The help page is resolved against the host's code base, and the host serves it with
        // status 200.
        assertEquals(new URL(host.getCodeBase(), "/webhelp/en/lorvivex_help.html"), page);
        assertEquals(200, ((HttpURLConnection) page.openConnection()).getResponseCode());
    }
}

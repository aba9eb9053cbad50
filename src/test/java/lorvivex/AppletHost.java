/*
 * Hosts LorviVexWI in a test as its AppletStub and AppletContext: parameters come from mParams,
 * the code base points at the DeviceStandIn on the loopback address, and showDocument calls are
 * recorded in mShown. start() runs the applet in a frame and waits for its first table to fill.
 * Static helpers make certificates with the openssl command and drive Swing from the test thread:
 * probes run on the event thread through onEdt and are retried by waitFor until non-null, while
 * clicks are posted with invokeLater. OFF_EDT collects Swing changes seen off the event thread.
 */
package lorvivex;

import devicestub.DeviceStandIn;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Test helper that plays the applet host (stub and context) for LorviVexWI loaded from the device
 * stand-in, and drives Swing the way a user does.
 */
public class AppletHost implements AppletStub, AppletContext {

    public final DeviceStandIn mDevice;
    /**
     * Read back by getParameter; the constructor sets app-id, which also picks the map used in
     * mapSize.
     */
    public final Map<String, String> mParams = new HashMap<>();
    /**
     * Every URL passed to either showDocument, in call order.
     */
    public final List<URL> mShown = new ArrayList<>();
    public LorviVexWI mApplet;
    public JFrame mFrame;
    /**
     * Loopback address, the device's port and the path /lorvivex/; returned as both the code base
     * and the document base.
     */
    private final URL mCodeBase;

    /** Swing changes made off the event thread: message panes added, and events of watched tables. */
    public static final List<Object> OFF_EDT = new CopyOnWriteArrayList<>();

    static {
        // A hierarchy event whose source is a JOptionPane, seen on a thread other than the event
        // thread, means a message box was added off it; the pane is recorded.
        Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
            if (e.getSource() instanceof JOptionPane && !SwingUtilities.isEventDispatchThread()) OFF_EDT.add(e.getSource());
        }, AWTEvent.HIERARCHY_EVENT_MASK);
    }

    /**
     * Records the table each time its model fires a change outside the event thread; call it once
     * for each table to watch.
     */
    public static void watch(JTable table) {
        table.getModel().addTableModelListener(e -> {
            if (!SwingUtilities.isEventDispatchThread()) OFF_EDT.add(table);
        });
    }

    public AppletHost(String appId) throws Exception {
        mDevice = new DeviceStandIn(0, new HashMap<>());
        mCodeBase = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), mDevice.getPort(), "/lorvivex/");
        mParams.put("app-id", appId);
    }

    /** init() then start(), as the host does; waits until the first list is shown. */
    public JTable start() throws Exception {
        // setStub comes before init so that getParameter and getCodeBase work during init.
        mApplet = new LorviVexWI();
        mApplet.setStub(this);
        mFrame = new JFrame("host");
        mFrame.getContentPane().add(mApplet);
        mFrame.setSize(850, 450);
        mFrame.setVisible(true);
        mApplet.init();
        mApplet.start();
        // Finds the first JTable anywhere in the applet, then waits until its row count equals the
        // device map size, so the list has loaded.
        JTable table = waitFor(() -> find(mApplet, JTable.class, t -> true));
        waitFor(() -> table.getRowCount() == mapSize() ? true : null);
        return table;
    }

    private Integer mapSize() {
        // Only app-id server-certs counts the server map; any other value, or none, counts the
        // trusted map.
        return "server-certs".equals(mParams.get("app-id")) ? mDevice.mServer.size() : mDevice.mTrusted.size();
    }

    public void close() {
        if (mFrame != null) mFrame.dispose();
        // Disposes every window, so dialogs left open by a test do not carry into the next one;
        // then stops the device.
        for (Window w : Window.getWindows()) w.dispose();
        mDevice.stop();
    }

    // ---- AppletStub / AppletContext ----
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return mCodeBase; }
    public URL getCodeBase() { return mCodeBase; }
    public String getParameter(String name) { return mParams.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) {}
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) { mShown.add(url); }
    public void showDocument(URL url, String target) { mShown.add(url); }
    public void showStatus(String status) {}
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }

    // ---- test data ----

    /** A self-signed certificate made by openssl, valid for the given days. */
    public static String newCert(String cn, int days) throws Exception {
        // Each call uses a fresh temp directory; the key file stays there and only the certificate
        // PEM text is returned.
        File dir = Files.createTempDirectory("cert").toFile();
        openssl(dir, "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "k.pem", "-subj", "/CN=" + cn + "/O=Acme",
                "-days", String.valueOf(days), "-out", "c.pem");
        return Files.readString(new File(dir, "c.pem").toPath());
    }

    /** A certificate for the CSR, signed by a CA made for it; written to a file. */
    public static File signCsr(String csrPem) throws Exception {
        File dir = Files.createTempDirectory("ca").toFile();
        Files.writeString(new File(dir, "r.pem").toPath(), csrPem);
        // Makes a self-signed CA with default validity, then signs the CSR with it for 30 days.
        openssl(dir, "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "ca.key", "-subj", "/CN=Test CA", "-out", "ca.pem");
        openssl(dir, "x509", "-req", "-in", "r.pem", "-CA", "ca.pem", "-CAkey", "ca.key", "-CAcreateserial", "-days", "30", "-out", "s.pem");
        return new File(dir, "s.pem");
    }

    private static void openssl(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("openssl"));
        cmd.addAll(List.of(args));
        // stderr is merged so the output read here also holds errors; reading it before waitFor
        // keeps the process from stalling on a full pipe, and a non-zero exit raises it as the
        // exception message.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(out);
    }

    // ---- Swing driving ----

    public static <T> T waitFor(Callable<T> probe) throws Exception {
        // Polls every 100 ms for up to 30 seconds; only a null result means not ready, so a probe
        // returning Boolean false ends the wait at once.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            T value = onEdt(probe);
            if (value != null) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting");
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        // On the event thread the call runs directly, since invokeAndWait must not be called from
        // it.
        if (SwingUtilities.isEventDispatchThread()) return call.call();
        // One-slot arrays carry the result and the exception out of the Runnable, which can
        // neither return a value nor throw checked exceptions.
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) throw error[0];
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // Depth-first in component order, so the first match found is returned; null when none
        // passes the test.
        List<T> all = findAll(root, type);
        for (T c : all) {
            if (test.test(c)) return c;
        }
        return null;
    }

    public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            // Recurses into every container, so components inside nested panels are found too.
            if (c instanceof Container) found.addAll(findAll((Container) c, type));
        }
        return found;
    }

    /** The showing dialog with this title. */
    public static JDialog dialog(String title) throws Exception {
        // Waits for a showing JDialog whose title matches exactly.
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
            }
            return null;
        });
    }

    public static boolean isShowing(String title) throws Exception {
        // Checks once without waiting; true only for a showing dialog with that title.
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) return true;
            }
            return false;
        });
    }

    /** Waits for a message box, answers it with the button of that text and returns its message. */
    public static String answer(String buttonText) throws Exception {
        // Takes the first showing dialog that holds a JOptionPane, in Window.getWindows order.
        JOptionPane pane = waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    JOptionPane p = find((JDialog) w, JOptionPane.class, x -> true);
                    if (p != null) return p;
                }
            }
            return null;
        });
        // The message is read before the click, while the pane still exists; the method then waits
        // until the pane is hidden.
        String message = String.valueOf(pane.getMessage());
        click(pane, buttonText);
        waitFor(() -> pane.isShowing() ? null : true);
        return message;
    }

    /** Clicks the button with this text later on the event thread, as a user does. */
    public static void click(Container root, String text) throws Exception {
        // Waits for a showing, enabled button with that text; invokeLater lets this return even
        // when the click opens a modal dialog, whose setVisible does not return until it closes.
        AbstractButton button = waitFor(() -> find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing() && b.isEnabled()));
        SwingUtilities.invokeLater(button::doClick);
    }

    public static boolean enabled(Container root, String text) throws Exception {
        // Matches by text only, whether the button is showing or not.
        return onEdt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())).isEnabled());
    }

    /** A mouse click on a table row; ctrl adds the row to the selection. Posted, as a dialog may open. */
    public static void clickRow(JTable table, int row, boolean ctrl, int clicks) throws Exception {
        // Aims 5 pixels inside the cell of column 1 in that row.
        java.awt.Rectangle r = onEdt(() -> table.getCellRect(row, 1, true));
        // ctrl adds CTRL_DOWN_MASK so the row is added to the selection; clicks is the click
        // count, for example 2 for a double click.
        int mods = InputEvent.BUTTON1_DOWN_MASK | (ctrl ? InputEvent.CTRL_DOWN_MASK : 0);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
            MouseEvent e = new MouseEvent(table, id, System.currentTimeMillis(), mods, r.x + 5, r.y + 5, clicks, false, MouseEvent.BUTTON1);
            // Each event is posted on its own, so pressed, released and clicked run in that order.
            SwingUtilities.invokeLater(() -> table.dispatchEvent(e));
        }
        // An empty call through invokeAndWait returns only after the events posted ahead of it
        // have been taken off the queue.
        onEdt(() -> null);
    }

    /** A click on a column header. */
    public static void clickHeader(JTable table, int column) throws Exception {
        // Dispatched directly on the event thread, so this returns after the header has handled
        // the click.
        onEdt(() -> {
            java.awt.Rectangle r = table.getTableHeader().getHeaderRect(column);
            table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    public static List<String> column(JTable table, int column) throws Exception {
        return onEdt(() -> {
            List<String> values = new ArrayList<>();
            // String.valueOf turns a null cell into the text null.
            for (int i = 0; i < table.getRowCount(); i++) values.add(String.valueOf(table.getValueAt(i, column)));
            return values;
        });
    }

    public static String labelText(Container root, String start) throws Exception {
        // Finds the first label whose text starts with the given prefix and returns that label's
        // full text.
        return onEdt(() -> find(root, JLabel.class, l -> l.getText() != null && l.getText().startsWith(start)).getText());
    }
}

/*
 * Runs a modal dialog in one of two modes fixed at construction. Export writes the given
 * certificate as PEM text to a file the user names. Import parses a certificate file, checks it
 * together with an alias, and posts both to the device CGI. Both constructors share create(),
 * which stores the arguments, lays out a fields panel over a buttons panel, sets the texts and
 * shows the dialog. Clicks arrive in actionPerformed, and the import request is built and sent
 * from run() on the thread mRunner, using the alias field and the mCert that handleImport parsed.
 */
package lorvivex.widgets;

import lorvivex.LorviVexWI;
import lorvivex.comms.DeviceProxy;
import lorvivex.comms.DeviceResponse;
import lorvivex.data.AppConstants;
import lorvivex.data.AppProperties;
import lorvivex.data.KeyValuePair;
import lorvivex.utils.AppDataException;
import lorvivex.utils.AppException;
import lorvivex.utils.AppLog;
import lorvivex.utils.AppResources;
import lorvivex.utils.AppUtils;
import lorvivex.utils.DataEventListener;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog that exports a certificate to a PEM file, or imports a certificate file into the
 * device under an alias. The import is sent on a worker thread started by start(); on success the
 * listener is told the alias, so the caller can refresh and select it.
 */
public class ExportImportDialog extends JDialog
                                implements Runnable, AppConstants, WindowListener, ActionListener {

    /**
     * Fixed size in pixels handed to setSize in create(); the two panels are laid out inside it.
     */
    private final int WIDTH = 450;
    private final int HEIGHT = 180;

    /**
     * Worker thread of the running import; it is null before the first import and after stop().
     */
    private Thread mRunner = null;

    //panels
    private JPanel mCompsPanel = null;
    private JLabel mAliasLabel = null;
    /**
     * Holds the alias typed by the user, or mAlias shown read-only; run() reads it again to build
     * the request.
     */
    private AppTextField mAliasField = null;
    private JLabel mFileLabel = null;
    private AppTextField mFileField = null;
    private JButton mBrowseButton = null;
    private JPanel mButtonsPanel = null;
    private JButton mApplyButton = null;
    private JButton mCloseButton = null;

    //class ref.'s
    private AppResources mResources = null;
    private DeviceProxy mDevice = null;
    private DataEventListener mDataEventListener = null;

    //data
    private String mAppId = null;
    /**
     * Fixes the mode for the whole life of the dialog: the apply button's action and text, the
     * title and whether the alias row is shown all follow it.
     */
    private boolean mExport = false;
    /**
     * Picks the WAPI import title, and in getImportPostData the WAPI opcode and the extra
     * wapi-cert field.
     */
    private boolean mWAPI = false;
    /**
     * When true, a successful import ends with handleRefresh(alias) on the listener.
     */
    private boolean mReload = false;
    /**
     * Source of an export; on import it is replaced by the certificate parsed from the chosen file
     * before the request is built.
     */
    private X509Certificate mCert = null;
    /**
     * Fixed alias from the second constructor; null leaves the alias field empty and editable.
     */
    private String mAlias = null;

    //i18n properties filename prefix for this class
    private String mLocalePrefix = "lorvivex.";

    /**
     * Export the given certificate (export true), or import a certificate into the list of appId,
     * as a WAPI certificate when wapi is true.
     */
    public ExportImportDialog(LorviVexWI applet, Frame parent, DataEventListener listener,
                              AppProperties appProperties, String appId,
                              boolean export, boolean wapi, boolean reload,
                              X509Certificate cert, DeviceProxy device) {
        // true makes the dialog modal, so input to the parent is blocked while it shows.
        super(parent, true);
        create(listener, appId, export, wapi, reload, cert, device, null);
    }

    /**
     * Import the certificate for the given alias, which cannot be edited.
     */
    public ExportImportDialog(LorviVexWI applet, Frame parent, DataEventListener listener,
                              AppProperties appProperties, String appId,
                              boolean export, boolean wapi, boolean reload,
                              String initDirectory, DeviceProxy device, String alias) {
        super(parent, true);
        // Passes no certificate; handleImport fills mCert from the file before any request is
        // sent.
        create(listener, appId, export, wapi, reload, null, device, alias);
    }

    private void create(DataEventListener listener, String appId,
                        boolean export, boolean wapi, boolean reload,
                        X509Certificate cert, DeviceProxy device, String alias) {
        mResources = AppResources.getInstance();
        mDataEventListener = listener;
        mAppId = appId;
        mExport = export;
        mWAPI = wapi;
        mReload = reload;
        mCert = cert;
        mDevice = device;
        mAlias = alias;

        // Content pane grid: the fields panel in row 0 and the buttons panel in row 1, both
        // filling their cells.
        Container contentPane = this.getContentPane();
        GridBagLayout gbl = new GridBagLayout();
        contentPane.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        //add comps panel
        mCompsPanel = new JPanel();
        // weighty 1 here and 0 for the buttons gives all extra height to the fields panel.
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbl.setConstraints(mCompsPanel, gbc);
        contentPane.add(mCompsPanel);

        //add buttons panel
        mButtonsPanel = new JPanel();
        // gbc is reused, so gridx, weightx and fill carry over from the fields panel; only the
        // row, vertical weight and insets change.
        gbc.weighty = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(2, 2, 2, 4);
        gbl.setConstraints(mButtonsPanel, gbc);
        contentPane.add(mButtonsPanel);

        drawCompsPanel();
        drawButtonsPanel();
        // Must follow both draw methods, since it sets text on the labels and buttons they create.
        refreshLabels();

        setSize(WIDTH, HEIGHT);
        setLocationRelativeTo(null);
        addWindowListener(this);
        // On a modal dialog this call blocks until dispose(), so the constructor returns only
        // after the dialog has been closed.
        setVisible(true);
    }

    private void drawCompsPanel() {
        // Next free grid row; it stays 0 for an export, so the file row moves up into the first
        // row.
        int row = 0;
        int padding = 5;

        GridBagLayout gbl = new GridBagLayout();
        mCompsPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(padding, 4, padding, 4);

        //alias, for an import only
        mAliasLabel = new JLabel();
        // The alias label and field are made in both modes because refreshLabels sets the label
        // text either way; for an export they are never added to the panel.
        mAliasField = new AppTextField(15);
        if (!mExport) {
            gbc.gridx = 0;
            gbc.gridy = row;
            gbl.setConstraints(mAliasLabel, gbc);
            mCompsPanel.add(mAliasLabel);
            gbc.gridx = 1;
            gbc.weightx = 1;
            gbl.setConstraints(mAliasField, gbc);
            mCompsPanel.add(mAliasField);
            // A given alias is shown but locked, so the certificate goes in under exactly that
            // name.
            if (mAlias != null) {
                mAliasField.setText(mAlias);
                mAliasField.setEditable(false);
            }
            row++;
        }

        //certificate file
        mFileLabel = new JLabel();
        gbc.gridx = 0;
        gbc.gridy = row;
        // Resets the weight set for the alias field, so only the text fields widen, not the labels
        // or the button.
        gbc.weightx = 0;
        gbl.setConstraints(mFileLabel, gbc);
        mCompsPanel.add(mFileLabel);

        mFileField = new AppTextField(20);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbl.setConstraints(mFileField, gbc);
        mCompsPanel.add(mFileField);

        // Browse sits in column 2 of the file row; its click is routed through actionPerformed.
        mBrowseButton = new JButton();
        gbc.gridx = 2;
        gbc.weightx = 0;
        gbl.setConstraints(mBrowseButton, gbc);
        mBrowseButton.addActionListener(this);
        mCompsPanel.add(mBrowseButton);
    }

    private void drawButtonsPanel() {
        GridBagLayout gbl = new GridBagLayout();
        mButtonsPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;

        //filler
        JPanel filler = new JPanel();
        // The filler takes all extra width, pushing the apply and close buttons to the right edge.
        gbc.weightx = 1;
        gbl.setConstraints(filler, gbc);
        mButtonsPanel.add(filler);

        //export or import button
        mApplyButton = new JButton();
        // Apply goes in column 1 and Close in column 2; the close button reuses these insets and
        // the zero weight.
        gbc.gridx = 1;
        gbc.weightx = 0;
        gbc.insets = new Insets(5, 2, 5, 4);
        gbl.setConstraints(mApplyButton, gbc);
        mApplyButton.addActionListener(this);
        mButtonsPanel.add(mApplyButton);

        //close button
        mCloseButton = new JButton();
        gbc.gridx = 2;
        gbl.setConstraints(mCloseButton, gbc);
        mCloseButton.addActionListener(this);
        mButtonsPanel.add(mCloseButton);
    }

    /**
     * set language for buttons and other labels
     */
    public void refreshLabels() {
        // Title and apply text follow the mode; an import title further splits on mWAPI, so an
        // import with mWAPI true uses the wapiimport.title key.
        if (mExport) {
            setTitle(mResources.getString(mLocalePrefix + "export.title"));
            mApplyButton.setText(mResources.getString("button.export"));
        } else {
            setTitle(mResources.getString(mLocalePrefix + (mWAPI ? "wapiimport.title" : "import.title")));
            mApplyButton.setText(mResources.getString("button.import"));
        }
        // The alias label text is set even for an export, where the label is not on screen.
        mAliasLabel.setText(mResources.getString(mLocalePrefix + "addcert.label.alias"));
        mFileLabel.setText(mResources.getString(mLocalePrefix + "exportimport.label.file"));
        mBrowseButton.setText(mResources.getString("button.browse"));
        mCloseButton.setText(mResources.getString("button.close"));
    }

    /**
     * closes dialog
     */
    public void handleClose() {
        // dispose() also releases the blocking setVisible(true) call in create().
        dispose();
    }

    private void handleBrowse() {
        // The mode is passed on to the file chooser; a null result leaves the field's text as it
        // was.
        String fileName = AppUtils.getFileName(mExport, this);
        if (fileName != null)
            mFileField.setText(fileName);
    }

    /**
     * writes the certificate as PEM text to the named file
     */
    private void handleExport() {
        // Trimmed so a name made only of spaces counts as none and gets the warning.
        String fileName = mFileField.getText().trim();
        if (fileName.length() == 0) {
            showMessage(mResources.getString(mLocalePrefix + "exportimport.warning.nofile"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            // The dialog closes only after the file is written and the success box is dismissed;
            // on failure it stays open so another name can be tried.
            AppUtils.saveFileData(fileName, AppUtils.getCertPEMText(mCert));
            showMessage(mResources.getString(mLocalePrefix + "export.info.success") + "\n" + fileName, JOptionPane.INFORMATION_MESSAGE);
            handleClose();
        } catch (AppDataException e) {
            showMessage(mResources.getString(mLocalePrefix + "export.warning.failed") + "\n" + e.getDetailedMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * checks the alias and the certificate file, then sends the import
     */
    private void handleImport() {
        // An Import while one is in flight is ignored, so the running request is never cut off.
        if (mRunner != null && mRunner.isAlive())
            return;
        // All problems are gathered into one message, one per line, so the user sees them
        // together: an empty alias and an empty file name give two lines.
        String message = "";
        String alias = mAliasField.getText().trim();
        if (alias.length() == 0) {
            message += mResources.getString(mLocalePrefix + "addcert.warning.noalias") + "\n";
        } else if (alias.length() > 31 || !AppUtils.isAlphaNumeric(alias)) {
            message += mResources.getString(mLocalePrefix + "addcert.warning.invalidalias") + "\n";
        }

        String fileName = mFileField.getText().trim();
        if (fileName.length() == 0) {
            message += mResources.getString(mLocalePrefix + "exportimport.warning.nofile") + "\n";
        } else {
            try {
                // Parsing here both checks the file and keeps the certificate in mCert for
                // getImportPostData; a parse failure adds its user message and the file name.
                mCert = AppUtils.getX509Cert(new File(fileName));
            } catch (AppDataException e) {
                message += e.getUserMsg() + "\n" + fileName + "\n";
            }
        }

        // Nothing is sent unless every check passed.
        if (message.length() > 0) {
            showMessage(message, JOptionPane.WARNING_MESSAGE);
            return;
        }
        start();
    }

    private void showMessage(String message, int type) {
        // Only the information type gets the info title; warnings and errors share the warning
        // title.
        String title = mResources.getString(mLocalePrefix + (type == JOptionPane.INFORMATION_MESSAGE ? "info.title" : "warning.title"));
        AppUtils.showOptionDialog(this, title, message, JOptionPane.DEFAULT_OPTION, type);
    }

    public void actionPerformed(ActionEvent evt) {
        // The apply button means export or import according to mExport, which is fixed for this
        // dialog.
        Object source = evt.getSource();
        if (source == mCloseButton)
            handleClose();
        else if (source == mBrowseButton)
            handleBrowse();
        else if (source == mApplyButton && mExport)
            handleExport();
        else if (source == mApplyButton)
            handleImport();
    }

    /**
     * Closing from the window frame does the same as the Close button.
     */
    public void windowClosing(WindowEvent evt) {
        handleClose();
    }

    public void windowClosed(WindowEvent evt) {}

    public void windowActivated(WindowEvent evt) {}

    public void windowOpened(WindowEvent evt) {}

    public void windowDeactivated(WindowEvent evt) {}

    public void windowIconified(WindowEvent evt) {}

    public void windowDeiconified(WindowEvent evt) {}

    public void start() {
        // stop() ends any live runner and clears mRunner, so a fresh thread is created for this
        // import.
        stop();
        if (mRunner == null) {
            mRunner = new Thread(this);
            mRunner.setPriority(Thread.MAX_PRIORITY);
            mRunner.start();
        }
    }

    public synchronized void stop() {
        // mRunner is cleared even when the thread has already finished, so start() can make a new
        // one.
        if (mRunner != null && mRunner.isAlive()) {
            mRunner.stop();
        }
        mRunner = null;
    }

    /**
     * Sends the import. On success the dialog closes and the listener gets the alias when a reload
     * was asked for; on failure the device's reason is shown and the dialog stays open.
     */
    public void run() {
        // Reads the field again instead of taking the value handleImport checked; both read it
        // trimmed.
        String alias = mAliasField.getText().trim();
        // Generic failure text; every failure path appends the device message or the exception
        // detail to it.
        String message = mResources.getString(mLocalePrefix + "import.warning.failed");
        try {
            // Wait cursor for the blocking round trip; each path below restores the default
            // cursor, the catches included, because an exception skips the reset after
            // sendRequest.
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            AppLog.log(LOG_DEBUG, "Sending post Request.....");
            String responseXml = mDevice.sendRequest(CGI_PATH, getImportPostData(alias));
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            DeviceResponse response = new DeviceResponse(responseXml);
            // The device message is prefixed with a newline only when present, so an empty one
            // adds no blank line.
            String deviceMsg = "";
            if (response.mResponseMsg != null && response.mResponseMsg.length() > 0)
                deviceMsg = "\n" + response.mResponseMsg;

            // DeviceResponse leaves the code at OP_FAILED when the header is missing or its code
            // is not numeric, so such replies take the failure branch.
            if (response.mResponseCode == OP_SUCCESS) {
                showMessage(mResources.getString(mLocalePrefix + "import.info.success") + "\n" + alias + deviceMsg,
                            JOptionPane.INFORMATION_MESSAGE);
                // The dialog is disposed before the listener is told, so the refresh runs with the
                // dialog already gone.
                handleClose();
                if (mReload && mDataEventListener != null)
                    mDataEventListener.handleRefresh(alias);
            } else {
                showMessage(message + deviceMsg, JOptionPane.ERROR_MESSAGE);
            }
        } catch (AppDataException e) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            showMessage(message + "\n" + e.getDetailedMessage(), JOptionPane.ERROR_MESSAGE);
        } catch (AppException e) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            showMessage(message + "\n" + e.getDetailedMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Form body of the import: 102 for trusted certificates, 203 for server certificates and 208
     * (with wapi-cert) for a WAPI certificate.
     */
    private String getImportPostData(String alias) {
        Vector keyValuePairs = new Vector();
        // Server import is the default; mWAPI outranks the app id, so a WAPI import in the trusted
        // list still uses the WAPI opcode.
        String opcode = OP_SERVER_CERTS_IMPORT;
        if (mWAPI)
            opcode = OP_SERVER_WAPI_CERTS_IMPORT;
        else if (APP_TRUSTED_CERTS.equals(mAppId))
            opcode = OP_TRUSTED_CERTS_IMPORT;
        // Pairs go in this order: opcode, alias, the PEM text of mCert, then wapi-cert for WAPI
        // only; a trusted import therefore sends three pairs and a WAPI one four.
        keyValuePairs.addElement(new KeyValuePair("plugin-opcode", opcode));
        keyValuePairs.addElement(new KeyValuePair("alias", alias));
        keyValuePairs.addElement(new KeyValuePair("pem", AppUtils.getCertPEMText(mCert)));
        if (mWAPI)
            keyValuePairs.addElement(new KeyValuePair("wapi-cert", WAPI_CERT));
        // AppUtils.getPostFormatData turns the pairs into the body that sendRequest posts as form
        // data.
        return AppUtils.getPostFormatData(keyValuePairs);
    }
}

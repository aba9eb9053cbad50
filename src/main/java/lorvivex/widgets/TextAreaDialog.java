package lorvivex.widgets;

import lorvivex.LorviVexWI;
import lorvivex.comms.DeviceProxy;
import lorvivex.data.AppConstants;
import lorvivex.data.AppProperties;
import lorvivex.data.GUILayout;
import lorvivex.utils.AppDataException;
import lorvivex.utils.AppResources;
import lorvivex.utils.AppUtils;
import lorvivex.utils.DataEventListener;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog that shows text in an editable area and offers import, save and close. When it
 * closes it passes the alias last reported through handleRefresh to the listener it was given.
 */
public class TextAreaDialog extends JDialog
                            implements AppConstants, DataEventListener,
                                       MouseListener, WindowListener, ActionListener,
                                       ItemListener, Observer {


    private final int WIDTH = 500;
    private final int HEIGHT = 450;

    //panels
    private JPanel mCompsPanel = null;
    private JLabel mInfoLabel = null;
    private JLabel mDataLabel = null;
    private JTextArea mDataArea = null;
    private JPanel mButtonsPanel = null;
    private JButton mCloseButton = null;
    private JButton mSaveButton = null;
    private JButton mImportButton = null;

    //class ref.'s
    private GUILayout mGUI = null;
    private LorviVexWI mApplet = null;
    private AppProperties mAppProperties = null;
    private AppResources mResources = null;
    private DeviceProxy mDevice = null;
    private DataEventListener mDataEventListener = null;

    //data
    private String mLastAddedCertAlias = null;
    private String mDialogTitle = "";
    private String mDataTitle = "";
    private String mInfoText = "";
    private String mDisplayData = "";
    private String mAliasName = null;

    //i18n properties filename prefix for this class
    private String mLocalePrefix = "lorvivex.";

    /**
     * Creates a new TextAreaDialog
     *
     * @param applet
     * @param parent a <code>Frame</code> value
     * @param appProperties an <code>AppProperties</code> value
     */
    public TextAreaDialog(LorviVexWI applet,
                       Frame parent,
                       DataEventListener dataEventListener,
                       AppProperties appProperties,
                       DeviceProxy device,
                       String dialogTitle,
                       String infoText,
                       String dataTitle,
                       String displayData,
                       String aliasName) {

        // The dialog is modal, so setVisible(true) at the end of this constructor blocks until the
        // dialog is disposed.
        super(parent, true);

        //get theme and resource refs
        mApplet = applet;
        mAppProperties = appProperties;
        mResources = AppResources.getInstance();
        mGUI = GUILayout.getInstance();

        //store data
        mDevice = device;
        mDataEventListener = dataEventListener;
        mDialogTitle = dialogTitle;
        mDataTitle = dataTitle;
        mInfoText = infoText;
        mDisplayData = displayData;
        mAliasName = aliasName;

        //grid bag layout vars
        int row = 0;
        int col = 0;
        int padding = 5;

        //set this class's layout mgr.
        Container contentPane = this.getContentPane();
        GridBagLayout gbl = new GridBagLayout();
        contentPane.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        // All three rows share gbc. gridwidth stays 4 from the info label, so each row spans the
        // same four columns.
        gbc.fill = GridBagConstraints.BOTH;

        //add info label
        mInfoLabel = new JLabel();
        mInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        gbc.weightx = 1;
        gbc.gridx = col;
        gbc.gridy = row;
        gbc.gridwidth = 4;
        gbc.insets = new Insets(padding, 4, padding, 4);
        gbl.setConstraints(mInfoLabel, gbc);
        contentPane.add(mInfoLabel);
        row++;

        //add data comps panel container
        mCompsPanel = new JPanel();
        // Only the text area row has weighty 1, so it takes all extra height and the label and
        // button rows keep their preferred height.
        gbc.weighty = 1;
        gbc.weightx = 1;
        gbc.gridx = col;
        gbc.gridy = row;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbl.setConstraints(mCompsPanel, gbc);
        contentPane.add(mCompsPanel);
        row++;

        //add buttons container
        mButtonsPanel = new JPanel();
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = col;
        gbc.gridy = row;
        gbc.insets = new Insets(2, 2, 2, 4);
        gbl.setConstraints(mButtonsPanel, gbc);
        contentPane.add(mButtonsPanel);

        //push comps into panels
        drawCompsPanel();
        // Both panels must be built before refreshLabels and showData, because those dereference
        // mInfoLabel, mCompsPanel, mDataArea and the buttons.
        drawButtonsPanel();

        //set language for labels
        refreshLabels();

        //display data
        showData();

        //set size, location and display
        setSize(WIDTH, HEIGHT);
        // A null reference centers the dialog on the screen, not on the parent frame.
        setLocationRelativeTo(null);
        addWindowListener(this);
		// This comes last because setVisible blocks on a modal dialog; any setup placed after it
		// runs only after the dialog closes.
		setVisible(true);
    }


    private void drawCompsPanel() {

        //local vars
        int row = 0;
        int col = 0;
        int padding = 5;
        int inset = 4;

        //set layout for this panel
        GridBagLayout gbl = new GridBagLayout();
        mCompsPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        //add text area
        mDataArea = new JTextArea();
        mDataArea.setFont(mGUI.FONT_COURIER);
        JScrollPane taScrollPane = new JScrollPane(mDataArea);
        // A one-pixel gray border on all four sides.
        taScrollPane.setBorder(BorderFactory.createMatteBorder(1,1,1,1,Color.gray));
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = col;
        gbc.gridy = row;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbl.setConstraints(taScrollPane, gbc);
        mCompsPanel.add(taScrollPane);
    }


    private void drawButtonsPanel() {

		//local vars
		int row = 0;
		int col = 0;
        int padding = 5;

		//set grid bag layout
		GridBagLayout gbl = new GridBagLayout();
		mButtonsPanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;

        //filler
        JPanel filler = new JPanel();
        // The filler takes all the spare width, which pushes the three buttons to the right edge
        // in the order import, save, close.
        gbc.weightx = 1;
        gbc.gridx = col;
        gbc.gridy = row;
        gbl.setConstraints(filler, gbc);
        mButtonsPanel.add(filler);
        col++;

        //import button
        mImportButton = new JButton();
        gbc.gridx = col;
        gbc.gridy = row;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(padding, 2, padding, 4);
        gbl.setConstraints(mImportButton, gbc);
        mImportButton.addActionListener(this);
        mButtonsPanel.add(mImportButton);
        col++;

        //save button
        mSaveButton = new JButton();
        gbc.gridx = col;
        gbc.gridy = row;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(padding, 2, padding, 4);
        gbl.setConstraints(mSaveButton, gbc);
        mSaveButton.addActionListener(this);
        mButtonsPanel.add(mSaveButton);
        col++;

        //close button
        mCloseButton = new JButton();
        gbc.gridx = col;
        gbc.gridy = row;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.insets = new Insets(padding, 2, padding, 4);
        gbl.setConstraints(mCloseButton, gbc);
        mCloseButton.addActionListener(this);
        mButtonsPanel.add(mCloseButton);
    }


    /**
     * set language for buttons and other labels
     */
    public void refreshLabels() {

        //set dialog title
        setTitle(mDialogTitle);

        //set titled border text
        TitledBorder tb = new TitledBorder(mDataTitle);
        // A new TitledBorder is made on each call, so a changed mDataTitle takes effect on the
        // next refresh.
        mCompsPanel.setBorder(tb);

        //info text
        mInfoLabel.setText(mInfoText);

        //import button text
        mImportButton.setText(mResources.getString("button.import"));

        //save button
        mSaveButton.setText(mResources.getString("button.save"));

        //close button
        mCloseButton.setText(mResources.getString("button.close"));
    }


    /**
     * loads 'mDisplayData' into text area
     */
    private void showData() {
        mDataArea.setText(mDisplayData);
    }


    /**
     * update alias after import operation
     *
     * @param aliasName an <code>Object</code> value, which is the new alias name
     */
    public void handleRefresh(Object aliasName) {

        //store alias
        if (aliasName != null)
            mLastAddedCertAlias = (String)aliasName;
    }


    /**
     * refreshes label text
     *
     * @param obs an <code>Observable</code> value
     * @param arg an <code>Object</code> value
     */
    public void update(Observable obs, Object arg) {
        // Only the button texts depend on the current locale; the title, data title and info text
        // stay as they were passed in.
        refreshLabels();
    }


    /**
     * closes dialog
     */
    public void handleClose() {

        //close
        dispose();

        //callback
        if (mDataEventListener != null)
            mDataEventListener.handleRefresh(mLastAddedCertAlias);
    }


    /**
     * saves contents of text area to file
     */
    private void handleSave() {

        //choose file
        String fileName = AppUtils.getFileName(true, this);
        // A null or empty name is treated as a cancelled file choice, and nothing is written.
        if (fileName == null || fileName.length() == 0)
            return;

        //get contents of textarea
        String data = mDataArea.getText();

        //save data
        try {
            // A failed save is reported, and the dialog stays open.
            AppUtils.saveFileData(fileName, data);
        }
        catch (AppDataException ade) {
            AppUtils.showOptionDialog(this, mResources.getString(mLocalePrefix + "warning.title"),
                                      ade.getUserMsg() + "\n" + fileName, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * displays import cert dialog
     */
    private void handleImport() {

        //find parent frame
        Container parent = this.getParent();
        // Walks up the component tree to the nearest Frame. If none is found, the import dialog
        // gets a null parent.
        while (parent != null && !(parent instanceof Frame)) {
            parent = parent.getParent();
        }

        //show import cert dialog
        new ExportImportDialog(mApplet,
                               (Frame)parent,
                               this,
                               mAppProperties,
                               APP_SERVER_CERTS,
                               false,
                               false,
                               true,
                               null,
                               mDevice,
                               mAliasName);
    }


    /**
     * mouse events (unused)
     *
     * @param me a <code>MouseEvent</code> value
     */
    public void mouseClicked(MouseEvent me) {}

    public void mousePressed(MouseEvent me) {}

    public void mouseReleased(MouseEvent me) {}

    public void mouseEntered(MouseEvent me) {}

    public void mouseExited(MouseEvent me) {}


    /**
     * handles item state change
     *
     * @param ie an <code>ItemEvent</code> value
     */
    public void itemStateChanged(ItemEvent ie) {}


    /**
     * handles jbutton pushes
     *
     * @param evt an <code>ActionEvent</code> value
     */
    public void actionPerformed(ActionEvent evt) {

        //get source
        Object source = evt.getSource();

        //check buttons
		if (source == mCloseButton)
            handleClose();
        else if (source == mSaveButton)
            handleSave();
        else if (source == mImportButton)
            handleImport();
    }


    /**
     * handles window closing event
     *
     * @param evt a <code>WindowEvent</code> value
     */
    public void windowClosing(WindowEvent evt) {
        // The window X goes through the same close path as the Close button, so the listener
        // callback still fires.
        handleClose();
    }


    public void windowClosed(WindowEvent evt) {}

    public void windowActivated(WindowEvent evt) {}

    public void windowOpened(WindowEvent evt) {}

    public void windowDeactivated(WindowEvent evt) {}

    public void windowIconified(WindowEvent evt) {}

    public void windowDeiconified(WindowEvent evt) {}

}

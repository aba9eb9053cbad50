/*
 * A modal dialog lets the user pick the private-key algorithm and size, plus key-usage and
 * extended-key-usage names, for a new certificate, starting from values the parent dialog passes
 * in. The constructor stacks three panels, fills the option vectors, draws the controls, sets
 * localized text, preselects the passed values, then packs, sizes and shows itself. Each option
 * vector holds internal names, and the combo box or list beside it shows strings at the same
 * indexes, so a selected index maps straight back to a name. OK converts the selections to names
 * and hands them to the parent through updateAdvancedOptions before disposing; Cancel and the
 * window close button dispose without calling back.
 */
package lorvivex.widgets;

import lorvivex.comms.DeviceProxy;
import lorvivex.data.AppConstants;
import lorvivex.data.AppProperties;
import lorvivex.data.GUILayout;
import lorvivex.utils.AppResources;
import lorvivex.utils.AppUtils;

import java.awt.Container;
import java.awt.FlowLayout;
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
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * This class displays the advance settings dialog for creating a new certificate.
 * 
 */
public class AddCertAdvanceSettingsDialog extends JDialog
                          implements AppConstants, MouseListener,
                                     WindowListener, ActionListener,
                                     ItemListener, Observer
{
    // Window size
    private final int WIDTH = 400;
    /**
     * Applied after pack, so this fixed size replaces the packed size; resizing is turned off just
     * before, so the window stays 400 by 340.
     */
    private final int HEIGHT = 340;

    // Components
    private JPanel mPvtKeyPanel = null;
    private JLabel mKeyAlgoLabel = null;
    /**
     * Shows localized algorithm names; item i always stands for element i of mKeyAlgoOptions,
     * which is how handleOk turns a selection back into a name.
     */
    private JComboBox mKeyAlgoChoice = null;
    private JLabel mKeySizeLabel = null;
    /**
     * Shows the key sizes exactly as stored in mKeySizeOptions, with no resource lookup.
     */
    private JComboBox mKeySizeChoice = null;
    private JPanel mExtnsPanel = null;
    private JPanel mKeyUsagePanel = null;
    private JPanel mExtdKeyUsagePanel = null;
    private JList mKeyUsageList = null;
    /**
     * Holds the localized key-usage labels in the same order as mKeyUsageOptions; the JList reads
     * from this model, so refilling it changes the list.
     */
    private DefaultListModel mKeyUsageListModel = null;
    private JList mExtdKeyUsageList = null;
    private DefaultListModel mExtdKeyUsageListModel = null;
    private JLabel mKeyUsageLabel = null;
    private JLabel mExtdKeyUsageLabel = null;
    private JPanel mButtonsPanel = null;
    private JButton mCancelButton = null;
    private JButton mOkButton = null;

    // Options
    private Vector mKeyAlgoOptions = new Vector();
    /**
     * These vectors hold the internal names the parent receives; initOptions replaces all four
     * before anything reads them.
     */
    private Vector mKeySizeOptions = new Vector();
    private Vector mKeyUsageOptions = new Vector();
    private Vector mExtdKeyUsageOptions = new Vector();

    private DeviceProxy mDevice = null;

    // Layout manager
    private GUILayout mGUI = null;
    /**
     * The only receiver of the result: handleOk passes the chosen values to it, while Cancel never
     * touches it.
     */
    private AddCertDialog mAddDialog = null;
    private AppProperties mAppProperties = null;
    private AppResources mResources = null;

    // Advanced settings
    private String mPvtKeyAlgo = null;
    /**
     * With mPvtKeyAlgo above, these hold the values passed in; initData preselects them, and
     * handleOk falls back to the algorithm and size when a combo box has no selection.
     */
    private String mPvtKeySize = null;
    private ArrayList mKeyUsage = null;
    private ArrayList mExtdKeyUsage = null;

    // Locale name prefix
    private String mLocalePrefix = "lorvivex.";

    /**
     * Class constructor.
     */
    public AddCertAdvanceSettingsDialog(AddCertDialog parent,
                                        Frame frame,
                                        AppProperties props,
                                        String pvtKeyAlgo, String pvtKeySize,
                                        ArrayList keyUsage,
                                        ArrayList extdKeyUsage)
    {
        // A modal dialog: the setVisible call at the end of this constructor blocks until dispose,
        // so the constructor returns only after OK, Cancel or a window close.
        super(frame, true);
        this.mAddDialog = parent;
        this.mAppProperties = props;

        // Every visible string comes from this shared resource object, looked up with keys built
        // from mLocalePrefix.
        mResources = AppResources.getInstance();
        mGUI = GUILayout.getInstance();

        // Initialize
        mPvtKeyAlgo = pvtKeyAlgo;
        mPvtKeySize = pvtKeySize;
        // The passed lists are only read, by initData; handleOk builds new lists for the result.
        mKeyUsage = keyUsage;
        mExtdKeyUsage = extdKeyUsage;

        // Location & gap
        int row = 0;
        int col = 0;
        int gap = 5;

        Container contentPane = getContentPane();
        GridBagLayout grid = new GridBagLayout();
        contentPane.setLayout(grid);
        GridBagConstraints constraints = new GridBagConstraints();
        // The content pane is one column of three rows: private key, extensions, buttons; BOTH
        // fill lets each panel stretch across the width.
        constraints.fill = GridBagConstraints.BOTH;

        // Private key panel
        mPvtKeyPanel = new JPanel();
        constraints.weightx = 1.0; // Can expand horizontally
        constraints.weighty = 0.0; // but not vertically
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.insets = new Insets(2, 2, 2, 2);
        grid.setConstraints(mPvtKeyPanel, constraints);
        contentPane.add(mPvtKeyPanel);

        // Moving to the next row stacks the extensions panel under the private key panel.
        row++;

        mExtnsPanel = new JPanel();
        constraints.weightx = 1.0; // Can expand horizontally
        constraints.weighty = 0.0; // but not vertically
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.insets = new Insets(2, 2, 2, 2);
        grid.setConstraints(mExtnsPanel, constraints);
        contentPane.add(mExtnsPanel);

        row++;

        // The button row uses a right inset of 4 instead of 2.
        mButtonsPanel = new JPanel();
        constraints.weightx = 1.0; // Can expand horizontally
        constraints.weighty = 0.0; // but not vertically
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.insets = new Insets(2, 2, 2, 4);
        grid.setConstraints(mButtonsPanel, constraints);
        // The calls that follow must stay in order: the draw methods create the controls that
        // refreshLabels labels and fills, and initData selects indexes that exist only after
        // refreshLabels has filled the combo boxes and lists.
        contentPane.add(mButtonsPanel);

        // Initialize options
        initOptions();

        // Extensions panel
        drawExtnsPanel();

        // Private key panel
        drawPvtKeyPanel();

        // Buttons panel
        drawButtonsPanel();

        // Refresh labels
        refreshLabels();

        // Initialize data
        initData();

        // Set component states
        setCompState();

        // Disable resize
        this.setResizable(false);
        
        // Re-layout components
        this.pack();

        // Set the size of the window
        this.setSize(WIDTH, HEIGHT);

        // Center on screen
        setLocationRelativeTo(null);

        // Respond to window events
        this.addWindowListener(this);

        // Show the window
        this.setVisible(true);
    }

    /**
     * Initialize default options.
     */
    private void initOptions() {
        // Key algorithms
        mKeyAlgoOptions = new Vector();
        // Display order equals vector order, so with "idea" chosen, the combo box reports index 1
        // and handleOk reads elementAt(1), which is "idea".
        mKeyAlgoOptions.add("des3");
        mKeyAlgoOptions.add("idea");

        // Key sizes
        mKeySizeOptions = new Vector();
        // Shown unlocalized; "2048" sits at index 1.
        mKeySizeOptions.add("1024");
        mKeySizeOptions.add("2048");

        // Key usage options
        mKeyUsageOptions = new Vector();
        // Nine names follow, each needing a resource key of the form "lorvivex.addcert.label."
        // plus the name, for example "lorvivex.addcert.label.nonRepudiation".
        mKeyUsageOptions.add("nonRepudiation");
        mKeyUsageOptions.add("digitalSignature");
        mKeyUsageOptions.add("keyEncipherment");
        mKeyUsageOptions.add("dataEncipherment");
        mKeyUsageOptions.add("keyAgreement");
        mKeyUsageOptions.add("keyCertSign");
        mKeyUsageOptions.add("cRLSign");
        mKeyUsageOptions.add("encipherOnly");
        mKeyUsageOptions.add("decipherOnly");

        // Extended key usage options
        mExtdKeyUsageOptions = new Vector();
        // Four names, looked up through the same key pattern as the key usages.
        mExtdKeyUsageOptions.add("serverAuth");
        mExtdKeyUsageOptions.add("clientAuth");
        mExtdKeyUsageOptions.add("codeSigning");
        mExtdKeyUsageOptions.add("emailProtection");
    }
    
    /**
     * Draw the extensions panel.
     */
    private void drawExtnsPanel() {
        // Row & column positions
        int row = 0;
        int col = 0;
        int gap = 5;

        // Grid bag layout
        GridBagLayout grid = new GridBagLayout();
        // Two panels share one row, each with weightx 0.5, so extra width is split evenly between
        // them.
        mExtnsPanel.setLayout(grid);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // *** Key usage panel ***
        mKeyUsagePanel = new JPanel();
        constraints.weighty = 0.0; // No vertical expansion
        constraints.weightx = 0.5; // Can expand horizontally
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.insets = new Insets(2, 2, 2, 2);
        grid.setConstraints(mKeyUsagePanel, constraints);
        mExtnsPanel.add(mKeyUsagePanel);
        // The next column puts the extended key usage panel to the right of the key usage panel.
        col++;

        // *** Extended key usage panel ***
        mExtdKeyUsagePanel = new JPanel();
        constraints.weighty = 0.0; // No vertical expansion
        constraints.weightx = 0.5; // Can expand horizontally
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.insets = new Insets(2, 2, 2, 2);
        grid.setConstraints(mExtdKeyUsagePanel, constraints);
        mExtnsPanel.add(mExtdKeyUsagePanel);

        // Both panels are already added to mExtnsPanel; these calls only fill their insides.
        drawKeyUsagePanel();
        drawExtdKeyUsagePanel();
     }

    /**
     * Draw the key usage panel.
     */
    private void drawKeyUsagePanel() {
        GridBagLayout grid = new GridBagLayout();
        mKeyUsagePanel.setLayout(grid);

        int row = 0;
        int col = 0;
        int gap = 5;
        int hgap = 4;

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // *** Key usage list ***
		mKeyUsageListModel = new DefaultListModel();
		// The list starts empty; refreshLabels fills the model. A JList allows multiple selection
		// by default, which initData and handleOk rely on.
		mKeyUsageList = new JList(mKeyUsageListModel);
        // Scrollbars appear only when the nine entries do not fit in the space given.
        JScrollPane scrollPane = new JScrollPane(mKeyUsageList,
                                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        constraints.weightx = 1.0; // Can expand horizontally
        constraints.weighty = 1.0; // Can expand vertically
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Both REMAINDER settings make the scroll pane the sole cell, spanning the whole key usage
        // panel.
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(2, 2, 2, 2);
        grid.setConstraints(scrollPane, constraints);
        mKeyUsagePanel.add(scrollPane);
    }

    /**
     * Draw the extended key usage panel.
     */
    private void drawExtdKeyUsagePanel() {
        GridBagLayout grid = new GridBagLayout();
        mExtdKeyUsagePanel.setLayout(grid);

        int row = 0;
        int col = 0;
        int gap = 5;
        int hgap = 4;

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // *** Extended key usage list ***
		mExtdKeyUsageListModel = new DefaultListModel();
		// Built like the key usage list, for the four extended options.
		mExtdKeyUsageList = new JList(mExtdKeyUsageListModel);
        JScrollPane scrollPane = new JScrollPane(mExtdKeyUsageList,
                                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        constraints.weightx = 1.0; // Can expand horizontally
        constraints.weighty = 1.0; // Can expand vertically
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridheight = GridBagConstraints.REMAINDER;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(2, 2, 2, 2);
        grid.setConstraints(scrollPane, constraints);
        mExtdKeyUsagePanel.add(scrollPane);
    }

    /**
     * Draw the private key panel.
     */
    private void drawPvtKeyPanel() {
        // Set the layout
        GridBagLayout grid = new GridBagLayout();
        mPvtKeyPanel.setLayout(grid);

        // Location & gap
        int row = 0;
        int col = 0;
        int gap = 5;
        int hgap = 4;

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // Row starts at 1 and row 0 stays empty; GridBagLayout gives an empty row no height, so
        // nothing shifts.
        row++;
        col = 0;

        // *** Key algorithm label ***
        mKeyAlgoLabel = new JLabel();
        mKeyAlgoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The label keeps its preferred width; the flow panel beside it takes any extra space.
        constraints.weightx = 0.0; // Cannot expand horizontally
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(gap, 4, gap, 4);
        grid.setConstraints(mKeyAlgoLabel, constraints);
        mPvtKeyPanel.add(mKeyAlgoLabel);
        col++;

        // Key panel
        JPanel panel = new JPanel();
        // Left-aligned flow keeps the algorithm box, spacer, size label and size box in one run
        // from the left edge.
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        constraints.weightx = 1.0; // Can expand horizontally
        constraints.gridx = col;
        constraints.gridy = row;
        // REMAINDER makes this panel the last cell in its row.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(0, hgap, 0, hgap);
        grid.setConstraints(panel, constraints);
        mPvtKeyPanel.add(panel);

        // Key algorithm
        mKeyAlgoChoice = new JComboBox();
        panel.add(mKeyAlgoChoice);

        // Spacing
        JLabel spacer = new JLabel("    ");
        panel.add(spacer);

        // Key size label
        mKeySizeLabel = new JLabel();
        panel.add(mKeySizeLabel);

        // Key size
        mKeySizeChoice = new JComboBox();
        panel.add(mKeySizeChoice);
    }

    /**
     * Draw the buttons panel.
     */
    private void drawButtonsPanel() {
        int row = 0;
        int col = 0;
        int gap = 5;
        JPanel panel = null;

        // Grid bag layout
        GridBagLayout grid = new GridBagLayout();
        mButtonsPanel.setLayout(grid);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // *** Filler panel ***
        panel = new JPanel();
        constraints.weightx = 1.0; // Can expand horizontally
        constraints.gridx = col;
        constraints.gridy = row;
        grid.setConstraints(panel, constraints);
        mButtonsPanel.add(panel);
        col++;

        // *** OK button ***
        mOkButton = new JButton();
        constraints.gridx = col;
        constraints.gridy = row;
        // weightx is set back to 0 here because the filler panel left it at 1.0 in the shared
        // constraints.
        constraints.weightx = 0.0; // Cannot expand horizontally
        constraints.weighty = 0.0; // Cannot expand vertically
        constraints.insets = new Insets(gap, 2, gap, 4);
        grid.setConstraints(mOkButton, constraints);
        // Both buttons report to actionPerformed, which tells them apart by event source.
        mOkButton.addActionListener(this);
        mButtonsPanel.add(mOkButton);
        col++;

        // *** Cancel button ***
        mCancelButton = new JButton();
        constraints.gridx = col;
        constraints.gridy = row;
        constraints.weightx = 0.0; // Cannot expand horizontally
        constraints.weighty = 0.0; // Cannot expand vertically
        constraints.insets = new Insets(gap, 2, gap, 4);
        grid.setConstraints(mCancelButton, constraints);
        mCancelButton.addActionListener(this);
        mButtonsPanel.add(mCancelButton);
    }

    /**
     * Refresh all the labels used in the GUI with the correct locale.
     */
    public void refreshLabels()
    {
        // *** Main panel title ***
        setTitle(mResources.getString(mLocalePrefix +
                                     "addcert.title.advanced"));

        // Private key panel
        String title = mResources.getString(mLocalePrefix +
                               "addcert.title.pvtkey");
        // A new border is made on each call, so refreshing after a locale change replaces the old
        // title rather than keeping it.
        TitledBorder border = new TitledBorder(title);
        mPvtKeyPanel.setBorder(border);

        // Key usage panel
        title = mResources.getString(mLocalePrefix +
                               "addcert.label.keyusage");
        border = new TitledBorder(title);
        mKeyUsagePanel.setBorder(border);

        // Extended key usage panel
        title = mResources.getString(mLocalePrefix +
                               "addcert.label.extdkeyusage");
        border = new TitledBorder(title);
        mExtdKeyUsagePanel.setBorder(border);

        // *** Key algorithm label ***
        String st = mResources.getString(mLocalePrefix +
                               "addcert.label.keyalgo");
        // The algorithm label sits in the grid, while the size label sits inside the flow panel
        // beside the combo boxes.
        mKeyAlgoLabel.setText(st);

        // *** Key size label ***
        st = mResources.getString(mLocalePrefix +
                               "addcert.label.keysize");
        mKeySizeLabel.setText(st);

        // *** OK button ***
        st = mResources.getString("button.ok");
        mOkButton.setText(st);

        // *** Cancel button ***
        st = mResources.getString("button.cancel");
        mCancelButton.setText(st);

        // Key algorithm choice
        mKeyAlgoChoice.removeAllItems();
        // Null options are skipped, and since initOptions adds none, displayed item i matches
        // option i. On an empty combo box, the first added item becomes the selection, so index 0
        // is selected until initData says otherwise.
        for (int i = 0; i < mKeyAlgoOptions.size(); i++) {
            String option = (String)mKeyAlgoOptions.elementAt(i);
            if (option != null) {
                st = mResources.getString(mLocalePrefix +
                            "addcert.label." + option);
                mKeyAlgoChoice.addItem(st);
            }
        }

        // Key size choice
        mKeySizeChoice.removeAllItems();
        // Sizes are added as the raw option strings, so the displayed text is the value handleOk
        // returns.
        for (int i = 0; i < mKeySizeOptions.size(); i++) {
            String option = (String)mKeySizeOptions.elementAt(i);
            if (option != null) {
                mKeySizeChoice.addItem(option);
            }
        }

        // Populate key usage list
        mKeyUsageListModel.removeAllElements();
        // The model is emptied first, so each call rebuilds the list in option order with the
        // current locale's labels.
        for (int i = 0; i < mKeyUsageOptions.size(); i++) {
            String option = (String)mKeyUsageOptions.elementAt(i);
            if (option != null) {
                st = mResources.getString(mLocalePrefix +
                                "addcert.label." + option);
                mKeyUsageListModel.addElement(st);                
            }
        }

        // Populate extended key usage list
        mExtdKeyUsageListModel.removeAllElements();
        // Same rebuild as the key usage list, for the four extended options.
        for (int i = 0; i < mExtdKeyUsageOptions.size(); i++) {
            String option = (String)mExtdKeyUsageOptions.elementAt(i);
            if (option != null) {
                st = mResources.getString(mLocalePrefix +
                                "addcert.label." + option);
                mExtdKeyUsageListModel.addElement(st);                
            }
        }
     }

    /**
     * Initialize data.
     */
    private void initData() {
        // Shared by both combo box lookups below; the list lookups use their own idx.
        int index = -1;

        // Private key algorithm
        if (mPvtKeyAlgo != null) {
            // An algorithm that is not in the options gives index -1, which JComboBox treats as no
            // selection; handleOk then keeps the given value.
            index = mKeyAlgoOptions.indexOf(mPvtKeyAlgo);
            // When mPvtKeyAlgo is null, this block is skipped and the combo box keeps the index 0
            // that addItem selected, so OK returns "des3".
            mKeyAlgoChoice.setSelectedIndex(index);
        }

        // Private key size
        if (mPvtKeySize != null) {
            // For example, "2048" gives index 1; a null size leaves "1024" selected from the fill.
            index = mKeySizeOptions.indexOf(mPvtKeySize);
            mKeySizeChoice.setSelectedIndex(index);
        }

        // Selected key usage
        if (mKeyUsage != null) {
            int idx = -1;
            // The array is sized to the caller's list; an unknown name leaves -1 in its slot,
            // which JList ignores, so it selects nothing.
            int[] selIndices = new int[mKeyUsage.size()];
            // For example, a passed list of "digitalSignature" and "keyCertSign" maps to indices 1
            // and 5, and both rows get selected.
            for (int i = 0; i < mKeyUsage.size(); i++) {
                String usage = (String)mKeyUsage.get(i);
                idx = mKeyUsageOptions.indexOf(usage);
                selIndices[i] = idx;
            }
            // An empty passed list gives an empty array, which selects nothing.
            mKeyUsageList.setSelectedIndices(selIndices);
        }

        // Selected extended key usage
        if (mExtdKeyUsage != null) {
            int idx = -1;
            // For example, a passed list holding "clientAuth" gives the array {1}.
            int[] selIndices = new int[mExtdKeyUsage.size()];
            for (int i = 0; i < mExtdKeyUsage.size(); i++) {
                String usage = (String)mExtdKeyUsage.get(i);
                idx = mExtdKeyUsageOptions.indexOf(usage);
                selIndices[i] = idx;
            }
            mExtdKeyUsageList.setSelectedIndices(selIndices);
        }
    }

    /**
     * Validate user data.
     */
    private boolean validateData() {
        boolean ok = true;
        String message = "";
        // The title is for the warning dialog shown when ok is false; message holds its text.
        String title = mResources.getString(mLocalePrefix +
                                        "warning.title");

        // Validate data
        if (!ok) {
            AppUtils.showOptionDialog(this, title, message,
                                       JOptionPane.CLOSED_OPTION, // Options
                                       JOptionPane.WARNING_MESSAGE); // Type
        }
        return ok;
    }

    /**
     * Handle ok.
     */
    private void handleOk() {
        // Validate
        boolean ok = validateData();
        // Returning here leaves the dialog open and the parent's values unchanged.
        if (!ok) {
            return;
        }

        // Get the advanced options
        int index = -1;

        // Key algorithm; with no selection the given one is kept
        index = mKeyAlgoChoice.getSelectedIndex();
        // For example, index 1 gives "idea"; index -1 gives back mPvtKeyAlgo, which may be null.
        String keyAlgo = (index >= 0) ? (String)mKeyAlgoOptions.elementAt(index) : mPvtKeyAlgo;

        // Key size
        index = mKeySizeChoice.getSelectedIndex();
        // Same rule as the algorithm: the selected size string, or the passed size when nothing is
        // selected.
        String keySize = (index >= 0) ? (String)mKeySizeOptions.elementAt(index) : mPvtKeySize;

        // List of selected key usage
        ArrayList keyUsage = null;
        // getSelectedIndices returns ascending indexes, so the result follows option order, not
        // the order of the caller's original list.
        int[] selIndices = mKeyUsageList.getSelectedIndices();
        // With no rows selected, keyUsage stays null rather than an empty list, and the parent
        // receives null.
        if (selIndices.length > 0) {
            keyUsage = new ArrayList();
            for (int i = 0; i < selIndices.length; i++) {
                index = selIndices[i];
                String usage = (String)mKeyUsageOptions.elementAt(index);
                // Every option in initOptions is a non-empty name, so each selected index adds
                // exactly one entry.
                if ((usage != null) && (usage.length() > 0)) {
                    keyUsage.add(usage);
                }
            }
        }

        // List of selected extended key usage
        ArrayList extdKeyUsage = null;
        // After this list is built, the parent gets all four values in one updateAdvancedOptions
        // call, and only then is the dialog disposed.
        selIndices = mExtdKeyUsageList.getSelectedIndices();
        if (selIndices.length > 0) {
            extdKeyUsage = new ArrayList();
            for (int i = 0; i < selIndices.length; i++) {
                index = selIndices[i];
                String usage = (String)mExtdKeyUsageOptions.elementAt(index);
                if ((usage != null) && (usage.length() > 0)) {
                    extdKeyUsage.add(usage);
                }
            }
        }

        // Update add cert dialog
        mAddDialog.updateAdvancedOptions(keyAlgo, keySize, keyUsage, extdKeyUsage);

        // Close the dialog
        handleClose();
    }

    /**
     * Set component states.
     */
    private void setCompState() {
    }

    /**
     * Implement update from observable interface.
     * 
     * @param   obj  The observable object.
     * @param   arg  The argument.
     */
    public void update(Observable obj, Object arg) {
        // Rebuilds every string, border and option; the combo boxes and lists are emptied and
        // refilled, and no earlier selection is put back.
        refreshLabels();
    }

    /**
     * Handle close.
     */
    public void handleClose() {
        // Disposing ends the modal setVisible wait in the constructor; this method never calls the
        // parent, so Cancel keeps the parent's values.
        this.dispose();
    }

    /**** START: MouseListener Implementation ****/
    public void mouseClicked(MouseEvent e) {
    }
    public void mousePressed(MouseEvent e) {
    }
    public void mouseReleased(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }
    /**** END: MouseListener Implementation ****/

    /**
     * Implement ItemListener.
     *
     * @param   event  The ItemEvent.
     * 
     * @see     ItemEvent
     */
    public void itemStateChanged(ItemEvent event)
    {
    }

    /**
     * Implement ActionPerformed from ActionListener.
     *
     * @param   e  The ActionEvent.
     */
    public void actionPerformed(ActionEvent e)
    {
        // The source is compared by identity to the two buttons; any other source does nothing.
        Object source = e.getSource();
        if (source == mCancelButton) {
            handleClose();
        }
        else if (source == mOkButton) {
            // OK may leave the dialog open if validateData returns false; otherwise handleOk
            // closes it after updating the parent.
            handleOk();
        }
    }

    /**** START: WindowListener Implementation ****/
    public void windowClosing(WindowEvent e) {
        // Close the dialog
        handleClose();
    }
    /**
     * Closing from the title bar runs windowClosing above and acts like Cancel; the other window
     * events need no action.
     */
    public void windowClosed(WindowEvent e) {
    }
    public void windowActivated(WindowEvent e) {
    }
    public void windowOpened(WindowEvent e) {
    }
    public void windowDeactivated(WindowEvent e) {
    } 
    public void windowIconified(WindowEvent e) {
    }
    public void windowDeiconified(WindowEvent e) {
    }
    /**** END: WindowListener Implementation ****/
}

/*
 * Builds a modal dialog that collects a certificate alias, key password, validity period and
 * subject-name fields, checks them, and asks the device to add a certificate on a worker thread.
 * The constructor stacks three panels (general, subject name, buttons), labels them from
 * resources, selects the CSR radio and shows itself. Because the dialog is modal, the constructor
 * returns only once the dialog is disposed. Apply runs validateData and then start(); run() posts
 * the form from getCertAddPostData and records the alias it sent. On success it either fetches and
 * shows the CSR or reports self-signed success. Key algorithm, key size and usage lists are held
 * in fields that updateAdvancedOptions overwrites and that feed the OpenSSL configuration text
 * inside the request.
 */
package lorvivex.widgets;

import lorvivex.LorviVexWI;
import lorvivex.comms.DeviceProxy;
import lorvivex.comms.DeviceResponse;
import lorvivex.data.AppConstants;
import lorvivex.data.AppProperties;
import lorvivex.data.CSRInfo;
import lorvivex.data.GUILayout;
import lorvivex.data.KeyValuePair;
import lorvivex.data.XMLConstants;
import lorvivex.utils.AppDataException;
import lorvivex.utils.AppException;
import lorvivex.utils.AppLog;
import lorvivex.utils.AppResources;
import lorvivex.utils.AppUtils;
import lorvivex.utils.DataEventListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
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

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Only the action and window listener roles are registered, on the three buttons and this dialog;
 * the mouse and item handlers have empty bodies. The unqualified ATTR_, OP_, VAL_, LOG_DEBUG and
 * CGI_PATH constants reach this class through its implemented interfaces.
 */
public class AddCertDialog extends JDialog implements Runnable, XMLConstants, DataEventListener, AppConstants, MouseListener, WindowListener, ActionListener,ItemListener, Observer
{
	/**
	 * These hide the ImageObserver WIDTH and HEIGHT flags that Component inherits, so inside this
	 * class they are the pixel size set after pack().
	 */
	private final int WIDTH = 500;
	private final int HEIGHT = 550;

	/**
	 * Worker that carries the add request. It is null before the first Apply and after stop();
	 * start() checks isAlive() on it to ignore a second Apply while a request is running.
	 */
	private Thread mRunner = null;

	// General Section
	private JPanel mGeneralPanel = null;
	private JLabel mAliasLabel = null;
	private AppTextField mAliasField = null;
	private JLabel mAliasHelpLabel = null;
	private JCheckBox mSelfSignedCheck = null;
	/**
	 * Holds both radios; isSelected() reads the choice through this group, so a radio outside it
	 * cannot be tested.
	 */
	private ButtonGroup mGroup= new ButtonGroup();
	private JRadioButton mCreateCSRRadio = null;
	private JRadioButton mCreateSelfSignedRadio = null;

	// Private Key configuration
	private JPanel mPvtKeyPanel = null;
	private JLabel mKeyAlgoLabel = null;
	private JComboBox mKeyAlgoChoice = null;
	private JLabel mKeySizeLabel = null;
	private JComboBox mKeySizeChoice = null;
	private JLabel mKeyPasswordLabel1 = null;
	private AppPasswordField mKeyPasswordField1 = null;
	private JLabel mKeyPasswordLabel2 = null;
	private AppPasswordField mKeyPasswordField2 = null;

	// Extensions -> Key Usages, Extended Key Usages
	private JPanel mExtnsPanel = null;
	private JPanel mKeyUsagePanel = null;
	private JPanel mExtdKeyUsagePanel = null;
	private JList mKeyUsageList = null;
	private DefaultListModel mKeyUsageListModel = null;
	private JList mExtdKeyUsageList = null;
	private DefaultListModel mExtdKeyUsageListModel = null;
	private JLabel mKeyUsageLabel = null;
	private JLabel mExtdKeyUsageLabel = null;

	// Certificate Information
	private JPanel mCertInfoPanel = null;
	private JLabel mDNLabel = null;
	private JLabel mDNHelpLabel = null;
	private AppTextField mDNField = null;

	private JPanel mDNPanel = null;

	private JLabel mCNLabel = null;
	private JLabel mCNHelpLabel = null;
	private AppTextField mCNField = null;

	private JLabel mOULabel = null;
	private AppTextField mOUField = null;

	private JLabel mOrgLabel = null;
	private AppTextField mOrgField = null;

	private JLabel mLocalityLabel = null;
	private AppTextField mLocalityField = null;

	private JLabel mStateLabel = null;
	private AppTextField mStateField = null;

	private JLabel mCountryLabel = null;
	private JLabel mCountryHelpLabel = null;
	private AppTextField mCountryField = null;

	private JLabel mEmailLabel = null;
	private AppTextField mEmailField = null;

	private JLabel mOrgUnitHelpLabel = null;
	private JLabel mOrgHelpLabel = null;
	private JLabel mLocHelpLabel = null;
	private JLabel mStateHelpLabel = null;

	private JLabel mValidityLabel = null;
	private JLabel mValidityHelpLabel = null;
	private AppTextField mValidityField = null;
	private JLabel mChallengePasswordLabel1 = null;
	private AppPasswordField mChallengePasswordField1 = null;
	private JLabel mChallengePasswordLabel2 = null;
	private AppPasswordField mChallengePasswordField2 = null;

	// Buttons
	private JPanel mButtonsPanel = null;
	private JButton mCloseButton = null;
	private JButton mApplyButton = null;
	private JButton mAdvancedButton = null;

	/**
	 * These initial vectors are replaced by fresh ones when the constructor calls initOptions().
	 */
	private Vector mKeyAlgoOptions = new Vector();
	private Vector mKeySizeOptions = new Vector();
	private Vector mKeyUsageOptions = new Vector();
	private Vector mExtdKeyUsageOptions = new Vector();

	/**
	 * Channel for both posts to CGI_PATH, and passed on to the CSR text dialog.
	 */
	private DeviceProxy mDevice = null;
	private GUILayout mGUI = null;
	private LorviVexWI mApplet = null;
	private AppProperties mAppProperties = null;
	private AppResources mResources = null;
    /**
     * Receives the last added alias from handleClose, or from run() when the dialog is already
     * hidden while a request finishes.
     */
    private DataEventListener mDataEventListener = null;

	// Class specific data
	private boolean mConfigChanged = false;
    /**
     * Alias of the last request sent, read back from the posted form data; getCSRPostData and the
     * CSR dialog title depend on it being set first.
     */
    private String mLastAddedCertAlias = null;
	
	// Defaults, changed through the advanced settings dialog
	private String mPvtKeyAlgo = "des3";
	private String mPvtKeySize = "1024";
	/**
	 * Null until updateAdvancedOptions supplies lists; while null, the configuration text gets no
	 * keyUsage or extendedKeyUsage line.
	 */
	private ArrayList mKeyUsage = null;
	private ArrayList mExtdKeyUsage = null;
	/**
	 * Passed to the configuration builder; when null or empty, no challengePassword lines are
	 * written under req_attributes.
	 */
	private String mChallengePassword = null;

	/**
	 * Prepended to every resource key in this class except the button labels.
	 */
	private String mLocalePrefix="lorvivex.";

	/////////// Constructor //////////
	public AddCertDialog(LorviVexWI applet, Frame parent, DataEventListener listener, AppProperties appProperties, DeviceProxy device)
	{
		// The second argument makes the dialog modal, which is why setVisible(true) at the end of
		// the constructor blocks.
		super(parent, true);
		mApplet = applet;
		mAppProperties = appProperties;
		mResources = AppResources.getInstance();
		mGUI = GUILayout.getInstance();
		mDevice = device;
		mDataEventListener = listener;

		// cy counts rows of the content pane; the three panels are stacked in column 0, one row
		// each.
		int cx = 0, cy = 0, insets = 5;
		Container contentPane = getContentPane();
		GridBagLayout Gridbag = new GridBagLayout();
		contentPane.setLayout(Gridbag);

		GridBagConstraints constraints = new GridBagConstraints();
		// BOTH fill with weighty 0 stretches each panel across the width but gives none of them
		// extra height.
		constraints.fill = GridBagConstraints.BOTH;

		/////// Add General Panel //////
		mGeneralPanel = new JPanel();
		constraints.weighty = 0.0;
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.insets = new Insets(2, 2, 2, 2);
		Gridbag.setConstraints(mGeneralPanel, constraints);
		contentPane.add(mGeneralPanel);
		cy = cy+1;

		/////// DN Panel //////
		mDNPanel = new JPanel();
		constraints.weighty = 0.0;
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.insets = new Insets(2, 2, 2, 2);
		Gridbag.setConstraints(mDNPanel, constraints);
		contentPane.add(mDNPanel);
		cy = cy+1;

		// buttons panel
		mButtonsPanel = new JPanel();
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.insets = new Insets(2, 2, 2, 4);
		Gridbag.setConstraints(mButtonsPanel, constraints);
		contentPane.add(mButtonsPanel);

		// The option lists are filled before drawing, and all draw methods must run before
		// refreshLabels(), which calls setText on labels they create and would otherwise hit null
		// fields.
		initOptions();

		// Draw all the panels in this dialog
		drawGeneralPanel();
		drawDNPanel();
		drawButtonsPanel();

		refreshLabels();
		setCompState();

        // The radios start with no selection once grouped; selecting through the group makes
        // Create CSR the default, so isSelected() never sees an empty group.
        ButtonModel model = mCreateCSRRadio.getModel();
        mGroup.setSelected(model,true);

		// Standard JDialog functions
		setResizable(false);
		// pack() lays out the components, then setSize() forces the fixed 500 by 550 size; with
		// setResizable(false) the user cannot change it.
		pack();
		setSize(WIDTH, HEIGHT);
		// A null reference centres the dialog on the screen rather than over its owner.
		setLocationRelativeTo(null);
		addWindowListener(this);
		// Blocks here until handleClose disposes the dialog, because the dialog is modal.
		setVisible(true);
	}

	/**
	  * Initializes all user-defined options for various parameters
	  */
	private void initOptions()
	{
		// Each call builds new vectors, so calling it again replaces the lists rather than
		// appending duplicates.
		mKeyAlgoOptions = new Vector();
		mKeyAlgoOptions.add("des3");
		mKeyAlgoOptions.add("idea");

		mKeySizeOptions = new Vector();
		mKeySizeOptions.add("1024");
		mKeySizeOptions.add("2048");

		// These strings are written as given into the keyUsage line, so they must match the
		// OpenSSL keyUsage names exactly.
		mKeyUsageOptions = new Vector();
		mKeyUsageOptions.add("nonRepudiation");
		mKeyUsageOptions.add("digitalSignature");
		mKeyUsageOptions.add("keyEncipherment");
		mKeyUsageOptions.add("dataEncipherment");
		mKeyUsageOptions.add("keyAgreement");
		mKeyUsageOptions.add("keyCertSign");
		mKeyUsageOptions.add("cRLSign");
		mKeyUsageOptions.add("encipherOnly");
		mKeyUsageOptions.add("decipherOnly");
		
		// Likewise written verbatim into the extendedKeyUsage line.
		mExtdKeyUsageOptions = new Vector();
		mExtdKeyUsageOptions.add("serverAuth");
		mExtdKeyUsageOptions.add("clientAuth");
		mExtdKeyUsageOptions.add("codeSigning");
		mExtdKeyUsageOptions.add("emailProtection");
	}

	/**
	  * Draws general panel
	  * 	Create CSR or Self Signed
	  *		Alias, Key Password
	  */
	private void drawGeneralPanel()
	{
		// Grid rows are assigned by incrementing cy: radios in rows 0 and 1, alias in row 2, the
		// two key password rows in 3 and 4, and the validity row after the subject-name rows.
		GridBagLayout gridBag = new GridBagLayout();
		mGeneralPanel.setLayout(gridBag);
			
		int cy=0, cx=0, inset=4;
		int hgap=4, vgap=5;

		GridBagConstraints constraints = new GridBagConstraints();
		// HORIZONTAL fill with one shared constraints object; every field set for one component
		// carries over to the next unless reassigned.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		 mCreateCSRRadio = new JRadioButton();
         constraints.weightx = 0.0;
         constraints.gridx = cx;
         constraints.gridy = cy;
         // REMAINDER makes each radio take the whole row, so it sits above the label and field
         // columns.
         constraints.gridwidth = GridBagConstraints.REMAINDER;
         constraints.insets = new Insets(2, hgap, 2, hgap);
         gridBag.setConstraints(mCreateCSRRadio, constraints);
         mGeneralPanel.add(mCreateCSRRadio);
		 cy = cy+1;

		 mCreateSelfSignedRadio = new JRadioButton();
         constraints.weightx = 0.0;
         constraints.gridx = cx;
         constraints.gridy = cy;
         constraints.gridwidth = GridBagConstraints.REMAINDER;
         constraints.insets = new Insets(2, hgap, 2, hgap);
         gridBag.setConstraints(mCreateSelfSignedRadio, constraints);
         mGeneralPanel.add(mCreateSelfSignedRadio);
		 cy = cy+1;

        // Grouping makes the two choices mutually exclusive; the constructor later selects the CSR
        // radio through this group.
        mGroup.add(mCreateCSRRadio);
        mGroup.add(mCreateSelfSignedRadio);

		// Add in the alias
		cx=0;
		mAliasLabel = new JLabel();
		mAliasLabel.setHorizontalAlignment(SwingConstants.LEFT);
		//Padding for this textfield
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		// Reset to 1 because the radios left gridwidth at REMAINDER in the shared constraints,
		// which would make the label swallow the row.
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mAliasLabel, constraints);
		mGeneralPanel.add(mAliasLabel);
		cx=cx+1;

		// The field and its help label share one cell through a left FlowLayout, so the help text
		// sits directly after the field instead of in its own grid column.
		JPanel aliasPanel = new JPanel();
		aliasPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		//Padding for this textfield
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(0, inset, 0, inset);
		gridBag.setConstraints(aliasPanel, constraints);
		mGeneralPanel.add(aliasPanel);

		// Width in columns only; the length limit of 31 is enforced later by validateData.
		mAliasField = new AppTextField(15);
		aliasPanel.add(mAliasField);
		mAliasHelpLabel = new JLabel();
		mAliasHelpLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aliasPanel.add(mAliasHelpLabel);
		cy = cy+1;
		
		// Add private key password fields
		cx=0;
		mKeyPasswordLabel1 = new JLabel();
		mKeyPasswordLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		//Padding for this textfield
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mKeyPasswordLabel1, constraints);
		mGeneralPanel.add(mKeyPasswordLabel1);
		cx=cx+1;

		// Same cell pattern as the alias row; the insets leave the right edge at hgap rather than
		// inset.
		JPanel keyPwdPanel1 = new JPanel();
		keyPwdPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
		//Padding for this textfield
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(0, inset, 0, hgap);
		gridBag.setConstraints(keyPwdPanel1, constraints);
		mGeneralPanel.add(keyPwdPanel1);

		// Only this first field's text is posted as the key password; the second is read solely
		// for the match check in validateData.
		mKeyPasswordField1 = new AppPasswordField(15);
		keyPwdPanel1.add(mKeyPasswordField1);
		cy = cy+1;

		// second password
		cx=0;
		mKeyPasswordLabel2 = new JLabel();
		mKeyPasswordLabel2.setHorizontalAlignment(SwingConstants.LEFT);
		//Padding for this textfield
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mKeyPasswordLabel2, constraints);
		mGeneralPanel.add(mKeyPasswordLabel2);
		cx=cx+1;

		JPanel keyPwdPanel2 = new JPanel();
		keyPwdPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
		//Padding for this textfield
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(0, inset, 0, hgap);
		gridBag.setConstraints(keyPwdPanel2, constraints);
		mGeneralPanel.add(keyPwdPanel2);

		mKeyPasswordField2 = new AppPasswordField(15);
		keyPwdPanel2.add(mKeyPasswordField2);
		cy = cy+1;

		cx=0;
		mDNLabel = new JLabel();
		mDNLabel.setHorizontalAlignment(SwingConstants.LEFT);
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mDNLabel, constraints);
		cx=cx+1;

		mDNField = new AppTextField(10);
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, 2*hgap, vgap, hgap);
		gridBag.setConstraints(mDNField, constraints);
		
		cy = cy+1;
		mDNHelpLabel = new JLabel();
		mDNHelpLabel.setHorizontalAlignment(SwingConstants.LEFT);
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, 2*hgap, 0, hgap);
		gridBag.setConstraints(mDNHelpLabel, constraints);
		
		////// add Validity
		cy=cy+1;
		cx=0;
		mValidityLabel = new JLabel();
		mValidityLabel.setHorizontalAlignment(SwingConstants.LEFT);
		//Padding for this textfield
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mValidityLabel, constraints);
		mGeneralPanel.add(mValidityLabel);
		cx=cx+1;

		// Holds the days field and its help text in one left-aligned cell spanning the rest of the
		// row.
		JPanel validityPanel = new JPanel();
		validityPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		//Padding for this textfield
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(0, inset, 0, hgap);
		gridBag.setConstraints(validityPanel, constraints);
		mGeneralPanel.add(validityPanel);

		// The text is read untrimmed both when it is checked and when it is posted.
		mValidityField = new AppTextField(5);
		validityPanel.add(mValidityField);
		mValidityHelpLabel = new JLabel();
		mValidityHelpLabel.setHorizontalAlignment(SwingConstants.LEFT);
		validityPanel.add(mValidityHelpLabel);

	}

	/**
	  * Draws dn panel
	  * 	CN, OU, O, L, S, C, E
	  */
	private void drawDNPanel()
	{
		// Seven rows from 0 to 6 for CN, OU, O, L, S, C and email, each a label in column 0 and a
		// field cell in column 1.
		GridBagLayout gridBag = new GridBagLayout();
		mDNPanel.setLayout(gridBag);
			
		int cy=0, cx=0, inset=4;
		int hgap=4, vgap=5;

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;

		// Add CN
		cx=0;
		mCNLabel = new JLabel();
		mCNLabel.setHorizontalAlignment(SwingConstants.LEFT);
		//Padding for this textfield
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mCNLabel, constraints);
		mDNPanel.add(mCNLabel);
		cx=cx+1;

		// The CN cell uses REMAINDER while the other rows use width 1; with only two columns both
		// end at the same edge.
		JPanel CNPanel = new JPanel();
		CNPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		//Padding for this textfield
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(0, inset, 0, inset);
		gridBag.setConstraints(CNPanel, constraints);
		mDNPanel.add(CNPanel);

		// The help label beside it carries the required-field text set in refreshLabels.
		mCNField = new AppTextField(20);
		CNPanel.add(mCNField);
		mCNHelpLabel = new JLabel();
		mCNHelpLabel.setHorizontalAlignment(SwingConstants.LEFT);
		CNPanel.add(mCNHelpLabel);
		
		// Add OU
		cy = cy+1;
		cx=0;
		mOULabel = new JLabel();
		mOULabel.setHorizontalAlignment(SwingConstants.LEFT);
		//Padding for this textfield
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mOULabel, constraints);
		mDNPanel.add(mOULabel);
		cx=cx+1;

		JPanel OUPanel = new JPanel();
		OUPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		//Padding for this textfield
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, inset, 0, inset);
		gridBag.setConstraints(OUPanel, constraints);
		mDNPanel.add(OUPanel);
		// Trimmed text from this and the next three fields must be 64 characters or fewer to pass
		// validateData.
		mOUField = new AppTextField(20);
		OUPanel.add(mOUField);
		mOrgUnitHelpLabel = new JLabel();
		mOrgUnitHelpLabel.setHorizontalAlignment(SwingConstants.LEFT);
		OUPanel.add(mOrgUnitHelpLabel);

		// Add organization
		cy = cy+1;
		cx=0;
		mOrgLabel = new JLabel();
		mOrgLabel.setHorizontalAlignment(SwingConstants.LEFT);
		//Padding for this textfield
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mOrgLabel, constraints);
		mDNPanel.add(mOrgLabel);
		cx=cx+1;

		JPanel OrgPanel = new JPanel();
		OrgPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		//Padding for this textfield
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, inset, 0, inset);
		gridBag.setConstraints(OrgPanel, constraints);
		mDNPanel.add(OrgPanel);
		mOrgField = new AppTextField(20);
		OrgPanel.add(mOrgField);
		mOrgHelpLabel = new JLabel();
		mOrgHelpLabel.setHorizontalAlignment(SwingConstants.LEFT);
		OrgPanel.add(mOrgHelpLabel);

		// Add Locality
		cy = cy+1;
		cx=0;
		mLocalityLabel = new JLabel();
		mLocalityLabel.setHorizontalAlignment(SwingConstants.LEFT);
		//Padding for this textfield
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mLocalityLabel, constraints);
		mDNPanel.add(mLocalityLabel);
		cx=cx+1;

		JPanel LocPanel = new JPanel();
		LocPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		//Padding for this textfield
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, inset, 0, inset);
		gridBag.setConstraints(LocPanel, constraints);
		mDNPanel.add(LocPanel);
		mLocalityField = new AppTextField(20);
		LocPanel.add(mLocalityField);
		mLocHelpLabel = new JLabel();
		mLocHelpLabel.setHorizontalAlignment(SwingConstants.LEFT);
		LocPanel.add(mLocHelpLabel);

		// Add STate
		cy = cy+1;
		cx=0;
		mStateLabel = new JLabel();
		mStateLabel.setHorizontalAlignment(SwingConstants.LEFT);
		//Padding for this textfield
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mStateLabel, constraints);
		mDNPanel.add(mStateLabel);
		cx=cx+1;

		JPanel stPanel = new JPanel();
		stPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		//Padding for this textfield
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, inset, 0, inset);
		gridBag.setConstraints(stPanel, constraints);
		mDNPanel.add(stPanel);
		mStateField = new AppTextField(20);
		stPanel.add(mStateField);
		mStateHelpLabel = new JLabel();
		mStateHelpLabel.setHorizontalAlignment(SwingConstants.LEFT);
		stPanel.add(mStateHelpLabel);

		// Add Country
		cy = cy+1;
		cx=0;
		mCountryLabel = new JLabel();
		mCountryLabel.setHorizontalAlignment(SwingConstants.LEFT);
		//Padding for this textfield
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mCountryLabel, constraints);
		mDNPanel.add(mCountryLabel);
		cx=cx+1;

		JPanel ctryPanel = new JPanel();
		ctryPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, inset, 0, inset);
		gridBag.setConstraints(ctryPanel, constraints);
		mDNPanel.add(ctryPanel);
		// Five columns is enough for the two-letter code that validateData requires when the field
		// is not empty.
		mCountryField = new AppTextField(5);
		ctryPanel.add(mCountryField);
		mCountryHelpLabel = new JLabel();
		ctryPanel.add(mCountryHelpLabel);

		// Add Email
		cy = cy+1;
		cx=0;
		mEmailLabel = new JLabel();
		mEmailLabel.setHorizontalAlignment(SwingConstants.LEFT);
		//Padding for this textfield
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mEmailLabel, constraints);
		mDNPanel.add(mEmailLabel);
		cx=cx+1;

		JPanel emailPanel = new JPanel();
		emailPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		//Padding for this textfield
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(0, inset, 0, inset);
		gridBag.setConstraints(emailPanel, constraints);
		mDNPanel.add(emailPanel);
		// Optional; any non-empty text must pass AppUtils.isValidEmailAddress before it is sent as
		// emailAddress.
		mEmailField = new AppTextField(30);
		emailPanel.add(mEmailField);
	}

	/**
	  * Draws extensions panel
	  * 	KeyUsage, Extended Key Usage lists
	  */
	private void drawExtnsPanel()
	{
		// Requires mExtnsPanel to be created first, since its layout is set here; the two list
		// panels each get weightx 0.5, so they split spare width evenly.
		GridBagLayout gridBag = new GridBagLayout();
		mExtnsPanel.setLayout(gridBag);
		
		int cy=0, cx=0, inset=5;

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		mKeyUsagePanel = new JPanel();
		constraints.weighty = 0.0;
		constraints.weightx = 0.5;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.insets = new Insets(2, 2, 2, 2);
		gridBag.setConstraints(mKeyUsagePanel, constraints);
		mExtnsPanel.add(mKeyUsagePanel);
		cx = cx+1;

		mExtdKeyUsagePanel = new JPanel();
		constraints.weighty = 0.0;
		constraints.weightx = 0.5;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.insets = new Insets(2, 2, 2, 2);
		gridBag.setConstraints(mExtdKeyUsagePanel, constraints);
		mExtnsPanel.add(mExtdKeyUsagePanel);

		// The sub-panels exist only after the add calls above, so both draw calls must follow
		// them.
		drawKeyUsagePanel();
		drawExtdKeyUsagePanel();
	}
	
	/**
	  * Draws key usage list
	  */
	private void drawKeyUsagePanel()
	{
		GridBagLayout gridBag = new GridBagLayout();
		mKeyUsagePanel.setLayout(gridBag);
		
		int cy=0, cx=0, inset=5;
		int hgap=4, vgap=5;

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;

		// The model starts empty and nothing in this class adds items to it, so the list shows no
		// entries until a caller fills the model.
		mKeyUsageListModel = new DefaultListModel();
		mKeyUsageList = new JList(mKeyUsageListModel);
		// Lets the user select one contiguous run of entries, not scattered ones.
		mKeyUsageList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		JScrollPane listPane = new JScrollPane(mKeyUsageList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		int listRow=0;
		int listCol=0;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridx = listCol;
		constraints.gridy = listRow;
		// With REMAINDER in both directions the scroll pane is the panel's only cell; HORIZONTAL
		// fill means the weighty of 1.0 does not stretch it vertically.
		constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(2, 2, 2, 2);
		gridBag.setConstraints(listPane, constraints);
		mKeyUsagePanel.add(listPane);
	}
	
	/**
	  * Draws extended key usage list
	  */
	private void drawExtdKeyUsagePanel()
	{
		GridBagLayout gridBag = new GridBagLayout();
		mExtdKeyUsagePanel.setLayout(gridBag);
		
		int cy=0, cx=0, inset=5;
		int hgap=4, vgap=5;

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;

		// Same layout as the key usage list, with its own empty model.
		mExtdKeyUsageListModel = new DefaultListModel();
		mExtdKeyUsageList = new JList(mExtdKeyUsageListModel);
		mExtdKeyUsageList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		JScrollPane listPane = new JScrollPane(mExtdKeyUsageList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		int listRow=0;
		int listCol=0;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridx = listCol;
		constraints.gridy = listRow;
		constraints.gridheight = GridBagConstraints.REMAINDER;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(2, 2, 2, 2);
		gridBag.setConstraints(listPane, constraints);
		mExtdKeyUsagePanel.add(listPane);
	}

	/**
	  * Draws private key configuration panel
	  */
	private void drawPvtKeyPanel()
	{
		// It assigns the same key password label and field references that drawGeneralPanel
		// creates, so after it runs validateData and getCertAddPostData read the fields placed
		// here.
		GridBagLayout gridBag = new GridBagLayout();
		mPvtKeyPanel.setLayout(gridBag);

		int cy=0, cx=0, inset=4;
		int hgap=4, vgap=5;

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;

		// Password
		cy = cy+1;
		cx=0;
		mKeyPasswordLabel1 = new JLabel();
		mKeyPasswordLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		//Padding for this textfield
		constraints.weightx = 0.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(vgap, hgap, vgap, hgap);
		gridBag.setConstraints(mKeyPasswordLabel1, constraints);
		mPvtKeyPanel.add(mKeyPasswordLabel1);
		cx=cx+1;

		JPanel keyPwdPanel1 = new JPanel();
		keyPwdPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
		//Padding for this textfield
		constraints.weightx = 1.0;
		constraints.gridx = cx;
		constraints.gridy = cy;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(0, inset, 0, hgap);
		gridBag.setConstraints(keyPwdPanel1, constraints);
		mPvtKeyPanel.add(keyPwdPanel1);

		mKeyPasswordField1 = new AppPasswordField(15);
		keyPwdPanel1.add(mKeyPasswordField1);
		// A spacer label separates the confirm password from the first field within the same
		// FlowLayout cell.
		keyPwdPanel1.add(new JLabel("    "));
		
		mKeyPasswordLabel2 = new JLabel();
		keyPwdPanel1.add(mKeyPasswordLabel2);
		mKeyPasswordField2 = new AppPasswordField(15);
		keyPwdPanel1.add(mKeyPasswordField2);
	}

	/**
	  * Draws button panel
	  	Advanced, Apply, Close
	  */
	private void drawButtonsPanel()
	{
		// Advanced takes column 0, a filler column 1, and Apply and Close columns 2 and 3.
		int cy=0, cx=0, insets=5;
		GridBagLayout Gridbag = new GridBagLayout();
		mButtonsPanel.setLayout(Gridbag);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		
		mAdvancedButton = new JButton();
		c.gridx = cx;
		c.gridy = cy;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(insets, 2, insets, 4);
		Gridbag.setConstraints(mAdvancedButton, c);
		mAdvancedButton.addActionListener(this);
		mButtonsPanel.add(mAdvancedButton);
		
		cx=cx+1;
		// The filler alone has weightx 1.0, so it absorbs all spare width and pushes Apply and
		// Close to the right edge; it reuses the insets left by the Advanced button.
		JPanel filler = new JPanel();
		c.weightx = 1.0;
		c.gridx = cx;
		c.gridy = cy;
		Gridbag.setConstraints(filler, c);
		mButtonsPanel.add(filler);
		
		cx=cx+1;
		mApplyButton = new JButton();
		c.gridx = cx;
		c.gridy = cy;
		// weightx goes back to 0 so Apply and Close keep their preferred widths.
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(insets, 2, insets, 4);
		Gridbag.setConstraints(mApplyButton, c);
		mApplyButton.addActionListener(this);
		mButtonsPanel.add(mApplyButton);
		
		cx=cx+1;
		mCloseButton = new JButton();
		c.gridx = cx;
		c.gridy = cy;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(insets, 2, insets, 4);
		Gridbag.setConstraints(mCloseButton, c);
		mCloseButton.addActionListener(this);
		mButtonsPanel.add(mCloseButton);

	}

	/**
	 * All texts come from resource keys under the "lorvivex." prefix, except the button labels,
	 * which use plain "button.*" keys.
	 */
	public void refreshLabels()
	{
		setTitle(mResources.getString (mLocalePrefix+"addcert.title"));

		// Panel borders are rebuilt on every call, so a repeated refresh replaces the title text
		// instead of nesting borders.
		String titleGeneral = mResources.getString (mLocalePrefix+"addcert.title.general");
		TitledBorder borderGeneral = new TitledBorder(titleGeneral);
		mGeneralPanel.setBorder(borderGeneral);

		String titledn = mResources.getString (mLocalePrefix+"addcert.title.dn");
		TitledBorder borderdn = new TitledBorder(titledn);
		mDNPanel.setBorder(borderdn);

		mAliasLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.alias"));
		mAliasHelpLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.aliashelp"));
		mCreateCSRRadio.setText (mResources.getString (mLocalePrefix+"addcert.label.createcsr"));
		mCreateSelfSignedRadio.setText (mResources.getString (mLocalePrefix+"addcert.label.createselfsigned"));

		mKeyPasswordLabel1.setText (mResources.getString (mLocalePrefix+"addcert.label.keypass1"));
		mKeyPasswordLabel2.setText (mResources.getString (mLocalePrefix+"addcert.label.keypass2"));
	
		mDNLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.dn"));
		mDNHelpLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.dnhelp"));
		mValidityLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.validity"));
		mValidityHelpLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.validityhelp"));
	
		mCNLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.cn"));
		mCNHelpLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.cnrequired"));
		mOULabel.setText (mResources.getString (mLocalePrefix+"addcert.label.ou"));
		mOrgLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.org"));
		mLocalityLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.locality"));
		mStateLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.state"));
		mCountryLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.country"));
		mCountryHelpLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.country.help"));
		mEmailLabel.setText (mResources.getString (mLocalePrefix+"addcert.label.email"));
		// The four optional name fields share one help text, which matches the 64-character limit
		// validateData applies to them.
		String text=mResources.getString (mLocalePrefix+"addcert.label.64charsmax");
		mOrgUnitHelpLabel.setText (text);
		mOrgHelpLabel.setText (text);
		mLocHelpLabel.setText (text);
		mStateHelpLabel.setText (text);

		mApplyButton.setText (mResources.getString("button.apply"));
		mCloseButton.setText (mResources.getString("button.close"));
		mAdvancedButton.setText (mResources.getString("button.advanced"));
	}

	/**
	 * Checks every field and collects all failures into one newline-separated message, shown once
	 * in a warning dialog; returns true only when no check failed. For example, a 40-character
	 * alias together with an empty CN yields two lines and false.
	 */
	private boolean validateData()
	{
		boolean valid=true;
		String message="";
		String warning=mResources.getString(mLocalePrefix+"warning.title");
		
		// validate alias
		String alias=mAliasField.getText().trim();
		if (alias==null || alias.length()==0)
		{
			message = message + mResources.getString (mLocalePrefix+"addcert.warning.noalias") + "\n";
			valid=false;
		}
		else if ((alias.length()>31)  ||
			    	(AppUtils.isAlphaNumeric (alias) == false))
			{
				message = message + mResources.getString (mLocalePrefix+"addcert.warning.invalidalias") + "\n";
				valid=false;
			}
		
		// validate passwords
		String pwd1=mKeyPasswordField1.getText().trim();
		String pwd2=mKeyPasswordField2.getText().trim();
		
		// The mismatch check runs only when both entries are non-empty: "abc" with an empty
		// confirm field passes, and only the first value is posted.
		if (pwd1.length()>0 && pwd2.length()>0)
		{
			if (pwd1.equals(pwd2) == false)
			{
				message = message + mResources.getString (mLocalePrefix+"addcert.warning.keypassmismatch") + "\n";
				valid=false;
			}
		}

		// Validate validity days
		String text = mValidityField.getText();
		// The days text must be numeric and pass AppUtils.isValidRange with bounds 1 and 9999; an
		// empty field fails the number check.
		if (!AppUtils.isNumber (text) || !AppUtils.isValidRange (text, 1, 9999))
		{
			message = message + mResources.getString (mLocalePrefix+"addcert.warning.invaliddays") + "\n";
			valid=false;
		}
		
		// Validate all other fields
		String temp = mCNField.getText().trim();
		// CN is the only required name field, allowed 1 to 64 characters after trimming.
		if (temp.length() == 0 || temp.length() >64)
		{
			message = message + mResources.getString (mLocalePrefix+"addcert.warning.invalidcn") + "\n";
			valid=false;
		}

		temp = mOUField.getText().trim();
		if (temp.length() > 64)
		{
			message = message + mResources.getString (mLocalePrefix+"addcert.warning.invalidorgu") + "\n";
			valid=false;
		}

		temp = mOrgField.getText().trim();
		if (temp.length() > 64)
		{
			message = message + mResources.getString (mLocalePrefix+"addcert.warning.invalidorg") + "\n";
			valid=false;
		}

		temp = mLocalityField.getText().trim();
		if (temp.length() > 64)
		{
			message = message + mResources.getString (mLocalePrefix+"addcert.warning.invalidloc") + "\n";
			valid=false;
		}

		temp = mStateField.getText().trim();
		if (temp.length() > 64)
		{
			message = message + mResources.getString (mLocalePrefix+"addcert.warning.invalidstate") + "\n";
			valid=false;
		}

		// An empty country is allowed; otherwise it must be two letters, and both the length and
		// letter failures add the same message.
		temp = mCountryField.getText().trim();
		if (temp.length() > 0)
		{
			//country code must be exactly 2 characters, e.g. US
			if (temp.length() != 2)
			{
				message = message + mResources.getString (mLocalePrefix+"addcert.warning.invalidcountry") + "\n";
				valid=false;
			}
			else
			{
				//Should contain ALphabets only, no number, no spaces, no special characters
				if (!AppUtils.isAlphabetsOnly(temp)) 
				{
					message = message + mResources.getString (mLocalePrefix+"addcert.warning.invalidcountry") + "\n";
					valid=false;
				}
			}
		}
		
		// Email is optional; only non-empty text is checked.
		temp = mEmailField.getText().trim();
		if (temp.length() > 0)
		{
			if (!AppUtils.isValidEmailAddress (temp))
			{
				message = message + mResources.getString (mLocalePrefix+"addcert.warning.invalidemail") + "\n";
				valid=false;
			}
		}

		// The warning appears only on failure, so a valid form goes straight to start() with no
		// dialog.
		if (!valid)
		{ 
			AppUtils.showOptionDialog (this, warning, message, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
		}
		return valid;
	}


	/**
	 * Runs on the event thread; the request itself goes to the worker started by start(), so the
	 * dialog stays responsive during the post.
	 */
	private void handleAdd()
	{
		if (validateData())
			start();
	}

	private void setCompState()
	{
	}
	
	/**
	 * Walks up the component parents to the nearest Frame to own the settings dialog; frame stays
	 * null if none is found. The current algorithm, size and usage lists are passed in so the
	 * settings dialog can show them.
	 */
	private void handleAdvanced()
	{
		Frame frame = null;
		Component parent = this.getParent();
		while (parent != null)
		{
			if (parent instanceof Frame)
			{
				frame = (Frame) parent;
				break;
			}
			else
			{
				parent = parent.getParent();
			}
		}

		new AddCertAdvanceSettingsDialog (this, frame, mAppProperties, mPvtKeyAlgo, mPvtKeySize, mKeyUsage, mExtdKeyUsage);
	}


	/**
	 * Stores the lists as given, with no copy made here; they are read by the next
	 * getCertAddPostData call.
	 */
	public void  updateAdvancedOptions  (String pvtKeyAlgo,  String pvtKeySize, ArrayList keyUsage, ArrayList extdKeyUsage)
	{
		mPvtKeyAlgo = pvtKeyAlgo;
		mPvtKeySize = pvtKeySize;
		mKeyUsage = keyUsage;
		mExtdKeyUsage = extdKeyUsage;
	}
	

	/**
	 * Listener callback; non-null data must be a String because of the cast, and it replaces the
	 * recorded alias, while null leaves it unchanged.
	 */
	public void handleRefresh(Object data)
	{
		if (data != null)
		{
			 mLastAddedCertAlias = (String)data;
		}
	}
	
	/**
	 * Observer callback that re-reads every label and title from the resources.
	 */
	public void update(Observable o, Object arg) 
	{
		refreshLabels();
	}

	public void handleClose()
	{ 
		// Disposal happens before the listener is told, and the listener hears only if a request
		// reached the device during this dialog's life.
		dispose(); 
		if (mDataEventListener != null && mConfigChanged)
		{
			mDataEventListener.handleRefresh(mLastAddedCertAlias);
		}
	}

	//MOUSE Events
	public void mouseClicked(MouseEvent e)
	{
	}
	
	public void mousePressed(MouseEvent e)
	{
	}
	
	public void mouseReleased(MouseEvent e)
	{
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
	}

	public void itemStateChanged(ItemEvent e)
	{
	}

	//ACTION events
	public void actionPerformed(ActionEvent evt)
	{
		// Dispatches on component identity, so only the three buttons this class created trigger
		// an action.
		Object src = evt.getSource();
		if (src == mCloseButton)
		handleClose();
		else if (src == mApplyButton)
		handleAdd();
		else if (src == mAdvancedButton)
		handleAdvanced();
	}

	//WINDOW events
	public void windowClosing(WindowEvent e)
	{
		// The title-bar close takes the same path as the Close button, including the listener
		// notification.
		handleClose();
	}
	
	public void windowClosed(WindowEvent e)
	{
	}
	
	public void windowActivated (WindowEvent e)
	{
	}
	
	public void windowOpened(WindowEvent e)
	{
	}
	
	public void windowDeactivated(WindowEvent e)
	{
	}
	public void windowIconified(WindowEvent e)
	{
	}
	
	public void windowDeiconified(WindowEvent e)
	{
	}
	
	
	/*************************
	  * Thread implementation
	  *************************/
	 
	public void start()
	{
		// An Apply while an add request is in flight is ignored, so the running request is never
		// cut off; a finished runner is cleared by stop() before a new one is created.
		if (mRunner != null && mRunner.isAlive())
		{
			return;
		}
		stop();
		if( mRunner == null )
		{
			mRunner = new Thread(this);
			// The worker runs this dialog's run() method.
			mRunner.setPriority(Thread.MAX_PRIORITY);
			mRunner.start();
		}
	}
	
	public synchronized void stop()
	{
		if (mRunner != null && mRunner.isAlive())
		{
			// Only a live worker is stopped here; a finished one is just dropped.
			mRunner.stop();
		}
		// Clearing the reference lets start() build a new Thread, since a Thread object cannot be
		// started a second time.
		mRunner = null;
	}
	
	public void run()
	{ 
		String message="";
		String warning=mResources.getString(mLocalePrefix+"warning.title");

		try
		{
			// The wait cursor is set on the dialog for the request; each exit path below restores
			// the default cursor.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));

			AppLog.log(LOG_DEBUG, "Sending post Request.....");
			// Building the data can itself throw AppDataException, which lands in the first catch
			// below with the add-failed text.
			String data = getCertAddPostData();
			// Blocks this worker thread until the device answers; failures surface as the
			// exceptions caught below.
			String responseXml = mDevice.sendRequest (CGI_PATH, data);
			mConfigChanged = true;
			// The alias that was sent, not the field's text now. It is passed to the listener on
			// close, fetches the CSR and names it in the CSR dialog title and file name.
			mLastAddedCertAlias = AppUtils.getParamValue(data, ATTR_ALIAS);
			// A dialog closed while the request was in flight tells the listener now.
			if (!isVisible() && mDataEventListener != null)
			{
				mDataEventListener.handleRefresh(mLastAddedCertAlias);
			}
			// The cursor is restored before the response is parsed, so parsing and the follow-up
			// CSR request run under the default cursor.
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			
			DeviceResponse response = new DeviceResponse(responseXml);
			// Only a code equal to OP_SUCCESS counts; every other code shows the add-failed error.
			if (response.mResponseCode == OP_SUCCESS) //success
			{
				// The radio is read again here rather than taken from the posted self-signed flag.
				if (isSelected(mCreateCSRRadio)) // Create CSR radio button is chosen
				{
					String title = mResources.getString (mLocalePrefix+"addcert.label.csrdiagtitle");
					String message1 = mResources.getString (mLocalePrefix+"addcert.label.csrinfo");
					String dlgTitle = mResources.getString (mLocalePrefix+"addcert.label.csrtitle");
					// With csrtitle "CSR", alias label "Alias" and alias web1, the title reads
					// "CSR ( Alias : web1 )".
					dlgTitle = dlgTitle + " ( " ;
					dlgTitle = dlgTitle + mResources.getString (mLocalePrefix+"addcert.label.alias") + " : " + mLastAddedCertAlias + " )";
					
					//  Do a post to get the CSR pem string
					String pdata = getCSRPostData();
					String respXml = mDevice.sendRequest (CGI_PATH, pdata);
					DeviceResponse resp = new DeviceResponse(respXml);
					String pemString= new CSRInfo(resp.mResponseXml).mCSRpem;

					// Same walk as handleAdvanced to find a Frame owner for the CSR dialog.
					Frame frame = null;
					Component parent = this.getParent();
					while (parent != null)
					{
						if (parent instanceof Frame)
						{
							frame = (Frame) parent;
							break;
						}
						else
						{
							parent = parent.getParent();
						}
					}
					// The alias doubles as the file name handed to the text dialog.
					String fileName = mLastAddedCertAlias;
					new TextAreaDialog (mApplet, frame, this, mAppProperties, mDevice, title, message1, dlgTitle, pemString, fileName); 
				}
				else //Self Signed radio button is chosen
				{
					String title=mResources.getString (mLocalePrefix+"info.title");
					message = mResources.getString (mLocalePrefix+"addcert.info.addsuccess");
					AppUtils.showOptionDialog (this, title, message, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else
			{
				// The device's own message, when present and non-empty, is appended on a new line
				// under the generic add-failed text.
				message = mResources.getString (mLocalePrefix+"addcert.warning.addfailed");
				if (response.mResponseMsg != null && response.mResponseMsg.length() > 0) //failed
				{
					message = message + "\n" + response.mResponseMsg;
				}

				AppUtils.showOptionDialog(this, warning, message, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			}

		}
		catch (AppDataException e)
		{
			// Both handlers reset the cursor and show the add-failed text followed by the
			// exception's detailed message.
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			message = mResources.getString (mLocalePrefix+"addcert.warning.addfailed");
			message = message + "\n" + e.getDetailedMessage();
			AppUtils.showOptionDialog(this, warning, message, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
		catch (AppException e) 
		{
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			message = mResources.getString (mLocalePrefix+"addcert.warning.addfailed");
			message = message + "\n" + e.getDetailedMessage();
			AppUtils.showOptionDialog(this, warning, message, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Pairs go in a fixed order: opcode, alias, self-signed flag, algorithm, size, key password,
	 * validity, then the configuration text. AppUtils.getPostFormatData turns them into the form
	 * body. run() later reads the alias back out of this result, so the ATTR_ALIAS pair must be
	 * present.
	 */
	private String getCertAddPostData() throws AppDataException
	{
		 String data = null;
		 Vector keyValuePairs = new Vector();
		 
		 //plug-in opcode
		 keyValuePairs.addElement (new KeyValuePair(ATTR_OPCODE, OP_SERVER_CERTS_ADD));
		 
		 String value;
		 //alias
		 String alias=mAliasField.getText().trim();
		 keyValuePairs.addElement (new KeyValuePair(ATTR_ALIAS, alias));
	
		 //self-signed
		 value=VAL_FALSE;
		 if (isSelected(mCreateSelfSignedRadio))
			value=VAL_TRUE;
		 keyValuePairs.addElement(new KeyValuePair(ATTR_SELF_SIGNED, value));	
		
		 //key algorithm
		 keyValuePairs.addElement (new KeyValuePair(ATTR_KEY_ALGO, mPvtKeyAlgo));
	
		 //key size
		 keyValuePairs.addElement (new KeyValuePair(ATTR_KEY_SIZE, mPvtKeySize));
		 
		 //key password
		 value = mKeyPasswordField1.getText().trim();
		 keyValuePairs.addElement(new KeyValuePair(ATTR_KEY_PSWD, value));
		 
		 //validity
		 value=mValidityField.getText();
		 keyValuePairs.addElement(new KeyValuePair(ATTR_VALIDITY, value));
	
		 //openssl conf data
		 value=getOpenSSLConfFileData (mCNField.getText().trim(), mOrgField.getText().trim(), mOUField.getText().trim(), mLocalityField.getText().trim(), mStateField.getText().trim(), mCountryField.getText().trim(), mEmailField.getText().trim(), mChallengePassword, mKeyUsage, mExtdKeyUsage);
		 keyValuePairs.addElement(new KeyValuePair(ATTR_OPENSSL_CONF, value));
			
		 data = AppUtils.getPostFormatData(keyValuePairs);
		 return data;
	}
	
	/**
	 * Form body for opcode 206, identifying the certificate only by the alias just added.
	 */
	private String getCSRPostData() throws AppDataException
	{
		 String data = null;
		 Vector keyValuePairs = new Vector();
		 
		 //plug-in opcode
		 keyValuePairs.addElement (new KeyValuePair(ATTR_OPCODE, OP_CSR_GET));
		 
		 //alias
		 String alias=mLastAddedCertAlias;
		 // Depends on run() having set mLastAddedCertAlias from the add request before this is
		 // called.
		 keyValuePairs.addElement (new KeyValuePair(ATTR_ALIAS, alias));
	
		 data = AppUtils.getPostFormatData(keyValuePairs);
		 return data;
	}
	
	/**
	  * Generates the openssl configuration file data and returns as string.
	  * If challenge password is null, then <b>challengePassword</b> variables in
	  * configuration file will not be generated.
	  * @param dn the Distinguished Name
	  * @param challengePassword challenge password for generating request
	  * @param keyUsageList list of key usage
	  * @param extdKeyUsageList list of extended key usage
	  * @return OpenSSL configuration file data.
	  */
	private String getOpenSSLConfFileData(String dn, 
			String challengePassword, 
			ArrayList keyUsageList,
			ArrayList extdKeyUsageList)
	{
		// Each name part is taken from the DN text through AppUtils.getPartFromDN and written only
		// when found and non-empty; this form writes no email line. Key usage lists are joined
		// with ", ", so [digitalSignature, keyEncipherment] gives "keyUsage = digitalSignature,
		// keyEncipherment", and an empty or null list writes no line.
		String confFile = "[ req ] \n" +
				"distinguished_name\t= req_distinguished_name\n" +
				"attributes\t\t= req_attributes\n" +
				"x509_extensions\t\t= v3_req\n" +
				"[ req_distinguished_name ]\n";
			
		String data = AppUtils.getPartFromDN(dn, "CN");
		if (data != null && data.length() > 0)
			confFile += "commonName=Common Name\n" +
				"commonName_value=" + data + "\n";
			
		data = AppUtils.getPartFromDN(dn, "O");
		if (data != null && data.length() > 0)
			confFile += "0.organizationName=Organization\n" +
				"0.organizationName_value=" +data + "\n";
		
		data = AppUtils.getPartFromDN(dn, "OU");
		if (data != null && data.length() > 0)
			confFile += "organizationalUnitName=Organizational Unit\n" +
				"organizationalUnitName_value=" + data + "\n"; 
		
		data = AppUtils.getPartFromDN(dn, "L");
		if (data != null && data.length() > 0)
			confFile += "localityName=Locality\n" +
				"localityName_value=" + data + "\n"; 
		
		data = AppUtils.getPartFromDN(dn, "S");
		if (data != null && data.length() > 0)
			confFile += "stateOrProvinceName=State Or Province Name\n" +
				"stateOrProvinceName_value=" + data + "\n"; 
		
		data = AppUtils.getPartFromDN(dn, "C");
		if (data != null && data.length() > 0)
			confFile += "countryName=Country Name\n" +
				"countryName_value=" + data + "\n"; 
		
		confFile += "[ req_attributes ]\n";
		
		if (challengePassword != null && challengePassword.length() > 0)
			confFile += "challengePassword=Challenge Password\n" +
				"challengePassword_value=" + challengePassword + "\n";
	
		// The v3_req section always marks the certificate as not a CA, whatever usages follow.
		confFile += "[ v3_req ]\n" +
			"basicConstraints = CA:FALSE\n";					// Basic Constraint
		
		// Key Usage Extentions
		if (keyUsageList != null)
		{
			String usage = "";
			// The separator is added after every entry except the last, so a single entry produces
			// no trailing comma.
			for (int i=0; i<keyUsageList.size(); i++)
			{
				usage += keyUsageList.get(i);
				if (i < keyUsageList.size()-1)
					usage += ", ";
			}
			if (usage.length() > 0)
				confFile += "keyUsage = " + usage + "\n";
		}
		
		// Extended Key Usage Extentions
		if (extdKeyUsageList != null)
		{
			String extdUsage = "";
			for (int i=0; i<extdKeyUsageList.size(); i++)
			{
				extdUsage += extdKeyUsageList.get(i);
				if (i < extdKeyUsageList.size()-1)
					extdUsage += ", ";
			}
			if (extdUsage.length() > 0)
				confFile += "extendedKeyUsage = " + extdUsage + "\n";
		}
		return confFile;
	}

	private String getOpenSSLConfFileData(String CN, String O, String OU, String L, String S, String C, String E, 
			String challengePassword, 
			ArrayList keyUsageList,
			ArrayList extdKeyUsageList)
	{
		// Writes the same four sections from separate field values, skipping null or empty ones.
		// With CN "web1", C "US" and all else empty, the name section holds just the commonName
		// and countryName pairs, followed by an empty req_attributes and the v3_req
		// basicConstraints line.
		String confFile = "[ req ] \n" +
				"distinguished_name\t= req_distinguished_name\n" +
				"attributes\t\t= req_attributes\n" +
				"x509_extensions\t\t= v3_req\n" +
				"[ req_distinguished_name ]\n";
			
		if (CN != null && CN.length() > 0)
			confFile += "commonName=Common Name\n" +
				"commonName_value=" + CN + "\n";
			
		if (O != null && O.length() > 0)
			confFile += "0.organizationName=Organization\n" +
				"0.organizationName_value=" +O + "\n";
		
		if (OU != null && OU.length() > 0)
			confFile += "organizationalUnitName=Organizational Unit\n" +
				"organizationalUnitName_value=" + OU + "\n"; 
		
		if (L != null && L.length() > 0)
			confFile += "localityName=Locality\n" +
				"localityName_value=" + L + "\n"; 
		
		if (S != null && S.length() > 0)
			confFile += "stateOrProvinceName=State Or Province Name\n" +
				"stateOrProvinceName_value=" + S + "\n"; 
		
		if (C != null && C.length() > 0)
			confFile += "countryName=Country Name\n" +
				"countryName_value=" + C + "\n"; 
			
		// Only this overload writes an emailAddress pair; values are inserted verbatim after the
		// equals sign.
		if (E != null && E.length() > 0)
			confFile += "emailAddress=Email Address\n" +
			"emailAddress_value=" + E + "\n";
		
		confFile += "[ req_attributes ]\n";
		
		if (challengePassword != null && challengePassword.length() > 0)
			confFile += "challengePassword=Challenge Password\n" +
				"challengePassword_value=" + challengePassword + "\n";
	
		confFile += "[ v3_req ]\n" +
			"basicConstraints = CA:FALSE\n";					// Basic Constraint
		
		// Key Usage Extentions
		if (keyUsageList != null)
		{
			String usage = "";
			// Same join as the DN overload: three usages become "a, b, c", and an empty list adds
			// no line.
			for (int i=0; i<keyUsageList.size(); i++)
			{
				usage += keyUsageList.get(i);
				if (i < keyUsageList.size()-1)
					usage += ", ";
			}
			if (usage.length() > 0)
				confFile += "keyUsage = " + usage + "\n";
		}
		
		// Extended Key Usage Extentions
		if (extdKeyUsageList != null)
		{
			String extdUsage = "";
			for (int i=0; i<extdKeyUsageList.size(); i++)
			{
				extdUsage += extdKeyUsageList.get(i);
				if (i < extdKeyUsageList.size()-1)
					extdUsage += ", ";
			}
			if (extdUsage.length() > 0)
				confFile += "extendedKeyUsage = " + extdUsage + "\n";
		}
		return confFile;
	}

	private boolean isSelected(JRadioButton button)
	{
			// The cast works because a JRadioButton's model extends DefaultButtonModel; getGroup()
			// returns null for a button outside any group, so both radios must stay in mGroup.
			DefaultButtonModel model = (DefaultButtonModel) button.getModel();
			return model.getGroup().isSelected(model);
	}
	
	/**
	 * Sums the lengths of the seven trimmed name fields with no separators; CN "web1" and country
	 * "US" with the rest empty give 6.
	 */
	private int getDNLength()
	{

		String cn = mCNField.getText().trim();
		String org = mOrgField.getText().trim();
		String unit = mOUField.getText().trim();
		String loc = mLocalityField.getText().trim();
		String country = mCountryField.getText().trim();
		String state = mStateField.getText().trim();
		String email = mEmailField.getText().trim();
	
		String dnStr= cn+org+unit+loc+country+state+email;
		int len = dnStr.length(); 
		return len;
	}


}

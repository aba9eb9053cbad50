package lorvivex;

import lorvivex.comms.DeviceProxy;
import lorvivex.comms.DeviceResponse;
import lorvivex.data.AppConstants;
import lorvivex.data.AppProperties;
import lorvivex.data.CertAssociations;
import lorvivex.data.DigitalCertInfo;
import lorvivex.data.DigitalCertsData;
import lorvivex.data.GUILayout;
import lorvivex.data.KeyValuePair;
import lorvivex.data.UserApps;
import lorvivex.data.XMLConstants;
import lorvivex.utils.AppDataException;
import lorvivex.utils.AppException;
import lorvivex.utils.AppLog;
import lorvivex.utils.AppResources;
import lorvivex.utils.AppUtils;
import lorvivex.utils.DataEventListener;
import lorvivex.widgets.AddCertDialog;
import lorvivex.widgets.AppTableModel;
import lorvivex.widgets.ExportImportDialog;
import lorvivex.widgets.PendingCSRDialog;
import lorvivex.widgets.ToolsDialog;
import lorvivex.widgets.UserAppsDialog;
import lorvivex.widgets.ViewDialog;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Main Applet.
 */
public class LorviVexWI extends JApplet implements Runnable, DataEventListener, AppConstants, MouseListener, WindowListener, ActionListener, ItemListener, Observer, TableModelListener, KeyListener, XMLConstants {

	/* Components */

	/** Main Window Title panel */
	private JPanel mTitlePanel = null;

	/** Main Window Title */
	private JLabel mTitleLabel = null;

	/** Buttons panel */
	private JPanel mButtonsPanel = null;

	/** Refresh Button */
	private JButton mRefreshButton = null;

	/** View Button */
	private JButton mViewButton = null;

	/** Import Button */
	private JButton mImportButton = null;

	/** WAPI certificate Import Button */
	private JButton mWAPIImportButton = null;

	/** Export Button */
	private JButton mExportButton = null;
	
	/** Delete Button */
	private JButton mDeleteButton = null;

	/** Help Button */
	private JButton mHelpButton = null;

	/** Tools Button */
	private JButton mToolsButton = null;

	/** Add Button */
	private JButton mAddButton = null;	

        private JButton mPendingCSRButton = null;
        
	private JButton mUserAppsButton = null;

	/** Table panel */
	private JPanel mTablePanel = null;

	/** Table */
	private JTable mTable = null;

	/** Model for the Table */
	private AppTableModel mTableModel = null;
	
	/** Scroll Pane */
  	private JScrollPane mScrollPane = null;

	/** table header */
	private JTableHeader mTableHeader = null;

	/** Tools panel at the bottom left of the window */
	private JPanel mToolsPanel = null;
	
	/** label for language choice */ 
	private JLabel mLanguageLabel = null;

	/** Label for look n feel choice */
	private JLabel mLaFLabel = null;

	/** Choice of language */ 
	private JComboBox mLanguageChoice = null;

	/** Choice of look n feel */
	private JComboBox mLAFChoice = null;

	/** Application properties */
	private AppProperties mAppProperties = null;

	/** Application Resources */
	private AppResources mResources = null;

	/** GUI Tools */ 
	GUILayout mGUI = null;

	/** Flag to indicate that the applet window is initalized */
	private boolean mScreenInitalized = false;

	/** Local prefix */
	private String mLocalePrefix = "lorvivex.";

	/** Look and feel */
	private String mCurrentLAF = null;

	/** Vector to hold components which are to be updated when look and feel is changed */
	private Vector mGUICompVector = new Vector();

	/** Is it an Applet or run as standalone program */
	private boolean mIsApplet = true;

	/** Device interface object. */	
	private DeviceProxy mDevice = null;	

	private boolean mUseDummyProxy = false;

	/** Protocol for communications */
	private String mProtocol = null;

	/** Port for Communications */
	private int mPort = -1;

	/** Session Cookies */
	private String mCookies = null;

	/** Language from HTML */
	private String mLanguage = null;

	/** Application id */	
	private String mAppId = null;
	
	/** Data of digital certificates */
	private DigitalCertsData mDigitalCertsData = null;	

	/** Dirty flag */
	private boolean mIsDirty = false;

	/** Runnable thread */
	private Thread mRunner = null;
 
	/** Self applet instance */
	private LorviVexWI mApplet = null;

	/** Vector to hold the language options */
	private Vector mLangOptions = new Vector();

	/** Vector to hold the look and feel options */
	private Vector mLAFOptions = new Vector();


	/** manual refresh is done */
	private boolean mManualRefresh = false;

	/** Index of entry which was selected previously */
	private int mSelectedIndex = -1;

	/** Alias of the last added cert, selected after the refresh */
	private String mLastAddedCertAlias = null;

	/** Image - valid */
	private Image mImageValid = null;

	/** Image - Info */
	private Image mImageInfo = null;

	/** Image - exipred */
	private Image mImageExpired = null;

	/** Index of the column the table is sorted on */
	private int mSortColumn = DigitalCertsData.COL_ALIAS;

	/** Column to be sorted in ascending order */
	private boolean mAscending = false;

	private boolean mStatusAscending = false;
 	private boolean mSubjectAscending = false;
 	private boolean mIssuerAscending = false;
 	private boolean mExpDateAscending = false;

	/** Information message level */ 
	private int MODE_INFO = 0;

	/** Warning message level */ 
	private int MODE_WARNING = 1;

	/** For status of operation */
	private int OP_REFRESH = 1;
	
	/** For status of operation */
	private int OP_DELETE = 2;

	/** Current operation to be performed */
	private int mCurrentOp = 0;

        private static boolean mJREMsgShown = false;
	/** Main method */
	public static void main(String args[]) {
		LorviVexWI mainApp = new LorviVexWI();
		
		String flag = null;
		for(int i=0; i < args.length; i++) {
			// Reads "-d <value>" from the command line; "-d true" selects the dummy device proxy.
			// A "-d" given as the last argument throws an index error.
			if(args[i].toLowerCase().equals("-d")) {
				flag = args[++i];
			}
		}	
		
		if(	flag != null && flag.equalsIgnoreCase("true")) {
			mainApp.mUseDummyProxy = true;
		}
		mainApp.mIsApplet = false;
		mainApp.mAppId = APP_TRUSTED_CERTS;
    	mainApp.init();

		javax.swing.JFrame frame = new javax.swing.JFrame("LorviVexWI");
		frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(mainApp);
		frame.setSize(800, 450);
		frame.setVisible(true);
		mainApp.start();
	}
	
	/**
	 * Constructor.
	 */
	public LorviVexWI() {
		// set self instance
		mApplet = this;
	}


	/**
	 * Method to initialize the applet.
	 */
	public void init() {
		// Set Look & Feel
		try { 
			// Use the system look and feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); 
		}
		catch (Exception e) { 
		}

		// Applet parameters and the JRE check only run inside a browser. When started standalone,
		// the defaults set in main are used instead.
		if(mIsApplet) {
			readParams();
      		showJREVersionWarning();  	
    	}
		
		// Initialize the GUI layout with the default theme
		GUILayout.initialize(GUILayout.THEME_BLUE);
		// A default "blue" theme is loaded so the waiting message can be drawn before the device
		// properties are read. initConfig replaces it with the configured theme.
		mGUI = GUILayout.getInstance();

		// Show intial message
		displayMsg();
	}

	/** 
	 * Show a message before Drawing Main applet window.
	 */
	private void displayMsg() {
		AppLog.log(LOG_DEBUG, "Drawing GUI ....");
		int row=0;
		int column=0;
		int pad = 5;

		GridBagLayout gbl = new GridBagLayout();
		Container contentPane = getContentPane();
		contentPane.setLayout(gbl);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;

		JLabel label = new JLabel("Fetching certificates information ... please wait");
		contentPane.add(label);
	}
	
	/** 
	 * Method to read parameters passed to this applet.
	 */
	private void readParams() {
		String param = getParameter("use-dummy-proxy");
		
		if(param != null && param.equalsIgnoreCase("true")) {
			mUseDummyProxy = true;
		}

		mLanguage = getParameter("language");
		mCookies = getParameter("cookies");
		mAppId = getParameter("app-id");

		// default application id
		if(mAppId == null) {
			// Without an app-id parameter the applet manages trusted certificates.
			mAppId = APP_TRUSTED_CERTS;
		}
	}

	 /**	
	 * Method to show a warning message if the applet JRE version is older than
	 * the configured JRE version.
	 */
	private void showJREVersionWarning() {
		String majorReleaseKey = "major-rel";
		String minorReleaseKey = "minor-rel";
		String defaultMajorRel = "1";
		String defaultMinorRel = "4";
		
		String majorRelease = getParameter(majorReleaseKey);
		String minorRelease = getParameter(minorReleaseKey);

		// set default values if required
		if(majorRelease == null) {
			majorRelease = defaultMajorRel;
		}
		if(minorRelease == null) {
			minorRelease = defaultMinorRel;
		}

   		String jreVersion = System.getProperty("java.version");
   		String jreVendor = System.getProperty("java.vendor");
		boolean isValid = false;

 		// 1.4.x or 1.5.x or above
		StringTokenizer st = new StringTokenizer(jreVersion,".");
		// Compares the first two parts of java.version against the major-rel and minor-rel
		// parameters, which default to 1 and 4. For example, "1.5.0_06" passes with the defaults
		// and "1.3.1" does not. A part that is not a number counts as too old.
		if(st.countTokens() >= 2) {
 			String major   = st.nextToken();
 			String minor   = st.nextToken();
 			try {
 				int major_release = Integer.parseInt(major);
 				int minor_release = Integer.parseInt(minor);
 				int configMajorRelease = Integer.parseInt(majorRelease);
 				int configMinorRelease = Integer.parseInt(minorRelease);

 				if(major_release > configMajorRelease) {
 					isValid = true;
 				} else if(major_release == configMajorRelease) {
 					if(minor_release >= configMinorRelease) {
 						isValid = true;
 					}
 				}
 			} catch (NumberFormatException e) { 
				isValid = false;
			}
 		} else {
			isValid = false;
		}

		// Static flag, so the warning is shown once per JVM even if the applet is loaded again.
		if(!isValid && !mJREMsgShown) {
    		String appletClientJRE = " Java Version: "+jreVersion+" from "+jreVendor;
    		
    		String latestSupportedJRE = majorRelease+"."+minorRelease+".x";

			String title = "JRE Version Warning";
		
			String message = "<html>  <b> Current Installed JRE Version: </b>"+jreVersion+".<br>";
			message += "  <b> Recommended JRE Version:       </b>"+latestSupportedJRE+" or above.<br><br>";
			message += "  <font color='blue'>Please install recommended JRE version from http://java.sun.com </font> <br><br>";
			message += "  After installing the recommended JRE version, when prompted with the below listed warning messages, <br> ";
			message += "  please make sure to do the following:<br>";
			message += "  <b>1. 'Authentication Required' dialog box:<br></b>";
			message += "  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Type in the user credentials and select the 'Save this password in your password list' checkbox. <br>";
			message += "  <b>2. 'Signed Applet' warning:<br></b>";
			message += "  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Select the 'Always trust content from this publisher' checkbox and click 'run'. <br>";
			message += "  <b>3. 'Hostname Mismatch' warning:<br></b>";
			message += "  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Click 'run/ok' for hostname mismatch and other security warnings. <br>";
			message += "</html>";
			int type = JOptionPane.WARNING_MESSAGE;
			AppUtils.showOptionDialog(this, title, message, JOptionPane.DEFAULT_OPTION, type);
			
			mJREMsgShown = true;
		}
	}

	/**
	 * Method to initalize device.
	 */
	private void initDeviceProxy() {	
		AppLog.log(LOG_DEBUG, "Entered Init config ....");
		// 1. Connect to DEVICE
		mDevice = DeviceProxy.getDeviceProxy(mUseDummyProxy);
		mDevice.isApplet(mIsApplet);
		mDevice.setResources(mResources);
		mDevice.setCookies(mCookies);

		if(mIsApplet) {
			String host = null;
			String protocol = null;
			int port = HTTP_PORT;

			URL codeBaseURL = getCodeBase();
			host = codeBaseURL.getHost();
			protocol = codeBaseURL.getProtocol();
			port = codeBaseURL.getPort();

			// A URL without an explicit port returns -1, so the port is taken from the scheme: 443
			// for https, otherwise 80.
			if(port <=0) {
				if(protocol != null && protocol.equalsIgnoreCase(PROTO_HTTPS)) {
					port = HTTPS_PORT;
				} else {
					port = HTTP_PORT;
				}	
			}

			AppLog.log(LOG_DEBUG, "HOST: "+host);
			AppLog.log(LOG_DEBUG, "FILE: "+codeBaseURL.getFile());
			AppLog.log(LOG_DEBUG, "REF: "+codeBaseURL.getRef());
			AppLog.log(LOG_DEBUG, "PORT: "+port);	
			mDevice.setHostInfo(host, port, protocol);
		}
	}

	/**
	 * Method to initalize config.
	 */
	private void initConfig() {	

		AppLog.log(LOG_DEBUG, "2. Loading properties.xml ....");
		// 2. Load the properties.xml data from the device
		mAppProperties = new AppProperties();

		// A properties load failure is only logged. Startup then continues with the defaults from
		// a new AppProperties.
		try {
			String codeBasePath = getCodeBasePath();

			String fileName = codeBasePath+PROPERTIES_FILE;

			String data = mDevice.getFileData(fileName);

			mAppProperties.loadPropertiesFromData(data);
			AppLog.init(mAppProperties.mLogLevel, mAppProperties.mLogFile);
		} catch (AppDataException eE) {
			AppLog.log(LOG_ERROR, "Error Loading Properties\n"+eE.getDetails());
    	} catch (AppException eE) {
			AppLog.log(LOG_ERROR, "Error Loading Properties\n"+eE.getDetails());
	    }
		AppLog.log(LOG_DEBUG, "2. Loading properties.xml .... Done");	
		
		// Load locales
		loadLocales(null);

		AppLog.log(LOG_DEBUG, "Initializing GUI theme ....");
		//3. Initialize GUI => resoources and set gui theme
		// Initialize GUI to get the images
  		GUILayout.initialize(mAppProperties.mGuiTheme);
		mGUI = GUILayout.getInstance();
		mGUI.addObserver(this);
	}

	/**
	 * Method to load the locales file.
	 */
	private void loadLocales(String localeData) {
		AppLog.log(LOG_DEBUG, "Loading locales file ....");
		try {
			mResources = AppResources.initialize(mAppProperties.mLanguage, mAppProperties.mCountry, localeData);
			mResources.addObserver(this);
		} catch (AppDataException eE) {
			AppLog.log(LOG_ERROR, "Error Loading Locales file\n"+eE.getDetails());
		} 			
   	}

	/**
	 * Method that renders Main the GUI.
	 */
	private void initMainWindow() {
		AppLog.log(LOG_DEBUG, "Drawing GUI ....");
		int row=0;
		int column=0;
		int pad = 5;

		GridBagLayout gbl = new GridBagLayout();
		Container contentPane = getContentPane();
		contentPane.setLayout(gbl);
		contentPane.setBackground(mGUI.COLOR_15);
		// Removes the waiting label drawn by displayMsg before the real panels are added.
		contentPane.removeAll();
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		
		// Title Panel
		mTitlePanel = new JPanel();
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0,0,0,0);
		gbl.setConstraints(mTitlePanel, gbc);
		mTitlePanel.setBackground(mGUI.COLOR_4);
		contentPane.add(mTitlePanel);
		row++;
	
		// Table panel
		mTablePanel = new JPanel();
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0,0,0,0);
		gbl.setConstraints(mTablePanel, gbc);
		mTablePanel.setBackground(mGUI.COLOR_4);
		contentPane.add(mTablePanel);
		row++;
		
		// Buttons panel
		mButtonsPanel = new JPanel();
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(10,0,10,0);
		gbl.setConstraints(mButtonsPanel, gbc);
		mButtonsPanel.setBackground(mGUI.COLOR_15);
		contentPane.add(mButtonsPanel);
		row++;
		
		// Tools panel - language and locale (not added to the content pane)
		mToolsPanel = new JPanel();
		gbc.weighty = 0.0;
		gbc.weightx = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0,0,0,0);
		gbl.setConstraints(mToolsPanel, gbc);
		mToolsPanel.setBackground(mGUI.COLOR_4);
		
		drawTitlePanel();
		drawButtonsPanel();
		drawTablePanel();
	}

	/**
	 * draw Title Panel of the main window.
 	*/
	private void drawTitlePanel() {
		int row=0;
		int column=0;
		int pad = 5;
		
		GridBagLayout gbl = new GridBagLayout();
		mTitlePanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// Title label
		mTitleLabel = new JLabel();
		mTitleLabel.setHorizontalAlignment(JLabel.LEFT);
		mTitleLabel.setFont(mGUI.FONT_BOLD_BIG);
		mTitleLabel.setForeground(mGUI.COLOR_14);
		gbc.weightx = 1.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(pad,2,pad,2);
		gbl.setConstraints(mTitleLabel, gbc);
		mTitlePanel.add(mTitleLabel);
	}

	/**
	 * Draw Status Panel.
	 */
	private void drawStatusPanel() {
	}

	/**
	 * draw buttons Panel of the main window.
 	*/
	private void drawButtonsPanel() {
		int row=0;
		int column=0;
		int pad = 5;

		GridBagLayout gbl = new GridBagLayout();
		mButtonsPanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		// Help button
		mHelpButton = new JButton();
		gbc.weightx = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.insets = new Insets(2,2,2,2);
		gbl.setConstraints(mHelpButton, gbc);
		mHelpButton.addActionListener(this);
		setColorScheme(mHelpButton);
		mButtonsPanel.add(mHelpButton);
		column++;

		JPanel spacer = new JPanel();
		gbc.weightx = 1.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbl.setConstraints(spacer, gbc);
		spacer.setBackground(mGUI.COLOR_15);
		mButtonsPanel.add(spacer);

		column++;
		
		// Refresh button
		mRefreshButton = new JButton();
		gbc.weightx = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.insets = new Insets(2,2,2,2);
		gbl.setConstraints(mRefreshButton, gbc);
		mRefreshButton.addActionListener(this);
		setColorScheme(mRefreshButton);
		mButtonsPanel.add(mRefreshButton);
		
		
		column++;
		// User apps button
		mUserAppsButton = new JButton();
		gbc.weightx = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.insets = new Insets(2,2,2,2);
		gbl.setConstraints(mUserAppsButton, gbc);
		mUserAppsButton.addActionListener(this);
		setColorScheme(mUserAppsButton);
                // User Apps, Pending CSR, Add and WAPI Import are shown only for server-certs, and
                // plain Import only for the other app ids. All buttons are still created, so
                // refreshLabels and setCompState can use them.
                if (mAppId.equals(APP_SERVER_CERTS)) {
                    mButtonsPanel.add(mUserAppsButton);
                }
		column++;

		// Pending CSR button
		mPendingCSRButton = new JButton();
		gbc.weightx = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.insets = new Insets(2,2,2,2);
		gbl.setConstraints(mPendingCSRButton, gbc);
		mPendingCSRButton.addActionListener(this);
		setColorScheme(mPendingCSRButton);
                if (mAppId.equals(APP_SERVER_CERTS)) {
                    mButtonsPanel.add(mPendingCSRButton);
                }
		column++;

		// View button
		mViewButton = new JButton();
		gbc.weightx = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.insets = new Insets(2,2,2,2);
		gbl.setConstraints(mViewButton, gbc);
		mViewButton.addActionListener(this);
		setColorScheme(mViewButton);
		mButtonsPanel.add(mViewButton);

                column++;

                // Add button
		mAddButton = new JButton();
		gbc.weightx = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.insets = new Insets(2,2,2,2);
		gbl.setConstraints(mAddButton, gbc);
		mAddButton.addActionListener(this);
		setColorScheme(mAddButton);
                if (mAppId.equals(APP_SERVER_CERTS)) {
                    mButtonsPanel.add(mAddButton);
                }
		column++;	
		
		
		// Import button
		mImportButton = new JButton();
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.insets = new Insets(2,2,2,2);
		gbl.setConstraints(mImportButton, gbc);
		mImportButton.addActionListener(this);
		setColorScheme(mImportButton);
                if (!mAppId.equals(APP_SERVER_CERTS)) {
                    mButtonsPanel.add(mImportButton);
                }
		column++;
		
		// WAPI import button
        		mWAPIImportButton = new JButton();
        		gbc.weightx = 0.0;
        		gbc.gridx = column;
        		gbc.gridy = row;
        		gbc.insets = new Insets(2,2,2,2);
        		gbl.setConstraints(mWAPIImportButton, gbc);
        		mWAPIImportButton.addActionListener(this);
        		setColorScheme(mWAPIImportButton);
                    if (mAppId.equals(APP_SERVER_CERTS)) {
                        mButtonsPanel.add(mWAPIImportButton);
                    }
        		column++;

		// Export button
		mExportButton = new JButton();
		gbc.gridx = column;
		gbc.gridy = row;
		gbl.setConstraints(mExportButton, gbc);
		mExportButton.addActionListener(this);
		setColorScheme(mExportButton);
		mButtonsPanel.add(mExportButton);
		column++;
		
		// Delete button
		mDeleteButton = new JButton();
		gbc.gridx = column;
		gbc.gridy = row;
		gbl.setConstraints(mDeleteButton, gbc);
		mDeleteButton.addActionListener(this);
		setColorScheme(mDeleteButton);
		mButtonsPanel.add(mDeleteButton);
		column++;
		
		// Tools button
		mToolsButton = new JButton();
		gbc.weightx = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.insets = new Insets(2,2,2,2);
		gbl.setConstraints(mToolsButton, gbc);
		mToolsButton.addActionListener(this);
		setColorScheme(mToolsButton);
		mButtonsPanel.add(mToolsButton);
	}


	/** Method to set the color scheme */
	private void setColorScheme(JButton button) {		
	}

	/**
	 * Draw table panel.
	 */
	private void drawTablePanel() {
		int row=0;
		int column=0;
		int pad = 5;	
		GridBagLayout gbl = new GridBagLayout();
		mTablePanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;	

		mTableModel = new AppTableModel();
		mTable = new JTable(mTableModel) {
			public Component prepareRenderer(TableCellRenderer prepareRenderer, int rowIndex, int vColIndex) {
                    Component c = super.prepareRenderer(prepareRenderer, rowIndex, vColIndex);

                    // alternate row colors, selected rows highlighted
                    if (rowIndex % 2 == 0) {
                        c.setBackground(mGUI.COLOR_12);
						c.setForeground(mGUI.COLOR_5);

						if(super.isRowSelected(rowIndex)) {
                        	c.setBackground(mGUI.COLOR_16);
						}	
                    } else {
                        c.setBackground(mGUI.COLOR_13);
						c.setForeground(mGUI.COLOR_5);

						if(super.isRowSelected(rowIndex)) {
                        	c.setBackground(mGUI.COLOR_16);
						}
                    }
                	return c;
		 		}									    
		};
		mScrollPane = new JScrollPane(mTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED , 
		 								JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(2,2,2,2);
		gbl.setConstraints(mScrollPane, gbc);
		mTable.addKeyListener(this);
		mTable.addMouseListener(this);
		mTable.setRowHeight(28);
		mTable.setIntercellSpacing(new Dimension(5,5));
		mTable.setGridColor(Color.gray);
		mTableModel.addTableModelListener(this);
		mTable.setBackground(Color.white);
		mScrollPane.setBackground(Color.white);

		mScrollPane.getViewport().setBackground(Color.white);
		mTablePanel.add(mScrollPane);

		mTableHeader = mTable.getTableHeader();
		mTableHeader.addMouseListener(this);
	}

	/**
	 * Draw tool Panel of the main window.
 	*/
	private void drawToolsPanel() {
		int row=0;
		int column=0;
		int pad = 5;
	
		GridBagLayout gbl = new GridBagLayout();
		mToolsPanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		// Language Label
		mLanguageLabel = new JLabel();
		mLanguageLabel.setHorizontalAlignment(JLabel.LEFT);
		gbc.weightx = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(pad,15,pad,2);
		gbl.setConstraints(mLanguageLabel, gbc);
		mToolsPanel.add(mLanguageLabel);
		column++;
		
		// Drop down box to select a LANGUAGE
		mLanguageChoice = new JComboBox();
		mLanguageChoice.addItemListener(this);		
		gbc.weightx = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(pad,10,pad,10);
		gbl.setConstraints(mLanguageChoice, gbc);
		mToolsPanel.add(mLanguageChoice);

		// Fill in languages
		
		mLangOptions = mAppProperties.getSupportedLanguages();

		int showLangIdx = -1;
		String lang = mAppProperties.mLanguage;	
		for(int l=0; l < mLangOptions.size(); l++) {
			String currentLang = (String)mLangOptions.elementAt(l);
			if(currentLang != null) {
				String langName =  mResources.getString(mLocalePrefix+"label.lang."+currentLang);
				mLanguageChoice.addItem(langName);

				if(lang != null) { 
					if(currentLang.equalsIgnoreCase(lang)) {
						showLangIdx = l;
					}
				}
			}
		}
		if(showLangIdx >= 0) {
			mLanguageChoice.setSelectedIndex(showLangIdx);
		}		
		
		column++;
		
		// Displays LOOK AND FEEL
		mLaFLabel = new JLabel();
		mLaFLabel.setHorizontalAlignment(JLabel.LEFT);
		gbc.weightx = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(pad,15,pad,2);
		gbl.setConstraints(mLaFLabel, gbc);
		mToolsPanel.add(mLaFLabel);
		column++;
		
		// Drop down box to select a LOOK AND FEEL
		mLAFChoice = new JComboBox();
		mLAFChoice.addItemListener(this);
		gbc.weightx = 0.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(pad,10,pad,10);
		gbl.setConstraints(mLAFChoice, gbc);
		mToolsPanel.add(mLAFChoice);
		
		// Fill in look and feels
		mLAFChoice.removeAllItems();
		mLAFOptions = new Vector(); 
		mLAFOptions.addElement(NAME_WINDOWS);
		mLAFOptions.addElement(NAME_METAL);
		mLAFOptions.addElement(NAME_MOTIF);
		
		for(int l=0; l < mLAFOptions.size(); l++) {
			String currentLaF = (String)mLAFOptions.elementAt(l);
			if(currentLaF != null) {
				String laFName =  mResources.getString(mLocalePrefix+"label.laf."+currentLaF);
				mLAFChoice.addItem(laFName);
			}
		}


		column++;

		JPanel spacer = new JPanel();
		gbc.weightx = 1.0;
		gbc.gridx = column;
		gbc.gridy = row;
		gbl.setConstraints(spacer, gbc);
		spacer.setBackground(mGUI.COLOR_4);
		mToolsPanel.add(spacer);
	}

	/** 
	 * Method to refresh the labels when locale or language changes.
	 */
	public void refreshLabels() {
		AppLog.log(LOG_DEBUG, "Language: "+mLanguage+" = "+mAppProperties.mLanguage+","+mAppProperties.mCountry);

		mRefreshButton.setText(mResources.getString("button.refresh"));	
		mViewButton.setText(mResources.getString("button.view"));	
		mImportButton.setText(mResources.getString("button.import"));
                mWAPIImportButton.setText(mResources.getString("button.wapiimport"));  
		mExportButton.setText(mResources.getString("button.export"));	
		mDeleteButton.setText(mResources.getString("button.delete"));
		mToolsButton.setText(mResources.getString("button.tools"));	
		mHelpButton.setText(mResources.getString("button.help"));
                mAddButton.setText(mResources.getString("button.add"));
        mPendingCSRButton.setText(mResources.getString("button.pendingcsr"));
		mUserAppsButton.setText(mResources.getString("button.userapps"));
		mTableModel.setColumnIdentifiers(getColumnTitles());

                if (mAppId.equals(APP_TRUSTED_CERTS)) {
				mTitleLabel.setText(mResources.getString(mLocalePrefix+"title.trustedcerts"));
		} else if (mAppId.equals(APP_SERVER_CERTS)) {
				mTitleLabel.setText(mResources.getString(mLocalePrefix+"title.servercerts"));
        } else if (mAppId.equals(APP_PENDING_CSR)) {
				mTitleLabel.setText(mResources.getString(mLocalePrefix+"title.pendingcsr"));
        }
		
		// The certificates listed so far stay in the table.
		updateTableData(mDigitalCertsData);
	}	

	/**
	 *	Method to get the certificate table column headings.
	 *
	 *  @return Vector containing column headings
    **/
			
	private Vector getColumnTitles() {
		String colCSVString = "";
		String delimiter = ",";

		String title;
		Vector v = new Vector();
		
		if (mAppId.equals(APP_TRUSTED_CERTS)) {
			colCSVString = mResources.getString(mLocalePrefix+"table.trustedcerts.titles");
		} else if (mAppId.equals(APP_SERVER_CERTS)) {
			colCSVString = mResources.getString(mLocalePrefix+"table.servercerts.titles");
		} else if (mAppId.equals(APP_PENDING_CSR)) {
			colCSVString = mResources.getString(mLocalePrefix+"pendingcsr.table.titles");
		}
		
		
		if(colCSVString != null) {
			StringTokenizer st = new StringTokenizer(colCSVString, delimiter);
			int size =  st.countTokens();
			for(int i=0; i < size; i++) {
				title = st.nextToken();
				v.addElement(title);
			}
		}

		return v;
	}

	/**
	 *	Method to get the number of columns in the certificate table.
	 *
	 *  @return no of columns in the table.
    **/
	private int getTableColCount() {
		return getColumnTitles().size();
	}

	/** 
	 * Method to update the table data.
	 *
	 */ 
	public void updateTableData(DigitalCertsData digitalCertsData) {
		Vector tableData = new Vector();

		if(digitalCertsData !=null) {
			tableData = digitalCertsData.getDisplayData();
		}

		mTableModel.setDataVector(tableData, getColumnTitles());

		mTable.getTableHeader().setAlignmentX(JTableHeader.LEFT_ALIGNMENT);

		// status column shows an image
		TableColumn statusColumn = mTable.getColumnModel().getColumn(DigitalCertsData.COL_STATUS);
		statusColumn.setCellRenderer(new TableCellImageRenderer(this));
		statusColumn.setMinWidth(50);
		statusColumn.setMaxWidth(50);
		statusColumn.setPreferredWidth(50);
	}	
	
	/**
	*	Override for update.
	**/
	public void update(Observable o, Object arg) {
		// Resource or theme changes reload every label and rebuild the table, which clears the
		// selection. The selected row indexes are captured first and then reapplied.
		if(mScreenInitalized) {
			int [] indexes = mTable.getSelectedRows();

			refreshLabels();

			for(int i=0; i < indexes.length; i++) {
				selectRow(indexes[i]);
			}
		}

	}

	/**
	 * Utility method to update the selection in the table.
	 *
	 * @param index row which needs to be selected.
	 */
	private void selectRow(int index) {
		int maxRowIdx = mTable.getRowCount()-1;

		// An index past the end is clamped to the last row, and a negative index or an empty table
		// selects nothing. setCompState runs in every case.
		if(index >=0 && maxRowIdx >= 0) {
			if(index <= maxRowIdx) {
			mTable.setRowSelectionInterval(index, index);
			} else {
				mTable.setRowSelectionInterval(maxRowIdx, maxRowIdx);
			}
		}
		setCompState();
	}
	

	/** 
	 * Method to handle look and feel change .
	**/
	private void handleLAF() {
		
		String lookandfeel = null;

		int laFIndex = mLAFChoice.getSelectedIndex();
		// The combo box index matches mLAFOptions because both were filled in the same order.
		String newLAF = (String)mLAFOptions.elementAt(laFIndex);

		if(newLAF != null) {
			if(newLAF.equalsIgnoreCase(NAME_WINDOWS)) {
				lookandfeel = LF_WINDOWS;
			} else if(newLAF.equalsIgnoreCase(NAME_METAL)) {
				lookandfeel = LF_METAL;
			} else if(newLAF.equalsIgnoreCase(NAME_MAC)) {
				lookandfeel = LF_MAC;
			} else if(newLAF.equalsIgnoreCase(NAME_MOTIF)) {
				lookandfeel = LF_MOTIF;
			} else if(newLAF.equalsIgnoreCase(NAME_GTK)) {
				lookandfeel = LF_GTK;
			}
			
			updateLookAndFeel(lookandfeel);
		}	
	}

	/** Method to update look and feel based on look and feel options
	 *  @param className Classname of the look and feel to be used 
 	**/
	private void updateLookAndFeel(String className) {
		if(className != null) {
			try {
				UIManager.setLookAndFeel(className);
				for(int i=0; i < mGUICompVector.size(); i++) {
					SwingUtilities.updateComponentTreeUI((Component)mGUICompVector.elementAt(i));
				}
				mCurrentLAF = className;
			} catch(Exception e) {
				String lookAndFeelTitle = mResources.getString(mLocalePrefix+"warning.lookandfeel.title");
				String lookAndFeelErrorMsg = mResources.getString(mLocalePrefix+"warning.lookandfeel.notsupported");
				int type = JOptionPane.WARNING_MESSAGE;
				AppUtils.showOptionDialog(this, lookAndFeelTitle, lookAndFeelErrorMsg, JOptionPane.DEFAULT_OPTION, type);
				if(mCurrentLAF != null) {
					// After a failed switch, the combo box is set back to the previous look and
					// feel. Setting the index fires itemStateChanged again.
					String lookandfeel = "";
					// Try to go back to the previous look and feel
					if(mCurrentLAF.equalsIgnoreCase(LF_WINDOWS)) {
						lookandfeel = NAME_WINDOWS;
					} else if(mCurrentLAF.equalsIgnoreCase(LF_METAL)) {
						lookandfeel = NAME_METAL;
					} else if(mCurrentLAF.equalsIgnoreCase(LF_MOTIF)) {
						lookandfeel = NAME_MOTIF;
					} else if(mCurrentLAF.equalsIgnoreCase(LF_GTK)) {
						lookandfeel = NAME_GTK;
					}
					int idx = mLAFOptions.indexOf(lookandfeel);
					if(idx >= 0 ) {
						mLAFChoice.setSelectedIndex(idx);
					}
				}
			}
		}
	}


	/**
	 * Method to handle sorting on clicking a column header.
	 */
	private void handleColumnSort(int column) {

		// Nothing to sort until a list has been loaded.
		if(mDigitalCertsData == null) {
			return;
		}
		// The selected certificate is looked up before the sort so the same certificate can be
		// found and selected again in its new row afterwards.
		int sIndex = mTable.getSelectedRow();

		X509Certificate selectedCert = mDigitalCertsData.getX509Cert(sIndex);

		// The sort direction flips on every header click, whatever the column, so clicking a new
		// column may sort it descending first.
		mDigitalCertsData.sort(column, mAscending);
		mSortColumn = column;

		if(mAscending) {
			mAscending = false;		
		} else {
			mAscending = true;
		}

		updateTableData(mDigitalCertsData);

		if(selectedCert != null) {
			int row = mDigitalCertsData.getCertRow(selectedCert);
			selectRow(row);
			scrollToVisible(row, mSortColumn);
		}
	}


	/** Mandatory method overridden from KeyListener **/
	public void keyPressed(KeyEvent e) {
	}

	/** Mandatory method overridden from KeyListener **/
	public void keyReleased(KeyEvent e) {
		Object thisComp = e.getSource();
		if(e.getKeyCode() == KeyEvent.VK_DELETE) {
		}
		setCompState();
	}

	/** Mandatory method overridden from KeyListener **/
	public void keyTyped(KeyEvent e) {
		Object thisComp = e.getSource();
		if(thisComp == mTable) {
			setCompState();
		}
	}


	/**
	 *	Mandatory method overridden from MouseListener.
	**/
	public void mouseClicked(MouseEvent te) {
		Object thisComp = te.getSource();
	
		if(thisComp == mTable) {
			setCompState();
			if(te.getClickCount() == 2) {
				handleView();
			}
		} else if(thisComp == mTableHeader) {
			int vColIndex = mTable.getColumnModel().getColumnIndexAtX(te.getX());
			int modelColIndex = mTable.convertColumnIndexToModel(vColIndex);
			handleColumnSort(modelColIndex);
		}

	}
	
	/**
	 *	Mandatory method overridden from MouseListener.
	**/
	public void mousePressed(MouseEvent te) {}

	/**
	 *	Mandatory method overridden from MouseListener.
	**/
	public void mouseReleased(MouseEvent te) {
		Object thisComp = te.getSource();
		setCompState();
	}
	
	/** Mandatory method overridden from MouseListener. **/
	public void mouseEntered(MouseEvent te) {
		Object thisComp = te.getSource();
		setCursor(new Cursor(Cursor.HAND_CURSOR));
	}
	
	/** Mandatory method overridden from MouseListener. **/
	public void mouseExited(MouseEvent te) {
		Object thisComp = te.getSource();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/** Mandatory method overridden from TableModelListener. **/
	public void tableChanged(TableModelEvent te) {
		setCompState();
	}

	/** Mandatory method overridden from ItemListener. **/
	public void itemStateChanged(ItemEvent ie) {
		Object source = ie.getSource();
		if(source ==  mLanguageChoice) {
			updateLanguage();
		} else if(source == mLAFChoice) {
			handleLAF();
		}
	}						
											
	/** Mandatory method overridden from ActionListener. **/
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		if(source == mRefreshButton) {
			handleRefresh();
		} else if(source == mViewButton) {
			handleView();
		} else if(source == mAddButton) {
			handleAdd();
		} else if(source == mPendingCSRButton) {
			handlePendingCSR();
                } else if(source == mUserAppsButton) {
			handleUserApps();
		} else if(source == mImportButton) {
			handleImport();
                    } else if(source == mWAPIImportButton) {
            			handleWAPIImport();
		} else if(source == mExportButton) {
			handleExport();
		} else if(source == mDeleteButton) {
			handleDelete();
		} else if(source == mHelpButton) {
			handleHelp();
		} else if(source == mToolsButton) {
			handleTools();
		}	
	}	

	/** Mandatory method overridden from WindowListener. **/
	public void windowClosing(WindowEvent e)  { 
	}
	/** Mandatory method overridden from WindowListener. **/
	public void windowClosed(WindowEvent e)  { }
	/** Mandatory method overridden from WindowListener. **/
	public void windowActivated(WindowEvent e)  { }	
	/** Mandatory method overridden from WindowListener. **/
	public void windowOpened(WindowEvent e)  { }
	/** Mandatory method overridden from WindowListener. **/
	public void windowDeactivated(WindowEvent e)  { }
	/** Mandatory method overridden from WindowListener. **/
	public void windowIconified(WindowEvent e)  { }
	/** Mandatory method overridden from WindowListener. **/
	public void windowDeiconified(WindowEvent e)  { }

	/**
	 * Utility method to get the URL location of a resource
	 *
	 * @param file file or directory whose location is required
	 * @return location of the file
	 */
	private String getLocation(String file) {
		String location = null;

		URL url = getClass().getResource(file);

		if(url != null) {
			location = url.toString();
		} 
		return location;
	}
	
	
	/**
	 * Method to update the language and locale data.
	 *
	 */
	private void updateLanguage() {
		int langIndex = mLanguageChoice.getSelectedIndex();
		// The combo box index matches mLangOptions only while no entry in it is null, because null
		// entries are skipped when the box is filled.
		String newLang = (String)mLangOptions.elementAt(langIndex);
		
		if(newLang != null) {
			String newLocale = mAppProperties.getCountry(newLang);
			try {
				mResources.setLocale(newLang, newLocale);
			} catch (AppDataException eE) {
				AppLog.log(LOG_ERROR, "Language error: "+eE.getUserMsg());
			}
	
		}		
	}

	/**
	 * Method to override destroy .
	 */
	public void destroy() {}

	/**
	 * Method to show the help page.
 	*/
	private void handleHelp() {

		AppletContext ac = null;
		String helpFile;
		String lang = "en";
		
		ac = this.getAppletContext();

		if(mLanguage != null && mLanguage.length() > 0) {
			lang = mLanguage;
		}

		helpFile = HTML_HELP_PATH+"/"+lang+"/";
		helpFile += HTML_HELP_FILE;
		
		try {
			mDevice.showHtml(helpFile, ac);
		} catch (AppException eE) {
			String caption = mResources.getString(mLocalePrefix+"warning.title");
			String errMsg = mResources.getString(mLocalePrefix+"warning.helperror");
			showMessage(caption, errMsg+"\n"+eE.getDetailedMessage(), JOptionPane.ERROR_MESSAGE);
		}
		
	}

	/**
	 * Method to handle refresh.
 	*/
	public void handleRefresh() {
		mManualRefresh = true;
		mLastAddedCertAlias = null;
		mCurrentOp = OP_REFRESH;
		start();
	}		
	
	/** 
	 * Method to handle refresh.
	 * 
	 * @param alias alias of the certificate which needs to be selected.
	 */
	public void handleRefresh(Object alias) {
		
		// A null alias is a plain manual refresh. Otherwise the refresh is silent and the given
		// alias is selected afterwards.
		if(alias == null) {
			handleRefresh();	
			return;
		} else {
			mLastAddedCertAlias = (String)alias;
		}

		mManualRefresh = false;
		mCurrentOp = OP_REFRESH;
		
		// This is executed in another thread
		start();
	}	

	/**
	 * Method to handle delete.
 	*/
	private void handleDelete() {
			
		String caption = mResources.getString(mLocalePrefix+"warning.title");
		String deleteWarning = mResources.getString(mLocalePrefix+"warning.deleteselection");
		String okString = mResources.getString("button.ok");
		String cancelString = mResources.getString("button.cancel");
		Object[] options = {okString, cancelString};
		int result = JOptionPane.showOptionDialog(this, deleteWarning, 
																										caption,
																										JOptionPane.DEFAULT_OPTION,
																										JOptionPane.WARNING_MESSAGE,
																										null, options, options[1]);

		// Index 0 is the OK option in the options array; Cancel and closing the dialog do nothing.
		if(result == 0) { // 0 means OK
			mCurrentOp = OP_DELETE;	
			start();
		}
	
	}

	/**
	 * Method to show the info or warning messages .
	 *
	 * @param caption Title of the dialog
	 * @param message Message to be displayed
	 * @param type JOptionPane message type of the dialog.
	 */
	private void showMessage(String caption, String message, int type) {
		AppUtils.showOptionDialog(this, caption, message, JOptionPane.DEFAULT_OPTION, type);
	}

	/**
	 *	Sub-Utility method to set component state.
	**/
	private void setCompState() {
		int noOfSelection = mTable.getSelectedRowCount();
		int [] indexes = mTable.getSelectedRows();

		// The applet parameter disabled=1 turns off every action button except Refresh, Help and
		// Tools, whatever the selection.
		if(mIsApplet && "1".equals(getParameter("disabled")))
		{
		    mUserAppsButton.setEnabled(false);
		    mPendingCSRButton.setEnabled(false);
			mViewButton.setEnabled(false);
			mAddButton.setEnabled(false);
			mWAPIImportButton.setEnabled(false);
			mExportButton.setEnabled(false);
			mImportButton.setEnabled(false);
			mDeleteButton.setEnabled(false);
		}
		else if(noOfSelection < 1) {
			mViewButton.setEnabled(false);
			mDeleteButton.setEnabled(false);
			mExportButton.setEnabled(false);
		        mUserAppsButton.setEnabled(false);
		} else if(noOfSelection == 1) {
			 mSelectedIndex = indexes[0];
			 mViewButton.setEnabled(true);
			 mDeleteButton.setEnabled(true);
			 mExportButton.setEnabled(true);
		         mUserAppsButton.setEnabled(true);
		} else {
			 // more than one rows selected but take the first row as reference
			 mSelectedIndex = indexes[0];
			 mViewButton.setEnabled(false);
			 mDeleteButton.setEnabled(true);
			 mExportButton.setEnabled(false);
		         mUserAppsButton.setEnabled(false);
		}
	}

	/**
	 *	Placeholder for showing the application status; does nothing.
	**/
	private void showAppStatus(int type, String tooltipText) {
	}


	/**
	 *	Method to Add a certificate.
	**/
	private void handleAdd() {
		AppLog.log(LOG_DEBUG, "Starting Add ...");
				
		// Walks up the parents to the enclosing Frame for use as the dialog owner. If there is
		// none, null is passed.
		Component frame = this.getParent();
		while (frame != null) {
			if (frame instanceof Frame) {
				break;
			}
			frame = frame.getParent();
		}

		new AddCertDialog(this, (Frame)frame, this, mAppProperties, mDevice);
	}	
	
        private void handlePendingCSR() {
			AppLog.log(LOG_DEBUG, "Starting Add ...");
				
			Component frame = this.getParent();
			while (frame != null) {
				if (frame instanceof Frame) {
					break;
				}
				frame = frame.getParent();
			}
	
			new PendingCSRDialog(this, (Frame)frame, this, mAppProperties, mDevice);
	}
	/**
	 *	Method to show User apps
	**/
        private void handleUserApps() {
			int selectedRowIndex = mTable.getSelectedRow();
			if(selectedRowIndex >= 0 && mDigitalCertsData != null) {
					String alias = mDigitalCertsData.getCertAlias(selectedRowIndex);
					DigitalCertInfo certInfo = mDigitalCertsData.getCertInfo(selectedRowIndex);
        			UserApps userApps = mAppProperties.mUserApps;
			
        			// Create UserAppsDialog Object and display it.
					AppLog.log(LOG_DEBUG, "Starting user apps ...");
					Component frame = this.getParent();
					while (frame != null) {
							if (frame instanceof Frame) {
									break;
							}
							frame = frame.getParent();
					}	
					new UserAppsDialog(this, (Frame)frame, this, mAppProperties, mDevice, alias, certInfo, userApps);
        		}
	}

    /**
     * Returns true if any certificate other than the one with this alias (compared ignoring case)
     * is already associated with appId.
     */
    public boolean checkAppStatus(String appId, String alias) {

    	boolean ret = false;
  	
    	for(int i=0; i < mDigitalCertsData.mDigitalCertsVector.size(); i++) {
			DigitalCertInfo ci = (DigitalCertInfo)mDigitalCertsData.mDigitalCertsVector.elementAt(i);

			if(ci.mAlias.equalsIgnoreCase(alias)) {
				continue;
			}

			if(ci.appIdExists(appId)) {
				ret = true;
				break;
			}
		}

		return ret;
	}
	
	/**
	 *	Method to import a certificate
	**/
	private void handleImport() {
		AppLog.log(LOG_DEBUG, "Starting Export ...");
		
		
		
		Component frame = this.getParent();
		while (frame != null) {
			if (frame instanceof Frame) {
				break;
			}
			frame = frame.getParent();
		}
		
		new ExportImportDialog(this, (Frame)frame, this, mAppProperties, mAppId, false, false, true, null, mDevice);
	
	}
	
	/**
	 *	Method to import a WAPI certificate
	**/
	private void handleWAPIImport() {
		AppLog.log(LOG_DEBUG, "Starting Importing WAPI Certificate...");
		
		
		
		Component frame = this.getParent();
		while (frame != null) {
			if (frame instanceof Frame) {
				break;
			}
			frame = frame.getParent();
		}
		
		new ExportImportDialog(this, (Frame)frame, this, mAppProperties, mAppId, false, true, true, null, mDevice);
	
	}
	
	/**
	 *	Method to handle Export transaction.
	**/
	private void handleExport() {
	
		int selectedRowIndex = mTable.getSelectedRow();
		if(selectedRowIndex >= 0 && mDigitalCertsData != null) {
			
			X509Certificate cert = mDigitalCertsData.getX509Cert(selectedRowIndex);
		
			AppLog.log(LOG_DEBUG, "Starting Export ...");
			
			Component frame = this.getParent();
			while (frame != null) {
				if (frame instanceof Frame) {
					break;
				}
				frame = frame.getParent();
			}
			
			new ExportImportDialog(this, (Frame)frame, this, mAppProperties, mAppId, true, false, true, cert, mDevice);
		}
	}
	
	/**
	 *	Method to view a certificate.
	**/
	private void handleView() {

		int selectedRowIndex = mTable.getSelectedRow();
		if(selectedRowIndex >= 0 && mDigitalCertsData != null) {
				
			X509Certificate cert = mDigitalCertsData.getX509Cert(selectedRowIndex);
			UserApps userApps = mDigitalCertsData.getUserApps(selectedRowIndex);
			
			// Create ViewDialog Object and display the certificate details.
			AppLog.log(LOG_DEBUG, "Starting View ...");
			Component frame = this.getParent();
			while (frame != null) {
				if (frame instanceof Frame) {
					break;
				}
				frame = frame.getParent();
			}
		
			new ViewDialog(this, (Frame)frame, mAppId, mAppProperties, cert, true, mDevice, userApps);

		}
	}

	/**
	 *	Method to handle Tools transaction.
	**/
	private void handleTools() {
		AppLog.log(LOG_DEBUG, "Starting Tools ...");
		Component frame = this.getParent();
		while (frame != null) {
			if (frame instanceof Frame) {
				break;
			}
			frame = frame.getParent();
		}

		new ToolsDialog(this, (Frame)frame, mAppProperties);
	}
	
	
	/**
	 *	Load the passed image from the class resources.
	**/
	public Image getImageFile(String imageName) {

		URL url = getClass().getResource(imageName);
		return new ImageIcon(url).getImage();
	}	

	/**
	 * Utility method to get the code base URL.
	 */
	private URL getCodeBaseURL() {
		URL codeBaseURL = null;
		String codeBasePath = null;

		if(mIsApplet) {
			codeBaseURL = this.getCodeBase();
		} else {
			// Standalone runs resolve the code base as the parent of this class's package
			// directory.
			codeBaseURL = this.getClass().getResource("../");
		}
	
		return codeBaseURL;
	}	


	/**
	 * Utility method to get the codebase path .
	 *
	 * @return codeBasePath path of the code base
	 */
	private String getCodeBasePath() {
		URL codeBaseURL = getCodeBaseURL();	
		String codeBasePath;

		if(mIsApplet) {
			codeBasePath = codeBaseURL.getFile();
		} else {
			codeBasePath = codeBaseURL.getFile();
		}
		return codeBasePath;
	}	


	/**
	 * Starts the background worker that runs the operation named by mCurrentOp. Any worker still
	 * running is stopped first, so only one refresh, delete or first-time initialization runs at a
	 * time, and the newest request replaces the older one.
	 */
	public void start() {
      stop();
      if (mRunner == null) {
          mRunner = new Thread(this);
		 mRunner.setPriority(Thread.MAX_PRIORITY);
          mRunner.start();
      }
  }

	/**
	 * Synchronized so two callers cannot both see a live worker and stop it twice. Thread.stop
	 * ends the worker at whatever point it has reached, so a refresh or delete that is cut off
	 * leaves only the steps it finished before the stop.
	 */
	public synchronized void stop() {
      if (mRunner != null && mRunner.isAlive() ){
          mRunner.stop();
      }
      mRunner= null;
  }

	/**
	 * Worker body. mCurrentOp 0, which is only its initial value, runs the one-time startup:
	 * device, configuration, main window, labels, then the first list request. The steps must stay
	 * in this order because each one reads fields set by the one before it.
	 */
	public void run() {	
		String success = "";
		String failure = "";

		AppLog.log(LOG_DEBUG, "Sending post Request.....");
		try {
			if(mCurrentOp == OP_REFRESH) {
				sendRefreshRequest();
				// After a refresh the previous selection is restored by row index, not by
				// certificate. If the list shrank, selectRow falls back to the last row.
				AppUtils.invokeAndWait(new Runnable() {
					public void run() { selectRow(mSelectedIndex); }
				});
			} else if(mCurrentOp == OP_DELETE) {
				// The list is refreshed after a delete even when some deletions failed, so the
				// table always shows what the device reports and never what this applet guessed.
				sendDeleteRequest();
				// A confirmed delete runs once: a later start(), as when the page is shown again,
				// refreshes.
				mCurrentOp = OP_REFRESH;
				sendRefreshRequest();
				AppUtils.invokeAndWait(new Runnable() {
					public void run() { selectRow(mSelectedIndex); }
				});
			} else { // If no option is set, initialize the screen

				// Initialize device
				initDeviceProxy();
		
				// Initialize configuration data
				initConfig();	
				// The window is drawn on the event thread.
				AppUtils.invokeAndWait(new Runnable() {
					public void run() {
						initMainWindow();
						refreshLabels();
						mGUICompVector.addElement(LorviVexWI.this);
						setCompState();	
						// Set only after the window and labels exist, so Observer updates arriving
						// earlier (from a theme or locale change during startup) do not touch
						// components that are still null.
						mScreenInitalized = true;
					}
				});
        
               	sendRefreshRequest();
			}
		} catch (AppException eE) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			String title = mResources.getString(mLocalePrefix+"warning.title");
			if(mCurrentOp == OP_REFRESH) {
				failure = mResources.getString(mLocalePrefix+"warning.refreshfailed");	
			} else if(mCurrentOp == OP_DELETE) {
				failure = mResources.getString(mLocalePrefix+"warning.deletefailed");	
			}
			showMessage(title, failure+"\n"+eE.getDetailedMessage(), JOptionPane.ERROR_MESSAGE);
		} catch (AppDataException eE) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			String title = mResources.getString(mLocalePrefix+"warning.title");
			if(mCurrentOp == OP_REFRESH) {
				failure = mResources.getString(mLocalePrefix+"warning.refreshfailed");	
			} else if(mCurrentOp == OP_DELETE) {
				failure = mResources.getString(mLocalePrefix+"warning.deletefailed");	
			}
			showMessage(title, failure+"\n"+eE.getDetailedMessage(), JOptionPane.ERROR_MESSAGE);
		} 

		// A delete that failed also runs only once.
		if(mCurrentOp == OP_DELETE) {
			mCurrentOp = OP_REFRESH;
		}
	}

	/** 
	 * Utility method to send a list operation .
	 *
	 */
	private void sendRefreshRequest() throws AppDataException, AppException {
		// Sends the list request, then the association request (opcode 301), and replaces
		// mDigitalCertsData only when the list response code is 0. On any other code the old data
		// and table stay as they were.
		String xmlString = "";	
		
		String success = "";
		String failure = "";
				
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		String dataString = getListOpPostData();
		xmlString = mDevice.sendRequest(CGI_PATH, dataString);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			
		DeviceResponse tmpDR = new DeviceResponse(xmlString);

		if(tmpDR.mResponseCode == OP_SUCCESS) {
			String xmlData = AppUtils.decodeDOMEncoding(tmpDR.mResponseData);

			final DigitalCertsData newCertsData = new DigitalCertsData(xmlData);
			// Get Cert, Service and user Association
			dataString = getCertAssociationsPostData();
			xmlString = mDevice.sendRequest(CGI_PATH, dataString);
			DeviceResponse assocDR = new DeviceResponse(xmlString);
			// The association response is parsed from the response XML without checking its
			// response code.
			CertAssociations assoc = new CertAssociations(assocDR.mResponseXml);
			assoc.printInfo();
			newCertsData.setCertAssociations(assoc);
			// The data and the table change on the event thread, never under a paint or a click.
			AppUtils.invokeAndWait(new Runnable() {
				public void run() {
					mDigitalCertsData = newCertsData;
					// The new data is sorted with the current column and direction before it is shown, so
					// a refresh keeps the order the user chose.
					mDigitalCertsData.sort(mSortColumn, mAscending);
					updateTableData(newCertsData);
					
					// Set by handleRefresh(alias). The row of the newly added certificate becomes the
					// selection that run() restores, and it is scrolled into view.
					if(mLastAddedCertAlias != null) {				
						mSelectedIndex = mDigitalCertsData.getCertRow(mLastAddedCertAlias);
						scrollToVisible(mSelectedIndex, 0);
					}	
					setCompState();
					// A manual refresh scrolls back to the top. The success text is built here but never
					// displayed; only the flag is cleared.
					if(mManualRefresh) {
						scrollToVisible(0, 0);
						String title = mResources.getString(mLocalePrefix+"info.title");
						String successMsg = mResources.getString(mLocalePrefix+"info.refreshsuccess");
						if(tmpDR.mResponseMsg != null && tmpDR.mResponseMsg.length() > 0) {
							successMsg += "\n"+tmpDR.mResponseMsg;
						}
						
						mManualRefresh = false;
					}	
				}
			});
		} else {
			String title = mResources.getString(mLocalePrefix+"warning.title");
			String failureMessage = mResources.getString(mLocalePrefix+"warning.refreshfailed");
			if(tmpDR.mResponseMsg != null && tmpDR.mResponseMsg.length() > 0) {
				failureMessage += "\n"+tmpDR.mResponseMsg;
			}
			showMessage(title, failureMessage, JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/** 
	 * Utility method to send a delete operation .
	 *
	 */
	private void sendDeleteRequest() throws AppDataException, AppException {
		// Sends one delete request for each selected row. Each failure is reported on its own, and
		// all successes are listed together in a single message at the end.
		String xmlString = "";	
		
		String success = "";
		String failure = "";
                int wapiFlag = 0;		
		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		boolean atLeastOneDeleted = false;
		String successfullySelected = "";

		int[] selectedIndexes = mTable.getSelectedRows();
		for(int i = 0; i < selectedIndexes.length; i++) {	
			int selectedRowIndex = selectedIndexes[i];
			if(selectedRowIndex >= 0 && mDigitalCertsData != null) {
				
				String alias = mDigitalCertsData.getCertAlias(selectedRowIndex);
				X509Certificate selectedCert = mDigitalCertsData.getX509Cert(selectedRowIndex);
				String certSubject = selectedCert.getSubjectDN().getName();
                		// WAPI certificates are signed with this algorithm
                		if(selectedCert.getSigAlgOID().equals(WAPI_ALGO_OID)) {
                		    wapiFlag = 1;
                		} else {
                		    wapiFlag = 0;
                		}

				String dataString = getDeleteOpPostData(alias,wapiFlag);

				xmlString = mDevice.sendRequest(CGI_PATH, dataString);
					
				DeviceResponse tmpDR = new DeviceResponse(xmlString);
	
				if(tmpDR.mResponseCode == OP_SUCCESS) {
					atLeastOneDeleted = true;
					// Numbering uses the position in the selection plus one. For example, if the
					// second selected row fails, the listed successes show as 1 and 3.
					successfullySelected += "\n"+(i+1)+". "+alias+" ( "+certSubject+" ) ";
				} else {
					String title = mResources.getString(mLocalePrefix+"warning.title");
					String failureMessage = mResources.getString(mLocalePrefix+"warning.deletefailedfor");
					failureMessage += "\n"+certSubject;
					if(tmpDR.mResponseMsg != null && tmpDR.mResponseMsg.length() > 0) {
						failureMessage += "\n"+tmpDR.mResponseMsg;
					}
					showMessage(title, failureMessage, JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		if(atLeastOneDeleted) {
			String title = mResources.getString(mLocalePrefix+"info.title");
			String successMsg = mResources.getString(mLocalePrefix+"info.deletesuccess");
		
			showMessage(title, successMsg+successfullySelected, JOptionPane.INFORMATION_MESSAGE);
		}

		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	 /** 
     * Method to get the data that needs to be POSTED to 
	 * get the list of certificates.
     *
	 * @return Get list Post Data
	 */
	private String getListOpPostData() throws AppDataException {
		// The opcode depends on mAppId: trusted-certs is 101, server-certs is 201, pending-csr is
		// 205. Any other id puts a null pair into the request.
		String ret = null;
		String appId = null;

		Vector inputVector = new Vector();
		KeyValuePair tmpKeyValuePair = null;	
		if(mAppId.equals(APP_TRUSTED_CERTS)) {
			tmpKeyValuePair = new KeyValuePair(ATTR_OPCODE, OP_TRUSTED_CERTS_LIST);
		}
		else if(mAppId.equals(APP_SERVER_CERTS)) {
			tmpKeyValuePair = new KeyValuePair(ATTR_OPCODE, OP_SERVER_CERTS_LIST);
		} else if(mAppId.equals(APP_PENDING_CSR)) {
			tmpKeyValuePair = new KeyValuePair(ATTR_OPCODE, OP_CSR_LIST);
        }
    
		inputVector.addElement(tmpKeyValuePair);

		ret = AppUtils.getPostFormatData(inputVector);
		return ret;

	}

	/** 
	* Method to get the data that needs to be POSTED to 
	* delete a certificate.
	*
	 * @param alias Alias of the certificate which needs to be deleted.
	 * @param wapiFlag 1 if the certificate is a WAPI certificate.
	 * @return Delete Operation Post Data
	 */
	private String getDeleteOpPostData(String alias, int wapiFlag) throws AppDataException {
		// The delete opcodes follow the same mapping: trusted-certs is 103, server-certs is 204,
		// pending-csr is 207. The alias field is always sent, and wapi-cert is added only when
		// wapiFlag is 1.
		String ret = null;
		String appId = null;
		
		Vector inputVector = new Vector();
		KeyValuePair tmpKeyValuePair = null;	

		if(mAppId.equals(APP_TRUSTED_CERTS)) {
			tmpKeyValuePair = new KeyValuePair(ATTR_OPCODE, OP_TRUSTED_CERTS_DELETE);
		}
		else if(mAppId.equals(APP_SERVER_CERTS)) {
			tmpKeyValuePair = new KeyValuePair(ATTR_OPCODE, OP_SERVER_CERTS_DELETE);
		} else if(mAppId.equals(APP_PENDING_CSR)) {
			tmpKeyValuePair = new KeyValuePair(ATTR_OPCODE, OP_CSR_DELETE);
		}

		inputVector.addElement(tmpKeyValuePair);
		tmpKeyValuePair = new KeyValuePair(ATTR_ALIAS, alias);
		inputVector.addElement(tmpKeyValuePair);
                if(wapiFlag == 1) {
		    tmpKeyValuePair = new KeyValuePair(ATTR_IS_WAPI, WAPI_CERT);
		    inputVector.addElement(tmpKeyValuePair);
		}

		ret = AppUtils.getPostFormatData(inputVector);
		return ret;

	}
	 /** 
     * Method to get the data that needs to be POSTED to 
	 * get cert-managed-app associations.
     *
	 * @return Post Data
	 */
	private String getCertAssociationsPostData() throws AppDataException {
		String ret = null;
		String appId = null;

		Vector inputVector = new Vector();
		KeyValuePair tmpKeyValuePair = null;	
		tmpKeyValuePair = new KeyValuePair(ATTR_OPCODE, OP_GET_USER_APPS_INFO);
		inputVector.addElement(tmpKeyValuePair);

		ret = AppUtils.getPostFormatData(inputVector);
		return ret;

	}

	/**
	 * Utility class for certificate image cell in table.
	 */
  	public static class TableCellImageRenderer extends JLabel implements TableCellRenderer {

		LorviVexWI applet = null;
		Color mBgColor = null;
		ImageIcon mIcon = null;
		Image mImage = null;

		public TableCellImageRenderer(LorviVexWI applet) {
			this.applet = applet;
			mBgColor = Color.white;
			mIcon = null;	
			mImage = null;
		}

	  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			// Assumes value is never null. Its string form names both the gif file and the tooltip
			// key, for example "valid" gives images/valid.gif and tooltip.valid.
			mImage = applet.getImageFile(IMAGES_DIR+"/"+value.toString()+".gif");

			setHorizontalAlignment(CENTER);
			mIcon = new ImageIcon(mImage);
			setToolTipText(applet.mResources.getString(applet.mLocalePrefix+"tooltip."+value.toString()));

			if(row % 2 == 0) {
				mBgColor = applet.mGUI.COLOR_12;
			} else {
            	mBgColor = applet.mGUI.COLOR_13;
            }

			if(isSelected) {
				mBgColor = applet.mGUI.COLOR_16;
			}
			return this;
	  }

	  /**
	   * The background is painted by hand because the label draws the image itself. The image is
	   * centered horizontally, 1 pixel from the top.
	   */
	  public void paint(Graphics g) {
			g.setColor(mBgColor);
			g.fillRect(0,0,getWidth()-1, getHeight()-1);		
			int diffx = mImage.getWidth(null);
			g.drawImage(mImage, getWidth()/2-(diffx/2),1, this);
	  }

	  /**
	   * These are empty overrides that skip layout and property-change work for each cell, in the
	   * same way as the standard table renderer.
	   */
	  public void validate() {}
	  public void revalidate() {}
	  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
	  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
	}

	/**
	 * The cell rectangle is shifted by the current view position before scrolling, so
	 * scrollRectToVisible receives coordinates relative to the viewport.
	 */
	private void scrollToVisible (int row, int col) {
 		JViewport viewport = mScrollPane.getViewport();
                Rectangle rect = mTable.getCellRect (row, col, true);
                Point pt = viewport.getViewPosition();
                rect.setLocation (rect.x-pt.x, rect.y-pt.y);
                viewport.scrollRectToVisible (rect);
 	}
}

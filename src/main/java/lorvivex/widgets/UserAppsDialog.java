/*
 * Shows a modal dialog for choosing which user applications a certificate alias is bound to, and
 * saves the choice to a device. The constructor builds three stacked panels, fills the list from
 * the available application ids and preselects the ids the certificate already carries, recording
 * them in mSavedAppIds as the baseline. Apply runs on the event thread: it snapshots the selection
 * into mApplyIndices, rejects an unchanged selection, asks about overwrites and removals, then
 * starts a worker thread. The worker checks the WAPI signature rule and posts the added ids, the
 * removed ids and an association XML fetched from the device; on success it closes the dialog and
 * asks the applet to refresh.
 */
package lorvivex.widgets;

import lorvivex.LorviVexWI;
import lorvivex.comms.DeviceProxy;
import lorvivex.comms.DeviceResponse;
import lorvivex.data.AppConstants;
import lorvivex.data.AppProperties;
import lorvivex.data.CSRData;
import lorvivex.data.CertAssociations;
import lorvivex.data.DigitalCertInfo;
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

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import java.security.cert.X509Certificate;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class UserAppsDialog extends JDialog implements 
  Runnable, XMLConstants, AppConstants,
  MouseListener,
  WindowListener, ActionListener,
  ItemListener,
  TableModelListener, KeyListener, Observer {

  /**
   * Fixed size applied after pack(), so it overrides the size pack() computes from the panels.
   */
  private final int WIDTH  = 300;
  private final int HEIGHT = 300;

  // making thread variable for dialog obj
  private Thread             mRunner            = null;

  private JPanel             mGeneralPanel      = null;
  private JLabel             mCertAliasLabel    = null;
  private JLabel             mCertAliasValue    = null;

  private JPanel             mUserAppsPanel     = null;
  private JLabel             mInfoLabel         = null;
  private JList              mUserAppsList      = null;
  private DefaultListModel   mUserAppsListModel = null;

  private JPanel             mButtonsPanel      = null;
  private JButton            mApplyButton       = null;
  private JButton            mCloseButton       = null;

  private DeviceProxy        mDevice            = null;
  private GUILayout          mGUI               = null;
  private LorviVexWI         mApplet            = null;

  private AppProperties      mAppProperties     = null;
  private AppResources       mResources         = null;

  private CSRData            mCSRData           = null;
  private String             mLastAddedCertAlias = null;
  private DataEventListener  mDataEventListener = null;

  private DigitalCertInfo    mCertInfo          = null;
  private String             mCertAlias         = null;
  private UserApps           mAvailableUserApps = null;//All user applications
  /**
   * Ids preselected when the dialog opened; every diff (added, removed, unchanged) is measured
   * against this baseline.
   */
  private Vector             mSavedAppIds       = new Vector(); //Already saved application ids
  private int                mSelectedIndex     = 0;
  /** The list selection taken on the event thread when Apply is pressed; the save reads this. */
  private int[]              mApplyIndices      = new int[0];


  /**
   * The only operation code that run() acts on; handleApply sets mCurrentOp to it before starting
   * the worker.
   */
  private int                OP_APPLY           = 1;

  private int                mCurrentOp         = 0;
  private int                mSortColumn        = 0;
  private boolean            mAscending         = false;

  /**
   * Prefixed to every dialog resource key, and to each application id to look up its display text.
   */
  private String             mLocalePrefix      = "lorvivex.";


  /**
   * Stores the collaborators, lays out the panels, fills them and shows the dialog; because the
   * dialog is modal, the constructor does not return until the dialog is disposed.
   */
  public UserAppsDialog(LorviVexWI      lorviVexWI,
                        Frame           frame, 
                        DataEventListener    dataEventListener,
                        AppProperties        properties,
                        DeviceProxy          device,
                        String               certAlias,
                        DigitalCertInfo      certInfo,
                        UserApps             availableUserApps) {
    // The second argument makes the dialog modal, which is why setVisible(true) below blocks.
    super(frame, true);

    int nRow      = 0;
    int nCol      = 0;
    int nPad      = 5;

    mApplet            = lorviVexWI;
    mAppProperties     = properties;
    mResources         = AppResources.getInstance();
    mGUI               = GUILayout.getInstance();
    mDevice            = device;

    mDataEventListener = dataEventListener;
    mCertInfo          = certInfo;
    mCertAlias         = certAlias;
    mAvailableUserApps = availableUserApps;

    Container container = getContentPane();
    GridBagLayout gbl   = new GridBagLayout();

    container.setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill               = GridBagConstraints.BOTH;

    //General Panel
    mGeneralPanel     = new JPanel();
    // A vertical weight of zero keeps the alias row at its preferred height; only the list panel
    // below, with weight 1.0, takes extra height.
    gbc.weighty       = 0.0;
    gbc.weightx       = 1.0;
    gbc.gridx         = nCol;
    gbc.gridy         = nRow;
    gbc.insets        = new Insets(2, 2, 2, 2);
    gbl.setConstraints(mGeneralPanel, gbc);
    container.add(mGeneralPanel);

    //User Apps panel
    nRow ++;
    mUserAppsPanel    = new JPanel();
    gbc.weightx       = 1.0;    
    gbc.weighty       = 1.0;
    gbc.gridx         = nCol;
    gbc.gridy         = nRow;   
    gbc.insets        = new Insets(2, 2, 2, 2);
    gbl.setConstraints(mUserAppsPanel, gbc);
    container.add(mUserAppsPanel);

    //Buttons Panel
    nRow ++;
    mButtonsPanel     = new JPanel();
    gbc.weightx       = 1.0;    
    gbc.weighty       = 0.0;
    gbc.gridx         = nCol;
    gbc.gridy         = nRow;   
    gbc.insets        = new Insets(2, 2, 2, 4);
    gbl.setConstraints(mButtonsPanel, gbc);
    container.add(mButtonsPanel);


    // The draw methods create every label, list and button first; refreshLabels() and initData()
    // set text on those fields and would hit null references if run before them.
    drawGeneralPanel();
    drawUserAppsPanel();
    drawButtonsPanel();
    refreshLabels();
    initData();

    // On a modal dialog, setVisible(true) does not return until the dialog is disposed, so
    // setResizable() and pack() run before it.
    setResizable(false);
    pack();
    setSize(WIDTH, HEIGHT);
    // Passing null centres the dialog on the screen rather than over the owner frame.
    setLocationRelativeTo(null);
    // Routes the window close box through windowClosing() to the same handleClose() as the Close
    // button.
    addWindowListener(this);
    setVisible(true);
  }

  /**
   * Lays the bold alias caption and the alias value side by side in one row; the value column has
   * weight 1.0 so it absorbs extra width.
   */
  private void drawGeneralPanel() {
    GridBagLayout gbl = new GridBagLayout();
    mGeneralPanel.setLayout(gbl);

    int nRow = 0;
    int nCol = 0;
    int nPad = 5;
    int hPad = 4;

    GridBagConstraints gbc  = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;                

    //Cert Alias Label
    mCertAliasLabel     = new JLabel();
    mCertAliasLabel.setHorizontalAlignment(SwingConstants.LEFT);
    mCertAliasLabel.setFont(mGUI.FONT_BOLD);
    gbc.weightx         = 0.0;
    gbc.gridx           = nCol;
    gbc.gridy           = nRow;
    gbc.gridwidth       = 1;
    gbc.insets          = new Insets(5, hPad, 5, hPad);
    gbl.setConstraints(mCertAliasLabel, gbc);
    mGeneralPanel.add(mCertAliasLabel);

    //Cert Alias Value
    nCol ++;
    mCertAliasValue     = new JLabel();
    mCertAliasValue.setHorizontalAlignment(SwingConstants.LEFT);
    gbc.weightx         = 1.0;
    gbc.gridx           = nCol;
    gbc.gridy           = nRow;
    gbc.gridwidth       = GridBagConstraints.REMAINDER; //End row        
    gbc.insets          = new Insets(5, hPad, 5, hPad);
    gbl.setConstraints(mCertAliasValue, gbc);
    mGeneralPanel.add(mCertAliasValue);
  }

  /**
   * Puts the scrollable application list into the titled panel; the list's positions are used
   * throughout as indexes into mAvailableUserApps.mUserAppIds.
   */
  private void drawUserAppsPanel() {
    GridBagLayout gbl = new GridBagLayout();
    mUserAppsPanel.setLayout(gbl);

    int nRow = 0;
    int nCol = 0;
    int nPad = 5;
    int hPad = 4;

    GridBagConstraints gbc  = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;                

    //info label (laid out but not added to the panel)
    mInfoLabel          = new JLabel();
    mInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
    gbc.weightx         = 0.0;
    gbc.gridx           = nCol;
    gbc.gridy           = nRow;
    gbc.gridwidth       = 1;
    gbc.insets          = new Insets(5, hPad, 5, hPad);
    gbl.setConstraints(mInfoLabel, gbc);

    nRow += 1;
    //User Apps list
    nCol = 0;
    mUserAppsListModel = new DefaultListModel();
    mUserAppsList = new JList(mUserAppsListModel);
    JScrollPane scrollPane = new JScrollPane(mUserAppsList,
                                             JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    gbc.weightx         = 1.0;
    gbc.weighty         = 1.0;
    gbc.gridx           = nCol;
    // The scroll pane is placed at row 0 and given REMAINDER height and width, so it fills the
    // whole panel.
    gbc.gridy           = 0;
    gbc.gridheight      = GridBagConstraints.REMAINDER;
    gbc.gridwidth       = GridBagConstraints.REMAINDER; //End row
    gbc.insets          = new Insets(2, 2, 2, 2);
    gbl.setConstraints(scrollPane, gbc);
    mUserAppsPanel.add(scrollPane);
  }

  /**
   * Lays out a stretching spacer followed by the Apply and Close buttons in one row.
   */
  private void drawButtonsPanel() {
    int nRow = 0;
    int nCol = 0;
    int nPad = 5;

    GridBagLayout gbl = new GridBagLayout();
    mButtonsPanel.setLayout(gbl);

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.fill        = GridBagConstraints.HORIZONTAL;                

    //Spacer taking the space to right align the buttons
    JPanel dummyPanel = new JPanel();
    gbc.weightx       = 1.0;
    gbc.gridx         = nCol;
    gbc.gridy         = nRow;
    gbl.setConstraints(dummyPanel, gbc);
    mButtonsPanel.add(dummyPanel);

    //Apply button
    nCol ++;
    mApplyButton = new JButton();
    gbc.gridx          = nCol;
    gbc.gridy          = nRow;
    gbc.weightx        = 0.0; 
    gbc.weighty        = 0.0;
    gbc.insets         = new Insets(nPad, 2, nPad, 4);
    gbl.setConstraints(mApplyButton, gbc);
    // Both buttons share this dialog as listener; actionPerformed() tells them apart by source.
    mApplyButton.addActionListener(this);
    mButtonsPanel.add(mApplyButton);

    //Close button
    nCol ++;
    mCloseButton = new JButton();
    gbc.gridx          = nCol;
    gbc.gridy          = nRow;
    gbc.weightx        = 0.0; 
    gbc.weighty        = 0.0;
    gbc.insets         = new Insets(nPad, 2, nPad, 4);
    gbl.setConstraints(mCloseButton, gbc);
    mCloseButton.addActionListener(this);
    mButtonsPanel.add(mCloseButton);

    return;
  }

  /**
   * Shows the alias, fills the list with the display text of each available id, and selects the
   * ids already saved on the certificate. Example: available ids [a, b, c] and certificate ids [c,
   * x] give selection indices [2, -1] and mSavedAppIds [c]; the -1 entry adds no selection.
   */
  private void initData() {
    mCertAliasValue.setText(mCertAlias);

    //Add all available user applications
    mUserAppsListModel.removeAllElements();
    if(mAvailableUserApps != null) {
      for(int i=0; i<mAvailableUserApps.mUserAppIds.size(); i++) {
        String id  = (String) mAvailableUserApps.mUserAppIds.elementAt(i);
        if(id == null) continue; //Invalid entry

        // The list shows localized text; the ids themselves stay in mAvailableUserApps and are
        // recovered by index.
        String value = mResources.getString(mLocalePrefix+id);
        mUserAppsListModel.addElement(value);
      }
    }


    //Select the current user applications
    mSavedAppIds = new Vector();
    if(mCertInfo != null) {
      UserApps certUserApps = mCertInfo.mUserApps;
      if(certUserApps != null) {
        int selItems[] = new int[certUserApps.mUserAppIds.size()];

        for(int i=0; i<certUserApps.mUserAppIds.size(); i++) {
          String id  = (String) certUserApps.mUserAppIds.elementAt(i);
          if(mAvailableUserApps != null) {
            int idx = mAvailableUserApps.mUserAppIds.indexOf(id);

            if(idx >= 0) {
              selItems[i] = idx;
              mSavedAppIds.addElement(id);
            } else {
              //Unknown application, select nothing for it
              selItems[i] = -1;
            }
          }
        }

        // Entries left at -1 for unknown applications add nothing, so only known ids appear
        // selected.
        mUserAppsList.setSelectedIndices(selItems);
      }
    }

    return;
  }

  /**
   * Reads every visible string from the resources; public, so it can be called again to
   * re-localize, and it replaces the list panel's titled border each time.
   */
  public void refreshLabels() {
    setTitle(mResources.getString(mLocalePrefix + "userapps.title"));
    mCertAliasLabel.setText(mResources.getString(mLocalePrefix + "userapps.label.certalias"));
    {
      String label = mResources.getString(mLocalePrefix + "userapps.label.userapps");
      TitledBorder border = new TitledBorder(label);
      mUserAppsPanel.setBorder(border);
    }
    mInfoLabel.setText(mResources.getString(mLocalePrefix + "userapps.label.userappsinfo"));

    mCloseButton.setText(mResources.getString("button.close"));
    mApplyButton.setText(mResources.getString("button.apply"));
    return;
  }

  /**
   * Returns false, after showing a warning, only when the selection equals the saved set: same
   * count and every selected id already saved. Example: saved [a, b] and selected [a, c] gives
   * changed, because c is not in the saved set; selected [b, a] counts as unchanged.
   */
  private boolean validateData() {
    boolean status = true;
    String message = "";
    String title   = mResources.getString(mLocalePrefix + "warning.title");

    int[] selIndices = mUserAppsList.getSelectedIndices();
    if(selIndices.length == mSavedAppIds.size()) {
      boolean changed = false;
      for(int i=0; i<selIndices.length; i++) {
        int idx = selIndices[i];
        String id = (String) mAvailableUserApps.mUserAppIds.elementAt(idx);
        if(mSavedAppIds.indexOf(id) >= 0) {
          continue;
        } else {
          changed = true;
        }
      }
      if(changed == false) {
        message += mResources.getString(mLocalePrefix + "userapps.warning.valueunchanged") + "\n";
        status = false;
      }
    }

    if(status == false) {
      AppUtils.showOptionDialog(this, title, message, 
                            JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
    }
    return status;
  }

  /**
   * Returns whether to go on with the save. It collects selected applications for which the applet
   * reports a status for this alias, and saved applications that are now deselected, and asks one
   * yes/no question only when either list is non-empty.
   */
  private boolean confirmOverWrite() {
    boolean continueOp = true;

    //Check if any of the selected application has some certificate bound
    boolean hasAlreadyCert = false;
    String message = "";
    String apps    = "    (";
    int selIdx[] = mUserAppsList.getSelectedIndices();

    if(selIdx.length > 0) {
      for(int i=0; i<selIdx.length; i++) {
        int idx = selIdx[i];
        String appId = (String) mAvailableUserApps.mUserAppIds.elementAt(idx);
        // The applet decides per application id and alias; a true result adds that application's
        // display text to the overwrite list.
        boolean status = mApplet.checkAppStatus(appId, mCertAlias);
        if(status == true) {
          hasAlreadyCert = true;
          String value = mResources.getString(mLocalePrefix+appId);
          apps += value+",";
        }
      }

      if(hasAlreadyCert == true) {
        // Drops the trailing comma and closes the bracket, e.g. "    (A,B," becomes "    (A,B)".
        apps = apps.substring(0, apps.length()-1); //Remove last comma
        apps += ")";
        message = mResources.getString(mLocalePrefix + "userapps.warning.overwrite") + "\n" + apps + "\n";
      }
    }

    //Check if there are any removed apps
    boolean appRemoved = false;
    String  removedMsg    = "";
    apps    = "    (";
    // Uses the Apply snapshot in mApplyIndices, which handleApply() sets before calling this
    // method.
    Vector removedApps = getRemovedAppId();
    if(removedApps.size() > 0) {
      appRemoved = true;
      for(int i=0; i<removedApps.size(); i++) {
        String appId = (String) removedApps.elementAt(i);
        if(appId == null) continue;

        String value = mResources.getString(mLocalePrefix+appId);
        if(i == removedApps.size() - 1) {
          apps += value+")";
        } else {
          apps += value+",";
        }
      }
      removedMsg = mResources.getString(mLocalePrefix+"userapps.warning.reverttodefault") + "\n" + apps + "\n";
    }


    if(hasAlreadyCert == true || appRemoved == true) {
      String title   = mResources.getString(mLocalePrefix + "warning.title");
      message += removedMsg;
      message += mResources.getString(mLocalePrefix + "userapps.warning.continue");
      String[] options = {mResources.getString("button.yes"), mResources.getString("button.no")};
      // Options are Yes then No, with No as the default; only index 0 (Yes) continues, so No or
      // closing the prompt (-1) cancels the save.
      int option = JOptionPane.showOptionDialog(this, message, title,
                                                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                                                null,
                                                options, 
                                                options[1]);
      if(option != 0) {
        //Don't overwrite
        continueOp = false;
      }
    }

    return continueOp;
  }

  /**
   * The Observer callback takes no action in this dialog.
   */
  public void update(Observable observable, Object object) { 
    return;
  }

  /**
   * Runs on the event thread. Order matters: the selection is snapshotted first because
   * validation, the removal list and the worker all read mApplyIndices, and the worker starts only
   * after both checks pass.
   */
  private void handleApply() {
    // An Apply while a save is in flight is ignored, so the running save is never cut off.
    if(mRunner != null && mRunner.isAlive() == true)
      return;
    // The worker thread reads this copy rather than querying the JList off the event thread.
    mApplyIndices = mUserAppsList.getSelectedIndices();
    if(validateData() == true) {
      if(confirmOverWrite() == false) { //User does NOT want to overwrite
        return;
      }

      mCurrentOp = OP_APPLY;
      start();
    }
    return;
  }

  /**
   * Disposing the modal dialog also lets the blocked setVisible(true) call in the constructor
   * return.
   */
  public void  handleClose() {
    dispose();

    return;
  }

  public void  mouseClicked(MouseEvent event) { 
    Object source = event.getSource();

    return;
  }

  public void  mousePressed(MouseEvent event) { 
    return;
  }

  public void  mouseReleased(MouseEvent event) {
    return;
  }

  public void  mouseEntered(MouseEvent event) {
    return;
  }

  public void  mouseExited(MouseEvent event) { 
    return;
  }

  public void  itemStateChanged(ItemEvent event) {
    return;
  }	

  public void  tableChanged(TableModelEvent event) {
    return;
  }	

  public void keyPressed(KeyEvent event) {
    return;
  }

  public void keyReleased(KeyEvent event) {
    Object source = event.getSource();

    int code = event.getKeyCode();
    if(code == KeyEvent.VK_DELETE) {
    }
    return;
  }

  public void keyTyped(KeyEvent event) {
    Object source = event.getSource();
  }

  /**
   * Dispatches by object identity to the Close or Apply handler; other sources are ignored.
   */
  public void  actionPerformed(ActionEvent event) { 
    Object  source = event.getSource();

    if(source == mCloseButton)                   handleClose();
    else if(source == mApplyButton )             handleApply();

    return;
  }

  /**
   * Closing from the title bar disposes the dialog the same way as the Close button.
   */
  public void  windowClosing(WindowEvent event) { 
    handleClose();
    return;
  }

  public void  windowClosed(WindowEvent event) {
    return;
  }

  public void  windowActivated(WindowEvent event) {
    return;
  }	

  public void  windowOpened(WindowEvent event) {
    return;
  }

  public void  windowDeactivated(WindowEvent event) {
    return;
  }

  public void  windowIconified(WindowEvent event) {
    return;
  }	

  public void  windowDeiconified(WindowEvent event) {
    return;
  }

  /**
   * Ends any previous worker through stop(), then runs run() on a new maximum-priority thread;
   * handleApply() already returns early while a worker is alive.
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
   * Synchronized so concurrent calls do not interleave the check on mRunner and its reset to null.
   */
  public synchronized void stop() {
    if(mRunner != null && mRunner.isAlive() == true)
      mRunner.stop();

    mRunner = null;
  }

  /**
   * Worker body for the Apply operation. It shows a wait cursor, builds a comma-terminated id list
   * from the snapshot, applies the WAPI rule and either saves or shows an error; failures raised
   * by the requests are reported as a save failure with the exception detail.
   */
  public void run() {
    String message = "";
    String title   = mResources.getString(mLocalePrefix + "warning.title");

    try {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      AppLog.log(LOG_DEBUG, "Sending post Request.....");

      if(mCurrentOp == OP_APPLY) {
        String wapiId = "wapi";
        String idList = "";
        // Builds the ids as a comma-terminated string, e.g. selected wapi and mail give
        // "wapi,mail,".
        Vector ids = getSelectedId();
        for(int i=0; i<ids.size(); i++) {
          String id = (String) ids.elementAt(i);
          idList += id + ",";
        }

        // A substring search, so any selected id whose text contains "wapi" makes idx
        // non-negative.
        int idx = idList.indexOf( wapiId );
        System.out.println("Selected Apps : " + idList);

        X509Certificate x509 = mCertInfo.mX509Cert;

        System.out.println("OID: " + x509.getSigAlgOID());
        System.out.println("Alias : " + mCertAlias);


        // Four cases: a WAPI-signed certificate with only the wapi id or nothing selected saves; a
        // WAPI-signed certificate with any other id selected is refused; any other certificate
        // with a wapi id selected is refused; everything else saves. Example: WAPI signature and
        // "wapi,mail," takes the second branch.
        if(x509.getSigAlgOID().equals(WAPI_ALGO_OID) && (idList.equals( "wapi," ) || idList.equals("")) ) {
          sendSaveRequest();
        } else if(x509.getSigAlgOID().equals(WAPI_ALGO_OID) ) {
          System.out.println("Cannot use wapi cert for other application's");
          AppUtils.showOptionDialog( this, title,
                                     mResources.getString(mLocalePrefix + "warning.wapi.cert"),
                                     JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        } else if (idx != -1) {
          System.out.println("wapi app selected with non wapi certificate");
          AppUtils.showOptionDialog( this, title,
                                     mResources.getString(mLocalePrefix + "warning.wapi.app"),
                                     JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        } else {
          sendSaveRequest();
        }

      }

      // The cursor is reset here for the non-saving branches; sendSaveRequest() also resets it
      // once the device replies.
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
    } catch(AppDataException exp) {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
      message = mResources.getString(mLocalePrefix + "userapps.warning.savefailed");
      AppUtils.showOptionDialog(this, title,
                                message + "\n" + exp.getDetailedMessage(),
                                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    } catch(AppException exp) {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
      message = mResources.getString(mLocalePrefix + "userapps.warning.savefailed");
      AppUtils.showOptionDialog(this, title,
                                message + "\n" + exp.getDetailedMessage(),
                                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }
    return;
  }

  /**
   * Builds the post data, which itself performs a read request to the device, then sends the save
   * request. On a success code it reports, closes the dialog and refreshes the applet; on any
   * other code it shows the failure with the device message.
   */
  private void sendSaveRequest() 
    throws AppDataException, AppException {
    String message = "";
    String title   = mResources.getString(mLocalePrefix + "warning.title");

    String postData = getUserAppsPostData();
    String response = mDevice.sendRequest(CGI_PATH, postData);
    // Reset before any message box so the user does not see a wait cursor over the result prompt.
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 

    DeviceResponse responseObj = new DeviceResponse(response);
    // Any code other than OP_SUCCESS is treated as a failure; a non-empty device message is
    // appended in both cases.
    if(responseObj.mResponseCode == OP_SUCCESS) {
      message = mResources.getString(mLocalePrefix + "userapps.info.savesuccess");
      if(responseObj.mResponseMsg != null && responseObj.mResponseMsg.length() > 0) {
        message += "\n" + responseObj.mResponseMsg;
      }
      AppUtils.showOptionDialog(this, title, message,
                                JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

      // The dialog is disposed, on the event thread, before the refresh.
      AppUtils.invokeAndWait(new Runnable() {
        public void run() { handleClose(); }
      });
      // Called from the worker thread after the dialog has been disposed.
      mApplet.handleRefresh();

    } else {
      message = mResources.getString(mLocalePrefix + "userapps.warning.savefailed");
      if(responseObj.mResponseMsg != null && responseObj.mResponseMsg.length() > 0) {
        message += "\n" + responseObj.mResponseMsg;
      }
      AppUtils.showOptionDialog(this, title, message,
                                JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
    }

    return;
  }

  /**
   * Assembles the save parameters in order: opcode, alias, added ids, removed ids and the updated
   * association XML. The id lists are comma-terminated, e.g. "c,", and are empty strings when
   * nothing was added or removed.
   */
  private String getUserAppsPostData() throws AppDataException, AppException {
    Vector params = new Vector();

    params.addElement(new KeyValuePair(ATTR_OPCODE, OP_SET_USER_APPS_INFO));
    params.addElement(new KeyValuePair(ATTR_ALIAS, mCertAlias));

    String addApps = "";
    Vector ids = getNewSelectedAppId(); //Get newly added apps
    for(int i=0; i<ids.size(); i++) {
      String id = (String) ids.elementAt(i);
      addApps += id + ",";
    }
    System.out.println("Added APPs: " + addApps);
    params.addElement(new KeyValuePair(ATTR_APP_NAMES, addApps));

    //Get removed apps
    String removeApps = "";
    Vector removedApps = getRemovedAppId();
    for(int i=0; i<removedApps.size(); i++) {
      String appId = (String) removedApps.elementAt(i);
      removeApps += appId + ",";
    }
    params.addElement(new KeyValuePair(ATTR_REMOVED_APP_NAMES, removeApps));
    // Fetching the association XML sends its own request to the device before the save request is
    // sent.
    String appsInfo = getCertAssociationXml();
    
    params.addElement(new KeyValuePair(ATTR_APPS_INFO, appsInfo));

    return AppUtils.getPostFormatData(params);
  }

  /**
   * Maps each snapshot index to its application id, keeping the list's order.
   */
  private Vector getSelectedId() {
    Vector v = new Vector();

    int[] selIndices = mApplyIndices;
    if(selIndices.length > 0) {
      for(int i=0; i<selIndices.length; i++) {
        int idx = selIndices[i];
        String appId = (String) mAvailableUserApps.mUserAppIds.elementAt(idx);
        v.addElement(appId);
      }
    }
    return v;
  }

  /**
   * Reads the current associations from the device, rebinds this alias to the full selected id
   * set, and returns the serialized and formatted XML for the save request.
   */
  private String getCertAssociationXml() 
    throws AppDataException, AppException {
    String postData = getCertAssociationsPostData();
    String response = mDevice.sendRequest(CGI_PATH, postData);

    DeviceResponse responseObj = new DeviceResponse(response);

    //Create CertAssociations object
    CertAssociations assoc = new CertAssociations(responseObj.mResponseXml);
    assoc.printInfo();
    // Receives every selected id, not only the newly added ones, so the association reflects the
    // whole selection.
    assoc.update(mCertAlias, getSelectedId());

    //Get the xml
    String xml = assoc.getXml().toString();
    xml = AppUtils.formatXml(xml);    

    return xml;
  }

  /**
   * The read request carries only the opcode; the response XML holds the associations for all
   * aliases.
   */
  private String getCertAssociationsPostData() 
    throws AppDataException {
    Vector params = new Vector();
    params.addElement(new KeyValuePair(ATTR_OPCODE, OP_GET_USER_APPS_INFO));

    return AppUtils.getPostFormatData(params);
  }

  /**
   * Saved ids minus selected ids. Example: saved [a, b] and selected [b, c] give [a]. Works on a
   * clone so mSavedAppIds is not changed; used both by the removal warning and by the post data.
   */
  private Vector getRemovedAppId() {
    Vector v = (Vector) mSavedAppIds.clone();
    int[] selIndices = mApplyIndices;
    if(selIndices.length > 0) {
      for(int i=0; i<selIndices.length; i++) {
        int idx = selIndices[i];
        String appId = (String) mAvailableUserApps.mUserAppIds.elementAt(idx);
        if(v.indexOf(appId) >= 0) {
          v.removeElement(appId);
        }
      }
    }

    for(int i=0; i<v.size(); i++)
      System.out.println("Removed ID: " + v.elementAt(i));

    return v;
  }

  /**
   * Selected ids minus saved ids, in selection order. Example: saved [a, b] and selected [b, c]
   * give [c].
   */
  private Vector getNewSelectedAppId() {
    Vector savedIds = (Vector) mSavedAppIds.clone();
    Vector v = new Vector();

    int[] selIndices = mApplyIndices;
    if(selIndices.length > 0) {
      for(int i=0; i<selIndices.length; i++) {
        int idx = selIndices[i];
        String appId = (String) mAvailableUserApps.mUserAppIds.elementAt(idx);
        if(savedIds.indexOf(appId) >= 0) {
          // The number printed is the position in the selection array, not the list index.
          System.out.println("getNewSelectedAppId Removed Index : " + i);
        } else {
          System.out.println("getNewSelectedAppId Added index : " + i);
          v.addElement(appId);
        }
      }
    }

    return v;
  }
}

package lorvivex.widgets;

import lorvivex.data.AppProperties;
import lorvivex.data.GUILayout;
import lorvivex.utils.AppLog;
import lorvivex.utils.AppResources;
import lorvivex.utils.AppUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * TroubleShootPanel derives from ContainerPanel and shows panel used to allow user to configure log settings.
 * <P>
 */
public class TroubleShootPanel extends ContainerPanel implements ItemListener,
        ActionListener
{
  /* main panel in this screen */
  private JPanel mCompsPanel = null;
  private TitledBorder mBorderTitle = null;
  private JLabel mInfoLabel = null;
  private JCheckBox mEnableLog = null;
  private JLabel mLogFileLabel = null;
  private JLabel mLogLevelLabel = null;
  private AppTextField mLogFileField = null;
  private JComboBox mLogLevelChoice = null;
  private JButton mBrowseButton = null;
  private JButton mApplyButton = null;

  /* reference to the ToolsDialog */
  private ToolsDialog mToolsDialog = null;

  /* reference to app properties */
  private AppProperties mAppProperties = null;

  /* localized resources */
  private AppResources mResources = null;

  /* GUI look and feel */
  private GUILayout mGUI = null;

  /* constants for locale */
  private String mLocalePrefix = "lorvivex.tools.";
  
  /* log level options */
  private Vector mLogLevelOptions = new Vector();

  /**
   * Constructor - builds a Panel in the ToolDialog
   * 
   * @param toolsDialog
   *          reference to calling toolsDialog
   * @param appProperties
   *          holds all app properties
   */
  public TroubleShootPanel(ToolsDialog toolsDialog,
      AppProperties appProperties) {
    mToolsDialog = toolsDialog;
    mAppProperties = appProperties;

    mResources = AppResources.getInstance();
    mGUI = GUILayout.getInstance();

    int row = 0;
    int col = 0;
    int INSET = 4;

    /* get an instance of GridBagLayout */
    GridBagLayout g = new GridBagLayout();
    this.setLayout(g);
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;

    /* Set up the component in the panel */

    /* composite panel */
    mCompsPanel = new JPanel();
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = col;
    c.gridy = row;
    c.gridheight = 1;
    c.ipadx = 0;
    c.ipady = 0;
    c.insets = new Insets(0, 0, 0, 0);
    g.setConstraints(mCompsPanel, c);
    this.add(mCompsPanel);

    // The components must exist before refreshLabels, initConfig and setComponentsState run,
    // because all three dereference them.
    drawCompsPanel();

    /* refresh labels for readability and localization */
    refreshLabels();

    /* init default config */
    initConfig();

    /* set components state */
    setComponentsState();
  }

  /**
   * To draw and arrange the swing components within the Components panel
   */
  private void drawCompsPanel() {
    int row = 0;
    int col = 0;
    int INSET = 5;

    /* get an instance of GridBagLayout */
    GridBagLayout g = new GridBagLayout();
    mCompsPanel.setLayout(g);
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;

    /* init border */
    mBorderTitle = new TitledBorder("");

    /* ---- row 0 ---- */
    row = 0;
    col = 0;

    mInfoLabel = new JLabel();
    mInfoLabel.setHorizontalAlignment(JLabel.LEFT);
    c.weightx = 1.0;
    c.gridx = col;
    c.gridy = row;
    c.gridwidth = 4;
    c.insets = new Insets(INSET, 4, INSET, 4);
    g.setConstraints(mInfoLabel, c);
    mCompsPanel.add(mInfoLabel);

    /* ---- row 1 ---- */
    row++;
    col = 0;

    mEnableLog = new JCheckBox();
    mEnableLog.setHorizontalAlignment(JCheckBox.LEFT);
    c.weightx = 0.0;
    c.gridx = col;
    c.gridy = row;
    c.gridwidth = 2;
    c.insets = new Insets(INSET, 4, INSET, 4);
    g.setConstraints(mEnableLog, c);
    mEnableLog.addItemListener(this);
    mCompsPanel.add(mEnableLog);

    /* ---- row 2 ---- */
    row++;
    col = 0;

    mLogFileLabel = new JLabel();
    mLogFileLabel.setHorizontalAlignment(JLabel.LEFT);
    c.weightx = 0.0;
    c.gridx = col;
    c.gridy = row;
    c.gridwidth = 1;
    c.insets = new Insets(INSET, 4, INSET, 4);
    g.setConstraints(mLogFileLabel, c);
    mCompsPanel.add(mLogFileLabel);
    col++;

    mLogFileField = new AppTextField(this, 15);
    c.weightx = 1.0;
    c.gridx = col;
    c.gridy = row;
    c.gridwidth = 2;
    c.insets = new Insets(INSET, 4, INSET, 4);
    g.setConstraints(mLogFileField, c);
    mCompsPanel.add(mLogFileField);
    col++;
    col++;

    mBrowseButton = new JButton();
    c.gridx = col;
    c.gridy = row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets = new Insets(INSET, 4, INSET, 4);
    g.setConstraints(mBrowseButton, c);
    mBrowseButton.addActionListener(this);
    mCompsPanel.add(mBrowseButton);

    /* ---- row 3 ---- */
    row++;
    col = 0;

    mLogLevelLabel = new JLabel();
    mLogLevelLabel.setHorizontalAlignment(JLabel.LEFT);
    c.weightx = 0.0;
    c.gridx = col;
    c.gridy = row;
    c.gridwidth = 1;
    c.insets = new Insets(INSET, 4, INSET, 4);
    g.setConstraints(mLogLevelLabel, c);
    mCompsPanel.add(mLogLevelLabel);
    col++;

    mLogLevelChoice = new JComboBox();
    mLogLevelChoice.addItemListener(this);        
    c.weightx = 0.0;
    c.gridx = col;
    c.gridy = row;
    c.gridwidth = 1;
    c.insets = new Insets(INSET, 4, INSET, 4);
    g.setConstraints(mLogLevelChoice, c);
    mCompsPanel.add(mLogLevelChoice);
    col++;

    // This filler takes the spare width of row 3 so the Apply button stays at the right edge.
    JPanel r1Filler = new JPanel();
    c.weightx = 1.0;
    c.gridx = col;
    c.gridy = row;
    g.setConstraints(r1Filler, c);
    mCompsPanel.add(r1Filler);
    col++;

    mApplyButton = new JButton();
    c.gridx = col;
    c.gridy = row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets = new Insets(INSET, 4, INSET, 4);
    g.setConstraints(mApplyButton, c);
    mApplyButton.addActionListener(this);
    mCompsPanel.add(mApplyButton);

    /* ---- filler row ---- */
    row++;
    col = 0;

    JPanel vPanel = new JPanel();
    c.weighty = 1.0;
    c.gridx = col;
    c.gridy = row;
    g.setConstraints(vPanel, c);
    mCompsPanel.add(vPanel);

  }

  /**
   * Refresh all text labels for localization. Refresh the border title.
   */
  public void refreshLabels() {    
    mBorderTitle = new TitledBorder(mResources.getString(mLocalePrefix
        + "log.title"));
    mCompsPanel.setBorder(mBorderTitle);
    
    mInfoLabel.setText(mResources.getString(mLocalePrefix
        + "loginfo"));    
    mEnableLog.setText(mResources.getString(mLocalePrefix
        + "enablelog"));
    mLogFileLabel.setText(mResources.getString(mLocalePrefix
        + "logfile"));
    mLogLevelLabel.setText(mResources.getString(mLocalePrefix
        + "loglevel"));
    mBrowseButton
    .setText(mResources.getString("button.browse"));    
    mApplyButton.setText(mResources.getString("button.apply"));
        
    // This list is rebuilt on every refresh so that the combo shows localized names, while its
    // order fixes which index each level gets; reordering it changes the level saved by Apply.
    mLogLevelOptions = new Vector();
    mLogLevelOptions.addElement(ERROR_STR.toLowerCase());
    mLogLevelOptions.addElement(WARNING_STR.toLowerCase());
    mLogLevelOptions.addElement(DEBUG_STR.toLowerCase());
    mLogLevelOptions.addElement(INFO_STR.toLowerCase());
    
    /* populate log level options */    
    mLogLevelChoice.removeAllItems();
    for(int i=0; i< mLogLevelOptions.size(); i++) {
      String logLevel = (String)mLogLevelOptions.elementAt(i);
      // Entries are never null here, since all four are literals; the check only guards later
      // edits to the list.
      if (logLevel != null) {
        String item = mResources.getString(mLocalePrefix
            + logLevel);
        mLogLevelChoice.addItem(item);            
      }
    }    
  }
  
  /**
   * Init config, fill in defaults.
   */
  private void initConfig() {
    boolean enableLog = AppLog.getState();
    int logLevel = AppLog.getLogLevel();
    String logFile = AppLog.getLogFile();
    
    mEnableLog.setSelected(enableLog);
    // The combo index is taken to be the log level itself, so the order of mLogLevelOptions
    // (error, warning, debug, info) must match the level numbers AppLog uses; a level outside 0..3
    // makes this call throw.
    mLogLevelChoice.setSelectedIndex(logLevel);
    if(logFile != null) {
      mLogFileField.setText(logFile);
    }    
  }

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="3. Listeners">

  /**
   * Updates the components state when the log checkbox changes
   * 
   * @param e
   *          ItemEvent
   */
  public void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();

    if (source == mEnableLog) {
      // Only the checkbox affects enablement; level combo events also arrive here and are ignored.
      setComponentsState();
    }
  }

  /**
   * Allows for listening to buttons
   * 
   * @param e
   *          ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source == mBrowseButton) {
      handleBrowse();
    }
    else if (source == mApplyButton) {
      handleApply();
    }
  }

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="4. Button Methods">

  /**
   * Handle Browse button to pick a file. The selected file name is put into
   * the log file field.
   */
  private void handleBrowse() {
    // A null result means no file was picked, and the field is then left as it was.
    String fileName = AppUtils.getFileName(false, mToolsDialog);
    if (fileName != null) {
      mLogFileField.setText(fileName);
    }
  }

  /**
   * Execute code upon user clicking apply button. Check fields and config log
   * service accordingly.
   */
  private void handleApply() {
    String title = mResources
        .getString("lorvivex.warning.title");
    
    String message = "";
    boolean enableLog = mEnableLog.isSelected();    
    
    if(enableLog) {
      // The text is trimmed before the length check, so a name made only of spaces counts as empty
      // and logging stays unchanged.
      String logFile = mLogFileField.getText().trim();
      if (logFile != null && logFile.length() > 0) {
        /* set log to new settings */
        AppLog.init(enableLog, mLogLevelChoice.getSelectedIndex(), logFile);
        
        /* show message that log settings applied */
        title = mResources
            .getString("lorvivex.info.title");
        message = mResources.getString(mLocalePrefix
            + "info.logsettingsapplied");
        // The info message is shown as a warning, with the same call as the warning below.
        AppUtils.showOptionDialog(this, title, message, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
      }
      else {
        /* do nothing but show warning that file name is needed */      
        message = mResources.getString(mLocalePrefix
            + "warning.nofilename");
        AppUtils.showOptionDialog(this, title, message, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
      }
    } else {
      /* a non-empty log file name is dropped when logging is disabled */
      String logFile = mLogFileField.getText().trim();
      if (logFile != null && logFile.length() > 0) {
        // When logging is off, a typed file name is replaced by null before init, while an empty
        // name is passed through as the empty string.
        logFile = null;
      }
      
      /* set log to new settings */
      AppLog.init(enableLog, mLogLevelChoice.getSelectedIndex(), logFile);
      
      /* show message that log settings applied */
      title = mResources
          .getString("lorvivex.info.title");
      message = mResources.getString(mLocalePrefix
          + "info.logsettingsapplied");
      AppUtils.showOptionDialog(this, title, message,
          JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
    }
  }  

  /**
   * Sets state of all components based on log enablement setting.
   */
  private void setComponentsState() {
    boolean state = mEnableLog.isSelected();    
    mBrowseButton.setEnabled(state);    
    mLogFileLabel.setEnabled(state);
    mLogFileField.setEnabled(state);
    mLogLevelLabel.setEnabled(state);
    // The Apply button is left enabled in both states so that logging can be turned off.
    mLogLevelChoice.setEnabled(state);
  
  }
  // </editor-fold>
}

package lorvivex.widgets;

import lorvivex.LorviVexWI;
import lorvivex.comms.DeviceProxy;
import lorvivex.data.AppConstants;
import lorvivex.data.AppProperties;
import lorvivex.data.UserApps;
import lorvivex.utils.AppResources;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.security.cert.X509Certificate;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JDialog;

/*
 * ViewDialog class is used to show properties of the selected cert.
 * 
 */

public class ViewDialog extends JDialog implements AppConstants,
  MouseListener, WindowListener, ActionListener, Observer
{
  /* reference to caller */
  private LorviVexWI mApplet = null;

  /* reference to app properties */
  private AppProperties mAppProperties = null;

  /* true once the screen has been set up */
  private boolean mScreenInitalized = false;

  /* reference for handling localization */
  private AppResources mResources = null;

  /* app id to which this dialog is associated */
  private String mAppId = null;

  /** The ViewMainPanel is the main panel of this dialog */
  private ViewMainPanel mMainPanel = null;
  
  /* constants for locale */
  private String mLocalePrefix = "lorvivex.";

  /**
   * Constructor of the ViewDialog.
   * 
   * Constructs the <code>ViewDialog</code> with an application identifier.
   * Shows cert info.
   * 
   * @param applet
   *          applet web interface.
   * @param owner
   *          parent window
   * @param appId
   *          application id
   * @param properties
   *          application properties
   * @param certificate
   *          the certificate to show details for
   * @param showImport
   *          whether or not to show import CA button
   * @param devProxy
   *          interface to device
   */
  public ViewDialog(LorviVexWI applet, Frame owner, String appId,
      AppProperties properties, X509Certificate certificate,
      boolean showImport, DeviceProxy devProxy)
  {
    // This variant passes null for userApps to the full constructor.
    this(applet, owner, appId, properties, certificate, showImport, devProxy,
        null);
  }

  /**
   * Constructor of the ViewDialog.
   * 
   * Constructs the <code>ViewDialog</code> with an application identifier.
   * Shows cert info.
   * 
   * @param applet
   *          applet web interface.
   * @param owner
   *          parent window
   * @param appId
   *          application id
   * @param properties
   *          application properties
   * @param certificate
   *          the certificate to show details for
   * @param showImport
   *          whether or not to show import CA button
   * @param devProxy
   *          interface to device
   * @param userApps
   *          user applications
   */
  public ViewDialog(LorviVexWI applet, Frame owner, String appId,
      AppProperties properties, X509Certificate certificate,
      boolean showImport, DeviceProxy devProxy, UserApps userApps)
  {
    /* Call super class constructor */
    super(owner, true);

    mApplet = applet;
    mAppProperties = properties;

    /* get instance of resources */
    mResources = AppResources.getInstance();

    /* hold onto app id */
    mAppId = appId;

    /* Create the contents */
    Container content = this.getContentPane();
    // A 1x1 grid makes the main panel fill the whole content area.
    content.setLayout(new GridLayout(1, 1));

    /* create main panel */
    mMainPanel = new ViewMainPanel(this, applet, mAppId, mAppProperties,
        certificate, showImport, devProxy, userApps);
    content.add(mMainPanel);

    /* refresh all labels that are in this screen */
    refreshLabels();

    /* set dialog size, location and show it */
    this.setSize(450, 500);
    // With a null argument the dialog is centred on the screen and not on the owner frame.
    this.setLocationRelativeTo(null);
    // The listener is registered before the dialog is shown so that the first window close already
    // reaches windowClosing.
    this.addWindowListener(this);
    // Since the dialog is modal, this call returns only after the dialog closes, so the flag below
    // is set only at that point.
    this.setVisible(true);

    /* set screen up initialized flag */
    mScreenInitalized = true;
  }

  /**
   * Refresh the GUI labels according to the resource files. This is used for
   * initialization and for localization purposes.
   */
  public void refreshLabels()
  {
    /* set dialog title */
    this.setTitle(mResources.getString(mLocalePrefix + "view.title"));
  }

  // <editor-fold defaultstate="collapsed" desc="1. Help Listeners">

  /**
   * Set of methods for dealing with help
   * 
   * @param tabTitle
   *          - tabTitle
   */
  public void handleHelp(String tabTitle)
  {
  }

  /**
   * Receives notification from the observed object and refreshes the labels
   * once the screen is initialized.
   * 
   * @param repository
   *          - reference to the repository/inventory
   * @param object
   *          - the data that was notified
   */
  public void update(Observable repository, Object object)
  {
    if (mScreenInitalized)
    {
      refreshLabels();
    }
  }

  /**
   * Closes the dialog
   */
  public void handleClose()
  {
    this.dispose();
  }

  /**
   * Allows listening for mouse button events.
   * 
   * @param e
   *          MouseEvent
   */
  public void mouseClicked(MouseEvent e)
  {
  }

  /**
   * Allows listening for mouse button events.
   * 
   * @param e
   *          MouseEvent
   */
  public void mousePressed(MouseEvent e)
  {
  }

  /**
   * Allows listening for mouse button events.
   * 
   * @param e
   *          MouseEvent
   */
  public void mouseReleased(MouseEvent e)
  {
  }

  /**
   * Allows listening for mouse boundaries
   * 
   * @param e
   *          MouseEvent
   */
  public void mouseEntered(MouseEvent e)
  {
  }

  /**
   * Allows listening for mouse boundaries
   * 
   * @param e
   *          MouseEvent
   */
  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * UI Listener
   * 
   * @param e
   *          ActionEvent
   */
  public void actionPerformed(ActionEvent e)
  {
  }

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="2. Window Listeners">

  /**
   * Allows for listening to window events
   * 
   * @param e
   *          WindowEvent
   */
  public void windowClosing(WindowEvent e)
  {
    // Closing the window disposes the dialog, which also ends the modal wait in the constructor.
    this.handleClose();
  }

  /**
   * Allows for listening to window events
   * 
   * @param e
   *          WindowEvent
   */
  public void windowClosed(WindowEvent e)
  {
  }

  /**
   * Allows for listening to window events
   * 
   * @param e
   *          WindowEvent
   */
  public void windowActivated(WindowEvent e)
  {
  }

  /**
   * Allows for listening to window events
   * 
   * @param e
   *          WindowEvent
   */
  public void windowOpened(WindowEvent e)
  {
  }

  /**
   * Allows for listening to window events
   * 
   * @param e
   *          WindowEvent
   */
  public void windowDeactivated(WindowEvent e)
  {
  }

  /**
   * Allows for listening to window events
   * 
   * @param e
   *          WindowEvent
   */
  public void windowIconified(WindowEvent e)
  {
  }

  /**
   * Allows for listening to window events
   * 
   * @param e
   *          WindowEvent
   */
  public void windowDeiconified(WindowEvent e)
  {
  }

  // </editor-fold>
}

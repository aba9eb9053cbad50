package lorvivex.widgets;

import lorvivex.LorviVexWI;
import lorvivex.data.AppConstants;
import lorvivex.data.AppProperties;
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
import java.util.Observable;
import java.util.Observer;

import javax.swing.JDialog;

/**
 * shows toolset-dialog
 */
public class ToolsDialog extends JDialog
                         implements AppConstants, MouseListener, WindowListener,
                                    ActionListener, Observer {

    //ref.'s
    private LorviVexWI mApplet = null;
    private AppProperties mAppProperties = null;
    private AppResources mResources = null;

    //state flags
    private boolean mScreenInitalized = false;

    //panels and buttons
    private ToolsMainPanel mMainPanel = null;

    //i18n properties filename prefix for this class
    private String mLocalePrefix = "lorvivex.tools.";


    /**
     * opens tool dialog
     *
     * @param applet
     * @param parent a <code>Frame</code> value
     * @param appProperties an <code>AppProperties</code> value
     */
    public ToolsDialog(LorviVexWI applet,
                       Frame parent,
                       AppProperties appProperties) {

        //set modal
        super(parent, true);

        //get theme and resource refs
        mApplet = applet;
        mAppProperties = appProperties;
        mResources = AppResources.getInstance();

        //set this class's layout mgr.
        Container contentPane = this.getContentPane();
        // A 1x1 grid makes the main panel fill the whole content pane.
        contentPane.setLayout(new GridLayout(1,1));

        //create main panel
        mMainPanel = new ToolsMainPanel(this, mAppProperties);
        contentPane.add(mMainPanel);

        //set language for buttons and other labels
        refreshLabels();

        //show dialog
        setSize(450, 350);
        setLocationRelativeTo(null);
        addWindowListener(this);
        // Because the dialog is modal, this call blocks until the dialog is disposed. So the flag
        // below becomes true only after the dialog has closed.
        setVisible(true);

        //init'd
        mScreenInitalized = true;
    }


    /**
     * sets text values for labels dependent on language selection
     */
    public void refreshLabels() {

        //set title
        setTitle(mResources.getString(mLocalePrefix + "title"));
    }


    /**
     * shows help messages
     *
     * @param topic a <code>String</code> value
     */
    public void handleHelp(String topic) {
    }


    /**
     * refreshes label text
     *
     * @param obs an <code>Observable</code> value
     * @param arg an <code>Object</code> value
     */
    public void update(Observable obs, Object arg) {

        //dont refresh labels, if initialization is in progress
        if (mScreenInitalized)
            refreshLabels();
    }


    /**
     * closes dialog
     */
    public void handleClose() {
        // Disposes only this dialog. Both the window X and the panel's Close button end up here.
        dispose();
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
     * handles jbutton pushes
     *
     * @param evt an <code>ActionEvent</code> value
     */
    public void actionPerformed(ActionEvent evt) {}


    /**
     * handles window closing event
     *
     * @param evt a <code>WindowEvent</code> value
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

}

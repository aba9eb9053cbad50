/*
 * Builds the view dialog's panel: a tabbed pane holding one ViewDetailPanel for the certificate,
 * with a right-aligned Close button below it that hands closing back to the ViewDialog.
 */
package lorvivex.widgets;

import lorvivex.LorviVexWI;
import lorvivex.comms.DeviceProxy;
import lorvivex.data.AppProperties;
import lorvivex.data.UserApps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Main panel of the ViewDialog: a tab with the certificate details and a Close button.
 */
public class ViewMainPanel extends ContainerPanel {

    //panels
    private JTabbedPane mTabbedPane = null;
    private JPanel mButtonsPanel = null;
    private JButton mCloseButton = null;

    //class ref.'s
    private ViewDialog mViewDialog = null;

    //i18n properties filename prefix for this class
    private String mLocalePrefix = "lorvivex.";

    /**
     * constructs view panel
     */
    public ViewMainPanel(ViewDialog viewDialog, LorviVexWI applet, String appId,
                         AppProperties appProperties, X509Certificate cert,
                         boolean showImport, DeviceProxy device, UserApps userApps) {

        // Kept so the Close button can ask the dialog to close itself.
        mViewDialog = viewDialog;

        GridBagLayout gbl = new GridBagLayout();
        this.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        //add tabs with the certificate details
        mTabbedPane = new JTabbedPane();
        // Row 0 takes all extra space in both directions, so the tabs grow with the dialog.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(4, 4, 0, 4);
        gbl.setConstraints(mTabbedPane, gbc);
        this.add(mTabbedPane);
        // The tab title comes from the inherited mResources; the detail panel gets the properties
        // and the certificate.
        mTabbedPane.add(mResources.getString(mLocalePrefix + "view.details"),
                        new ViewDetailPanel(appProperties, cert));

        //add dialog buttons panel
        mButtonsPanel = new JPanel();
        // Zero weights keep the buttons row at its preferred height.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbl.setConstraints(mButtonsPanel, gbc);
        this.add(mButtonsPanel);
        drawButtonsPanel();

        // Runs after drawButtonsPanel because it sets text on mCloseButton, which is null before
        // then.
        refreshLabels();
    }

    /**
     * set up panel containing the close button
     */
    private void drawButtonsPanel() {
        GridBagLayout gbl = new GridBagLayout();
        mButtonsPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;

        //filler
        JPanel filler = new JPanel();
        // The filler soaks up the extra width so the Close button sits at the right.
        gbc.weightx = 1;
        gbl.setConstraints(filler, gbc);
        mButtonsPanel.add(filler);

        //close button
        mCloseButton = new JButton();
        gbc.gridx = 1;
        gbc.weightx = 0;
        gbc.insets = new Insets(5, 2, 5, 4);
        gbl.setConstraints(mCloseButton, gbc);
        // The panel itself is the listener, so clicks arrive in actionPerformed below.
        mCloseButton.addActionListener(this);
        mButtonsPanel.add(mCloseButton);
    }

    /**
     * refreshes label text
     */
    public void refreshLabels() {
        mCloseButton.setText(mResources.getString("button.close"));
    }

    /**
     * handles jbutton pushes
     */
    public void actionPerformed(ActionEvent evt) {
        // Only the Close button is handled; closing is left to the dialog's handleClose.
        if (evt.getSource() == mCloseButton)
            mViewDialog.handleClose();
    }
}

package lorvivex.widgets;

import lorvivex.data.AppProperties;
import lorvivex.data.GUILayout;
import lorvivex.utils.AppResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * panel for showing tabs
 */
public class ToolsMainPanel extends ContainerPanel
                        implements ItemListener, ActionListener, ChangeListener {

    //panels
    private JPanel mTabsPanel = null;
    /**
     * Package-private rather than private, so other classes in this package can reach the tabbed
     * pane directly.
     */
    JTabbedPane mTabbedPane = null;
    private JPanel mButtonsPanel = null;
    private JButton mCloseButton = null;

    //class ref.'s
    private ToolsDialog mToolsDialog = null;
    private AppProperties mAppProperties = null;
    private AppResources mResources = null;
    private GUILayout mGUI = null;

    //i18n properties filename prefix for this class
    private String mLocalePrefix = "lorvivex.tools.";


    /**
     * constructs tools panel
     *
     * @param toolsDialog
     * @param mAppProperties an <code>AppProperties</code> value
     */
	public ToolsMainPanel(ToolsDialog toolsDialog, AppProperties mAppProperties) {

		//store data
    	mToolsDialog = toolsDialog;
        // The parameter shadows the field, so this. is needed; without it the field would stay
        // null and the troubleshoot tab would get null.
        this.mAppProperties = mAppProperties;

        //get theme and resource refs
        mResources = AppResources.getInstance();
        mGUI = GUILayout.getInstance();

		//set local vars
		int row = 0;
		int col = 0;
        int padding = 4;

		//set first panel layout mgr.
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;

        //add tabs panel
		mTabsPanel = new JPanel();
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = col;
		gbc.gridy = row;
        gbc.gridheight = 1;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbl.setConstraints(mTabsPanel, gbc);
        this.add(mTabsPanel);
        row++;

        //add dialog buttons panel
		mButtonsPanel = new JPanel();
		// With zero weights the button row keeps its preferred height. gridwidth is default 1, and
		// fill BOTH stretches it to the column width.
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
        gbc.gridheight = 1;
		gbc.gridx = col;
		gbc.gridy = row;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbl.setConstraints(mButtonsPanel, gbc);
        this.add(mButtonsPanel);

		//draw panels
        drawTabsPanel();
        // drawTabsPanel needs mTabsPanel, and refreshLabels below needs mCloseButton, so this
        // order must stay.
        drawButtonsPanel();

		//refresh label text
		refreshLabels();
	}


    /**
     * set up panel containing the close button
     */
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
        gbc.weightx = 1;
        gbc.gridx = col;
        gbc.gridy = row;
        gbl.setConstraints(filler, gbc);
        mButtonsPanel.add(filler);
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
     * creates the tabbed pane and adds the trouble-shooting tab
     *
     */
    private void drawTabsPanel() {

		//local vars
		int col = 0;
        int row = 0;
        int padding = 5;

        //set layout mgr. for tab panel
		GridBagLayout gbl = new GridBagLayout();
		mTabsPanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;

		//add tabs
		mTabbedPane = new JTabbedPane();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = col;
        gbc.gridy = row;
        gbc.gridheight = 1;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.insets = new Insets(4, 4, 0, 4);
        gbl.setConstraints(mTabbedPane, gbc);
		mTabsPanel.add(mTabbedPane);
		// The listener is registered before the first tab is added, so adding a tab may already
		// fire stateChanged, which currently does nothing.
		mTabbedPane.addChangeListener(this);

        //add Trouble-shooting tab
		TroubleShootPanel tsPanel = new TroubleShootPanel(mToolsDialog, mAppProperties);
        // The tab title is read once here; refreshLabels does not update it later.
        String tsTabName = mResources.getString(mLocalePrefix + "troubleshoot");
		mTabbedPane.add(tsTabName, tsPanel);
	}


	/**
	 * refreshes label text
	 */
	public void refreshLabels() {

		//close button
		mCloseButton.setText(mResources.getString("button.close"));
	}


    /**
     * set colors for tabbed pane tabs
     */
	private void setTabsColor() {

        //local vars
        int index = mTabbedPane.getSelectedIndex();

        // If no tab is selected, index is -1, so every tab gets the unselected colors.
        for (int i = 0; i < mTabbedPane.getTabCount(); i++) {

            //set color
            if (i == index) {
                mTabbedPane.setBackgroundAt(i, mGUI.COLOR_4);
                mTabbedPane.setForegroundAt(i, mGUI.COLOR_5);
            }
            else {
                mTabbedPane.setBackgroundAt(i, mGUI.COLOR_7);
                mTabbedPane.setForegroundAt(i, mGUI.COLOR_5);
            }
        }
    }


    /**
     * handles tab changing
     *
     * @param evt a <code>ChangeEvent</code> value
     */
    public void stateChanged(ChangeEvent evt) {

        //check for tab change
        if (evt.getSource() == mTabbedPane) {
        }
    }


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

        //close button
		if (source == mCloseButton)
            mToolsDialog.handleClose();
    }

}

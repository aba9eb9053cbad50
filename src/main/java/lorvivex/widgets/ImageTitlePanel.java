package lorvivex.widgets;

import lorvivex.data.GUILayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * title panel holding an icon label, a colored bar beside it
 * and a colored bar below.
 */
public class ImageTitlePanel extends ContainerPanel {

    //panels
    private JPanel mImagePanel = null;
    private JLabel mTitleLabel = null;

    //class ref.'s
    private GUILayout mGUI = null;

    //data
    private String mTitleString = null;


    /**
     * constructs the title panel
     */
    public ImageTitlePanel(ImageIcon leftIconFn) {
        // The icon label fills the first cell of row 0 and a COLOR_4 bar takes the rest of the
        // row; a COLOR_3 bar spans the whole of row 1.
        super();

        //get singleton ref.
        mGUI = GUILayout.getInstance();

        //local vars
        int row = 0;
        int col = 0;
        int padding = 5;

        //set this panel's layout mgr.
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);

        //common gbc settings
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;

        //main image column
        mTitleLabel = new JLabel(leftIconFn);
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridx = col;
        gbc.gridy = row;
        // The internal padding makes the label 15 px wider and 10 px taller than the icon and
        // text; the bar beside it inherits this because gbc is reused.
        gbc.ipadx = 15;
        gbc.ipady = 10;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridheight = 1;

        // The title color and bold font only show once setText gives the label text; until then it
        // shows only the icon.
        mTitleLabel.setBackground(this.getBackground());
        mTitleLabel.setForeground(mGUI.COLOR_2);
        mTitleLabel.setFont(mGUI.FONT_BOLD_BIG);
        gbl.setConstraints(mTitleLabel, gbc);
        this.add(mTitleLabel);
        col++;

        //image title column
        JPanel imgTitlePanel = new JPanel();
        // Only the bar takes extra width (weightx 1.0), so the label keeps its preferred size when
        // the panel widens.
        gbc.weightx = 1.0;
        gbc.gridx = col;
        gbc.gridy = row;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(imgTitlePanel, gbc);
        imgTitlePanel.setBackground(mGUI.COLOR_4);
        this.add(imgTitlePanel);

        //reset for second row
        row++;
        col = 0;

        //colored bar below the title row
        JPanel msgPanel = new JPanel();
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.gridx = col;
        gbc.gridy = row;
        // The padding carried over from the label is reset so this bar is sized only by its own
        // preferred size.
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbl.setConstraints(msgPanel, gbc);
        msgPanel.setBackground(mGUI.COLOR_3);
        this.add(msgPanel);
    }


    /**
     * sets and refreshes title label
     *
     * @param titleString a <code>String</code> value
     */
    public void setText(String titleString) {
        this.mTitleString = titleString;
        refreshLabels();
    }


    /**
     * refreshes title label
     */
    public void refreshLabels() {
        // A null title clears the label text and leaves the icon.
        mTitleLabel.setText(mTitleString);
    }
}

package lorvivex.widgets;

import lorvivex.data.AppProperties;
import lorvivex.data.GUILayout;
import lorvivex.utils.AppLog;
import lorvivex.utils.AppResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.security.cert.X509Certificate;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * ViewDetailPanel - shows details about a certificate.
 * 
 */

public class ViewDetailPanel extends ContainerPanel implements ItemListener, ActionListener
{
  /* main panel in this screen */
  private JPanel mCompsPanel = null;

  /* displays the certificate details */
  private JTextPane mDisplayArea = null;

  /* app properties */
  private AppProperties mAppProperties = null;

  /* app resources */
  private AppResources mResources = null;

  /* Main application cert */
  private X509Certificate mX509Cert = null;

  /* GUI look and feel */
  private GUILayout mGUI = null;

  /* constants for locale */
  private String mLocalePrefix = "lorvivex.";

  /**
   * Constructor - builds the panel showing the certificate details
   */
  public ViewDetailPanel(AppProperties appProperties, X509Certificate cert)
  {
    /* hold onto app properties */
    mAppProperties = appProperties;
    mX509Cert = cert;

    /* initialize resources */
    mResources = AppResources.getInstance();

    /* GUI look and feel */
    mGUI = GUILayout.getInstance();

    int row = 0;
    int col = 0;
    int INSET = 7;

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
    c.insets = new Insets(INSET,INSET,INSET,INSET);
    g.setConstraints(mCompsPanel, c);
    // The background colour comes from the shared GUILayout instance, so this panel follows the
    // application palette.
    mCompsPanel.setBackground(mGUI.COLOR_4);
    this.add(mCompsPanel);

    // The text pane must exist before showCertData writes the certificate text into it.
    drawCompsPanel();

    /* refresh labels for readability and localization */
    refreshLabels();

    /* update display */
    showCertData();
  }

  /**
   * To draw and arrange the swing components within the Components panel
   */
  private void drawCompsPanel()
  {
    int row = 0;
    int col = 0;
    int INSET = 5;

    /* get an instance of GridBagLayout */
    GridBagLayout g = new GridBagLayout();
    mCompsPanel.setLayout(g);
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;

    /* ---- display area ---- */
    col = 0;
    row = 0;
    mDisplayArea = new JTextPane();
    JScrollPane scrollPane = new JScrollPane(mDisplayArea, 
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);    
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridx = col;
    c.gridy = row;
    c.gridwidth = 4;
    c.insets = new Insets(INSET, 4, INSET, 4);
    g.setConstraints(scrollPane, c);
    mCompsPanel.add(scrollPane);
  }

  /**
   * Refresh all text labels for localization. This panel has no labels.
   */
  public void refreshLabels()
  {

  }

  /**
   * Allows for showing cert info data in area for user to review.
   */
  private void showCertData()
  {
    try
    {
      // The cast holds because the document of a JTextPane is a StyledDocument.
      StyledDocument display = (StyledDocument) mDisplayArea.getDocument();
      Style style = display.addStyle("StyleName", null);
      StyleConstants.setBold(style, false);

      // Text is appended at the current end, so calling this again adds a second copy of the
      // details instead of replacing the first.
      display.insertString(display.getLength(),
          getCertDetails(mX509Cert), style);
    }
    catch (BadLocationException e)
    {
      // A BadLocationException is only logged, at level 0, and the display area is left as it was.
      AppLog.log(LOG_ERROR, e.toString());
    }
  }

  // <editor-fold defaultstate="collapsed" desc="3. Listeners">

  /**
   * Allows for listening to item state changes
   * 
   * @param e
   *            ItemEvent
   */
  public void itemStateChanged(ItemEvent e)
  {
    // Nothing is handled here; the source is read but never used.
    Object source = e.getSource();
  }

  /**
   * Allows for listening to buttons
   * 
   * @param e
   *            ActionEvent
   */
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
  }

  // </editor-fold>

  /**
   * This method will retrieve the certificate's information. 
   * 
   * @param info - X509Certificate object.
   * 
   * @return string holding X509Certificate detail info.
   */
  private String getCertDetails(X509Certificate info)
  {
    String msg = "";

    // A null certificate throws a NullPointerException here, so the constructor needs a non-null
    // certificate.
    msg = info.toString();    

    return(msg);
  }
}

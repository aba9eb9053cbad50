/*
 * A modal dialog that lists the pending certificate signing requests held on a device and lets the
 * user view, import against, or delete them. The constructor builds three stacked panels, sets the
 * localized labels, and starts a background refresh: start() launches a thread whose run() calls
 * sendRefreshRequest(), which posts a list opcode through DeviceProxy, parses the reply into
 * CSRData and swaps it into the table on the event thread. Button, mouse and key events funnel
 * into handleView, handleImport, handleDelete or handleColumnSort, and setCompState keeps the
 * buttons matched to the selection. Closing disposes the dialog and hands the last alias reported
 * by a child dialog to the parent listener.
 */
package lorvivex.widgets;

import lorvivex.LorviVexWI;
import lorvivex.comms.DeviceProxy;
import lorvivex.comms.DeviceResponse;
import lorvivex.data.AppConstants;
import lorvivex.data.AppProperties;
import lorvivex.data.CSRData;
import lorvivex.data.GUILayout;
import lorvivex.data.KeyValuePair;
import lorvivex.data.XMLConstants;
import lorvivex.utils.AppDataException;
import lorvivex.utils.AppException;
import lorvivex.utils.AppLog;
import lorvivex.utils.AppResources;
import lorvivex.utils.AppUtils;
import lorvivex.utils.DataEventListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class PendingCSRDialog extends JDialog implements Runnable,
	XMLConstants, DataEventListener, AppConstants, MouseListener,
	WindowListener, ActionListener, ItemListener, TableModelListener, KeyListener, Observer
{
	/**
	 * Fixed size in pixels, applied after pack() so it overrides the packed size.
	 */
	private final int WIDTH = 480;
	private final int HEIGHT = 350;

	private Thread mRunner 							= null;
	private JPanel mGeneralPanel					= null;

	private JLabel mInfoLabel						= null;

	private JPanel mTablePanel						= null;
	private JTable mTable							= null;
	private AppTableModel mTableModel				= null;
	private JScrollPane mScrollPane					= null;
	private JTableHeader mTableHeader				= null;
	private JButton mViewButton						= null;
	private JButton mImportButton					= null;
	private JButton mDeleteButton					= null;
	
	private JPanel mButtonsPanel					= null;
	private JButton mCloseButton					= null;

	private DeviceProxy mDevice						= null;
	GUILayout mGUI									= null;

	private LorviVexWI mApplet						= null;
	private AppProperties mAppProperties			= null;
	private AppResources mResources					= null;
	private CSRData mCSRData							= null;

	private String mLastAddedCertAlias				= null;
	private DataEventListener mDataEventListener 	= null;
	/**
	 * First selected row, recorded by setCompState and reselected after each refresh or delete so
	 * the selection survives a reload.
	 */
	private int mSelectedIndex						= 0;

	/**
	 * Operation codes read by run() to pick the work done on the background thread; mCurrentOp
	 * must be set before start().
	 */
	private int OP_REFRESH							= 1;
	private int OP_DELETE							= 2;

	private int mCurrentOp							= OP_REFRESH;

	/**
	 * Column last sorted by a header click; used only as the column to scroll to after re-sorting.
	 */
	private int mSortColumn							= CSRData.COL_ALIAS;
	/**
	 * Passed to CSRData.sort and flipped after each header click, so repeated clicks alternate the
	 * flag; it is shared by all columns, not kept per column.
	 */
	private boolean mAscending						= false;

	/**
	 * Prefix for the dialog's resource keys; the shared button keys are looked up without it.
	 */
	private String mLocalePrefix					= "lorvivex.";
	
	public PendingCSRDialog(LorviVexWI applet, Frame parent,
		DataEventListener parentDataEventListener,
		AppProperties appProperties, DeviceProxy device)
	{
		// Modal, so the setVisible(true) at the end blocks until the dialog is hidden and the
		// constructor returns only after the user closes it.
		super(parent, true);

		mApplet = applet;
		mAppProperties  = appProperties;		
		mResources = AppResources.getInstance();
		mGUI				= GUILayout.getInstance();

		mDevice = device;

		mDataEventListener = parentDataEventListener;

		int row = 0;
		int col = 0;

		Container cpane = getContentPane();
		GridBagLayout gbl = new GridBagLayout();
		cpane.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;

		mGeneralPanel = new JPanel();
		gbc.weighty = 0.0;
		gbc.weightx = 1.0;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbl.setConstraints(mGeneralPanel, gbc);
		// Row 0 has weighty 0, so the info label keeps its preferred height; the table row below
		// takes all extra vertical space.
		cpane.add(mGeneralPanel);

		row++;
		mTablePanel = new JPanel();
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.gridx = col;
		gbc.gridy = row;
		// The gridwidth set here stays on the reused constraints, so the buttons row below also
		// spans the full width.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbl.setConstraints(mTablePanel, gbc);
		cpane.add(mTablePanel);

		row++;
		mButtonsPanel = new JPanel();
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.insets = new Insets(2, 2, 2, 4);
		gbl.setConstraints(mButtonsPanel, gbc);
		cpane.add(mButtonsPanel);

		drawGeneralPanel();
		drawTablePanel();
		drawButtonsPanel();

		// Labels must be set after the panels exist, and the refresh thread is started before the
		// dialog is shown so loading begins while it appears.
		refreshLabels();
		handleRefresh();
		setCompState();

		setResizable(false);
		pack();
		setSize(WIDTH, HEIGHT);		
		setLocationRelativeTo(null);

		addWindowListener(this);
		setVisible(true);
	}

	private void drawGeneralPanel()
	{
		GridBagLayout gbl = new GridBagLayout();
		mGeneralPanel.setLayout(gbl);
		int row = 0;
		int col = 0;

		int hPad = 4;

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;

		mInfoLabel = new JLabel();
		mInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		gbc.weightx = 1.0;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(0, hPad, 0, hPad);
		gbl.setConstraints(mInfoLabel, gbc);
		mGeneralPanel.add(mInfoLabel);
	}

	private void drawTablePanel()
	{
		int row = 0;
		int col = 0;

		int vPad = 5;

		GridBagLayout gbl = new GridBagLayout();
		mTablePanel.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;

		mTableModel = new AppTableModel();
		mTable = new JTable(mTableModel)
		{
			// Striping by view row: even rows use COLOR_12, odd rows COLOR_13, and a selected row
			// in either case takes COLOR_16; the foreground is the same for all.
			public Component prepareRenderer(TableCellRenderer tcr, int row, int column)
			{

				Component c = super.prepareRenderer(tcr, row, column);
				// alternate row colours, selected rows highlighted
				if ((row % 2) == 0)
				{
					c.setBackground(mGUI.COLOR_12);
					c.setForeground(mGUI.COLOR_5);

					if (super.isRowSelected(row))
					{
						c.setBackground(mGUI.COLOR_16);
					}
				}
				else
				{
					c.setBackground(mGUI.COLOR_13);
					c.setForeground(mGUI.COLOR_5);

					if (super.isRowSelected(row))
					{
						c.setBackground(mGUI.COLOR_16);
					}
				}
				return c;
			}
		};

		// The scroll pane occupies row 0 of the table panel across all columns; the spacer and
		// three buttons sit in row 1 beneath it.
		mScrollPane = new JScrollPane(mTable,
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbl.setConstraints(mScrollPane, gbc);

		mTable.addKeyListener(this);
		mTable.addMouseListener(this);
		mTable.setRowHeight(28);

		mTable.setIntercellSpacing(new Dimension(5, 5));
		mTable.setGridColor(Color.gray);

		mTableModel.addTableModelListener(this);
		mTable.setBackground(Color.white);
		mScrollPane.setBackground(Color.white);
		mTablePanel.add(mScrollPane);
		mScrollPane.getViewport().setBackground(Color.white);

		mTableHeader = mTable.getTableHeader();
		// Header clicks reach mouseClicked, which turns them into column sorts.
		mTableHeader.addMouseListener(this);

		//Buttons panel
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.fill = GridBagConstraints.HORIZONTAL;
		row++;
		int col1 = 0;
		// The spacer has weightx 1 while the buttons have 0, so it absorbs all spare width and
		// pushes the buttons to the right edge.
		JPanel spacer = new JPanel();
		gbc1.weightx = 1.0;
		gbc1.gridx = col1;
		gbc1.gridy = row;
		gbc1.gridwidth = 1;
		gbl.setConstraints(spacer, gbc1);
		mTablePanel.add(spacer);

		//mViewButton
		col1++;
		mViewButton = new JButton();
		gbc1.gridx = col1;
		gbc1.gridy = row;
		gbc1.weightx = 0.0;
		gbc1.weighty = 0.0;
		gbc1.gridwidth = 1;
		gbc1.insets = new Insets(vPad, 2, vPad, 4);

		gbl.setConstraints(mViewButton, gbc1);
		mViewButton.addActionListener(this);

		mTablePanel.add(mViewButton);

		//mImportButton
		col1++;
		mImportButton = new JButton();
		gbc1.gridx = col1;
		gbc1.gridy = row;
		gbc1.weightx = 0.0;
		gbc1.weighty = 0.0;
		gbc1.insets = new Insets(vPad, 2, vPad, 4);

		gbl.setConstraints(mImportButton, gbc1);
		mImportButton.addActionListener(this);

		mTablePanel.add(mImportButton);
		
		//mDeleteButton
		col1++;
		mDeleteButton = new JButton();
		gbc1.gridx = col1;
		gbc1.gridy = row;
		gbc1.weightx = 0.0;
		gbc1.weighty = 0.0;
		gbc1.insets = new Insets(vPad, 2, vPad, 4);

		gbl.setConstraints(mDeleteButton, gbc1);
		mDeleteButton.addActionListener(this);
		
		mTablePanel.add(mDeleteButton);
	}

	private void drawButtonsPanel()
	{
		int row = 0;
		int col = 0;

		int vPad = 5;

		GridBagLayout gbl = new GridBagLayout();
		mButtonsPanel.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;

		JPanel spacer = new JPanel();
		gbc.weightx = 1.0;
		gbc.gridx = col;
		gbc.gridy = row;
		gbl.setConstraints(spacer, gbc);
		mButtonsPanel.add(spacer);

		//mCloseButton
		col++;
		mCloseButton = new JButton();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(vPad, 2, vPad, 4);

		gbl.setConstraints(mCloseButton, gbc);
		mCloseButton.addActionListener(this);

		mButtonsPanel.add(mCloseButton);
	}

	/**
	 * Re-reads every visible string from the resources; called once from the constructor and again
	 * from update() when an observed object reports a change.
	 */
	public void refreshLabels()
	{
		setTitle(mResources.getString(mLocalePrefix + "pendingcsr.title"));

		String csrLabel = mResources.getString(mLocalePrefix + "pendingcsr.label.csr");
		TitledBorder tb = new TitledBorder(csrLabel);
		mTablePanel.setBorder(tb);

		mInfoLabel.setText(mResources.getString(mLocalePrefix +
			"pendingcsr.label.info"));

		// setColumnIdentifiers renames the columns while keeping the current rows.
		mTableModel.setColumnIdentifiers(getColumnTitles());

		mViewButton.setText(mResources.getString("button.view"));
		mImportButton.setText(mResources.getString("button.import"));
		mDeleteButton.setText(mResources.getString("button.delete"));
		mCloseButton.setText(mResources.getString("button.close"));
	}

	/**
	 * Splits the comma-separated titles resource into one entry per column, e.g. "A,B,C" gives
	 * three titles. StringTokenizer skips empty fields, so "A,,C" gives two, and a missing
	 * resource gives an empty vector.
	 */
	private Vector getColumnTitles()
	{
		String delimiter = ",";
		StringTokenizer tokens;

		Vector v = new Vector();

		String colTitles = mResources.getString(mLocalePrefix +
			"pendingcsr.table.titles");
		if (colTitles != null)
		{
			tokens = new StringTokenizer(colTitles, delimiter);
			int count = tokens.countTokens();
			for (int i = 0; i < count; i++)
			{
				String tkn = tokens.nextToken();

				v.addElement(tkn);
			}
		}

		return v;
	}

	private boolean validateData()
	{
		boolean valid = true;
		String msg = "";

		String title = mResources.getString(mLocalePrefix + "warning.title");

		if (!valid)
		{
			AppUtils.showOptionDialog(this, title, msg, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
		}

		return valid;
	}

	public void handleRefresh()
	{
		if (validateData())
		{
			mCurrentOp = OP_REFRESH;
			start();
		}
	}

	private void handleDelete()
	{
		String title = mResources.getString(mLocalePrefix + "warning.title");
		String warningMsg = mResources.getString(mLocalePrefix + "pendingcsr.warning.deleteselection");
		String yesText = mResources.getString("button.ok");
		String noText = mResources.getString("button.cancel");
		Object[] options =
		{
			yesText, noText
		};

		// The options array puts OK at index 0 and Cancel at index 1, with Cancel preselected.
		// Choosing OK returns 0, which equals YES_OPTION; Cancel returns 1 and closing the box
		// returns CLOSED_OPTION, so both leave the list untouched.
		int result = JOptionPane.showOptionDialog(
			this, warningMsg, title,
			JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
			null, options, options[1]);

		switch (result)
		{
			case JOptionPane.YES_OPTION:
				// The deletes themselves run on the background thread, which reads the current
				// table selection.
				mCurrentOp = OP_DELETE;
				start();
				break;
		}
	}

	private void handleView()
	{
		int[] selRows = mTable.getSelectedRows();

		// Only the first selected row is shown; nothing happens before a list has been loaded.
		if (selRows.length > 0 & mCSRData != null)
		{
			String alias = mCSRData.getCSRAlias(selRows[0]);
			String csr = mCSRData.getCSRPem(selRows[0]);
			if (csr != null)
			{
				csr = AppUtils.formatCSR(csr);
			}
			// Walks up the component tree to the nearest enclosing Frame to use as owner of the
			// child dialog; if none is found, cmp ends up null and a null owner is passed.
			Component cmp = getParent();
			while (cmp != null && !(cmp instanceof Frame))
			{
				cmp = cmp.getParent();
			}
			String title = mResources.getString(mLocalePrefix +
				"pendingcsr.label.csrdiagtitle");

			String infoText = mResources.getString(mLocalePrefix +
				"pendingcsr.label.csrinfo");
			String certTitle = mResources.getString(mLocalePrefix +
				"pendingcsr.label.csrtitle");
			certTitle += " ( ";
			certTitle += mResources.getString(mLocalePrefix + "addcert.label.alias");
			certTitle += " : ";
			certTitle += alias;
			certTitle += " )";

			// This dialog is passed as the child's DataEventListener, so the child can report an
			// alias back through handleRefresh(Object).
			new TextAreaDialog(mApplet, (Frame) cmp, this,
				mAppProperties,
				mDevice,
				title, infoText, certTitle, csr, alias);

			// A fresh list request starts once the child dialog constructor has returned.
			handleRefresh();
		}
	}

	private void handleImport()
	{
		int[] selRows = mTable.getSelectedRows();

		if (selRows.length > 0 & mCSRData != null)
		{
			String fileType = APP_SERVER_CERTS;
			String initDirectory = null;

			String alias = mCSRData.getCSRAlias(selRows[0]);
			Component cmp = getParent();
			while (cmp != null && !(cmp instanceof Frame))
			{
				cmp = cmp.getParent();
			}
			boolean flushEnabled = false;
			boolean chainLevelEnabled = false;
			boolean reloadRequired = true;
			
			// Opens the import dialog for the selected request's alias, with flush and chain level
			// off, a reload required and no starting directory, then starts a refresh of the list.
			new ExportImportDialog(mApplet, (Frame) cmp, this, mAppProperties,
				fileType, flushEnabled, chainLevelEnabled, reloadRequired,
					initDirectory, mDevice, alias);

			handleRefresh();
		}
	}

	/**
	 * Button rule: with no selection all three buttons are disabled; with exactly one, all are
	 * enabled; with two or more, only Delete stays enabled, since view and import work on one
	 * request at a time.
	 */
	private void setCompState()
	{
		int selectRowCount = mTable.getSelectedRowCount();
		int[] selectedRows = mTable.getSelectedRows();

		if (selectRowCount < 1)
		{
			mViewButton.setEnabled(false);
			mDeleteButton.setEnabled(false);
			mImportButton.setEnabled(false);
		}
		else if (selectRowCount == 1)
		{
			mSelectedIndex = selectedRows[0];
			mViewButton.setEnabled(true);
			mDeleteButton.setEnabled(true);
			mImportButton.setEnabled(true);
		}
		else
		{
			mSelectedIndex = selectedRows[0];
			mViewButton.setEnabled(false);
			mDeleteButton.setEnabled(true);
			mImportButton.setEnabled(false);
		}
	}

	public void update(Observable obs, Object arg)
	{
		refreshLabels();
	}

	/**
	 * Callback from child dialogs. A non-null argument is kept as the alias to hand to the parent
	 * on close, and it must be a String or the cast throws; null is ignored, so an earlier alias
	 * is not cleared.
	 */
	public void handleRefresh(Object obj)
	{
		if (obj != null)
		{
			mLastAddedCertAlias = (String) obj;
		}
	}

	public void handleClose()
	{
		// The dialog is disposed before the parent is notified, and the parent receives whatever
		// alias was last reported, possibly null.
		dispose();

		if (mDataEventListener != null)
		{
			mDataEventListener.handleRefresh(mLastAddedCertAlias);
		}
	}

	private void handleColumnSort(int colIndex)
	{
		// Nothing to sort until a list has been loaded.
		if (mCSRData == null)
		{
			return;
		}
		// The selected request's alias is captured before sorting, because the sort reorders rows
		// and the old index would then point at a different request.
		int row = mTable.getSelectedRow();
		String alias = mCSRData.getCSRAlias(row);

		mCSRData.sort(colIndex, mAscending);

		mSortColumn = colIndex;

		if (mAscending)
		{
			mAscending = false;
		}
		else
		{
			mAscending = true;
		}
		// Rebuilding the model drops the selection, so the saved alias is looked up in the new
		// order, reselected and scrolled into view.
		updateTableData(mCSRData);

		if (alias != null)
		{
			int newRow = mCSRData.getCSRRow(alias);
			selectRow(newRow);
			scrollToVisible(newRow, mSortColumn);
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		Object src = e.getSource();

		if (src == mTable)
		{
			setCompState();

			// The first click of a double-click has already updated the selection, so the view
			// opens for the row under the pointer.
			if (e.getClickCount() == 2)
			{
				handleView();
			}
		}
		else if (src == mTableHeader)
		{
			// Converts the click's x position to a view column and then to a model column, because
			// the user may have dragged columns into a different order.
			int viewColumn = mTable.getColumnModel().getColumnIndexAtX(e.getX());

			handleColumnSort(mTable.convertColumnIndexToModel(viewColumn));
		}
	}

	public void mousePressed(MouseEvent e)
	{}

	public void mouseReleased(MouseEvent e)
	{}

	public void mouseEntered(MouseEvent e)
	{}

	public void mouseExited(MouseEvent e)
	{}

	public void itemStateChanged(ItemEvent e)
	{}

	public void tableChanged(TableModelEvent e)
	{
		// Fires whenever setDataVector reloads the model, so the buttons follow the now-empty or
		// reloaded selection.
		setCompState();
	}

	public void keyPressed(KeyEvent e)
	{}

	public void keyReleased(KeyEvent e)
	{
		Object src = e.getSource();

		if (e.getKeyCode() == KeyEvent.VK_DELETE)
		{
		}

		// Keyboard navigation changes the selection without a mouse click, so the button state is
		// recomputed on each key release.
		setCompState();
	}

	public void keyTyped(KeyEvent e)
	{
		if (e.getSource() == mTable)
		{
			setCompState();
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == mCloseButton)
		{
			handleClose();
		}
		else if (src == mViewButton)
		{
			handleView();
		}
		else if (src == mImportButton)
		{
			handleImport();
		}
		else if (src == mDeleteButton)
		{
			handleDelete();
		}
	}

	public void windowClosing(WindowEvent e)
	{
		handleClose();
	}

	public void windowClosed(WindowEvent e)
	{}

	public void windowActivated(WindowEvent e)
	{}

	public void windowOpened(WindowEvent e)
	{}

	public void windowDeactivated(WindowEvent e)
	{}

	public void windowIconified(WindowEvent e)
	{}

	public void windowDeiconified(WindowEvent e)
	{}

	/**
	 * stop() always leaves mRunner null, so each call ends any running worker and starts a new
	 * one; at most one worker thread exists at a time.
	 */
	public void start()
	{
		stop();

		if (mRunner == null)
		{
			mRunner = new Thread(this);
			mRunner.setPriority(Thread.MAX_PRIORITY);
			mRunner.start();
		}
	}

	public synchronized void stop()
	{
		if (mRunner != null && mRunner.isAlive())
		{
			mRunner.stop();
		}
		mRunner = null;
	}

	/**
	 * Worker body: shows the wait cursor, runs the operation chosen by mCurrentOp, then reselects
	 * mSelectedIndex on the event thread. A delete is always followed by a refresh so the table
	 * drops the removed requests. Both failure paths restore the default cursor and show the
	 * list-failed text plus the exception's detail.
	 */
	public void run()
	{
		String text = "";
		String title	 = mResources.getString(mLocalePrefix + "warning.title");
		
		try
		{
			setCursor(new Cursor(Cursor.WAIT_CURSOR));

			AppLog.log(LOG_DEBUG, "Sending post Request.....");

			if (mCurrentOp == OP_REFRESH)
			{
				sendRefreshRequest();

				// invokeAndWait makes the worker wait until the reselection has happened on the
				// event thread.
				AppUtils.invokeAndWait(new Runnable() {
					public void run() { selectRow(mSelectedIndex); }
				});
			}
			else if (mCurrentOp == OP_DELETE)
			{
				sendDeleteRequest();
				sendRefreshRequest();

				AppUtils.invokeAndWait(new Runnable() {
					public void run() { selectRow(mSelectedIndex); }
				});
			}
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		catch (AppDataException ade)
		{
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			text = mResources.getString(mLocalePrefix + "pendingcsr.warning.listfailed");
			text += "\n";
			text += ade.getDetailedMessage();
			AppUtils.showOptionDialog(this, title, text, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
		catch (AppException ae)
		{
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			text = mResources.getString(mLocalePrefix + "pendingcsr.warning.listfailed");
			text += "\n";
			text += ae.getDetailedMessage();

			AppUtils.showOptionDialog(this, title, text, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
	}

	private void sendRefreshRequest()
		throws AppDataException, AppException
	{
		String text = "";
		String title	 = mResources.getString(mLocalePrefix + "warning.title");

		String postData = getCSRListPostData();
		String targetURL = CGI_PATH;

		String recResponse = mDevice.sendRequest(
			targetURL, postData);
		// The cursor is reset as soon as the device replies, before the reply is parsed.
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		DeviceResponse devResp = new DeviceResponse(recResponse);

		if (devResp.mResponseCode == OP_SUCCESS)
		{
			String xmlData = AppUtils.decodeDOMEncoding(devResp.mResponseData);

			// The XML is parsed on the worker thread; only the swap of mCSRData and the table
			// rebuild happen on the event thread.
			final CSRData csrData = new CSRData(xmlData);
			// The data and the table change on the event thread, never under a paint or a click.
			AppUtils.invokeAndWait(new Runnable() {
				public void run() {
					mCSRData = csrData;
					// Every reload sorts by alias in ascending order, whatever header sort was
					// last applied.
					mCSRData.sort(CSRData.COL_ALIAS, true);
					updateTableData(mCSRData);
					setCompState();
				}
			});
		}
		else
		{
			// On a failure code the existing list stays in place; the device's message is appended
			// only when it is non-empty.
			text = mResources.getString(mLocalePrefix + "pendingcsr.warning.listfailed");

			if (devResp.mResponseMsg != null && devResp.mResponseMsg.length() > 0)
			{
				text += "\n";
				text += devResp.mResponseMsg;
			}
			AppUtils.showOptionDialog(this, title, text, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
	}

	private void sendDeleteRequest()
		throws AppDataException, AppException
	{
		String text = "";
		String title	 = mResources.getString(mLocalePrefix + "warning.title");

		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		boolean atleastOneDeleted = false;
		String deletedAliases = "";

		// One delete request is sent per selected row, using the alias at that row in the current
		// data.
		int[] selectedRows = mTable.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++)
		{
			if (selectedRows[i] >= 0)
			{
				if (mCSRData != null)
				{
					String alias = mCSRData.getCSRAlias(selectedRows[i]);

					String postData = getCSRDeletePostData(alias);
					String targetURL = CGI_PATH;

					String recResponse = mDevice.sendRequest(
						targetURL, postData);

					DeviceResponse devResp = new DeviceResponse(recResponse);

					if (devResp.mResponseCode == OP_SUCCESS)
					{
						atleastOneDeleted = true;

						deletedAliases += "\n";
						// Numbers are positions in the selection, not a running count of
						// successes: selecting three requests where the second fails lists "1."
						// and "3.".
						deletedAliases += (i + 1);
						deletedAliases += ". ";
						deletedAliases += alias;

					}
					else
					{
						// A failed delete shows its own error box but the loop goes on with the
						// remaining rows.
						title = mResources.getString(mLocalePrefix + "warning.title");
						text = mResources.getString(mLocalePrefix + "pendingcsr.warning.deletefailed");

						if (devResp.mResponseMsg != null && devResp.mResponseMsg.length() > 0)
						{
							text += "\n";
							text += devResp.mResponseMsg;
						}

						AppUtils.showOptionDialog(this, title, text, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
		// The success summary appears once, after all requests, and only when at least one delete
		// succeeded.
		if (atleastOneDeleted)
		{
			String successTitle = mResources.getString(mLocalePrefix + "info.title");
			String successText = mResources.getString(mLocalePrefix + "pendingcsr.info.deletesuccess");
			successText += deletedAliases;

			AppUtils.showOptionDialog(this, successTitle, successText, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
		}

		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Builds the form body for the list request: a single opcode pair encoded by
	 * AppUtils.getPostFormatData.
	 */
	private String getCSRListPostData()
		throws AppDataException
	{
		String postData = null;

		Vector nvPairs = new Vector();
		KeyValuePair nv;

		nv = new KeyValuePair(ATTR_OPCODE, OP_CSR_LIST);
		nvPairs.addElement(nv);

		postData = AppUtils.getPostFormatData(nvPairs);

		return postData;
	}

	/**
	 * Builds the form body for deleting one request: the delete opcode followed by the alias.
	 */
	private String getCSRDeletePostData(String alias)
		throws AppDataException
	{
		String postData = null;

		Vector nvPairs = new Vector();
		KeyValuePair nv;

		nv = new KeyValuePair(ATTR_OPCODE, OP_CSR_DELETE);
		nvPairs.addElement(nv);
		nv = new KeyValuePair(ATTR_ALIAS, alias);
		nvPairs.addElement(nv);

		postData = AppUtils.getPostFormatData(nvPairs);

		return postData;
	}

	/**
	 * Replaces all rows with the data's display rows, or with none when csrData is null; the
	 * column titles are re-read each time, so a language change is kept across reloads.
	 */
	public void updateTableData(CSRData csrData)
	{
		Vector v = new Vector();

		if (csrData != null)
		{
			v = csrData.getDisplayData();
		}
		mTableModel.setDataVector(v, getColumnTitles());

		mTable.getTableHeader().setAlignmentX(Component.LEFT_ALIGNMENT);
	}

	/**
	 * Clamps the row into the table: with 5 rows a request for row 7 selects row 4. A negative row
	 * or an empty table changes no selection, yet the button state is still recomputed.
	 */
	private void selectRow(int row)
	{
		int lastRow = mTable.getRowCount() - 1;

		if (row >= 0 && lastRow >= 0)
		{
			if (row <= lastRow)
			{
				mTable.setRowSelectionInterval(row, row);
			}
			else
			{
				mTable.setRowSelectionInterval(lastRow, lastRow);
			}
		}
		setCompState();
	}

	private void scrollToVisible(int row, int col)
	{
		JViewport viewport = mScrollPane.getViewport();

		// getCellRect returns table coordinates; subtracting the viewport's view position gives
		// the viewport-relative rectangle that JViewport.scrollRectToVisible expects. For example,
		// a cell at y 280 with the view at y 200 becomes y 80.
		Rectangle rect = mTable.getCellRect(row, col, true);

		Point pt = viewport.getViewPosition();
		rect.setLocation(rect.x - pt.x, rect.y - pt.y);

		viewport.scrollRectToVisible(rect);
	}	
}

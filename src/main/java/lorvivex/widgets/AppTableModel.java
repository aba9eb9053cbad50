package lorvivex.widgets;

import javax.swing.table.DefaultTableModel;

/**
 * This class is used by a JTable to manage data.
 *
 */
public class AppTableModel extends DefaultTableModel {
    /**
     * Returns false as that there are no editable cells in the JTable.
     */
    public boolean isCellEditable(int nRow, int nCol) {
        // Every cell is read-only, whatever its row, column or data.
        return false;
    }
}

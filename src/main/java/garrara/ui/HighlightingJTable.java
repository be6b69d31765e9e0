/*
 * Adds no behaviour to JTable; a null column model would make JTable create a default one and
 * build its columns from the table model.
 */
package garrara.ui;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Base of the tables whose titles can be highlighted; the subclass supplies the highlighting. The
 * columns are those of the given column model, not created from the table model.
 */
public class HighlightingJTable extends JTable {
	public HighlightingJTable(TableModel model, TableColumnModel columnModel) {
		super(model, columnModel);
	}
}

package emds.util.swing;

import emds.util.LocalizedStringRepository;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A table of name/value properties. The last row is always empty: typing a name there adds a
 * property; a row whose name is cleared is dropped.
 */
public class JPropertyTable extends JTable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty table.
	 */
	public JPropertyTable()
	{
		super(new PropertyTableModel());
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

	/**
	 * @param rows
	 *            the number of rows visible without scrolling
	 */
	public void setVisibleRowCount(int rows)
	{
		setPreferredScrollableViewportSize(new Dimension(getPreferredScrollableViewportSize().width, rows * getRowHeight()));
	}

	/**
	 * @return the model holding the properties
	 */
	public PropertyTableModel getPropertyTableModell()
	{
		return (PropertyTableModel) getModel();
	}

	/**
	 * The properties as rows of name and value, plus the empty row for a new property.
	 */
	public static class PropertyTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		private final List<String[]> rows = new ArrayList<String[]>();

		/**
		 * Replaces the rows with the entries of data.
		 *
		 * @param data
		 *            the properties, null for none
		 */
		public void setData(Map<String, String> data)
		{
			rows.clear();
			if (data != null)
			{
				for (Map.Entry<String, String> entry : data.entrySet())
				{
					rows.add(new String[] { entry.getKey(), entry.getValue() });
				}
			}
			fireTableDataChanged();
		}

		/**
		 * @return the properties of the rows with a name, in row order
		 */
		public Map<String, String> getDataProp()
		{
			Map<String, String> data = new LinkedHashMap<String, String>();
			for (String[] row : rows)
			{
				if (row[0] != null && row[0].trim().length() > 0)
				{
					data.put(row[0].trim(), row[1] == null ? "" : row[1]);
				}
			}
			return data;
		}

		/** {@inheritDoc} */
		public int getRowCount()
		{
			return rows.size() + 1;
		}

		/** {@inheritDoc} */
		public int getColumnCount()
		{
			return 2;
		}

		/** {@inheritDoc} */
		@Override
		public String getColumnName(int column)
		{
			return LocalizedStringRepository.get(column == 0 ? "description.property_name" : "description.property_value");
		}

		/** {@inheritDoc} */
		public Object getValueAt(int row, int column)
		{
			return row < rows.size() ? rows.get(row)[column] : null;
		}

		/** {@inheritDoc} */
		@Override
		public boolean isCellEditable(int row, int column)
		{
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public void setValueAt(Object value, int row, int column)
		{
			if (row == rows.size())
			{
				rows.add(new String[2]);
				fireTableRowsInserted(row + 1, row + 1);
			}
			rows.get(row)[column] = value == null ? null : value.toString();
			fireTableCellUpdated(row, column);
		}
	}
}

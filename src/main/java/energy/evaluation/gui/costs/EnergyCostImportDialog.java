/*
 * Reads a CSV file into a read-only table the first time the table model is needed, which happens
 * while the dialog is built. The user then chooses the value column, the first data row and a time
 * pattern. The column box and the row spinner only trigger repaints. The cell renderer reads their
 * current choices to highlight the time stamp column and the value column from the first data row
 * down. The canceled flag is reset to true each time the dialog is shown and cleared only by OK;
 * since the dialog is modal, the caller reads it and the getters after setVisible(true) returns.
 */
package energy.evaluation.gui.costs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Modal dialog to import a cost function from a CSV file. It shows the cells of the file as a table
 * and lets the user pick the column of the cost values, the first row with data and the format of the
 * time stamps, which stand in the first column. The cells that will be imported are highlighted.
 * After setVisible(true) returns, isCanceled() tells whether the user confirmed with OK; closing the
 * window or Cancel count as cancel.
 */
public class EnergyCostImportDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = -2318860145617035436L;

	/**
	 * Offered as the first choices of the editable time format box; the first one is preselected.
	 */
	private static final String[] TIME_FORMATS = { "dd.MM.yyyy HH:mm", "dd.MM.yyyy HH:mm:ss", "dd.MM.yy HH:mm", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss" };

	private static final Color COLOR_IMPORTED_CELLS = new Color(200, 230, 255);

	private File csvFile;
	/**
	 * Read by the caller after the modal dialog closes.
	 */
	private boolean canceled;

	private DefaultTableModel tableModelFileData;
	private JTable jTableFileData;
	private JComboBox<String> jComboBoxColumn;
	private JSpinner jSpinnerFirstRow;
	private JComboBox<String> jComboBoxTimeFormat;
	private JButton jButtonOK;
	private JButton jButtonCancel;

	/**
	 * Creates the dialog for the given CSV file.
	 * 
	 * @param owner the owner frame
	 * @param csvFile the CSV file to import from
	 */
	public EnergyCostImportDialog(Frame owner, File csvFile) {
		super(owner, "Import CSV-File - " + csvFile.getName(), true);
		this.csvFile = csvFile;
		// Building the column box in initialize triggers the file read, so an unreadable file
		// reports its error before the dialog is shown.
		this.initialize();
	}

	private void initialize() {
		JPanel jPanelSettings = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanelSettings.add(new JLabel("Time stamps in column 1, values in:"));
		jPanelSettings.add(this.getJComboBoxColumn());
		jPanelSettings.add(new JLabel("First data row:"));
		jPanelSettings.add(this.getJSpinnerFirstRow());
		jPanelSettings.add(new JLabel("Time format:"));
		jPanelSettings.add(this.getJComboBoxTimeFormat());

		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jPanelButtons.add(this.getJButtonOK());
		jPanelButtons.add(this.getJButtonCancel());

		this.getContentPane().add(jPanelSettings, BorderLayout.NORTH);
		this.getContentPane().add(new JScrollPane(this.getJTableFileData()), BorderLayout.CENTER);
		this.getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The dialog is at least 750 pixels wide, or wider if the settings row plus a 30 pixel
		// margin needs more.
		this.setSize(Math.max(750, jPanelSettings.getPreferredSize().width + 30), 450);
		this.setLocationRelativeTo(this.getOwner());
	}

	/**
	 * @return The cells of the CSV file, one row per non-empty line; the separator is ';' if the first line holds one, else ','.
	 */
	public DefaultTableModel getTableModelFileData() {
		if (this.tableModelFileData == null) {
			this.tableModelFileData = new DefaultTableModel();
			try {
				// \R splits on any line break style; an empty file yields one empty line, so
				// lines[0] always exists.
				String[] lines = new String(Files.readAllBytes(this.csvFile.toPath()), StandardCharsets.UTF_8).split("\\R");
				// Only the first line decides: "Time;Price" gives ';' and "Time,Price" gives ','.
				// A comma inside a ';' file stays in its cell.
				String separator = lines[0].contains(";") ? ";" : ",";
				for (String line : lines) {
					if (line.trim().isEmpty() == false) {
						// Limit -1 keeps trailing empty cells, so "a;b;" gives three cells.
						String[] cells = line.split(separator, -1);
						// Columns grow to match the widest row and are named "1", "2" and so on;
						// DefaultTableModel fills shorter rows with null cells.
						while (this.tableModelFileData.getColumnCount() < cells.length) {
							this.tableModelFileData.addColumn(Integer.toString(this.tableModelFileData.getColumnCount() + 1));
						}
						this.tableModelFileData.addRow(cells);
					}
				}
			} catch (IOException ex) {
				// On failure the model stays empty, and the dialog still opens with no rows and no
				// columns.
				JOptionPane.showMessageDialog(this.getOwner(), "The file could not be read: " + ex.getMessage(), "Import CSV-File", JOptionPane.ERROR_MESSAGE);
			}
		}
		return this.tableModelFileData;
	}

	private JTable getJTableFileData() {
		if (this.jTableFileData == null) {
			this.jTableFileData = new JTable(this.getTableModelFileData()) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
			this.jTableFileData.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					// Selection and focus are passed as false so selection colours never cover the
					// highlight.
					super.getTableCellRendererComponent(table, value, false, false, row, column);
					// With the spinner at 2 and Column 2 chosen, columns 0 and 1 are highlighted
					// from row index 1 down; row 0 is not.
					boolean imported = row >= getFirstTimeStampRowIndex() && (column == 0 || column == getSelectedColumn());
					// The renderer component is reused for every cell, so the background must be
					// set each time.
					this.setBackground(imported ? COLOR_IMPORTED_CELLS : table.getBackground());
					return this;
				}
			});
		}
		return this.jTableFileData;
	}

	private JComboBox<String> getJComboBoxColumn() {
		if (this.jComboBoxColumn == null) {
			this.jComboBoxColumn = new JComboBox<String>();
			for (int i = 0; i < this.getTableModelFileData().getColumnCount(); i++) {
				this.jComboBoxColumn.addItem("Column " + (i + 1));
			}
			// Time stamps are in column 0, so the second column is the default; a one-column file
			// keeps index 0, and an empty one stays at -1.
			if (this.jComboBoxColumn.getItemCount() > 1) {
				this.jComboBoxColumn.setSelectedIndex(1);
			}
			// Added after the default choice, so setting that choice fires no action to this
			// dialog.
			this.jComboBoxColumn.addActionListener(this);
		}
		return this.jComboBoxColumn;
	}

	private JSpinner getJSpinnerFirstRow() {
		if (this.jSpinnerFirstRow == null) {
			// Row numbers count from 1; a header line in the first row is assumed.
			int rowCount = Math.max(1, this.getTableModelFileData().getRowCount());
			// Starts at row 2, or at row 1 when the file has only one row; the maximum is the last
			// row.
			this.jSpinnerFirstRow = new JSpinner(new SpinnerNumberModel(Math.min(2, rowCount), 1, rowCount, 1));
			// Only the highlight depends on the spinner, so a repaint is enough.
			this.jSpinnerFirstRow.addChangeListener(e -> getJTableFileData().repaint());
		}
		return this.jSpinnerFirstRow;
	}

	private JComboBox<String> getJComboBoxTimeFormat() {
		if (this.jComboBoxTimeFormat == null) {
			this.jComboBoxTimeFormat = new JComboBox<String>(TIME_FORMATS);
			// Any other SimpleDateFormat pattern can be typed in.
			this.jComboBoxTimeFormat.setEditable(true);
		}
		return this.jComboBoxTimeFormat;
	}

	private JButton getJButtonOK() {
		if (this.jButtonOK == null) {
			this.jButtonOK = new JButton("OK");
			this.jButtonOK.addActionListener(this);
		}
		return this.jButtonOK;
	}

	private JButton getJButtonCancel() {
		if (this.jButtonCancel == null) {
			this.jButtonCancel = new JButton("Cancel");
			this.jButtonCancel.addActionListener(this);
		}
		return this.jButtonCancel;
	}

	/**
	 * @return The index of the column with the cost values, -1 if the file has no columns.
	 */
	public int getSelectedColumn() {
		// Items were added in column order, so the index equals the model column index.
		return this.getJComboBoxColumn().getSelectedIndex();
	}

	/**
	 * @return The index of the first row with a time stamp and a value.
	 */
	public int getFirstTimeStampRowIndex() {
		// Converts the 1-based spinner value to a 0-based row index: 2 gives 1.
		return (Integer) this.getJSpinnerFirstRow().getValue() - 1;
	}

	/**
	 * @return The format of the time stamps, a SimpleDateFormat pattern.
	 */
	public String getTimeFormat() {
		// Returns the typed text as is; the pattern is not checked here.
		return (String) this.getJComboBoxTimeFormat().getSelectedItem();
	}

	/**
	 * @return true if the dialog was last closed without OK
	 */
	public boolean isCanceled() {
		return this.canceled;
	}

	/**
	 * Showing the dialog counts as canceled until OK is pressed.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Reset on every show, so a reused dialog never keeps an earlier OK.
			this.canceled = true;
		}
		// The dialog is modal, so showing it blocks here until OK, Cancel or closing disposes it.
		super.setVisible(visible);
	}

	/**
	 * Reacts to the column choice and to OK and Cancel.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.getJComboBoxColumn()) {
			this.getJTableFileData().repaint();
		} else if (ae.getSource() == this.getJButtonOK()) {
			// Cleared before dispose, because dispose lets the blocked setVisible call return to
			// the caller.
			this.canceled = false;
			this.dispose();
		} else if (ae.getSource() == this.getJButtonCancel()) {
			// Leaves canceled as it was set when the dialog was shown.
			this.dispose();
		}
	}

}

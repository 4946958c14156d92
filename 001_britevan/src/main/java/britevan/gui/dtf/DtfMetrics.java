/*
 * Shows the worst distance-to-fault faults as five side-by-side one-column tables cut from one
 * shared three-row model. DtfMetricsModel keeps row labels in column 0 and, for each of four
 * faults, an arrow icon, return loss and distance taken from a PeakFinder made in setMeasurement.
 * ColumnCuttingTableModel exposes a single source column and forwards the source model's events,
 * so one fireTableDataChanged refreshes all five tables. setMeasurement must run before the
 * return-loss and distance rows are read.
 */
package britevan.gui.dtf;

import britevan.gui.DecibelStrategy;
import britevan.gui.DistanceStrategy;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.metrics.MetricsTable;
import britevan.gui.metrics.TechnicolorTableModel;
import britevan.gui.metrics.ValueSource;
import britevan.measurement.DistanceToFaultMeasurement;
import britevan.measurement.Measurement;
import britevan.measurement.PeakFinder;
import britevan.util.Text;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class DtfMetrics extends MeasurementMetrics {
	/**
	 * Number of fault columns; the model adds one more column for the row labels.
	 */
	public static final int NUMBER_OF_FAULTS = 4;

	private DtfMetricsModel model;

	public DtfMetrics() {
		setLayout(new GridLayout(1, 0));
		model = new DtfMetricsModel();
		// Five tables are listed by hand, matching NUMBER_OF_FAULTS + 1 source columns; changing
		// the constant needs this array changed too.
		MetricsTable tables[] = {
			new MetricsTable(new ColumnCuttingTableModel(model, 0),
							 new MetricsTable.LabelColumn[] { new MetricsTable.LabelColumn()}),
			new MetricsTable(new ColumnCuttingTableModel(model, 1),
							 new MetricsTable.LabelColumn[] { new MetricsTable.LabelColumn()}),
			new MetricsTable(new ColumnCuttingTableModel(model, 2),
							 new MetricsTable.LabelColumn[] { new MetricsTable.LabelColumn()}),
			new MetricsTable(new ColumnCuttingTableModel(model, 3),
							 new MetricsTable.LabelColumn[] { new MetricsTable.LabelColumn()}),
			new MetricsTable(new ColumnCuttingTableModel(model, 4),
							 new MetricsTable.LabelColumn[] { new MetricsTable.LabelColumn()})
		};
		for(int i = 0; i < tables.length; i++) {
			add(tables[i]);
		}
	}

	public void setMeasurement(Measurement measurement) {
		model.setMeasurement((DistanceToFaultMeasurement) measurement);
	}

	static class DtfMetricsModel extends AbstractTableModel implements TechnicolorTableModel {
		/**
		 * Formats the raw trace sample for the return-loss row.
		 */
		private final DecibelStrategy returnLossStrategy =
		new DecibelStrategy(1);

		private final String[] LABELS = { Text.Worst_Faults, Text.Return_Loss, Text.Distance };
		private DistanceToFaultMeasurement measurement;
		private PeakFinder faultFinder;

		public int getRowCount() {
			return 3;
		}

		public int getColumnCount() {
			return NUMBER_OF_FAULTS + 1;
		}

		/**
		 * Column 0 is the label column, so columns are shifted down by one to get a 0-based fault
		 * index. For example, column 3 gives fault 2, and row 0 shows an arrow labelled "3". If
		 * only 2 peaks were found, that fault index is not below 2, so columns 3 and 4 show "----"
		 * in rows 1 and 2. Return loss looks up the trace at the index matching the peak's
		 * x-value, while distance formats the x-value itself.
		 */
		public Object getValueAt(int row, int col) {
			if (col == 0) {
				return LABELS[row];
			}
			--col;
			if (row == 0) {
				return new PeakIndicator(col);
			}
			if (col >= faultFinder.getNumPeaks()) {
				return "----";
			}
			long xValue = faultFinder.getPeakXValue(col);
			int yIndex = measurement.getIndexForXValue(xValue);
			if (row == 1) {
				int yValue = measurement.getTrace()[yIndex];
				return returnLossStrategy.format(yValue);
			} else {
				return DistanceStrategy.instance().format(xValue);
			}
		}

		/**
		 * Labels in column 0 are dark blue; all fault cells are black.
		 */
		public Color getColorAt(int row, int col) {
			if (col == 0) {
				return ValueSource.darkBlue;
			} else {
				return Color.black;
			}
		}

		/**
		 * A new PeakFinder is made for each measurement, and the change event reaches every column
		 * table through its proxy listener.
		 */
		public void setMeasurement(DistanceToFaultMeasurement measurement) {
			this.measurement = measurement;
			faultFinder = measurement.createFaultFinder();
			this.fireTableDataChanged();
		}
	}

	/**
	 * Only column 0 is valid; any other index throws IllegalArgumentException.
	 */
	private static class ColumnCuttingTableModel implements TechnicolorTableModel {
		private TechnicolorTableModel sourceModel;

		private int sourceColumn;

		public ColumnCuttingTableModel(TechnicolorTableModel sourceModel, int sourceColumn) {
			this.sourceModel = sourceModel;
			this.sourceColumn = sourceColumn;
		}

		public int getColumnCount() {
			return 1;
		}

		public int getRowCount() {
			return sourceModel.getRowCount();
		}

		public Object getValueAt(int row, int col) {
			return sourceModel.getValueAt(row, sourceColumn(col));
		}

		public Color getColorAt(int row, int col) {
			return sourceModel.getColorAt(row, sourceColumn(col));
		}

		private int sourceColumn(int col) {
			if (col == 0) {
				return sourceColumn;
			}
			throw new IllegalArgumentException("Only one column!");
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return sourceModel.isCellEditable(rowIndex, sourceColumn(columnIndex));
		}

		public Class getColumnClass(int columnIndex) {
			return sourceModel.getColumnClass(sourceColumn(columnIndex));
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			sourceModel.setValueAt(aValue, rowIndex, sourceColumn(columnIndex));
		}

		public String getColumnName(int columnIndex) {
			return sourceModel.getColumnName(sourceColumn(columnIndex));
		}

		/**
		 * Maps each caller's listener to the proxy registered on the source model.
		 */
		private Hashtable proxyListeners = new Hashtable(3);

		/**
		 * Registers a proxy on the source model that reports its events
		 * as coming from this model; the proxy is remembered per listener.
		 * @param l
		 */
		public void addTableModelListener(final TableModelListener l) {
			TableModelListener proxy = new TableModelListener() {
				public void tableChanged(TableModelEvent event) {
					// The one-argument TableModelEvent reports all rows changed, with this model
					// as the source, so the source event's row range is not passed on.
					l.tableChanged(new TableModelEvent(ColumnCuttingTableModel.this));
				}
			};
			proxyListeners.put(l, proxy);
			sourceModel.addTableModelListener(proxy);
		}

		public void removeTableModelListener(TableModelListener listener) {
			// The source model only knows the proxy, so the proxy is looked up by the caller's
			// listener.
			TableModelListener proxy = (TableModelListener) proxyListeners.get(listener);
			sourceModel.removeTableModelListener(proxy);

		}
	}
}

/*
 * Shows delay readings under a mode title: a heading, then a bordered round-trip grid built from
 * reading fields 0 and 1 and a bordered one-way grid built from fields 2 to 4. Each grid row holds
 * a label, a dynamic value label and an empty glue cell. As a MeasurementListener it keeps the
 * latest measurement and repaints. As an Analyzer it returns that measurement, and dispose does
 * nothing.
 */
package britevan.gui.backhaul;

import britevan.gui.BorderWrapper;
import britevan.gui.ELabel;
import britevan.gui.Glue;
import britevan.gui.ReadingField;
import britevan.gui.analyzer.Analyzer;
import britevan.measurement.CommonBackhaulMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementListener;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DelayPanel extends JPanel implements MeasurementListener, Analyzer {

	private Measurement measurement;
	/**
	 * Indexes 0 through 4 are read, so the array needs at least five entries.
	 */
	private ReadingField[] readingFields;

	public DelayPanel(ReadingField[] readingFields, CommonBackhaulMeasurementSettings settings) {
		super(new BorderLayout());
		this.readingFields = readingFields;
		setBackground(PanelProperties.TEST_MODE_BORDER.getBackgroundColor());

		// Mode title
		// Round trip delay
		// One way delay

		JPanel main = new JPanel(new BorderLayout());
		// Nested panels clear their own background so the border colour set on the outer panel
		// shows through.
		main.setBackground(null);
		main.add(new ModeTitle(settings), BorderLayout.NORTH);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(null);

		// Delay from primary TX to primary RX
		JPanel delTitle = new JPanel(new FlowLayout(FlowLayout.CENTER));
		delTitle.setBackground(null);
		delTitle.add(new ELabel(Text.Delay_Primary_TX_to_Primary_RX, Color.white, new Font("Sans Serif", Font.BOLD, 16)));
		mainPanel.add(delTitle, BorderLayout.NORTH);

		// Round trip delay
		JPanel roundTrip = new JPanel(new BorderLayout());
		roundTrip.setBackground(null);
		roundTrip.add(new ELabel(Text.Round_Trip_Delay, Color.cyan, new Font("Sans Serif", Font.PLAIN, 12)), BorderLayout.NORTH);
		// Two rows of three cells match the two calls below, since each call adds exactly three
		// components.
		JComponent roundTripData = new JPanel(new GridLayout(2, 3));
		roundTripData.setBackground(null);
		for (int i = 0; i < 2; i++) {
			createDelayFields(roundTripData, i);
		}
		roundTrip.add(new BorderWrapper(roundTripData, PanelProperties.TEST_MODE_BORDER, true), BorderLayout.CENTER);
		roundTrip.add(new Glue(0, 10, null), BorderLayout.SOUTH);

		// One way delay
		JPanel oneWay = new JPanel(new BorderLayout());
		oneWay.setBackground(null);
		oneWay.add(new ELabel(Text.One_Way_Delay, Color.cyan, new Font("Sans Serif", Font.PLAIN, 12)), BorderLayout.NORTH);
		// Three rows of three cells hold fields 2, 3 and 4.
		JComponent oneWayData = new JPanel(new GridLayout(3, 3));
		oneWayData.setBackground(null);
		for (int i = 2; i < 5; i++) {
			createDelayFields(oneWayData, i);
		}
		oneWay.add(new BorderWrapper(oneWayData, PanelProperties.TEST_MODE_BORDER, true), BorderLayout.CENTER);

		// Round-trip goes in row 0 and one-way in row 1, each taking half the height.
		JPanel delays = new JPanel(new GridLayout(2, 1));
		delays.setBackground(null);
		delays.add(roundTrip, 0);
		delays.add(oneWay, 1);
		mainPanel.add(delays, BorderLayout.CENTER);

		main.add(mainPanel, BorderLayout.CENTER);
		// The glue on the east and west sides gives 20 pixels of horizontal margin, and the glue
		// on the south side adds 30 pixels below.
		mainPanel.add(new Glue(20, 0, null), BorderLayout.EAST);
		mainPanel.add(new Glue(20, 0, null), BorderLayout.WEST);
		mainPanel.add(new Glue(0, 30, null), BorderLayout.SOUTH);

		add(new BorderWrapper(main, PanelProperties.TEST_MODE_BORDER, true));
	}
	/**
	 * Adds label, live value and filler in that order, so each field fills one three-column grid
	 * row.
	 */
	private void createDelayFields(Container c, int i) {
		c.add(new ELabel(readingFields[i].getLabel(), Color.white, PanelProperties.TEST_MODE_FONT));
		c.add(readingFields[i].createDynamicLabel(Color.white, PanelProperties.TEST_MODE_FONT));
		c.add(new Glue(0, 0, null));
	}

	//---------- MeasurementListener -------------//
	public void measurementReceived(Measurement measurement) {
		// Only stores the measurement and repaints. No fields are updated here.
		this.measurement = measurement;
		repaint();
	}

	//---------- Analyzer -------------//

	public void dispose() {
	}

	/**
	 * Returns null until the first measurement arrives.
	 */
	public Measurement getMeasurement() {
		return measurement;
	}
}

/*
 * Lays out a trace analyzer screen around a line chart. A top row shows calibration status and the
 * current marker, start, center and stop frequency labels sit under the chart, and a
 * subclass-supplied bottom panel sits below. The chart's vertical range comes from the
 * reference-level and scale-per-division actuators. Key-driven listeners pan the x axis while the
 * other end is taken from the subclass settings. Calling init builds the pane, so getPane returns
 * null until init has run.
 */
package britevan.gui.analyzer;

import britevan.gui.BorderWrapper;
import britevan.gui.DynamicLabel;
import britevan.gui.GlobalKeyManager;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.menu.MenuPanel;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.LongActuator;
import britevan.measurement.Measurement;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AntennaTraceAnalyzer extends TraceAnalyzer {
  private Container pane;
  private LongActuator refLevel;
  private LongActuator scaleDiv;
  protected LineChart lineChart;

  public AntennaTraceAnalyzer(LongActuator refLevel,
                              LongActuator scaleDiv) {
    this.refLevel = refLevel;
    this.scaleDiv = scaleDiv;

    listenToActuator(refLevel);
    listenToActuator(scaleDiv);

    // This runs inside the constructor, so an override of getLineChart runs before the subclass's
    // own fields are set and must not depend on them.
    lineChart = getLineChart();
    lineChart.setyAxisStrategy(refLevelStrategy);
    lineChart.setDrawYAxisLabels(true);
  }

  protected LineChart getLineChart() {
    return new LineChart();
  }

  public void init() {
    setBackground(MenuPanel.BG_COLOR);
    JPanel p = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    p.setLayout(gridbag);
    GridBagConstraints c = new GridBagConstraints();

    Component topPanel = makeTopPanel();
    // REMAINDER ends the row, so the top panel spans the full width above the chart.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.HORIZONTAL;
    placeComponent(p, gridbag, c, topPanel);

    // Reset so the chart and the labels below it get no padding from earlier constraints.
    c.insets = new Insets(0, 0, 0, 0);
    c.gridwidth = 3;
    c.gridheight = 3;
    c.gridx = 1;
    c.gridy = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.EAST;
    c.fill = GridBagConstraints.BOTH;

    // The range is set before the chart is added, so it has a valid vertical scale when it is
    // first laid out.
    updateChartVerticalRange();
    placeComponent(p, gridbag, c, lineChart);

    addXAxisLabels(c, p, gridbag);

    c.weightx = 0;
    // The grid panel p is wrapped into the final pane here, so all grid content must be placed
    // before this call.
    addBottomPanel(p, createBottomPanel());
    lineChart.addDLabel(getAverageDynamicLabel(), 450, 25, Color.white);
  }

  /**
   * Places the three labels in row 4, under the chart's rows 1 to 3. They are anchored west,
   * center and east in columns 1 to 3, so start, center and stop line up with the left edge,
   * middle and right edge of the chart. Equal weightx shares extra width evenly.
   */
  protected void addXAxisLabels(GridBagConstraints c, JComponent p, GridBagLayout gridbag) {
    // add xaxis label
    c.weighty = 0.0;
    c.insets = new Insets(0, 0, 0, 0);
    c.weightx = 1.0;
    c.gridx = 1;
    c.gridy = 4;
    c.anchor = GridBagConstraints.WEST;
    placeComponent(p, gridbag, c, addLabel(makeStartFrequencyLabel()));
    c.gridx = 2;
    c.anchor = GridBagConstraints.CENTER;
    placeComponent(p, gridbag, c, addLabel(makeCenterFrequencyLabel()));
    c.gridx = 3;
    c.anchor = GridBagConstraints.EAST;
    placeComponent(p, gridbag, c, addLabel(makeStopFrequencyLabel()));
  }

  protected JComponent makeTopPanel() {
    float[][] size = {{20, 68, -1.0F}, {-2.0F}};
    TableLayout layout = new TableLayout(size);
    JPanel top = new JPanel(layout);
    // A null background makes the panel show its parent's background.
    top.setBackground(null);

    DynamicLabel dl = new DynamicLabel(4, VALUE_COLOR, VALUE_FONT) {
      protected String formatValue(Measurement m) {
        // Decides per measurement, so the text follows the calibration state each time the label
        // updates.
        return isValidCalibration(m) ? getCalibratedText() : getUncalibratedText();
      }
    };
    // Column 0 of the layout stays empty; the status label goes in cell 1,0 and the marker in 2,0.
    top.add(addLabel(dl), "1,0");

    DynamicLabel currentMarker =
        new DynamicLabel("marker", 4, VALUE_COLOR, VALUE_FONT) {
          protected String formatValue(Measurement m) {
            return getCurrentMarkerDescription();
          }
        };
    top.add(addLabel(currentMarker), "2,0");

    return top;
  }

  protected TraceChart getChart() {
    return lineChart;
  }

  public String getUncalibratedText() {
    return Text.Uncalibrated;
  }

  public String getCalibratedText() {
    return Text.Calibrated;
  }

  protected abstract boolean isValidCalibration(Measurement m);

  public NumberFieldStrategy getYAxisNormalStrategy() {
    return refLevelStrategy;
  }

  public NumberFieldStrategy getYAxisDeltaStrategy() {
    return refLevelStrategy;
  }

  public NumberFieldStrategy getXAxisStrategy() {
    return freqStrategy;
  }

  public LongActuator getRefLevel() {
    return refLevel;
  }

  public LongActuator getScaleDiv() {
    return scaleDiv;
  }

  public void updateChartVerticalRange() {
    // The range runs from the reference level up through ten divisions. For example, a level of
    // -100 and a scale of 10 give -100 to 0.
    getChart().setVerticalRange(getRefLevel().intValue(), getRefLevel().intValue() + getScaleDiv().intValue() * 10);
  }

  protected Component getPane() {
    return pane;
  }

  protected Color getDataBackgroundColor() {
    return (MenuPanel.BG_COLOR);
  }

  protected TraceChart[] getCharts() {
    return new TraceChart[]{getChart()};
  }

  protected void addBottomPanel(JComponent p, Component bottom) {
    pane = new JPanel();
    pane.setLayout(new BorderLayout(0, 4));
    pane.setBackground(null);
    // The bordered chart grid fills the center, and the bottom panel goes south with a 4-pixel
    // vertical gap.
    pane.add(new BorderWrapper(p, getChartBorder(), true), BorderLayout.CENTER);
    pane.add(bottom, BorderLayout.SOUTH);
  }

  /**
   Pans the x axis of the chart to the given range.
   */
  protected void panXaxis(long xStart, long xStop) {
    // only pans while a key press is in progress
    if (GlobalKeyManager.isKeyPressInProcess()) {
      TraceChart c = getChart();
      // The range is marked manual before both ends are set. updateLabels and repaint then show
      // the new span.
      c.setManualXRange(true);

      c.setXStart(xStart);
      c.setXStop(xStop);

      updateLabels();
      repaint();
    }
  }

  protected abstract long getSettingsXstart();

  protected abstract long getSettingsXstop();

  protected abstract Component createBottomPanel();

  protected abstract AverageDynamicLabel getAverageDynamicLabel();

  // /////////////////// LISTENERS ////////////////////////////
  public class XStartListener implements ValueListener {
    public void valueChanged(ValueInterface timeValue) {
      // Pairs the new start with the stop from the settings. For example, start 100 and stop 500
      // pan the chart to 100..500.
      panXaxis(timeValue.longValue(), getSettingsXstop());
    }
  }

  public class XStopListener implements ValueListener {
    public void valueChanged(ValueInterface timeValue) {
      // Same as XStartListener, but the new value is the stop and the start comes from the
      // settings.
      panXaxis(getSettingsXstart(), timeValue.longValue());
    }
  }
}

/*
 * Builds the UMTS trace analyzer view: a ChartsPanel holds two UMTSChart trace charts and a
 * BasicBarChart of control channel levels driven by ControlChannelBarChartModel. View mode 1
 * splits the slots into 0–255 and 256–511, and any other mode shows a full overview plus a zoomed
 * window. Listeners that the constructor registers on the shared UMTSMeasurementSettings instance
 * rebuild the layout, move the zoom window, refresh axis units and refresh the bar chart as
 * settings change, and dispose removes the same listeners. setMeasurement swaps in a new
 * measurement and recomputes the vertical range, whose top depends on reading 2 in absolute mode.
 * The axis strategies turn chart values into dB or dBm text, and x values into spread factor,
 * channel, label and symbol rate text.
 */
package britevan.gui.umts;

import britevan.gui.BorderWrapper;
import britevan.gui.DecibelStrategy;
import britevan.gui.DynamicLabel;
import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.BasicBarChart;
import britevan.gui.analyzer.LabelRotator;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.analyzer.TraceChart;
import britevan.gui.metrics.MeasurementMetrics;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Measurement;
import britevan.measurement.UMTSMeasurementSettings;
import britevan.measurement.umts.UMTSMeasurement;
import britevan.util.EventDispatchThread;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Implementation of a trace analyzer for a UMTS measurement.
 */

class UMTSAnalyzer extends TraceAnalyzer {
  /** The height of the vertical range shown by the charts. */
  private static final int yRange = 50000;

  // these colors define the zoom window on the GUI
  private static final Color ZOOM_WINDOW_FILL = new Color(0x1980a8);
  private static final Color ZOOM_WINDOW_EDGE = new Color(0x49fff0);

  /**
   * Rebuilds the chart layout for the new view mode on the event thread; validate is needed
   * because setViewModeAndInstallCharts removes and re-adds child components.
   */
  private final ValueListener viewModeChangeListener = new ValueListener() {
    public void valueChanged(final ValueInterface value) {
      EventDispatchThread.runOnEventThread("UMTSAnalyzer.configureViewModeOnGUIThread", new Runnable() {
        public void run() {
          charts.setViewModeAndInstallCharts(value.intValue());
          UMTSAnalyzer.this.validate();
        }
      });
      UMTSAnalyzer.this.repaint();
    }
  };

  /**
   * The zoom window is inclusive at both ends, so position 100 and width 64 give slots 100 through
   * 163.
   */
  private final ValueListener positionAndWidthValueListener = new ValueListener() {
    public void valueChanged(ValueInterface vi) {
      UMTSMeasurementSettings settings = UMTSMeasurementSettings.instance();
      charts.setZoomedArea(settings.getPosition().intValue(), 
                           settings.getPosition().intValue()+settings.getWidth().intValue()-1);
      charts.repaint();
    }
  };

  /**
   * Fired when the S-CCPCH or PICH enable flags change, which the bar model reads for each bar's
   * color and active state; it does nothing until both the bar chart and a measurement exist.
   */
  private final ValueListener controlChannelChartRefreshListener = new ValueListener() {
    public void valueChanged(ValueInterface vi) {
      BasicBarChart chart = charts.controlChannelChart;
      if ((chart != null) && (measurement != null)) {
        chart.refresh();
        chart.repaint();
      }
    }
  };

  /**
   * The reference setting decides whether the bar model reports "dB" or "dBm", so the axis
   * strategies of all charts are rebuilt with the new units.
   */
  private final ValueListener referenceListener = new ValueListener() {
    public void valueChanged(ValueInterface vi) {
      charts.updateYAxisStrategy();
    }
  };

  private ControlChannelBarChartModel controlChannelModel = 
    new ControlChannelBarChartModel();

  private JPanel pane;
  private ChartsPanel charts;
  private UMTSMeasurement measurement;
  private UMTSMetrics metrics;

  private final NumberFieldStrategy dbStrategy = new DecibelStrategy(1);
  /**
   * Turns a value relative to reading 2 into an absolute one before formatting it, so it needs a
   * non-null measurement whenever it formats.
   */
  private final NumberFieldStrategy absolutStrategy = new DecibelStrategy(1, true) {
    public String format(long value) {
       final long absValue = measurement.getIntegerReadingValue(2) + value;
       return super.format(absValue);
    }
  };
  private ChannelDescriptionStrategy channelDescriptionStrategy = new ChannelDescriptionStrategy();

  /**
   * Creates a new analyzer.
   */
  public UMTSAnalyzer() {
    UMTSMeasurementSettings settings = UMTSMeasurementSettings.instance();
    // The label above the charts shows the current marker description each time it is formatted.
    listenToActuator(settings.getReference());

    charts = new ChartsPanel(this);
    charts.setBackground(null);
    metrics = new UMTSMetrics();
    pane = new JPanel(new BorderLayout());
    Container p = new JPanel(new BorderLayout());
    // The label above the charts shows the current marker description each time it is formatted.
    p.add(addLabel(new DynamicLabel(4,
                                    VALUE_COLOR, VALUE_FONT)
        {
          protected String formatValue(Measurement measurement) {
            return getCurrentMarkerDescription();
          }
        }), BorderLayout.NORTH);
    p.add(charts, BorderLayout.CENTER);
    pane.add(new BorderWrapper(p, getChartBorder(), true), BorderLayout.CENTER);
    pane.add(new BorderWrapper(metrics, MeasurementMetrics.BORDER, true), 
             BorderLayout.SOUTH);
    // The install here runs while zoomStart and zoomEnd are still zero, so the next line pushes
    // the real zoom window; the listener ignores its argument, so null is accepted.
    charts.setViewModeAndInstallCharts(settings.getViewMode().intValue());
    positionAndWidthValueListener.valueChanged(null);
    // Every listener added here is removed again in dispose, so the shared settings instance keeps
    // no reference to a disposed analyzer.
    settings.getViewMode().addValueListener(viewModeChangeListener);
    settings.getPosition().addValueListener(positionAndWidthValueListener);
    settings.getWidth().addValueListener(positionAndWidthValueListener); 
    settings.getReference().addValueListener(referenceListener);
    settings.getSCCPCHEnabled().addValueListener(controlChannelChartRefreshListener);
    settings.getPICHEnabled().addValueListener(controlChannelChartRefreshListener);
  }

  public void dispose() {
    UMTSMeasurementSettings settings = UMTSMeasurementSettings.instance();
    settings.getViewMode().removeValueListener(viewModeChangeListener);
    settings.getPosition().removeValueListener(positionAndWidthValueListener);
    settings.getWidth().removeValueListener(positionAndWidthValueListener);
    settings.getReference().removeValueListener(referenceListener);
    settings.getSCCPCHEnabled().removeValueListener(controlChannelChartRefreshListener);
    settings.getPICHEnabled().removeValueListener(controlChannelChartRefreshListener);
    super.dispose();
  }

  public MeasurementMetrics getMeasurementMetrics() {
    return metrics;
  }

  /**
   * Sets the vertical range of all charts: the top is 0 in relative mode and
   * the pilot power otherwise, and the range always spans <code>yRange</code>.
   */
  public void updateChartVerticalRange() {
    if (measurement == null) {
      // no measurement yet
      return;
    }
    // For example, in absolute mode with reading 2 at -20000, every chart spans -20000 down to
    // -70000; in relative mode every chart spans 0 down to -50000.
    TraceChart[] charts = this.charts.getAllCharts();
    final int scale;
    if (UMTSMeasurementSettings.instance().isRelative()) {
      scale = 0;
    } else {
      scale = measurement.getIntegerReadingValue(2);
    }
    for (int i=0; i < charts.length; i++) {
      charts[i].setVerticalRange(scale, scale - yRange);
    }
  }


  public Measurement getMeasurement() {
    return measurement;
  }

  protected void setMeasurement(Measurement measurement) {
    // The previous measurement is recycled before it is replaced, and the range is recomputed
    // because in absolute mode it depends on reading 2 of the new measurement.
    if (this.measurement != null) {
      this.measurement.recycle();
    }
    this.measurement = (UMTSMeasurement) measurement;
    updateChartVerticalRange();
  }

  protected Component getPane() {
    return pane;
  }

  /**
   * In both layouts the first chart in the array is the top trace chart.
   */
  protected TraceChart getChart() {
    return charts.getAllCharts()[0];
  }

  protected TraceChart[] getCharts() {
    return charts.getAllCharts();
  }

  public TabDelimitable[] createReadingFields() {
    return metrics.getTabDelimitables();
  }

  /**
   * Relative mode is read from the reference setting being 0; otherwise values are shown as
   * absolute levels offset by reading 2.
   */
  public NumberFieldStrategy getYAxisNormalStrategy() {
    return isRelativeMode() ? dbStrategy : absolutStrategy;
  }

  private boolean isRelativeMode() {
    return UMTSMeasurementSettings.instance().getReference().intValue() == 0;
  }
  
  public NumberFieldStrategy getYAxisDeltaStrategy() {
    return dbStrategy;
  }

  public NumberFieldStrategy getXAxisStrategy() {
    return channelDescriptionStrategy;
  }

  // <Code to convert slot range to zoom mode>
  private static class ChartsPanel extends JPanel {
    private TraceChart[] charts;
    private UMTSChart topChart, bottomChart;
    private BasicBarChart controlChannelChart;
    private int zoomStart, zoomEnd;
    private int viewMode;

    //stuff for polygon drawing:
    int[] funnelXs;
    int[] funnelYs;
    int[] fillXs;
    int[] fillYs;
    
    private final UMTSAnalyzer analyzer;
    
    public ChartsPanel(UMTSAnalyzer analyzer) {
      // The constraint strings used in setViewModeAndInstallCharts place charts in the cells of
      // this three-by-three layout.
      super(new TableLayout(new float[][] {{-1, 0, 0.35f}, {-1, 12, -1}}));
      this.analyzer = analyzer;
      funnelXs = new int[8];
      funnelYs = new int[8];
      fillXs = new int[6];
      fillYs = new int[6];

      // A single bar chart instance is built once here and reused by every layout, while both
      // trace charts are recreated on each view mode change.
      controlChannelChart = new BasicBarChart(analyzer.controlChannelModel, new LabelRotator());
      controlChannelChart.setDisplayBarValues(true);
      controlChannelChart.setDrawYAxisLabels(true);
      controlChannelChart.setYGridType(controlChannelChart.new EvenYDivisions(5));
      controlChannelChart.setWidestYAxisString("-999.9");
    }

    public TraceChart[] getAllCharts() {
      return charts;
    }

    // Lets the zoom-mode's bottom chart know where to zoom.
    public void setZoomedArea(int zoomStart, int zoomEnd) {
      // The window is stored in every mode, so that a later switch to the default layout picks it
      // up even if it was set while mode 1 was showing.
      this.zoomStart = zoomStart;
      this.zoomEnd = zoomEnd;
      if (viewMode == 0) {
        bottomChart.setSlotRange(zoomStart, zoomEnd);
      }
    }

    /**
     * The charts array must be reassigned before the calls at the end, because they iterate over
     * getAllCharts.
     */
    private void setViewModeAndInstallCharts(int viewMode) {
      this.viewMode = viewMode;
      removeAll();
      switch (viewMode) {
      // Split layout: the top chart shows slots 0–255 and the bottom chart shows 256–511, with no
      // zoom link between them.
      case 1:
        topChart = new UMTSChart(analyzer.controlChannelModel);
        topChart.setSlotRange(0, 255);
        topChart.setSlotSpacing(0);
        topChart.setDrawYAxisLabels(true);
        topChart.setWidestYAxisString("-999.9");
        topChart.setDrawLocationLabels(true);
        addAverageLabelToTopChart();

        bottomChart = new UMTSChart(analyzer.controlChannelModel);
        bottomChart.setSlotRange(256, 511);
        bottomChart.setSlotSpacing(0);
        bottomChart.setDrawYAxisLabels(true);
        bottomChart.setWidestYAxisString("-999.9");
        bottomChart.setDrawLocationLabels(true);

        charts = new TraceChart[] {topChart, bottomChart, controlChannelChart};
        add(topChart, "0,0");
        add(bottomChart, "0,2");
        add(controlChannelChart, "2,0");
        break;
      // Overview layout for any mode other than 1: the top chart covers all 512 slots with a
      // zoom-out factor of 2, and the bottom chart shows only the zoom window.
      default:
        final int slotSpacing = 0;
        topChart = new UMTSChart(analyzer.controlChannelModel);
        topChart.setSlotRange(0, 511);
        topChart.setSlotSpacing(slotSpacing);
        topChart.setZoomOutFactor(2);
        topChart.setDrawYAxisLabels(true);
        topChart.setYGridType(topChart.new EvenYDivisions(5));
        topChart.setWidestYAxisString("-999.9");
        topChart.setDrawLocationLabels(true);
        topChart.setAlignment(0);
        addAverageLabelToTopChart();

        bottomChart = new UMTSChart(analyzer.controlChannelModel);
        bottomChart.setSlotRange(zoomStart, zoomEnd);
        bottomChart.setSlotSpacing(slotSpacing + 1);
        bottomChart.setDrawYAxisLabels(true);
        bottomChart.setWidestYAxisString("-999.9");
        bottomChart.setAlignment(0);
        charts = new TraceChart[] {topChart, bottomChart, controlChannelChart};

        add(topChart, "0,0");
        add(controlChannelChart, "2,0");
        // Here the bottom chart is given the cell constraint "0,2,2,2" rather than a single cell
        // as in mode 1.
        add(bottomChart, "0,2,2,2");         
        break;
      }
      // Freshly built charts have no measurement, axis strategy, vertical range or markers yet, so
      // all four are applied after every rebuild.
      analyzer.updateChartMeasurements();        
      updateYAxisStrategy();
      analyzer.updateChartVerticalRange();
      analyzer.updateChartMarkers();
    }

    private void addAverageLabelToTopChart() {
      topChart.addDLabel(
           new TraceAnalyzer.AverageDynamicLabel(27, 28), 280, 13, Color.white);
    }

    /**
     * The funnel is painted after the children so it overlays both trace charts; it is drawn only
     * when viewMode is exactly 0 and both trace charts exist, and the instanceof checks also fail
     * on null.
     */
    protected void paintChildren(Graphics g) {
      super.paintChildren(g);
      if ((viewMode == 0) && 
          (topChart instanceof UMTSChart) && (bottomChart instanceof UMTSChart)) {
        Rectangle bounds1 = topChart.getBounds();
        Rectangle bounds2 = bottomChart.getBounds();
        // The outline runs from the bottom edge of the top chart, at the x positions of the bottom
        // chart's first and last slots, down to the top edge of the bottom chart, whose x
        // positions are its own.
        int y1 = bounds1.y + topChart.getPaintBottom();
        int x1Left = bounds1.x + topChart.getChannelLeftX(bottomChart.getStartSlot());
        int x1Right = bounds1.x + topChart.getChannelRightX(bottomChart.getEndSlot());
        int y2 = bounds2.y + bottomChart.getPaintTop();
        int x2Left = bounds2.x + bottomChart.getChannelLeftX(bottomChart.getStartSlot());
        int x2Right = bounds2.x + bottomChart.getChannelRightX(bottomChart.getEndSlot());
        // The outline drops by the location label bar height below the top chart, and the bottom
        // chart's edges rise 3 pixels above its top, which gives the funnel shape.
        int markTop = 1 + topChart.getLocationLabelsBarHeight();
        funnelXs[0] = x1Left; funnelYs[0] = y1;
        funnelXs[1] = x1Left; funnelYs[1] = y1 + markTop + 0;
        funnelXs[2] = x2Left; funnelYs[2] = y2 - 3;
        funnelXs[3] = x2Left; funnelYs[3] = y2;
        funnelXs[4] = x2Right; funnelYs[4] = y2;
        funnelXs[5] = x2Right; funnelYs[5] = y2 - 3;
        funnelXs[6] = x1Right; funnelYs[6] = y1 + markTop + 0;
        funnelXs[7] = x1Right; funnelYs[7] = y1;
        // the fill polygon is made of the six inner points of the funnel outline
        System.arraycopy(funnelXs, 1, fillXs, 0, fillXs.length);
        System.arraycopy(funnelYs, 1, fillYs, 0, fillYs.length);
        g.setColor(ZOOM_WINDOW_FILL);
        g.fillPolygon(fillXs, fillYs, fillXs.length);
        g.setColor(ZOOM_WINDOW_EDGE);
        g.drawPolygon(funnelXs, funnelYs, funnelXs.length);
      }
    }

    public void updateYAxisStrategy() {
      FixedPointNumberFieldStrategy strategy = 
        new FixedPointNumberFieldStrategy(1, analyzer.controlChannelModel.getValueUnits());
      for (int i=0; i<charts.length; i++) {
        charts[i].setyAxisStrategy(strategy);
      }
    }
  }
  // </Code to convert slot range to zoom mode>

  private class ChannelDescriptionStrategy extends NumberFieldStrategy {
    /**
     * Maps the x value to a bar index and labels the bar from the bar model, which only matches
     * enabled trace bars with the same spread factor and channel.
     */
    public String format(long xValue) {
      int index = measurement.getIndexForXValue(xValue);
      int sf = measurement.getSpreadFactor(index);
      int channelNumber = measurement.getChannelNumberForBar(index);
      String label = controlChannelModel.getLabelForChannel(sf, channelNumber);

      boolean isControlChannel;
      // Bars with no control channel label still count as signal, shown as traffic, when their
      // absolute power reaches the CDP trace threshold; below it they are noise and get no rate.
      if (label != null) {
        isControlChannel = true;
      } else if (measurement.getAbsBarPower(index) >= measurement.getAbsCdpTraceThreshold()) {
        label = Text.Traffic;
        isControlChannel = true;
      } else {
        label = Text.Noise;
        isControlChannel = false;
      }

      // Output looks like "256(0), CPICH 15 ksps" for a labelled bar at spread factor 256.
      StringBuffer sb = new StringBuffer(26);
      sb.append(sf).append('(').append(channelNumber).append("), ").append(label);
      if (isControlChannel) {
        // For example, spread factor 256 gives 7500 * 2 = 15000, printed as "15"; spread factor
        // 512 gives 7500, printed as "7.5"; spread factor 4 gives 960000, printed as "960".
        int bps = 7500 * (512 / sf);
        int thousands = bps / 1000;
        int remainder = bps % 1000;
        sb.append(' ').append(thousands);
        // Up to three fraction digits are written, and the loop stops when the remainder reaches
        // zero, so trailing zeros are dropped: a remainder of 250 prints ".25".
        if (remainder != 0) {
          sb.append(".");
          int place = 100;
          while ((place != 0) && (remainder != 0)) {
            int nextDigit = remainder / place;
            remainder -= nextDigit*place;
            sb.append(nextDigit);
            place /= 10;
          }
        }
        sb.append(" ksps");
      }
      return sb.toString();
    }
  }
  }

/*
 * Abstract base for backhaul analyzer screens. A card layout switches between a loading progress
 * indicator, shown first, and a main panel made of the mode title, a status area and an
 * alarms-and-results area. The constructor runs the subclass init hooks (reading fields, alarm
 * panels, bit rows, result panels) before building any component. It then shows the result panel
 * keyed by the settings' result-panel value and keeps the frame labels coloured by the slip
 * reference. Status, alarm and result components are swapped in place as the selection changes,
 * and the current panels supply the fields written when data is saved.
 */
package britevan.gui.backhaul;

import britevan.gui.DefaultProgressIndicator;
import britevan.gui.DoubleReadingField;
import britevan.gui.ELabel;
import britevan.gui.IntegerReadingField;
import britevan.gui.ProgressIndicator;
import britevan.gui.ReadingField;
import britevan.gui.SaveDataUnsupportedException;
import britevan.gui.Saveable;
import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.Analyzer;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.CommonBackhaulMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementListener;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class BackhaulAnalyzer extends JPanel implements MeasurementListener, Analyzer, Saveable
{
    static String INVALID_STATE = "----------";

    protected Container alarmsAndResultsPanel;
    protected Container alarmsFrame;
    private final JPanel t1ModeTitle;
    private Container statusFrame;
    protected Component resultsPanelComponent;
    private ProgressIndicator progressIndicator;
    private CardLayout cardLayout;
    /**
     * Card names passed to cardLayout.show to choose between the main content and the loading
     * indicator.
     */
    static final String MAIN_PANEL = "main";
    static final String PROGRESS_PANEL = "progress";
    private ResultPanel currentResultsPanel;
    /**
     * Holds the panels from getResultPanels() so that getResultsPanel can search them by result
     * key.
     */
    private Vector resultPanels;
    protected ELabel[] frameELabels;
    protected IntegerReadingField delayUnitIntervals;
    protected DoubleReadingField delayMicroseconds;
    protected DoubleReadingField delayKiloFeet;
    protected DoubleReadingField delayMiles;
    protected DoubleReadingField delayKilometers;
    protected IntegerReadingField primaryRecieverLevelDbdsx;
    protected IntegerReadingField primaryReceiverLevelVpp;
    protected IntegerReadingField primaryFrequency;
    protected ReadingField primaryElapsedTime;
    protected CommonBackhaulMeasurementSettings settings;
    protected ReadingField[] primaryFrequencyFields;

    /**
     * The first chunk of every frame label turns gray when the slip reference value is 0 and white
     * otherwise; frameELabels must be filled by the init hooks before the constructor's first
     * call.
     */
    private ValueListener slipRefListener = new ValueListener()
    {
        public void valueChanged(ValueInterface vi)
        {
            for (int i = 0; i < frameELabels.length; i++)
            {
                frameELabels[i].setChunkColor(0, getColor(vi));
            }
        }

        private Color getColor(ValueInterface vi)
        {
            return vi.intValue() == 0 ? Color.gray : Color.white;
        }
    };

    private StatusPanel currentStatusPanel;

    public BackhaulAnalyzer(CommonBackhaulMeasurementSettings settings)
    {
        // The overridden hooks run before settings is assigned and before the subclass's field
        // initializers and constructor body run, so they cannot rely on any of these.
        init();
        this.settings = settings;

        setBackground(PanelProperties.BG_COLOR);
        cardLayout = createCardLayout();
        setLayout(cardLayout);
        JPanel main = new JPanel();
        // One column of three rows; the cells 0,0, 0,1 and 0,2 receive the mode title, the status
        // frame and the alarms/results area added below.
        main.setLayout(new TableLayout(new float[][]{{-1f},{-2f, -1f,200f}}));
        t1ModeTitle = getModeTitle();
        main.add(t1ModeTitle, "0, 0");
        statusFrame = new JPanel(new BorderLayout());
        statusFrame.setBackground(null);
        // Status starts with the primary line only, which also sets currentStatusPanel before
        // anything is saved.
        setStatusPrimaryLine();
        main.add(statusFrame, "0, 1");
        alarmsAndResultsPanel = createAlarmsAndResultsPanel();
        ResultPanel[] resultsPanels = getResultPanels();
        resultPanels = new Vector(resultsPanels.length);
        for (int i = 0; i < resultsPanels.length; i++)
        {
            ResultPanel panel = resultsPanels[i];
            resultPanels.addElement(panel);
        }
        // Needs resultPanels filled first; it throws if no panel has the key held in the settings'
        // result-panel value.
        updateResultsSubPanel();
        main.add(alarmsAndResultsPanel, "0, 2");
        add(main, MAIN_PANEL);

        progressIndicator = new DefaultProgressIndicator(Text.MEASUREMENT_LOADING);
        add((Component) progressIndicator, PROGRESS_PANEL);
        // The progress card stays visible until showMainPanel switches to the main card.
        progressIndicator.start();
        cardLayout.show(this, PROGRESS_PANEL);

        settings.getSlipRef().addValueListener(slipRefListener);
        // Called once directly so the labels match the current slip reference before any change
        // event.
        slipRefListener.valueChanged(settings.getSlipRef());
    }

    /**
     * Without this call the slip reference keeps this analyzer reachable through the inner
     * listener, which holds a reference to it.
     */
    public void dispose()
    {
        settings.getSlipRef().removeValueListener(slipRefListener);
    }

    protected CardLayout createCardLayout()
    {
        return new CardLayout();
    }

    /**
     * Replaces the whole alarms/results area with one component; restoreAlarmsAndResultsPanel
     * later puts back alarmsFrame and the current results component.
     */
    public void setResultAndAlarmsPanel(Component alarmsPanel)
    {
        alarmsAndResultsPanel.removeAll();
        alarmsAndResultsPanel.add(alarmsPanel);
        validate();
        repaint();
    }

    private JComponent createAlarmsAndResultsPanel()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(null);
        alarmsFrame = new JPanel(new BorderLayout());
        alarmsFrame.setBackground(null);
        // alarmsFrame has to exist before this call, because swapOutComponent adds the alarm
        // component into it.
        setAlarmsPrimaryLine();
        panel.add(alarmsFrame, BorderLayout.WEST);
        return panel;
    }

    public void restoreAlarmsAndResultsPanel()
    {
        alarmsAndResultsPanel.removeAll();
        alarmsAndResultsPanel.add(alarmsFrame, BorderLayout.WEST);
        alarmsAndResultsPanel.add(resultsPanelComponent, BorderLayout.CENTER);
        validate();
        repaint();
    }

    void setAlarmsPrimaryLine()
    {
        swapOutComponent(getPrimaryAlarmsPanel().createComponent(), alarmsFrame);
    }

    void setAlarmsSecondaryLine()
    {
        swapOutComponent(getSecondaryAlarmsPanel().createComponent(), alarmsFrame);
    }

    /**
     * The two flags choose the primary line, the secondary line or both in createStatusPanel;
     * setStatusPanel records the choice in currentStatusPanel for saving.
     */
    void setStatusPrimaryLine()
    {
        setStatusPanel(createStatusPanel(true, false));
    }

    void setStatusSecondaryLine()
    {
        setStatusPanel(createStatusPanel(false, true));
    }

    void setStatusLineBoth()
    {
        setStatusPanel(createStatusPanel(true, true));
    }

    /**
     * Re-reading the result panel setting each time the analyzer is added to a container keeps the
     * display in step with a setting changed while it was off screen.
     */
    public void addNotify()
    {
        super.addNotify();
        updateResultsSubPanel();
    }

    private void setStatusPanel(StatusPanel statusPanel)
    {
        swapOutComponent(statusPanel.createComponent(), statusFrame);
        currentStatusPanel = statusPanel;
    }

    /**
     * The frames managed here hold at most one component, so removing index 0 drops the previous
     * one before the new one is added.
     */
    private void swapOutComponent(Component component, Container container)
    {
        if (container.getComponentCount() > 0)
        {
            container.remove(0);
        }
        container.add(component);
        container.validate();
        repaint();
    }

    private void updateResultsSubPanel()
    {
        setResultsPanel(getCurrentResultPanel());
    }

    protected ResultPanel getCurrentResultPanel()
    {
        return getResultsPanel(getCommonSettings().getResultPanel().intValue());
    }

    protected abstract CommonBackhaulMeasurementSettings getCommonSettings();

    public void setResultsPanel(int resultPanelKey)
    {
        setResultsPanel(getResultsPanel(resultPanelKey));
    }

    /**
     * Linear search by result key that throws RuntimeException when no panel matches.
     */
    public ResultPanel getResultsPanel(int resultPanelKey)
    {
        for (int i = 0; i < resultPanels.size(); i++)
        {
            ResultPanel panel = (ResultPanel) resultPanels.elementAt(i);
            if (panel.getResultKey() == resultPanelKey)
            {
                return panel;
            }
        }
        throw new RuntimeException("Unknown result panel key: " + resultPanelKey);
    }

    /**
     * The previous results component is removed before the new one goes into CENTER;
     * currentResultsPanel is what getCurrentReadingFields and getSavableFields read.
     */
    public void setResultsPanel(ResultPanel panel)
    {
        currentResultsPanel = panel;
        Component subpanelComponent = getResultSubPanelComponent(panel);
        if (resultsPanelComponent != null)
        {
            alarmsAndResultsPanel.remove(resultsPanelComponent);
        }
        alarmsAndResultsPanel.add(subpanelComponent, BorderLayout.CENTER);
        resultsPanelComponent = subpanelComponent;
        validate();
        repaint();
    }

    ResultPanel getResultPanel(String name)
    {
        return getResultPanels()[getIndexOfResultPanel(name)];
    }

    /**
     * Matches by panel name and returns the position in getResultPanels(); throws
     * IllegalStateException when no name matches.
     */
    int getIndexOfResultPanel(String name)
    {
        for (int i = 0; i < getResultPanels().length; i++)
        {
            if (getResultPanels()[i].getPanelName().equals(name))
            {
                return i;
            }
        }
        throw new IllegalStateException("Panel title not found with title " + name);
    }

    public JPanel getT1ModeTitle()
    {
        return t1ModeTitle;
    }

    ReadingField[] getCurrentReadingFields()
    {
        return currentResultsPanel.getReadingFields();
    }

    /**
     * An alarm selection of 0 picks the primary alarm panel, and any other value picks the
     * secondary. The output puts status fields first, then alarm fields, then result fields; for
     * example, with 3 status, 4 alarm and 5 result fields, the alarms occupy 3 to 6 and the
     * results 7 to 11.
     */
    protected TabDelimitable[] getSavableFields()
    {
        AlarmsPanel alarmsPanel = settings.getAlarms().getSelectedValue().intValue() == 0 ? getPrimaryAlarmsPanel() : getSecondaryAlarmsPanel();
        TabDelimitable[] alarmFields = alarmsPanel.getTabDelimitedFields();
        TabDelimitable[] statusFields = currentStatusPanel.getTabDelimitedFields();
        TabDelimitable[] resultFields = currentResultsPanel.getTabDelimitedFields();
        TabDelimitable[] savables = new TabDelimitable[statusFields.length + alarmFields.length + resultFields.length];
        System.arraycopy(statusFields, 0, savables, 0, statusFields.length);
        System.arraycopy(alarmFields, 0, savables, statusFields.length, alarmFields.length);
        System.arraycopy(resultFields, 0, savables, statusFields.length + alarmFields.length, resultFields.length);
        return savables;
    }

    /**
     * Hides the progress card shown since construction.
     */
    protected void showMainPanel()
    {
        cardLayout.show(this, BackhaulAnalyzer.MAIN_PANEL);
    }

    public ReadingField[] createDelayModeReadingFields()
    {
        return new ReadingField[] {delayUnitIntervals, delayMicroseconds, delayKiloFeet, delayMiles, delayKilometers};
    }

    private void init()
    {
        initReadingFields();
        initAlarmsPanels();
        initBitRows();
        initResultPanels();
    }

    /**
     * Runs last in init, after initReadingFields, so the array captures whatever primaryFrequency
     * and primaryElapsedTime hold at that point.
     */
    protected void initResultPanels()
    {
        primaryFrequencyFields = new ReadingField[] {primaryFrequency, primaryElapsedTime};
    }

    protected abstract AlarmsPanel getPrimaryAlarmsPanel();

    protected abstract AlarmsPanel getSecondaryAlarmsPanel();

    protected abstract ResultPanel[] getResultPanels();

    protected abstract Component getResultSubPanelComponent(ResultPanel subPanel);

    protected abstract void initAlarmsPanels();

    protected abstract void initBitRows();

    protected abstract void initReadingFields();

    protected abstract ReadingBitRow[] getStatusTextRows();

    protected abstract ReadingBitRow[] getStatusLedRows();

    public abstract Measurement getMeasurement();

    protected abstract StatusPanel createStatusPanel(boolean primaryStatus, boolean secondaryStatus);

    protected abstract JPanel getModeTitle();

    public abstract void measurementReceived(Measurement measurement);

    public abstract void saveData(PrintWriter writer) throws SaveDataUnsupportedException;
}

/*
 * Shows a mode title above an HTML renderer whose pages load from the help/ directory; the
 * constructor opens the given file and setHtmlFile navigates to another.
 */
package britevan.gui.backhaul;

import britevan.gui.html.HTMLManager;
import britevan.gui.html.HTMLRenderer;
import britevan.measurement.CommonBackhaulMeasurementSettings;

import java.awt.BorderLayout;

import javax.swing.JComponent;

public class BackhaulModeDisplay extends JComponent
{
    final HTMLManager htmlManager = new HTMLManager();
    final HTMLRenderer renderer = htmlManager.getRenderer();

    public void setHtmlFile(String htmlFileName)
    {
        htmlManager.navigateLink(htmlFileName);
    }

    public BackhaulModeDisplay(String htmlFile, CommonBackhaulMeasurementSettings settings)
    {
        setLayout(new BorderLayout());
        ModeTitle t1ModeTitle = new ModeTitle(settings);
        add(t1ModeTitle, BorderLayout.NORTH);
        add(renderer, BorderLayout.CENTER);
        // The directory is set before the first navigation so that the initial file resolves under
        // help/.
        htmlManager.setHTMLFileDir("help/");
        htmlManager.navigateLink(htmlFile);

    }
}

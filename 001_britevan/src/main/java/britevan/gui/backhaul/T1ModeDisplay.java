/*
 * A Swing component that shows the T1 mode title above an HTML page from the help directory;
 * setHtmlFile points the same manager at another page.
 */
package britevan.gui.backhaul;

import britevan.gui.html.HTMLManager;
import britevan.gui.html.HTMLRenderer;
import britevan.measurement.T1MeasurementSettings;

import java.awt.BorderLayout;

import javax.swing.JComponent;

public class T1ModeDisplay extends JComponent
  {
  final HTMLManager htmlManager;
  final HTMLRenderer renderer;

  public void setHtmlFile(String name) 
    {
    htmlManager.navigateLink(name);
    }

  public T1ModeDisplay(String name)
    {
    super();
    this.htmlManager = new HTMLManager();
    this.renderer = htmlManager.getRenderer();
    this.setLayout(new BorderLayout());

    add(new ModeTitle(T1MeasurementSettings.instance()), BorderLayout.NORTH);
    add(renderer, BorderLayout.CENTER);

    // The file directory is set before the first navigateLink, and the constructor's name is
    // passed to navigateLink as given.
    htmlManager.setHTMLFileDir("help/");
    htmlManager.navigateLink(name);
    }
                                                               
  

  } //end T1ModeDisplay

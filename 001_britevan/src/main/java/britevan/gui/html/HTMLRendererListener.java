package britevan.gui.html;

/**
 * A listener for an HTMLRenderer
 */
public interface HTMLRendererListener {

  // Method indicating that the page has been loaded.
  public void finishedHTMLRendering();
}

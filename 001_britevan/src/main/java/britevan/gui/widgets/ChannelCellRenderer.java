/*
 * Shows each numeric item as a single column of text formatted by the given number strategy.
 */
package britevan.gui.widgets;

import britevan.gui.NumberFieldStrategy;

public class ChannelCellRenderer extends DefaultEListCellRenderer {
  private NumberFieldStrategy strategy;

  public ChannelCellRenderer(NumberFieldStrategy strategy) {
    this.strategy = strategy;
  }

  protected String stringValue(Object item) {
    return strategy.format(((Number) item).longValue());
  }
}

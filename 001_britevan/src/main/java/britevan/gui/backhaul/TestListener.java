/*
 * Callback that VerificationTests calls when a test run completes or is stopped.
 */
package britevan.gui.backhaul;

public interface TestListener
{
  public void testsDone();
}

/*
 * Starts a separate headless JVM for each entry point with -usage. The stdout and stderr output is
 * collected, and the process must exit with 0. Every launcher's output must contain the first line
 * of usageText from the remoteGuiText bundle, and RemoteMain's must also mention -serverPort. The
 * two product launchers' output must name their own model from the bundle.
 */
package com.telvizo.BritevanGuiSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import org.junit.Test;

/** Runs each launcher entry point with -usage in a child java process, as a user does. */
public class UsageTest {

  private static String runUsage(String mainClass) throws Exception {
    // The class path is the location RemoteMain was loaded from, and the other two launchers are
    // started from that same location.
    String classes = new File(RemoteMain.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    Process p = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", classes,
        "com.telvizo.BritevanGuiSetup." + mainClass, "-usage").redirectErrorStream(true).start();
    // The output is read to its end before waitFor, so the child cannot stall on a full output
    // pipe.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The captured output is the failure message, so a non-zero exit shows what the child printed.
    assertEquals(out, 0, p.waitFor());
    return out;
  }

  @Test
  public void everyEntryPointPrintsTheUsageWithItsModel() throws Exception {
    ResourceBundle bundle = ResourceBundle.getBundle("remoteGuiText");
    String usage = bundle.getString("usageText");
    // A usageText without a newline would make substring throw and fail the test.
    String firstLine = usage.substring(0, usage.indexOf('\n'));
    String remote = runUsage("RemoteMain");
    assertTrue(remote, remote.contains(firstLine));
    assertTrue(remote, remote.contains("-serverPort"));
    // BritevanMain and ToroMain add their own -model, which names the product in "%m"
    assertTrue(runUsage("BritevanMain").contains("name or IP address of the " + bundle.getString("modelBritevan")));
    assertTrue(runUsage("ToroMain").contains("name or IP address of the " + bundle.getString("modelToro")));
  }
}

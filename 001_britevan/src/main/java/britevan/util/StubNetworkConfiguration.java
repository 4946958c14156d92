/*
 * Network configuration with a fixed host name and addresses whose saveChanges does nothing, so
 * changes are never persisted.
 */
package britevan.util;

import britevan.measurement.NetworkConfiguration;

import java.io.IOException;

public class StubNetworkConfiguration extends NetworkConfiguration {
  public StubNetworkConfiguration() {
    super(true, "stubhost", "99.99.99.99", "5.5.5.5", "255.255.255.255");
  }

  public void saveChanges() throws IOException {
  }
}

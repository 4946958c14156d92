/*
 * Reads network settings from KEY="value" lines of a system.ini file, requires all five keys and
 * hands them to the superclass initValues. saveChanges writes the current values back in the same
 * form. A missing file only logs a warning and leaves defaults; other read errors become
 * RuntimeException, and absent keys IllegalStateException.
 */
package britevan.measurement;

import britevan.util.LogManager;
import britevan.util.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Implementation which obtains and updates values stored in a File on the device.
 */
public class FileNetworkConfiguration extends NetworkConfiguration {
  private static final Logger logger = LogManager.getLogger(FileNetworkConfiguration.class);

  private static final String REGISTRY_DIRECTORY = "/flash/egServer/registry";
  private static final String SYSTEM_INI = "system.ini";
  private static final String HOSTNAME_KEY = "HOSTNAME";
  private static final String GATEWAY_KEY = "GATEWAY";
  private static final String NETMASK_KEY = "NETMASK";
  private static final String IPADDRESS_KEY = "IPADDR";
  private static final String DHCP_KEY = "BOOTPROTO";
  private static final String DHCP_ON = "dhcp";
  private static final String DHCP_OFF = "none";
  private static final String QUOTE = "\"";
  private static final String EQUALS = "=";
  
  protected FileNetworkConfiguration() {
    this(getSystemIniFile());
  }
  
  /**
   * Only a missing file is caught; a file lacking a required key or with badly quoted values still
   * fails construction.
   */
  FileNetworkConfiguration(File configFile) {
    try {
      initValues(configFile);
    }
    catch (FileNotFoundException e) {
      logger.warn("Network configuration file " + configFile.getAbsolutePath() + " not found. Using defaults and continuing.");
    }
  }
  
  private static File getSystemIniFile() {
    return new File(REGISTRY_DIRECTORY, SYSTEM_INI);
  }
  
  public void saveChanges() throws IOException {
    saveChanges(getSystemIniFile());
  }
  
  /**
   * Replaces the whole file with exactly these five lines, so any other lines it held are not
   * kept.
   */
  public void saveChanges(File configFile) throws IOException {
    BufferedWriter writer = new BufferedWriter(new FileWriter(configFile));
    writeValue(writer, HOSTNAME_KEY, getHostname().toString());
    writeValue(writer, IPADDRESS_KEY, getIpAddress().toString());
    writeValue(writer, GATEWAY_KEY, getGateway().toString());
    writeValue(writer, NETMASK_KEY, getSubnetMask().toString());
    writeValue(writer, DHCP_KEY, getDhcpEnabled().booleanValue() ? DHCP_ON : DHCP_OFF);
    writer.close();
  }
  
  private void writeValue(BufferedWriter writer, String key, String value) throws IOException {
    // Values are always written quoted, which stripQuotes removes again on reading.
    writer.write(key + EQUALS
        + QUOTE + value + QUOTE);
    writer.newLine();
  }
  
  private void initValues(File configFile) 
    throws FileNotFoundException {
    String inputLine = null;
    try {
      BufferedReader reader = new BufferedReader(new FileReader(configFile));
      Hashtable map = new Hashtable();
      // Blank lines are skipped, and a repeated key keeps its last value because put replaces the
      // earlier entry.
      while ((inputLine = reader.readLine()) != null) {
        inputLine = inputLine.trim();
        if (inputLine.length() > 0) {
          map.put(getKey(inputLine), getValue(inputLine));
        }
      }
      reader.close();
      checkKeys(map, configFile);
      // DHCP counts as on only for the exact text "dhcp"; any other value, including "none", means
      // off. The toString calls rely on checkKeys having run.
      initValues(DHCP_ON.equals(map.get(DHCP_KEY)),
          map.get(HOSTNAME_KEY).toString(),  map.get(IPADDRESS_KEY).toString(),
          map.get(GATEWAY_KEY).toString(),  map.get(NETMASK_KEY).toString());
    }
    catch (FileNotFoundException fnfe) {
      // Rethrown on its own so the constructor can treat a missing file as a warning rather than
      // an error.
      throw fnfe;
    }
    catch (IOException ioe) {
     throw new RuntimeException("Unknown IO Exception thrown while reading file "
         + configFile.getAbsolutePath() + ioe.getMessage());
    }
  }

  private void checkKeys(Hashtable map, File configFile) {
    String[] requiredKeys = {
        DHCP_KEY, HOSTNAME_KEY, IPADDRESS_KEY, GATEWAY_KEY, NETMASK_KEY 
    };
    for (int i = 0; i < requiredKeys.length; i++) {
      if (!map.containsKey(requiredKeys[i])) {
        throw new IllegalStateException("Network configuration file " + configFile.getAbsolutePath()
            + " does not contain value for " + requiredKeys[i]);
      }
    }
  }

  /**
   * Takes a whole line despite the parameter name; the text after the first '=' run, up to the
   * next '=', is unquoted and returned, so HOSTNAME="box" gives box and a line with no '=' gives
   * "".
   */
  static String getValue(String key) {
    String inputLine = key.trim();
    if (inputLine.length() == 0)
      return null;
    StringTokenizer tokenizer = null;
    tokenizer = new StringTokenizer(inputLine , "=");
    String token = tokenizer.nextToken();
    if (tokenizer.hasMoreTokens()) {
      token = tokenizer.nextToken();
      return stripQuotes(token);
    }
    else  {
      return "";
    }
    
  }
  
  /**
   * Returns the text before the first '=', or the whole trimmed line if there is none.
   */
  static String getKey(String key) {
    String inputLine = key.trim();
    if (inputLine.length() == 0)
      return null;
    StringTokenizer tokenizer = null;
    tokenizer = new StringTokenizer(inputLine , "=");
    return tokenizer.nextToken();
  }
  
  static String stripQuotes(String quotedValue) {
    // Surrounding quotes are removed, unquoted text passes through unchanged, and a quote on only
    // one end throws.
    if (quotedValue.startsWith(QUOTE) && quotedValue.endsWith(QUOTE)) {
      return quotedValue.substring(1, quotedValue.length() - 1);
    }
    else if ((quotedValue.startsWith(QUOTE) && !quotedValue.endsWith(QUOTE))
        || (!quotedValue.startsWith(QUOTE) && quotedValue.endsWith(QUOTE))) {
      throw new IllegalStateException("Improperly quoted value " + quotedValue);
    }
    return quotedValue;
  }
}

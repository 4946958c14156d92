/*
 * Holds one string key and its string value, both set once in the constructor and only read
 * afterwards.
 */
package britevan.util;

/**
 * A key and its value, both strings.
 */
public class KeyValuePair {

    private final String key;
    private final String value;

    public KeyValuePair(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

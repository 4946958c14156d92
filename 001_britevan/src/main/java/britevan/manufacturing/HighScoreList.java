/*
 * Keeps the top ten score entries in memory and mirrors them in one topic through the measurement
 * command processor. Each slot is stored under three keys made of the prefix, a short tag and the
 * slot number: prefix "tt", slot 3 gives "ttsc3", "ttlv3" and "ttnm3". The constructor loads all
 * slots with one get command. addEntry merges a new entry, sorts, trims back to ten and writes
 * every slot with a set command.
 */
package britevan.manufacturing;

import britevan.measurement.Command;
import britevan.measurement.CommandProcessor;
import britevan.measurement.MeasurementFactory;
import britevan.util.Arrays;
import britevan.util.Comparator;

/**
 * A fixed-size high score list, loaded from and stored to the given topic through the command processor.
 * Missing entries default to a score and level of 0 and the name '-'.
 */
public class HighScoreList {
    /**
     * Slot count; it sets the length of entries and bounds the slot number in every key.
     */
    private static final int SCORES = 10;
    private static final String SCOREKEY = "sc";
    private static final String LEVELKEY = "lv";
    private static final String NAMEKEY = "nm";

    private final String topic;
    private final String keyPrefix;
    private final Entry[] entries;

    public HighScoreList(final String topic, final String keyPrefix) {
        this.topic = topic;
        this.keyPrefix = keyPrefix;

        this.entries = new Entry[SCORES];
        load();
    }

    /**
     * Each default travels with the get request. Every value in the response is read with
     * Integer.parseInt, so a value that does not parse as an int fails the whole load. Any failure
     * is rethrown as a RuntimeException carrying only the original's text, so construction fails
     * and no half-filled list is returned.
     */
    private void load() {
        final CommandProcessor cp = MeasurementFactory.instance().getCommandProcessor();
        final Command cmd = Command.makeGetCommand(topic);
        for (int i = 0; i < SCORES; i++) {
            cmd.addProperty(keyPrefix + SCOREKEY + i, 0L);
            cmd.addProperty(keyPrefix + LEVELKEY + i, 0L);
            cmd.addProperty(keyPrefix + NAMEKEY + i, "-");
        }

        try {
            final Command response = cp.call(cmd, "set");
            for (int i = 0; i < SCORES; i++) {
                entries[i] = new Entry(
                        Integer.parseInt(response.getProperty(keyPrefix + SCOREKEY + i)),
                        Integer.parseInt(response.getProperty(keyPrefix + LEVELKEY + i)),
                        response.getProperty(keyPrefix + NAMEKEY + i));
            }
        } catch (Exception e) {
            throw new RuntimeException("Unable to get high score list: " + e);
        }
    }

    /**
     * Writes all ten slots each time, not just the changed ones, and unlike load it uses send and
     * reads no response.
     */
    private void store() {
        final CommandProcessor cp = MeasurementFactory.instance().getCommandProcessor();
        final Command cmd = Command.makeSetCommand(topic);

        for (int i = 0; i < entries.length; i++) {
            final Entry entry = entries[i];
            cmd.addProperty(keyPrefix + SCOREKEY + i, entry.getScore());
            cmd.addProperty(keyPrefix + LEVELKEY + i, entry.getLevel());
            cmd.addProperty(keyPrefix + NAMEKEY + i, entry.getName());
        }
        cp.send(cmd);
    }

    public int size() {
        return SCORES;
    }

    /**
     * Reads slot 9, which holds the lowest score once addEntry has sorted the list; before any add
     * it is whatever was loaded into that slot.
     */
    public int getMinScore() {
        return getEntry(size() - 1).getScore();
    }

    public Entry getEntry(final int i) {
        return entries[i];
    }

    /**
     * Copies the ten entries and the new one into an eleven-slot array, sorts it highest first and
     * keeps the first ten. Scores 90, 80 down to 0 plus a new 55 become 90, 80, 70, 60, 55, 50,
     * 40, 30, 20, 10, and 0 drops out. If the new score is below all ten it is the one dropped,
     * but store still runs.
     */
    public void addEntry(final Entry addme) {
        // sort the new entry in with the others and keep the best ones
        final Entry[] temp = new Entry[size() + 1];
        for (int i = 0; i < entries.length; i++)
            temp[i] = entries[i];
        temp[size()] = addme;

        Arrays.sort(temp, entryComparator);
        for (int i = 0; i < entries.length; i++)
            entries[i] = temp[i];

        // Persists after every add, so the stored list always matches the array.
        store();
    }

    // highest score first
    private static final Comparator entryComparator = new Comparator() {
        public int compare(final Object first, final Object second) {
            final Entry a = (Entry)first, b = (Entry)second;
            return b.getScore() - a.getScore();
        }
    };

    /**
     * Immutable score record. addEntry keeps the very object passed in, so callers can find it
     * again by identity.
     */
    public static class Entry {

        private final int score;
        private final int level;
        private final String name;

        public Entry(final int score, final int level, final String name) {
            this.score = score;
            this.level = level;
            this.name = name;
        }

        public int getScore() {
            return score;
        }

        public int getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }
    }//-----------------------------------------------------
}//=====================================================

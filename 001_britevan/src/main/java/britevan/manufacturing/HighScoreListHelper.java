/*
 * Links the end of a game to its high score list. handleGameOver checks whether a score beats the
 * lowest stored one and, if it does, pushes a text-entry screen prefilled with the last name
 * entered. When that value changes, the listener saves the name in the settings model and through
 * a set command, adds the entry to the list (which stores it), and pushes an HTML table of all
 * slots with the new entry in bold. All data lives under one topic, and the key prefix keeps each
 * game's keys apart.
 */
package britevan.manufacturing;

import britevan.gui.MessageScreen;
import britevan.gui.menu.AlphaEditScreen;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SettingsModel;

/**
 * Kills two (or three) birds with one stone.
 * 1) Displays high scores as HTML
 * 2) Enters and/or updates one high score.
 * 3) Keeps a record of the name most recently entered.
 */
public class HighScoreListHelper {
    /**
     * Shared by every instance; only the constructor's prefix separates one game's scores and last
     * name from another's.
     */
    final private static String topic = "system";

    final private String description;
    final private String prefix;
    final private HighScoreList highScoreList;
    final private SettingsModel settingsModel;

    /**
     * Building the list loads it at once, so this constructor can throw the RuntimeException from
     * a failed load.
     */
    public HighScoreListHelper(final String descr, final String prefix) {
        this.description = descr;
        this.prefix = prefix;
        this.highScoreList = new HighScoreList(topic, prefix);
        this.settingsModel = MeasurementFactory.instance().getSettingsModel(topic);
    }

    public String getTopic() {
        return topic;
    }

    /**
     * For prefix "tt" this gives "ttlastEntered".
     */
    public String getKeyLastNameEntered() {
        return prefix + "lastEntered";
    }

    /**
     * Strictly greater: a score equal to the lowest stored one does not qualify, and then no
     * screen is shown at all. With all slots at 0, a score of 0 never enters.
     */
    public void handleGameOver(final int score, final int level) {
        if (score > highScoreList.getMinScore()) {
            // new high score: ask for the player's name
            final String keyLastNameEntered = getKeyLastNameEntered();
            String lastEntered = settingsModel.getString(keyLastNameEntered);
            // A missing name becomes an empty string so the edit screen starts blank.
            if (lastEntered == null)
                lastEntered = "";

            final Value result = Value.createValue("New high score! Enter your name:", lastEntered);
            // This body runs only when the edit screen changes the value, after handleGameOver has
            // returned, and it uses the score and level captured from this call. Each valueChanged
            // call adds another entry.
            result.addValueListener(new ValueListener() {
                public void valueChanged(ValueInterface value) {
                    final String enteredName = value.toString();
                    // The name goes into the settings model that handleGameOver reads next time,
                    // and is also sent as a set command on the topic.
                    settingsModel.set(keyLastNameEntered, enteredName);
                    Command cmd = Command.makeSetCommand(topic);
                    cmd.addProperty(keyLastNameEntered, enteredName);
                    MeasurementFactory.instance().getCommandProcessor().send(cmd);

                    final HighScoreList.Entry e = new HighScoreList.Entry(score, level, enteredName);
                    // addEntry sorts and stores; e is now the same object held in the list, which
                    // lets showHighScores mark it.
                    highScoreList.addEntry(e);

                    showHighScores(e);
                }
            });
            MeasurementFactory.instance().getScreenManager().pushScreen(new AlphaEditScreen(result));
        }
    }

    /**
     * Builds one row per slot. A row is bold only when its entry is the same object as e, judged
     * by identity and not by equal values. So null highlights nothing, and an entry pushed out of
     * the top slots is not marked.
     */
    public void showHighScores(final HighScoreList.Entry e) {
        final StringBuffer buf = new StringBuffer();
        buf.append("<html><body><h1>").append(description).append(" - High Scores</h1><br><br>");
        buf.append("<table>");

        buf.append("<tr>");
        buf.append("<td width=\"10%\"><b>Rank</b></td>");
        buf.append("<td width=\"25%\"><b>Score</b></td>");
        buf.append("<td width=\"10%\"><b>Level</b></td>");
        buf.append("<td width=\"55%\"><b>Name</b></td>");
        buf.append("</tr>");

        for (int i = 0; i < highScoreList.size(); i++) {
            final HighScoreList.Entry it = highScoreList.getEntry(i);
            final boolean highlighted = (it == e);
            final String us = (highlighted) ? "<b>" : "";
            final String fromus = (highlighted) ? "</b>" : "";

            buf.append("<tr>");
            // Rank is the 1-based slot, so slot 0 shows as 1.
            buf.append("<td width=\"10%\">").append(us).append(i + 1).append(fromus).append("</td>");
            buf.append("<td width=\"25%\">").append(us).append(it.getScore()).append(fromus).append("</td>");
            buf.append("<td width=\"10%\">").append(us).append(it.getLevel()).append(fromus).append("</td>");
            buf.append("<td width=\"55%\">").append(us).append(it.getName()).append(fromus).append("</td>");
            buf.append("</tr>");
        }

        buf.append("</table></body>");
        final MessageScreen ms = new MessageScreen(buf.toString(), true, 0);
        MeasurementFactory.instance().getScreenManager().pushScreen(ms);
    }
}//=====================================================

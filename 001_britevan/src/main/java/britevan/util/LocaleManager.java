/*
 * Chooses the UI locale once, when the class loads: first from the "locale" system property, then
 * the default locale in unit-test mode, then a stored file. It offers the locales listed in the
 * britevan/locales.dat resource as a Language list actuator, with each entry named in the current
 * locale. When the actuator's conversion sends, the selected locale is written to the file and a
 * GUI restart is requested; currentLocale itself only changes on the next class load. The static
 * fields depend on each other and are set up in textual order.
 */
package britevan.util;

import britevan.gui.RestartScreen;
import britevan.gui.valueobject.Value;
import britevan.measurement.Command;
import britevan.measurement.ListActuator;
import britevan.measurement.WebplugConversion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Vector;

public class LocaleManager {
	
	/**
	 * Declared first because the initializers below log while the class is still loading.
	 */
	private static final Logger logger = LogManager.getLogger(LocaleManager.class);
	
	/**
	 * Must be set before localeValues, since each LocaleValue takes its display name from
	 * getCurrentLocale().
	 */
	private static Locale currentLocale = selectLocaleToUse();
	
	private static final Value[] localeValues = getLocaleValues();
	
	private static Locale getLocaleFromSystemProperty() {
		String prop = System.getProperty("locale");
		if(prop == null) {
			return null;
		}
		return parseLocaleCode(prop);
	}

	public static Locale getCurrentLocale() {
		return currentLocale;
	}
	
	public static Locale[] getAvailableLocales() {
		// Each trimmed, non-blank line not starting with # is parsed as a locale code; after an
		// IOException the locales read so far are still returned.
		BufferedReader availableLocalesReader = new BufferedReader(new InputStreamReader(ClassLoader.getSystemResourceAsStream("britevan/locales.dat"))); 
		Vector tmpVector = new Vector();
		String line;
		try {
			while((line = availableLocalesReader.readLine()) != null) {
				line = line.trim();
				if((line.length() != 0) &&  // skip blank lines
				   !line.startsWith("#")) { // skip comments
					tmpVector.addElement(parseLocaleCode(line));
				}
			}
		}
		catch (IOException e) {
			logger.error("Couldn't load available locales", e);
		}
		finally {
			try {
				availableLocalesReader.close();
			} catch(Exception ignored) { }
		}
		Locale[] locales = new Locale[tmpVector.size()];
		tmpVector.copyInto(locales);
		return locales;
	}

	/**
	 * Created after localeValues, so it receives the filled array rather than null.
	 */
	private static ListActuator localeActuator = new ListActuator("", "", "", localeValues) {
		public String getLabel() {return Text.Language;}
	};
	
	public static ListActuator getLocaleActuator() {
		return localeActuator;
	}
	
	private static Value[] getLocaleValues() {
		Locale[] locales = getAvailableLocales();
		LocaleValue[] values = new LocaleValue[locales.length];
		for(int i=0; i<locales.length; i++) {
			Locale l = locales[i];
			values[i] = new LocaleValue(l);
		}
		return values;
	}


	static {
		// Runs after all the static fields above, so the actuator and current locale both exist;
		// the initial selection is the locale chosen at load time.
		localeActuator.setWebPlugConversion(new LocaleWebplugConversion(localeActuator));
		localeActuator.setValueObject(new LocaleValue(currentLocale));
	}

	/**
	 * Value whose value object is a Locale; only string input is supported, and setValue(String)
	 * parses codes such as "de_CH".
	 */
	private static class LocaleValue extends Value {
		public LocaleValue(Locale l) {
			super(LocaleData.getDisplayName(l, getCurrentLocale()), l);
		}

		public LocaleValue(String localeCode) {
			this(parseLocaleCode(localeCode));
		}

		public boolean isValid(String s) {
			return true;
		}

		public boolean isValid() {
			return true;
		}

		public long longValue() {
			throw new RuntimeException("not implemented");
		}

		public int intValue() {
			throw new RuntimeException("not implemented");
		}

		public boolean booleanValue() {
			throw new RuntimeException("not implemented");
		}

		public void setValue(long l) {
			throw new RuntimeException("not implemented");
		}

		public void setValue(String s) {
			changeValue(parseLocaleCode(s));
		}

		public void setValue(int i) {
			throw new RuntimeException("not implemented");
		}
		
		public Locale getLocale() {
			return (Locale)getValueObject();
		}
	}
	
	/**
	 * Only send() does any work; the topic, property and command methods are empty stubs.
	 */
	private static class LocaleWebplugConversion implements WebplugConversion {
		
		private ListActuator actuator;

		public LocaleWebplugConversion(ListActuator actuator) {
			this.actuator = actuator;
		}

		public String getTopic() { return ""; }

		public String getPropertyName() { return ""; }


		public Command buildInitialGet(Command c) {
			return c;
		}

		public void receive(Command c) {
			// do nothing
		}

		public void send(Command c) {
			// do nothing
		}

		public void send() {
			// Saves the choice for the next start and prompts for restart, because currentLocale
			// is only read at class load.
			storeLocale(((LocaleValue)actuator.getSelectedValue()).getLocale());
			RestartScreen.promptForRestart(RestartScreen.restartGUI);
		}
	}

	private static Locale selectLocaleToUse() {
		Locale fromProperty = getLocaleFromSystemProperty();
		if (fromProperty != null) {
			return fromProperty;
		}
		if (RuntimeConfiguration.isUnitTestMode()){
			return Locale.getDefault();
		}
		return retreiveLocale();
	}

	/**
	 * Reads the first line of the file, trimmed; a missing file, an empty file or a read error
	 * each fall back to the default locale.
	 */
	private static Locale retreiveLocale() {
		File f = new File(getLocaleFilePath());

		if(!f.exists()) {
			logger.info("No locale set, using default.");
			return Locale.getDefault();
		}

		BufferedReader r = null;

		try {
			r = new BufferedReader(new FileReader(f));
			String line = r.readLine();
			if (line == null) {
				logger.error("Error reading locale from file");
				return Locale.getDefault();
			}
			line = line.trim();
			return parseLocaleCode(line);
		}
		catch(IOException ioe) {
			logger.error("Error reading locale from file");
			return Locale.getDefault();
		}
		finally {
			try {
				if(r != null) r.close();
			}
			catch(IOException ioe) { }
		}

	}

	/**
	 * Writes Locale.toString(), e.g. "de_CH", which parseLocaleCode reads back; write errors are
	 * only logged.
	 */
	private static void storeLocale(Locale locale) {
		FileWriter w = null;

		try {
			w = new FileWriter(getLocaleFilePath());
			w.write(locale.toString());
		} catch(IOException e) {
			logger.error("Error writing locale to file", e);
		}
		finally {
			try {
				if(w != null) w.close();
			}
			catch(IOException ioe) { }
		}
	}

	/**
	 * Embedded systems use a fixed flash path; elsewhere the file lives in java.io.tmpdir.
	 */
	private static String getLocaleFilePath() {
		if(RuntimeConfiguration.isEmbedded()) {
			return "/flash/egGui/locale";
		}
		return new StringBuffer().append(System.getProperty("java.io.tmpdir")).append("/.egGui_locale").toString();
	}

	/**
	 * Splits on up to two underscores: "en_US_POSIX" gives pos1 2 and pos2 5, so language "en",
	 * country "US" and variant "POSIX"; "fr" gives language only.
	 */
	private static Locale parseLocaleCode(String code) {
		String language, country, variant;

		int pos1 = code.indexOf('_');
		if (pos1 < 0) {
			language = code;
			country = "";
			variant = "";
		}
		else {
			language = code.substring(0, pos1);
			int pos2 = code.indexOf('_', pos1+1);
			if (pos2 < 0) {
				country = code.substring(pos1+1);
				variant = "";
			}
			else {
				country = code.substring(pos1+1, pos2);
				variant = code.substring(pos2+1);
			}
		}

		return new Locale(language, country, variant);
	}

}

/*
 * Builds an HTML page from a heading, paragraphs and list items that subclasses supply, and
 * renders it each time the screen is installed. It also works out installable options.
 * Comma-separated option numbers from the options bundle, plus any test entries, are compared with
 * the instrument's installed options. Those come from the reply to a getOptionList command, and
 * the numbers left over are named from the same bundle.
 */
package britevan.gui;

import britevan.gui.html.HTMLScreen;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.util.KeyValuePair;
import britevan.util.LocaleManager;

import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Builds an HTML page of option lists. Entries come from the "britevan.options" bundle and from the
 * instrument's reported option list.
 */
public abstract class ListOptionScreen extends HTMLScreen
{
	protected static final ResourceBundle optionBundle = 
		ResourceBundle.getBundle("britevan.options", LocaleManager.getCurrentLocale());
	/**
	 * These option numbers are strings, so they compare directly with entries split from the
	 * bundle and with values reported by the instrument.
	 */
	final protected String MAGIC_NUMBER_FOR_DCOUT_OPTION = "300";
	final protected String MAGIC_NUMBER_FOR_E1_OPTION = "710";
	final protected String MAGIC_NUMBER_FOR_T1_OPTION = "700";
	/**
	 * Static, so one test list is shared by every screen and appended to every bundle list read.
	 */
	private static String testEntryString = null;
	
    public abstract String getHeading();
    public abstract String getPreList();
    public abstract String getPostList();
    public abstract String[] getListData();

    public ListOptionScreen( ScreenManager manager, String initialText ) {
        super(manager, false, initialText);
    }

    public void installScreen(ScreenManager screenManager) {
        super.installScreen(screenManager);
        
        // The page is rebuilt on every install, so the subclass data is read again each time the
        // screen appears.
        htmlRenderer.setText(makeContent());
        htmlRenderer.render();
    }

	protected String makeContent() {
        String heading = getHeading();
        String preList = getPreList();
        String[] listData = getListData();
        String postList = getPostList();
        StringBuffer listPage = new StringBuffer("<html><body>");
        // A null or empty heading or paragraph is left out, but the ul element is always written,
        // empty when listData is null.
        if (heading !=null && heading.length() > 0) {
            listPage.append("<h1>"+heading+"</h1>");
        }
        if (preList != null && preList.length() > 0) {
            listPage.append("<p>"+preList+"</p>");
        }
        listPage.append("<ul>");
        if (listData != null) {
            for (int i=0; i < listData.length; ++i) {
                // Items go in verbatim, with no li markup added here.
                listPage.append(listData[i]);
            }
        }
        listPage.append("</ul>");
        if (postList!= null && postList.length() > 0) {
            listPage.append("<p>"+postList+"</p>");
        }
        listPage.append("</body></html>");
        return listPage.toString();
	}
	
	String getMakeContent() {
		return makeContent();
	}
	protected KeyValuePair[] getOptionsKeyValuePairs() {
		KeyValuePair[] optionsArray = 
			   (Command.getResultCommand(new Command("getOptionList"), "setOptionList")).getProperties();
		return optionsArray;
	}
	InstallableOption[] getInstallableList() {
		Vector toInstall = new Vector();
		Vector installedOptions = getInstalledOptions();
		Vector availableUserOptions = getAvailableUserOptions();
		for (int i = 0; i < availableUserOptions.size(); ++i) {
			// Keeps the order of the installable list. An entry repeated there is added once per
			// occurrence.
			if (!installedOptions.contains((String)availableUserOptions.elementAt(i)) ) {
				toInstall.addElement(availableUserOptions.elementAt(i));
			}
		}
		InstallableOption[] InstallableOptionArray = new InstallableOption[toInstall.size()];
		for (int j=0; j < InstallableOptionArray.length; ++j) {
       		String number = (String)toInstall.elementAt(j);
        	// ResourceBundle.getString throws MissingResourceException if an option number has no
        	// name entry.
        	String name = optionBundle.getString(number);
        	InstallableOptionArray[j] = new InstallableOption(number, name);
		}
        return InstallableOptionArray;        
	}
	
	protected Vector getInstalledOptions() {
		Vector installedOptionsVector = new Vector();
		KeyValuePair[] keyValuePairArray = getOptionsKeyValuePairs();
		for (int index = 0; index < keyValuePairArray.length; ++index) {
			String optionKey = keyValuePairArray[index].getKey();
			// Only pairs whose key begins with "option" count, and their value is taken as the
			// installed option number.
			if (optionKey.startsWith("option")) {
				String opt = keyValuePairArray[index].getValue();
				installedOptionsVector.addElement(opt);
			}
		}
		return installedOptionsVector;
	}
	
	protected Vector getAvailableFactoryOptions() {
		Vector v = splitAtCommas(getPropertyString("factory"));
		// get t1 and e1 option numbers
		boolean t1Installed = getInstalledOptions().contains(MAGIC_NUMBER_FOR_T1_OPTION);
	    boolean e1Installed = getInstalledOptions().contains(MAGIC_NUMBER_FOR_E1_OPTION);
	    // The T1 and E1 options exclude each other. An installed T1 hides E1, otherwise an
	    // installed E1 hides T1, and with neither installed both stay offered.
	    if (t1Installed) { 
	       v.removeElement(MAGIC_NUMBER_FOR_E1_OPTION);
	    } else if (e1Installed) {
	       v.removeElement(MAGIC_NUMBER_FOR_T1_OPTION);
	    }
		return v;
	}
	
	protected Vector getAvailableUserOptions() {
		Vector v = splitAtCommas(getPropertyString("installable"));
		// The DC output option is offered only when DC bias hardware is present.
		if (!MeasurementFactory.instance().isDcBiasHardwareAvailable()) {
			for (int i = 0; i < v.size(); ++i) {
			    String v1 = (String)v.elementAt(i);
			    if (v1.equals(MAGIC_NUMBER_FOR_DCOUT_OPTION)) {
			    	v.removeElementAt(i);
		     	}
		    }
		}
		return v;
	}
	
	String getPropertyString(String key) {
		// Test entries follow a comma: "300,700" with test string "710" becomes "300,700,710".
		return optionBundle.getString(key)+ft_testEntries();		
    }
    
	private static String ft_testEntries() {
		String opt = "";
		if (testEntryString != null) opt = ","+testEntryString;
		return opt;
	}
	
	/**
	 * Setting this affects every later lookup until it is set back to null.
	 */
	public static void setTestEntryString(String s) {
		testEntryString = s;
	}

	// support routines
	protected static Vector splitAtCommas(String text) {
	    // Tracing "700,710": index 3 adds "700" and last becomes 4. The next indexOf gives -1, so
	    // index becomes 7 and "710" is added. Last becomes 8, and 7 > 8 ends the loop.
	    Vector v = new Vector();
	    int last = 0;
	    int index = text.indexOf(',', 0);
	    if (index == -1) {
	         index = text.length();
	    } 
	    // The loop stops at the first empty field. "700,,710" yields only "700", a trailing comma
	    // adds nothing, and an empty text yields an empty Vector.
	    while (index > last) {
	        String substring = text.substring(last,index);
	        v.addElement(substring);
	        last = index+1;
	        index = text.indexOf(',', last);
	        if (index == -1) {
	              index = text.length();
	        }
	    }
	    return v;
    }
}

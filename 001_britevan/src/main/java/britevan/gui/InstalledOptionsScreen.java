/*
 * Lists installed options as HTML list items, taken from the key/value pairs whose keys start with
 * "option". An option is hidden when the options bundle has a hide<code>On entry whose
 * comma-separated list names any installed option. The heading comes from Text, and there is no
 * text before or after the list.
 */
package britevan.gui;

import britevan.util.KeyValuePair;
import britevan.util.Text;

import java.util.MissingResourceException;
import java.util.Vector;

public class InstalledOptionsScreen extends ListOptionScreen {

    public InstalledOptionsScreen(ScreenManager sm) {
        super(sm, Text.Installed_n_Options);
    }

    public String getHeading() {
        return Text.Installed_Options;
    }


    public String getPreList() {
        return null;
    }

    public String getPostList() {
        return null;
    }

    public String[] getListData() {
        KeyValuePair data[] = getOptionsKeyValuePairs();

        Vector optList = new Vector(20);
        for(int i = 0; i<data.length; i++) {
            if (data[i].getKey().startsWith("option")) {
                optList.addElement(data[i].getValue());
            }
        }

        // check for excluded options
        Vector excludedList = new Vector(5);
        for(int i = 0; i< optList.size(); i++) {
            // For order code X the key is hideXOn; a missing key makes getString throw
            // MissingResourceException, which is treated as no exclusion list.
            String rk = "hide" + optList.elementAt(i) + "On";
            String eList;
            try {
                eList  = optionBundle.getString(rk);
            } catch(MissingResourceException mre) {
                eList = null;
            }
            if( eList != null ){
                Vector excluded = splitAtCommas( eList );
                for( int j = 0; j < excluded.size(); j++ ) {
                    // this option is excluded if its on the list
                    if(optList.indexOf(excluded.elementAt(j)) >= 0)
                    {
                        // The break records the option once, even when several of its listed codes
                        // are installed.
                        excludedList.addElement(optList.elementAt(i));
                        break;
                    }
                }
            }
        }

        // remove the excluded items
        for(int i = 0; i< excludedList.size(); i++) {
            // Removal waits until after the scan, so every option is checked against the full
            // installed list; removeElement drops the first equal entry.
            optList.removeElement(excludedList.elementAt(i));
        }

        String[] retVal = new String[optList.size()];
        int pos = 0;
        for(int i = 0; i<optList.size(); i++) {
            String orderCode = (String)optList.elementAt(i);
            // getString throws if a remaining code has no description entry in the bundle.
            retVal[pos++] = "<li>" + orderCode + " -- " + optionBundle.getString( orderCode) + "</li>";
        }

        return retVal;

    }
}

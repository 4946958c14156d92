/*
 * Builds an HTML page of options that are available but not yet installed: a user-installable
 * section first, then a factory-installable one. Each section has a heading, an intro paragraph, a
 * bullet list or a no-options message, and a closing paragraph. Each list comes from removing the
 * superclass's installed options from its available user or factory options. Each item's
 * description is looked up in optionBundle by the option's name.
 */
package britevan.gui;

import britevan.util.Text;

import java.util.Vector;

public class FactoryInstallableOptionsScreen extends ListOptionScreen
{
	public FactoryInstallableOptionsScreen(ScreenManager sm)
	{
		super(sm, Text.Options);
	}

	/**
	 * Both sections are wrapped in a single html and body pair so they render as one document.
	 */
	protected String makeContent()
	{
		StringBuffer sb = new StringBuffer("<html><body>");
		sb.append(makeUserInstallList());
		sb.append(makeFactoryInstallList());
		sb.append("</body></html>");
		return sb.toString();
	}

	private String makeUserInstallList()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(makeHeading(getHeading2()));
		sb.append(makeParagraph(getPreList2()));
		sb.append(makeGuts(getUserInstallableListData(), Text.All_User_Options_have_been_installed));
		sb.append(makeParagraph(getPostList2()));
		// Three line breaks separate this section from the next.
		sb.append("<br><br><br>");
		return sb.toString();
	}

	private String makeFactoryInstallList()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(makeHeading(getHeading()));
		sb.append(makeParagraph(getPreList()));
		sb.append(makeGuts(getListData(), Text.SYSTEM_FACTORY_NO_OPTIONS_AVAILABLE));
		sb.append(makeParagraph(getPostList()));
		sb.append("<br><br><br>");
		return sb.toString();
	}

	/**
	 * A null or empty array shows the message as an h2 after a line break instead of an empty
	 * list. Items are appended exactly as given, so each must already be an li element.
	 */
	private String makeGuts(String[] options, String noOptionsMessage)
	{
		StringBuffer sb = new StringBuffer();
		if(options != null && options.length > 0)
		{
			sb.append("<ul>");
			for(int i = 0; i < options.length; i++)
				sb.append(options[i]);

			sb.append("</ul>");
		} else
		{
			sb.append("<br><h2>");
			sb.append(noOptionsMessage);
			sb.append("</h2>");
		}
		return sb.toString();
	}

	/**
	 * Null or empty text gives an empty string, so no empty paragraph tag is written.
	 */
	private String makeParagraph(String paragraphText)
	{
		String html = "";
		if(paragraphText != null && paragraphText.length() > 0)
		{
			html = "<p>" + paragraphText + "</p>";
		}
		return html;
	}

	/**
	 * Like makeParagraph, null or empty text produces no tag at all.
	 */
	private String makeHeading(String heading)
	{
		String html = "";
		if(heading != null && heading.length() > 0)
			html = "<h1>" + heading + "</h1>";
		return html;
	}


	private String getHeading2()
	{
        return Text.User_Installable_Options;
	}

	/**
	 * Keeps available options that are not installed, in the order they are available. Containment
	 * is tested with Vector.contains, which uses equals. For example, available A, B and C with A
	 * installed gives the items B and C, each written as "<li>name -- description</li>".
	 */
	private String[] getUserInstallableListData()
	{
		Vector listItems = new Vector();
		Vector installedOptions = getInstalledOptions();

		Vector availableUserOptions = getAvailableUserOptions();
				
		for(int i = 0; i < availableUserOptions.size(); i++)
		{
			if(!installedOptions.contains((String)availableUserOptions.elementAt(i)))
				listItems.addElement(availableUserOptions.elementAt(i));
		}
		String[] html = new String[listItems.size()];
		for(int i = 0; i < html.length; i++)
		{
			html[i] = "<li>" + (String)listItems.elementAt(i) + 
				" -- " +
				optionBundle.getString((String)listItems.elementAt(i)) + 
				"</li>";
		}

		return html;
	}

	/*
	 *  This is the paragraph above the list items.
	 */
	private String getPreList2()
	{
        return Text.SYSTEM_USER_OPTIONS_DESCRIPTION;
	}

	/*
	 * This is the paragraph below a user option list.
	 */
	private String getPostList2()
	{
        return Text.SYSTEM_USER_OPTIONS_INSTRUCTIONS;
	}

	/**
	 * <code>getHeading</code> returns the text displayed at the top of the
	 * factory installable option list.
	 *
	 * @return a <code>String</code> containing the heading text.
	 */
	public String getHeading()
	{
        return Text.Factory_Installable_Options;
	}

	public String getPreList()
	{
        return Text.The_following_options_may_be_added;
	}

	public String getPostList()
	{
        return Text.SYSTEM_FACTORY_OPTIONS_INSTRUCTIONS;
	}

	/**
	 * <code>getListData</code> returns the factory installable options that
	 * are available but not installed, as HTML list items.
	 *
	 * @return a <code>String[]</code> containing the appropriate options for
	 *         this UI screen.
	 */
	public String[] getListData()
	{
		Vector listItems = new Vector();
		Vector installedOptions = getInstalledOptions();

		Vector availableFactoryOptions = getAvailableFactoryOptions();
		
		// Same filtering as the user list, but over the factory options. An option that appears in
		// both available lists and is not installed is listed in both sections.
		for(int i = 0; i < availableFactoryOptions.size(); i++)
		{
			if(!installedOptions.contains(
					(String)availableFactoryOptions.elementAt(i)))
				listItems.addElement(availableFactoryOptions.elementAt(i));
		}
		String[] html = new String[listItems.size()];
		for(int i = 0; i < html.length; i++)
		{
			html[i] = "<li>" +
				(String)listItems.elementAt(i) +
				" -- " +
				optionBundle.getString((String)listItems.elementAt(i)) +
				"</li>";
		}

		return html;

	}
}

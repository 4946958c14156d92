package britevan.gui.html;

import britevan.util.LogManager;
import britevan.util.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HTMLToken
{
    /**
     * The class literal is resolved once through loadClass and cached in htmlTokenClass, so a
     * missing class surfaces as NoClassDefFoundError during static initialisation.
     */
    private static final Logger logger = LogManager.getLogger(
         HTMLToken.htmlTokenClass == null ? 
             HTMLToken.htmlTokenClass = loadClass("britevan.gui.html.HTMLToken") : HTMLToken.htmlTokenClass);
    private String text = "";        // The text associated with the token.
    private int tagType = 0; // The type of tag that this token represents.
    private int closeTagType = 0; // The type of closetag that this token represents.
    private Hashtable attributes = null;  // The attributes found in the token
    private boolean newLineBefore = false;   // Flag that indciates if a newline before the token.
    private boolean newLineAfter = false;    // Flag that indciates if a newline after the token.
    private boolean drawLine = false;    // Flag that indciates if a line should be draw before the token.
    private boolean startTag = false;    // Flag that indicates if this token is associated with a start or close tag.

    public HTMLToken(String text, int tagType)
    {
        setText(text);
        setTagType(tagType);
    }

    public HTMLToken(String text, int tagType, int closetagType)
    {
        setText(text);
        setTagType(tagType);
        setCloseTagType(closetagType);
    }

    public void setText(String text)
    {
        this.text = text;
    }

    private void setTagType(int tagType)
    {
        this.tagType = tagType;
    }

    private void setNewLineBefore(boolean newline)
    {
        newLineBefore = newline;
    }

    private void setNewLineAfter(boolean newline)
    {
        newLineAfter = newline;
    }

    private void setDrawLine(boolean line)
    {
        drawLine = line;
    }

    private void setCloseTagType(int tagType)
    {
        closeTagType = tagType;
    }

    private void setAttributes(Hashtable attributes)
    {
        this.attributes = attributes;
    }

    private void setStartTag(boolean tag)
    {
        startTag = tag;
    }

    public String getText()
    {
        return text;
    }

    public int getTagType()
    {
        return tagType;
    }

    public boolean isNewLineBefore()
    {
        return newLineBefore;
    }

    public boolean isNewLineAfter()
    {
        return newLineAfter;
    }

    public boolean isDrawLine()
    {
        return drawLine;
    }

    public int getCloseTagType()
    {
        return closeTagType;
    }

    public boolean isStartTag()
    {
        return startTag;
    }


    /**
    * Returns the specified attribute associated with the token.
    *
    * @param attribute the token attribute (i.e., HREF, FACE, etc.)
    * @return the attribute value.
    **/
    public String getAttribute(String attribute)
    {
        try
        {
            if (attributes == null) return null;
            return (String) attributes.get(attribute);
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    /**
    * Finds a link attribute (i.e., HREF) associated with the token.
    *
    * @return the HREF attribute value.
    **/
    public String getLinkPage()
    {
        try
        {
            // Without an HREF attribute the token's own text is used as the link target.
            String linkValue = getAttribute("HREF");
            if (linkValue != null) return linkValue;
            return getText();
        }
        catch(Exception ex)
        {
            return getText();
        }
    }

    /**
    * Returns attributes found in the token.
    *
    * @param token the token attributes.
    * @return Hashtable containing key=value attribute pairs.
    **/
    private static Hashtable determineAttributes(String token)
    {
        try
        {
            StringTokenizer tok = new StringTokenizer(token);
            Hashtable attrib = new Hashtable(7);

            while (tok.hasMoreTokens())
            {
                String found = tok.nextToken();
                // Words without '=' are skipped, so a bare attribute such as NOWRAP is never
                // stored.
                int pos = found.indexOf("=");
                if (pos >= 0)
                {
                    try
                    {
                        // Keys are upper-cased so lookups like getAttribute("HREF") match whatever
                        // case the source used; values keep their case.
                        String key = found.substring(0,pos).toUpperCase();
                        // Quotes become spaces before trimming, so HREF="a.htm" gives a.htm; a
                        // quoted value containing spaces is split by the tokenizer and only its
                        // first word survives.
                        String value = found.substring(++pos).replace('"',' ').trim();
                        attrib.put(key, value);
                    }
                    catch(Exception ex)
                    {
                    }
                }
            }

            // An empty table is reported as null so the token keeps a null attribute set.
            if (attrib.size() != 0) return attrib;
            return null;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    public static int determineTagType(String token)
    {
        try
        {
            // Only the first 24 entries of HTMLTag.TAGS are checked; an unmatched name, or any
            // exception, maps to type 0.
            for (int i = 0; i < 24; i++)
            {
                if (token.toUpperCase().equals(HTMLTag.TAGS[i])) return i;
            }
            return 0;
        }
        catch(Exception ex)
        {
            return 0;
        }
    }

    /**
    * Sets the flags to indicate what things should happen before and after the token. Only make sense for certain tags.
    *
    **/
    private void handleLines()
    {
        try
        {
            // Start-tag and close-tag types are checked independently, so a token can pick up
            // newline flags from both switches.
            switch(getTagType())
            {
                case 1:    // Fall through
                case 2:    // Fall through
                case 3:    // Fall through
                case 4:    // Fall through
                case 5:    // Fall through
                case 6:
                    setNewLineAfter(true);
                    break;
                case 10:
                    setNewLineBefore(true);
                    break;
                case 11:
                    setNewLineBefore(true);
                    setDrawLine(true);
                    break;
                case 13:
                    setNewLineBefore(true);
                    setNewLineAfter(true);
                    break;
                case 18:
                    setNewLineBefore(true);
                    break;
                case 21:
                    setNewLineBefore(true);
                    break;
                default:
                    break;

            }
            switch(getCloseTagType())
            {
                case 14:
                    setNewLineBefore(true);
                    break;
                case 22:
                    setNewLineBefore(true);
                    break;
                default:
                    break;

            }
        }
        catch(Exception ex)
        {
        }
    }

    /**
    * Converts a token string into an HTML token object.
    *
    * @param token the token to convert.
    * @return The HTMLToken object represented by the token.
    **/
    public static HTMLToken handleToken(String token)
    {
        try
        {
            int closepos = token.indexOf(">");
            if (closepos == -1)
            {
                return new HTMLToken(token, 0);
            }

            // Both positions are whole-string searches, so a space or slash after the '>' is found
            // too; the later checks against closepos compensate.
            int endpos = token.indexOf(" ");       // Assume the token name ends at first space.
            int start = token.indexOf("/");         // Assume there is a / if this is an ending tag.
            int closetagType = 0;
            boolean isStart = false;


            // Only a '/' at index 0 marks a close tag; a slash inside an attribute value such as
            // HREF=a/b leaves the token a start tag.
            if (start == 0)                // If we find a closetag.
            {
                // The close tag name ends at whichever comes first, the space or the '>'; for
                // "/B>text" that is index 2, giving the name "B".
                int tempendpos = (endpos == -1 || endpos > closepos) ? closepos : endpos;
                if (tempendpos < 0)
                {
                    tempendpos = 0;
                }
                closetagType = HTMLToken.determineTagType(token.substring(1,tempendpos));
            }
            else isStart = true;

            int startpos = closepos;
            Hashtable attributes = null;
            // Attributes are parsed only when a space falls before the '>'; for "A HREF=x>go"
            // endpos is 1 and closepos is 8, so " HREF=x" is parsed and the name is "A".
            if (endpos >= 0 && closepos > endpos)
            {
                startpos = endpos;
                attributes = determineAttributes(token.substring(endpos, closepos));
            }

            // For a close tag this takes the text up to the space or '>', including the leading
            // '/', which normally matches no entry and yields type 0.
            int type =  HTMLToken.determineTagType(token.substring(0,startpos));

            // Everything after the first '>' becomes the token's display text, and may be empty.
            String text = token.substring(++closepos);
            HTMLToken newToken = new HTMLToken(text, type, closetagType);
            if (attributes != null) newToken.setAttributes(attributes);
            newToken.setStartTag(isStart);
            newToken.handleLines();
            return newToken;
        }
        catch(Exception ex)
        {
            // Any failure here, such as a null token, is logged and turns into a null return that
            // callers must handle.
            logger.debug("Exception handling token '" + token + "'." + ex);
            return null;
        }
    }

    public String toString()
    {
        StringBuffer string = new StringBuffer();
        string.append("text: " + text);
        // Indexes HTMLTag.TAGS directly, so a type outside that array throws here.
        string.append("; type: " + tagType + "<" + HTMLTag.TAGS[tagType] + ">");
        string.append("; ctype: " + closeTagType + "</" + HTMLTag.TAGS[closeTagType] + ">");
        if (attributes != null)
        {
            for (Enumeration e = attributes.keys(); e.hasMoreElements();)
            {
                String key = (String) e.nextElement();
                string.append("\n" + key + "=" + attributes.get(key));
            }
        }
        return string.toString();
    }

    static Class htmlTokenClass;
    static Class loadClass(String className)
    {
        try 
        {
            Class clazz = Class.forName(className);
            return clazz;
        } 
        catch (ClassNotFoundException e) 
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

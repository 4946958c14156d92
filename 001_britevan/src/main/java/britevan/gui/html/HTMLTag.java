/*
 * Numbers HTML tags and maps each number to its tag name. Each TAG_ constant is an index into
 * TAGS, so TAGS[TAG_ANCHOR] is "A" and TAGS[TAG_PLAIN] is the empty string.
 */
package britevan.gui.html;

public class HTMLTag {
  public final static int TAG_PLAIN = 0;
  public final static int TAG_H1 = 1;
  public final static int TAG_H2 = 2;
  public final static int TAG_H3 = 3;
  public final static int TAG_H4 = 4;
  public final static int TAG_H5 = 5;
  public final static int TAG_H6 = 6;
  public final static int TAG_BOLD = 7;
  public final static int TAG_ITALIC = 8;
  public final static int TAG_ANCHOR = 9;
  public final static int TAG_BREAK = 10;
  public final static int TAG_RULE = 11;
  public final static int TAG_PREFORMAT = 12;
  public final static int TAG_TABLE = 13;
  public final static int TAG_TR = 14;
  public final static int TAG_TD = 15;
  public final static int TAG_HTML = 16;
  public final static int TAG_BODY = 17;
  public final static int TAG_PARAGRAPH = 18;
  public final static int TAG_IMAGE = 19;
  /**
   * Its name in TAGS is the comment opener "!--", not a letter name.
   */
  public final static int TAG_COMMENT = 20;
  public final static int TAG_LI = 21;
  public final static int TAG_UL = 22;
  public final static int TAG_OL = 23;

  /**
   * Must equal the length of TAGS; a new tag needs a constant, an entry at that same position and
   * a higher count.
   */
  public static final int TAG_COUNT = 24;
  public static final String TAGS[] = {
      "",
      "H1",
      "H2",
      "H3",
      "H4",
      "H5",
      "H6",
      "B",
      "I",
      "A",
      "BR",
      "HR",
      "PRE",
      "TABLE",
      "TR",
      "TD",
      "HTML",
      "BODY",
      "P",
      "IMG",
      "!--",
      "LI",
      "UL",
      "OL",};
}

/*
 * Builds an in-memory tree of file names. Each node holds a name, a directory flag, its parent and
 * a lazily created Vector of children, and addChild links both directions. Children are sorted by
 * name only when a listing is rendered, and childrenSorted stops repeat sorts until another child
 * is added.
 */
package britevan.util;

import java.io.File;
import java.util.Vector;

public class FileNode {
  private String  filename         = null;
  private Vector  children         = null;
  private boolean directoryNode    = false;
  private FileNode parent          = null;
  private boolean childrenSorted	= false;

  public FileNode(String name) {
    filename = name;
  }

  public void addChild(FileNode child) {
    // The flag is cleared before the null check, so even addChild(null) makes the next listing
    // sort again.
    childrenSorted = false;
    if(null == children) children = new Vector();
    if(null == child) return; //a null child only creates the child list
    children.addElement(child);
    child.setParent(this);
  }

  public FileNode getChild(String name) {
      if(children==null)
	  return null;
      int l = children.size();
      for(int i=0; i<l; i++) {
	  FileNode fn = (FileNode)children.elementAt(i);
	  // Returns the first child with an equal name; addChild accepts duplicates, so later ones are
	  // never found here.
	  if(fn.getFilename().equals(name)) return fn;
      }
      return null;
  }

  public void sortChildren() {
      if(childrenSorted) return;
      
      if(children==null) {
	  childrenSorted = true;
	  return;
      }

      //simple exchange sort by filename
      int l = children.size();
      // Position i is compared with each later child and swapped whenever the later name is
      // smaller; String.compareTo orders by char value, so uppercase names come before lowercase.
      for(int i=0; i<l-1; i++) {
	  FileNode fn1 = (FileNode)children.elementAt(i);

	  for(int j=i+1; j<l; j++) {
	      FileNode fn2 = (FileNode)children.elementAt(j);

	      if(fn1.getFilename().compareTo(fn2.getFilename())>0) {
		  children.setElementAt(children.elementAt(j), i);
		  children.setElementAt(fn1, j);
		  // Re-reads position i so the remaining comparisons use the smaller name just placed
		  // there.
		  fn1 = (FileNode)children.elementAt(i);
	      }
	  }
      }
      childrenSorted = true;
  }

  public void setDirectoryNode(boolean yahboi) {
    directoryNode = yahboi;
  }

  public boolean isDirectoryNode() {
    return directoryNode;
  }

  public void setParent(FileNode parent) {
    this.parent = parent;
  }

  public FileNode getParent() {
    return parent;
  }

  public String getFilename() {
    return filename;
  }

  public String getQualifiedFilename() {
    StringBuffer buf = new StringBuffer();
    if(parent!=null) buf.append(parent.getQualifiedFilename());
    // The separator goes in only after a non-empty parent path, so root "a" with child "b" gives
    // "a/b" where the separator is a slash.
    if(buf.length()>0) buf.append(File.separator);
    buf.append(filename);
    return buf.toString();
  }

  public String getFileTree() {
    return getFileTree(0);
  }

  public String getFileTreeAsHTML() {
    return getFileTreeAsHTML(0);
  }

  public String getFileTreeAsHTML(int indent) {
      StringBuffer result = new StringBuffer();
      StringBuffer pre = new StringBuffer();
      for(int i=0;i<indent;i++) pre.append("...");
      // Each level adds three dots, and an indented line gets a "|- " marker, so a child at indent
      // 1 renders as "...|- name<BR>".
      if(pre.length()>0) pre.append("|- ");

      result.append(pre.toString()+filename+(directoryNode?File.separator:"")+"<BR>\n");
      if(children!=null) {
	  sortChildren();
	  int l = children.size();
	  for(int i=0;i<l;i++) result.append(((FileNode)children.elementAt(i)).getFileTreeAsHTML(indent+1));
      }

      return result.toString();
  }

  public String getFileTree(int indent) {
    StringBuffer result = new StringBuffer();
    StringBuffer pre = new StringBuffer();
    for(int i=0;i<indent;i++) pre.append("\t");

    result.append(pre.toString()+filename+(directoryNode?File.separator:"")+"\n");
    if(children!=null) {
      sortChildren();
      int l = children.size();
      for(int i=0;i<l;i++) result.append(((FileNode)children.elementAt(i)).getFileTree(indent+1));
    }

    return result.toString();
  }

  public String toString() {
    return filename;
  }
}

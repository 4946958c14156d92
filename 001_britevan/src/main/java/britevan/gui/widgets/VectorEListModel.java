/*
 * Wraps the caller's Vector by reference rather than copying it, so changes made straight to that
 * Vector show up in size and getItem but send no change notice. Only insertItem and deleteItem
 * check the index, change the Vector and then call fireListDataChanged.
 */
package britevan.gui.widgets;

import java.util.Vector;

/** Adapts a Vector as an EListModel just like DefaultListModel does.
 */
public class VectorEListModel extends AbstractEListModel {
    
    private final Vector items;
    
    public VectorEListModel( final Vector items ) {
        this.items = items;
    }//----------------------------------------------
   
    public int size() {
        return items.size();
    }//----------------------------------------------
    
    public Object getItem( int index ) {
        return items.elementAt( index );
    }//----------------------------------------------

    /**
     * Valid insert positions run from 0 through size inclusive, so an index equal to size appends:
     * with 3 items, index 3 appends and index 4 throws.
     */
    public void insertItem( final int index, final Object item ) {
        if( index >= 0 && index <= size() ) {
            items.insertElementAt( item, index );
            fireListDataChanged();
        } else {
            throw new IndexOutOfBoundsException(
                "index "+index+" invalid, size="+size() );
        }
    }//----------------------------------------------

    /**
     * Unlike insertItem, an index equal to size is rejected here, because only 0 through size-1
     * name an existing element.
     */
    public void deleteItem( final int index ) {
        if( index >= 0 && index < size() ) {
            items.removeElementAt( index );
            fireListDataChanged();
        } else {
            throw new IndexOutOfBoundsException(
                "index "+index+" invalid, size="+size() );
        }
    }//----------------------------------------------
    
}//=================================================

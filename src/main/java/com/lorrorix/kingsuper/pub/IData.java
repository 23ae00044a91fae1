/*
 * Lets a holder of list data be told to refresh and be asked for its list for a given lIndex.
 */
package com.lorrorix.kingsuper.pub;

import java.util.List;

public interface IData {
    
    public void notifyDataSet();

    public List getData(int lIndex);
}

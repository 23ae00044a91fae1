/*
 * Base listener whose onChange, onAdd and onRemove hooks do nothing, so subclasses override only
 * the events they need. It carries an arbitrary cursor object.
 */
package com.lorrorix.kingsuper.pub;

import java.util.Map;

public class OnReceiveListener {

    public Object cursor = null;

    public OnReceiveListener(Object sCursor) {
        cursor = sCursor;
    }

    public void onChange(String[] keyWord, String[] note) {

    }

    public void onAdd(Map<String, String> note) {

    }

    public void onRemove(int pos) {

    }

    /**
     * The cast is unchecked, so a mismatch fails only where the caller assigns the result.
     */
    public <T> T getCursor() {
        return (T) cursor;
    }
}

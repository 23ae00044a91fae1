/*
 * Subclasses JPush's WakedResultReceiver as is, adding and overriding nothing.
 */
package com.lorrorix.kingsuper.liaotian;

import cn.jpush.android.service.WakedResultReceiver;

public class MyWakedResultReceiver extends WakedResultReceiver {

}

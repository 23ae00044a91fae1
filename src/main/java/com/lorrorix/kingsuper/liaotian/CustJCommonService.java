/*
 * Subclasses JPush's JCommonService as is, adding and overriding nothing.
 */
package com.lorrorix.kingsuper.liaotian;

import cn.jpush.android.service.JCommonService;

public class CustJCommonService extends JCommonService {

}

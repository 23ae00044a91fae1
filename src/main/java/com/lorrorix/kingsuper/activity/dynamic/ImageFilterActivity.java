/*
 * Declares an empty FragmentActivity subclass that adds no behavior.
 */
package com.lorrorix.kingsuper.activity.dynamic;

import android.support.v4.app.FragmentActivity;

public class ImageFilterActivity extends FragmentActivity{
}

/*
 * A video matching screen that only runs the base activity's onCreate and sets no layout of its
 * own.
 */
package com.lorrorix.kingsuper.activity.match;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorrorix.kingsuper.activity.common.BaseActivity;

//视频匹配
public class MatchingActivity  extends BaseActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

/*
 * The entry point through which an optional module is handed an activity.
 */
package com.belletec.eventAnalyzer.implement;

import android.app.Activity;

/**
 * 可选模块的初始化入口
 */
public interface IModuleInit {
    void init(Activity activity);
}

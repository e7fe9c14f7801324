/*
 * Stand-in for the Baidu Frontia SDK's FrontiaApplication: a plain Application; the SDK set-up it
 * did is not needed by the stand-ins.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}

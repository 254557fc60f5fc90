// Stand-in for the uni-app mini-program SDK: base of a module the app registers with WXSDKEngine; does nothing here.
package io.dcloud.feature.uniapp.common;

public class UniModule {
}

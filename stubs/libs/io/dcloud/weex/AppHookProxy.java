// Stand-in for the uni-app mini-program SDK: hook a plugin gets at application start.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application app);
}

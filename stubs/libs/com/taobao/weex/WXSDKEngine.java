// Stand-in for the weex engine of the uni-app SDK: keeps the registered module classes by name; modules get the instance they run in.
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    public static final Map<String, Class<?>> modules = new HashMap<>();

    public static boolean registerModule(String name, Class<?> moduleClass) {
        modules.put(name, moduleClass);
        return true;
    }

    public abstract static class DestroyableModule {
        /** The instance the module runs in; set by whoever creates the module (the host driver). */
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}

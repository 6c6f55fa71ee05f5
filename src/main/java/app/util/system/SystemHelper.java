/*
 * Reads Android system properties through reflection on android.os.SystemProperties, whose
 * get(key, default) is not in the public SDK. RomInfo's static fields hold what the ROM detection
 * found.
 */
package app.util.system;

import java.lang.reflect.Method;

public class SystemHelper {
    /**
     * The ROM flavour that MyApplication detects once per process.
     */
    public static class RomInfo {
        public static String romName;
        public static String romVersion;

        /**
         * The system property as Android serves it, or an empty string when it is absent or
         * cannot be read.
         */
        public static String getSystemProperty(String key) {
            try {
                Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
                // A missing key returns the empty default, and a reflection failure returns the
                // same value, so callers cannot tell the two apart.
                return (String) get.invoke(null, key, "");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}

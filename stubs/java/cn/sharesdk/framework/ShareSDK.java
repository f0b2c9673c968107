// Stand-in for ShareSDK: hands out one in-memory Platform per name.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();
    /** What was shared, "platform title url" each, as the share service would have received it. */
    public static final List<String> SHARED = new ArrayList<String>();
    private static boolean sInited;

    /**
     * initSDK here only sets a flag that nothing reads, whereas ShareSDK's own initSDK sets up the
     * SDK.
     */
    public static void initSDK(Context context) {
        sInited = true;
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            sPlatforms.put(name, platform);
        }
        return platform;
    }
}

package com.galrotor.base.common.util;

import android.content.Context;
import android.content.res.Configuration;

import com.branefen.baselibs.utils.ResourceMan;

/**
 * 资源工具类
 */
public class ResourceUtils {

    public static int getStringId(Context context, String name) {
        return ResourceMan.getStringId(context, name);
    }

    /**
     * A context with the same configuration except a font scale of 1, so the system font size
     * setting does not resize the SDK's text.
     */
    public static Context createDefaultFontSizeConfigurationContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = 1;
        return context.createConfigurationContext(configuration);
    }
}

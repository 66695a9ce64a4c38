/*
 * Finds generated resource ids at run time from a name and a type, so layouts, view ids, strings,
 * drawables and colors can be referred to by name. Every public method delegates to getId with a
 * fixed type string.
 */
package com.branefen.baselibs.utils;

import android.content.Context;

/**
 * 按名称查找资源id
 */
public class ResourceMan {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    /**
     * Looks the name up in the app's own package; an unknown name gives 0.
     */
    private static int getId(Context context, String name, String type) {
        // The context's package name decides whose resources are searched. A library context
        // therefore resolves names in the host app's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

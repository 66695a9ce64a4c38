package com.galrotor.base.permissions;

/**
 * 权限说明弹窗的用户选择
 */
public interface RequestPermissionHandler {

    /**
     * The user agreed: go on with the system permission request.
     */
    void requestPermission(RequestPermissions permissions);

    /**
     * The user disagreed: skip the request.
     */
    void skipPermission(RequestPermissions permissions);
}

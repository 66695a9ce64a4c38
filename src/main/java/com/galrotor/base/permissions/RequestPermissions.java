package com.galrotor.base.permissions;

/**
 * 一次权限申请：申请状态与说明弹窗的文案
 */
public class RequestPermissions {

    /**
     * True while the system permission request is in progress; the rationale is not shown then.
     */
    public boolean requesting;

    public String rationaleTitle;

    public String rationaleDescription;
}

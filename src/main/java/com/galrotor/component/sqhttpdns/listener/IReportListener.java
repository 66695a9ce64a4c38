package com.galrotor.component.sqhttpdns.listener;

import java.util.Map;

/**
 * 质量上报监听器，由接入方实现，把HttpDns的上报事件转发出去
 */
public interface IReportListener {

    /**
     * @param moduleId 模块ID，如 207 配置接口、208 域名解析、209 逃生请求
     * @param eventId  事件ID
     * @param data     上报数据，值均为字符串
     */
    void onReport(String moduleId, String eventId, Map<String, String> data);
}

/*
 * Holds the parsed init response as six config sections, each with a getter and a setter. A
 * section stays null until its setter is called, so callers must check for null. The section
 * classes carry defaults such as Bugly enabled, ads shown and the agreement shown at init.
 */
package com.game.usdk.model;

import java.util.ArrayList;
import java.util.List;

public class GameURespOfInit {
	
	private UpdateConfig updateConfig;
	
	private NoticeConfig noticeConfig;
	
	private AgreementConfig agreementConfig;
	
	private DomainConfig domainConfig;
	
	private AdConfig adConfig;
	
	private BuglyConfig buglyConfig;

	public AdConfig getAdConfig() {
		return adConfig;
	}

	public AgreementConfig getAgreementConfig() {
		return agreementConfig;
	}
	
	public BuglyConfig getBuglyConfig() {
		return buglyConfig;
	}

	public DomainConfig getDomainConfig() {
		return domainConfig;
	}

	public NoticeConfig getNoticeConfig() {
		return noticeConfig;
	}

	public UpdateConfig getUpdateConfig() {
		return updateConfig;
	}

	public void setAdConfig(AdConfig adConfig) {
		this.adConfig = adConfig;
	}

	public void setAgreementConfig(AgreementConfig agreementConfig) {
		this.agreementConfig = agreementConfig;
	}
	
	public void setBuglyConfig(BuglyConfig buglyConfig) {
		this.buglyConfig = buglyConfig;
	}

	public void setDomainConfig(DomainConfig domainConfig) {
		this.domainConfig = domainConfig;
	}

	public void setNoticeConfig(NoticeConfig noticeConfig) {
		this.noticeConfig = noticeConfig;
	}

	public void setUpdateConfig(UpdateConfig updateConfig) {
		this.updateConfig = updateConfig;
	}

	
	
	/**
	 * BuglyConfig, AdConfig, DomainConfig, UpdateConfig and NoticeConfig are inner classes, so
	 * creating one needs an enclosing GameURespOfInit instance. AgreementConfig is static and
	 * needs none.
	 */
	public class BuglyConfig{
		
        public static final int STATE_ON = 1;
        public static final int STATE_OFF = 0;
		
		/**
		 * Bugly存储状态 1表示启用，0表示禁用
		 */
		public int state = STATE_ON;
		
	}
	
	
	
	public class AdConfig{
		/**
		 * 广告展示状态 1表示展示，0表示禁止
		 */
		public int state = 1;
	}
	
	/**
	 * The domain list starts out empty and mutable rather than null.
	 */
	public class DomainConfig{
		/**
		 * 域名
		 */
		public List<String> domain = new ArrayList<String>();
	}
	
	
	
	
	/**
	 * These are the values AgreementConfig.type takes: 1 shows the agreement at init and 2 shows
	 * it at login.
	 */
	public static final int TYPE_AGREEMENT_SHOW_ON_INIT = 1;
	public static final int TYPE_AGREEMENT_SHOW_ON_LOGIN = 2;
	
	/**
	 * isCheck is the text "1" or "0" rather than a boolean, and it defaults to checked.
	 */
	public static class AgreementConfig{
		/**
		 * 标题
		 */
		public String title = "";
		
		/**
		 * 消息内容
		 */
		public String msg = "";
		
		public String okText = "";
		
		/**
		 * 总协议地址
		 */
		public String url = "";
		
		/**
		 * 提示再次打开游戏时显示协议界面
		 */
		public String showAgainTips = "";
		
		/**
		 * 警告单选框的选中状态 0表示未选中，1表示选中 
		 */
		public String isCheck = "1";
		
		/**
		 * 展示类型，见 TYPE_AGREEMENT_SHOW_ON_INIT / TYPE_AGREEMENT_SHOW_ON_LOGIN
		 */
		public int type = TYPE_AGREEMENT_SHOW_ON_INIT;
	}
	
	
	
	
	public class UpdateConfig{
		/**
		 * 升级消息内容 
		 */
		public String updateMsg = "";
		
		/**
		 * 升级地址 
		 */
		public String updateUrl = "";
	}
	
	
	
	public class NoticeConfig{
		/**
		 * 公告标题
		 */
		public String title = "";
		
		/**
		 * 消息内容
		 */
		public String msg = "";
	}
	
	
	
	
}

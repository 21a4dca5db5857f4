/*
 * Lists the events passed around the player, each tagged with an EventType that the constructor
 * fixes once per constant. The three SYSTEM_ constants carry TYPE_SYS, REQ_ITEM_CHANGED and
 * USER_INTERACTION carry TYPE_USER, and every other constant carries TYPE_REQ. FTimerTask and
 * MessageFilter use these constants as Hashtable keys, so each constant maps to at most one
 * pending timer task and at most one registered handler.
 */
package com.evraren.player.message;

/**
 * 系统已经定义的操作事件 可以自己添加定义
 */
public enum Event {
	SYSTEM_INIT(EventType.TYPE_SYS), // 系统初始化
	SYSTEM_DESTORY(EventType.TYPE_SYS), // 系统销毁
	SYSTEM_DEVCHECK(EventType.TYPE_SYS), // 系统检测设备
	REQ_EXIT(EventType.TYPE_REQ), // 退出
	REQ_FORM_BACK(EventType.TYPE_REQ),
	REQ_MAIN_FORM_NAV_SELECT(EventType.TYPE_REQ), // 窗口变量操作
	REQ_MAIN_FORM_AIRONE_MANUAL(EventType.TYPE_REQ), // 显示空中网使用帮助
	// 本地媒体搜索 根据上导航标签处理不同的逻辑
	REQ_FORM_CONTEXT_NAV_LABEL(EventType.TYPE_REQ), // 变量操作
	REQ_FORM_LOCAL_SELECT(EventType.TYPE_REQ), // 变量操作
	REQ_FORM_LOCAL_INIT(EventType.TYPE_REQ), // 变量操作
	REQ_FORM_LOCAL_RECORD_PLAYMS(EventType.TYPE_REQ), // 变量操作
	REQ_FORM_LOCAL_REQIRE(EventType.TYPE_REQ),// 变量操作
	REQ_FORM_LOCAL_RESPONSE(EventType.TYPE_REQ),// 变量操作
	REQ_FORM_LOCAL_IMAGE_REFRESH(EventType.TYPE_REQ),// 变量操作
	REQ_MAIN_FORM_KEYBOARD_BACK(EventType.TYPE_REQ), // 按后退键
	REQ_FORM_SDCARD_FROM_LOCAL(EventType.TYPE_REQ),
	REQ_MAIN_FORM_LOCAL_NAV_SELECT(EventType.TYPE_REQ),
	REQ_MAIN_FORM_LOCAL_REFRESH_COUNT(EventType.TYPE_REQ),
	REQ_MAIN_FORM_LOCAL_SCAN_COUNT(EventType.TYPE_REQ),
	REQ_MAIN_FORM_OTHER_NAV_SELECT(EventType.TYPE_REQ),
	REQ_MAIN_FORM_AIRONE_NAV_SELECT(EventType.TYPE_REQ),
	REQ_MAIN_FORM_WATCHTV_NAV_SELECT(EventType.TYPE_REQ),
	REQ_MAIN_FORM_SET_NAV_SELECT(EventType.TYPE_REQ),
	REQ_MAIN_FORM_SDCARD_NAV_SELECT(EventType.TYPE_REQ),
	REQ_MAIN_FORM_MY_SPACE_DATA(EventType.TYPE_REQ),//数据展示
	REQ_MAIN_FORM_TV_WATCH_DATA(EventType.TYPE_REQ),//数据展示
	REQ_MAIN_FORM_HOT_EVENT_DATA(EventType.TYPE_REQ),//数据展示
	REQ_FORM_AIRONE_INIT_DATA(EventType.TYPE_REQ),//记录列表数据展示
	REQ_FORM_AIRONE_DATA_REFRESH(EventType.TYPE_REQ),//记录列表重新读取本地数据
	REQ_FORM_AIRONE_LISTUI_REFRESH(EventType.TYPE_REQ),//记录列表UI刷新
	REQ_PLAY(EventType.TYPE_REQ),
	REQ_PLAY_STOP_AFTER(EventType.TYPE_REQ),
	/**
	 * Named like a request but tagged TYPE_USER, so any code that branches on type groups it with
	 * USER_INTERACTION rather than with the other REQ_ constants.
	 */
	REQ_ITEM_CHANGED(EventType.TYPE_USER),
	REQ_DLNA(EventType.TYPE_REQ),
	REQ_LOGIN_SUCCESS(EventType.TYPE_REQ),
	USER_INTERACTION(EventType.TYPE_USER),
	REQ_NET_FORM_IP(EventType.TYPE_REQ), 
	REQ_FORM_LAN_ITEM_SELECT(EventType.TYPE_REQ), 
	REQ_FORM_LAN_DATAS(EventType.TYPE_REQ), 
	REQ_FORM_LAN_SCANOVER(EventType.TYPE_REQ), 
	REQ_FORM_LAN_SCANTIP(EventType.TYPE_REQ), 
	REQ_LOCAL_LOGIN(EventType.TYPE_REQ),
	REQ_REMOTE_LOGIN(EventType.TYPE_REQ),
	REQ_REMOTE_LOGIN_REFRESHUI(EventType.TYPE_REQ),
	REQ_RETURN_LOGIN(EventType.TYPE_REQ),
	REQ_RETURN_USERINFO(EventType.TYPE_REQ),
	REQ_RETURN_ENTRANCE(EventType.TYPE_REQ),

	REQ_FORM_LOADDING_SHOW(EventType.TYPE_REQ),//数据加载线程
	REQ_FORM_LOADDING_HIDE(EventType.TYPE_REQ),//数据加载线程
	REQ_FORM_PIC_ROTATE(EventType.TYPE_REQ),
	
	//空中学习机编辑切换
	REQ_FORM_AIRONE_LIST_TO_EDIT(EventType.TYPE_REQ),//空中学习机列表切换编辑
	REQ_FORM_AIRONE_EDIT_TO_LIST(EventType.TYPE_REQ),//空中学习机编辑切换到列表

	REQ_FORM_LAN_ERROR_NULL(EventType.TYPE_REQ),//局域网为空错误提示
	REQ_FORM_LAN_ERROR_NETWORK(EventType.TYPE_REQ),//局域网网络错误提示
	REQ_FORM_TV_REFRESH_PIC(EventType.TYPE_REQ), // 设置登录刷新用户头像
	REQ_FORM_FLASH_TO_MAIN(EventType.TYPE_REQ), // 进入主页面

	// 升级
	REQ_UPGRADE(EventType.TYPE_REQ), //升级
	REQ_TOAST(EventType.TYPE_REQ); //提示

	/**
	 * Category of this event, supplied by the constructor argument; read it to tell system,
	 * request and interaction events apart.
	 */
	public EventType type;

	/**
	 * Enum constructors are implicitly private; each constant above calls this once during class
	 * initialization.
	 */
	Event(EventType type) {
		this.type = type;
	}

	/**
	 * Nested, so code outside refers to it as Event.EventType; the constants above may name it
	 * before this declaration because Java allows that for member types.
	 */
	public enum EventType {
		TYPE_SYS, // 系统内部操作
		TYPE_REQ, // 用户发起的操作
		TYPE_USER, // 用户交互操作
	}
}

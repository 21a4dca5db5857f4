/*
 * One-shot event listeners, each stored in a static Hashtable under its own key. addEvent keeps
 * only the newest listener for a key. filter calls onMatchEvent only when a listener exists for
 * the key and accepts the event id, and then removes that listener.
 */
package com.evraren.player.airone;

import java.util.Hashtable;

/**
 * 
 * 匹配事件 只做一次匹配便会自动删除该匹配事件
 * 
 */
public class MatchEvent {
	
	
	public interface IMatchEvent
	{
		
		/**
		 * 
		 * 是否匹配该事件
		 * 
		 * @param eventId
		 */
		public boolean isMatchEvent(int eventId);
		
		/**
		 * 
		 * 当匹配该事件时回调该方法
		 */
		public void onMatchEvent();
		
		/**
		 * 
		 * 事件的key 针对某个事件可能会有多个调用方 key值用来区分这些对象 
		 */
		public String getEventKey();
	}
	
	
	/**
	 * Shared by all callers in the process, with at most one listener per key.
	 */
	static  Hashtable<String, IMatchEvent> datas=new Hashtable<String, IMatchEvent>();
	
	/**
	 * 添加事件
	 * @param ime
	 */
	public static void addEvent(IMatchEvent ime)
	{
		if(datas.containsKey(ime.getEventKey()))
		{
			datas.remove(ime.getEventKey());                                         
		}
		datas.put(ime.getEventKey(), ime);
	}
	
	
	
	/**
	 * 匹配事件
	 * @param key 事件的唯一识别号
	 * @param eventid 匹配的事件id
	 */
	public static void filter(String key,int eventid)
	{
		// A listener that rejects the id stays registered and waits for a later filter call.
		if(datas.containsKey(key)
				&&datas.get(key).isMatchEvent(eventid))
		{
			datas.get(key).onMatchEvent();
			datas.remove(key);
		}
	}
	
	

}

/*
 * Holds a bitmap object with its size, HD flag and song duration.
 */
package com.evraren.player;

public class TagFoneBitMap
{
	public Object m_bitmap = null;
	public int 		 m_width;
	public int 		 m_height;
	public int       m_isHD = 0;      //是否为高清
	public int       m_duration = 0;  //歌曲时长
	
}

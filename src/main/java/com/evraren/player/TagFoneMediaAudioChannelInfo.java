package com.evraren.player;

public class TagFoneMediaAudioChannelInfo
{
	public int audio_cnt;     /* 音轨数量 */
	/**
	 * Zero-based, so valid values run from 0 to audio_cnt - 1.
	 */
	public int cur_audio;	  /* 当前音轨序号，从0开始 */
	public int sub_cnt;       /* 字符串数量 */
	public int cur_sub;       /* 当前语言序号，从0开始 */
	
	public String [] audio_cell;   /* 音轨信息字符串 */
	public String [] sub_cell;     /* 字幕流描述  */
}

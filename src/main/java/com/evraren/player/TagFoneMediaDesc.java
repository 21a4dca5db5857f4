package com.evraren.player;

/**
 * Plain holder. The int fields default to 0, and value and the strings default to null until
 * filled.
 */
public class TagFoneMediaDesc
{
	/* fone media meta key */
	public Object value;                          /*meta信息的value*/

	/*video width & height*/
	public int m_nWidth;				   /*视频宽*/
	public int m_nHeight;					   //帧的高度

	public int m_nuiKbps;					   //码率

	/* video order frame count */
	public int m_nFramerate;

	/* 0: Audio; 1: AudioVideo */
	public int	m_IsAudioVideo;                   //本Item所表示的帧时视频or音频

	/* video */
	public String m_strVideoSurfaceFmt;	       //视频格式
	public String	m_strMediaMuxerFmt;           //封装格式
	public int	  m_nMediaDuration;           //获取总时间

	/* audio */
	public int m_nAudioSampleRate;    //音频采样率：指单位时间内从连续信号中提取并组成离散信号的采样个数；

	public int m_nAudioChannel;        //声道数目;

	public String m_strSingerName;	   //歌手名称
	public String m_strSongName;	   //歌名
	public String m_strSpecialName;	   //专辑名称
	public String m_strAudioSampleFmt; //音频采样格式
}

/*
 * Data holder for seek position, play flags, and fragment URLs with durations.
 */
package com.evraren.player;

public class TagFoneMediaInfo
{
	public int isCachePlay;
	public int seekPos;
	
	public Object	value;
	
	public String [] fragUrl;
	public int   [] fragDuration;
	
	public int isInstanceVideo;
}

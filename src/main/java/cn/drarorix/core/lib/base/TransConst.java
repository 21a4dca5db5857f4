/*
 * Holds the shared numbers of the transfer protocol: frame sizes and offsets, header bytes,
 * datatype codes, UI and item codes, and timing limits. Four frame limits are mutable statics that
 * setVersion resets, and all the other values are final. Several codes share a value (0x11, 0x12,
 * 0x03), so those constants cannot all be labels in one switch.
 */
package cn.drarorix.core.lib.base;

public class TransConst {

	public static final String URL_BASE = "http://api.example:8089";

	/**
	 * MAX_LEN, HEAD_LEN, MAX_DATALEN and MAX_DISCARDS are not final, so any class can change them
	 * at run time. MAX_DATALEN 58 equals MAX_LEN 64 minus OFFSET_DATA 6.
	 */
	public static int MAX_LEN						= 64;
	public static int HEAD_LEN = 4;
	public static int MAX_DATALEN = 58;
	/**
	 * Copies MAX_LEN once, when the class loads. A later write to MAX_LEN leaves this at 64 unless
	 * setVersion runs.
	 */
	public static int MAX_DISCARDS = MAX_LEN;

	public static final int MAX_TOUCH_POINTS = 5;
	public static final int OFFSET_DATALEN = 3;
	public static final int OFFSET_CHECKSUM = 5;
	public static final int OFFSET_DATA				= 6;
	public static final int OFFSET_DATA2				= 4;
	public static final int OFFSET_SN				= 4;
	public static final int BYTE_HEAD_0 = 0x7e;
	/**
	 * As an int 0xfe is 254, but a Java byte with the same bits reads -2. Mask a received byte
	 * with 0xff before comparing it; 0x7e matches either way.
	 */
	public static final int BYTE_HEAD_1 = 0xfe;
	public static final int DATALEN_TOUCH_MIN1 =6;
	//general datatype 1
	public static final int DATATYPE_DESC 		= 0x11;
	public static final int DATATYPE_ADJUST = 0x13;
	//general data2 
	public static final int DATATYPE_GDATA2 = 0x10;
	//hello
	public static final int DATATYPE_HI	= 	0x0a;	
	//ack
	public static final int DATATYPE_ACK = 	0x0b;
	//touch
	public static final int DATATYPE_TOUCH = 	0x02;	
		public static final int DATATYPE_MODE = 	0x12;	
		public static final int	DATATYPE_ACTIVE = 0x11;

	public static final int DATATYPE_PWB = 	0x90;
	//mouse key
	public static final int DATATYPE_MKEY = 	0x03;	
	public static final int DATATYPE_TOUCH1 = 	0x03;
	public static final int DATATYPE_ECHO =  	0x4e;
	public static final int DATATYPE_ECHOBACK = 	0x4f;	

	/**
	 * GDATA2 0x10 equals this lower bound, and ECHOBACK 0x4f equals MAXB.
	 */
	public static final int DATATYPE_MINB = 		0x10;
	public static final int DATATYPE_MAXB = 		0x4f;

	//special data
	public static final int DATATYPE_DEBUG = 	0x40;
	public static final int DATATYPE_TPUP =	   0x60;
	public static final int DATATYPE_TPDN = 	0x50;

	//ui
	public static final int UITEM_PSCR = 	1;
	public static final int UITEM_PROT = 	2;	
	public static final int UITEM_CONN = 	3;
	public static final int UITEM_MSCR	= 4;
	// MOUSE SPEED
	public static final int UITEM_MSPD	= 5;
	public static final int UITEM_MSPT	= 6;
	public static final int UITEM_STCT	= 7;
	public static final int UITEM_CVER	= 8;
	public static final int UITEM_SKEY	= 9;

	public static final int ITEM_BAT		= 3;
	public static final int ITEM_PWM		= 5;
	public static final int ITEM_VOL		= 4;
	public static final int ITEM_CHG		= 7;
	public static final int ITEM_EAR		= 8;
	public static final int ITEM_SCREEN		= 9;
	public static final int ITEM_FM			= 11;
	public static final int ITEM_FWUPD		= 13;
	public static final int ITEM_CTLDEV		= 14;
	public static final int ITEM_WIFIFREQ		= 15;
	public static final int ITEM_TPCAST		= 16;

	public static final int ITEM_ACTIVE	= 	0x11;
	public static final int ITEM_MODE	=  0x12;
	public static final int ITEM_BACKDEVICEHOME	=  0x13;
	
	public static final int ITEM_UPGRADE_DEV	=  0x32;
	public static final int ITEM_UPGRADE_PWB	=  0x33;

	public static final int ITEM_PADDING = 0xff;
	
	public static final int OFFSET_DESC_MODEL = 14;
	public static final int OFFSET_DESC_MAJORVER = 5;
	public static final int OFFSET_DESC_MIDVER = 6;
	public static final int OFFSET_DESC_MINORVER = 7;
	public static final int OFFSET_DESC_PROTVER = 4;
	public static final int OFFSET_DESC_ID = 8;


	//protocol 1
	public static final int HEART_BEAT_INTERVAL = 3000;
	public static final int MAX_ERRORS			= 2;
	public static final int TIMEOUT				= 500;
	public static final int MAX_LEN1 = 0x1c;
	public static final int MAX_DATALEN1 = 26;
	
	/**
	 * Puts the four mutable limits back to their starting values, whatever version is passed. It
	 * also brings MAX_DISCARDS back in line with MAX_LEN.
	 */
	public static void setVersion(int version){
		MAX_LEN						= 64;
		HEAD_LEN = 4;
		MAX_DATALEN = 58;
		MAX_DISCARDS = MAX_LEN;
	}

}

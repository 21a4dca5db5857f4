/*
 * Provides a base handler for touch and key input whose DataHandler callbacks ignore their data
 * and answer false or null, and whose protected send and dispatch methods are empty hooks for
 * subclasses to override. It keeps five reusable pointer slots, the default display taken at
 * construction, and a TransphoneConfig that counts as valid only when non-null. setDisplayType and
 * the size-taking setConfig record their values and then run setConfig again with the current
 * config, so an override of setConfig(TransphoneConfig) sees each change. postKey gives callers a
 * way to send a key without handling IOException.
 */
package cn.drarorix.core.lib.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.drarorix.core.protocol.ITransDevice;

import java.io.IOException;

public class TransTouchBase implements DataHandler {

	
	/**
	 * Action codes passed as the action argument of sendKey and postKey; lastAction starts at
	 * ACTION_KEY_UP.
	 */
	protected static final int ACTION_KEY_UP = 0;
	protected static final int ACTION_KEY_DOWN = 1;
	protected static final int ACTION_KEY_REPEAT = 2;
	
	protected static final int KEY_POWER = 100;
	protected static final int KEY_POWER_VALUE = 116;
	protected static final int KEY_MENU = 1;
	protected static final int KEY_MENU_VALUE = 139;
	protected static final int KEY_HOME = 2;
	protected static final int KEY_HOME_VALUE = 172;
	protected static final int KEY_HOME2_VALUE = 102;
	protected static final int KEY_BACK = 3;
	protected static final int KEY_BACK_VALUE = 158;

	protected static final int KEY_FIXED_X = 1319;
	protected static final int KEY_FIXED_Y = 1000;
	protected static final int HEIGHT = 1280;
	protected static final int WIDTH = 720;
	protected static final int EVENT_TYPE_KEY = 1;
	protected static final int EVENT_TYPE_MOUSE = 2;
	protected static final int EVENT_TYPE_ABS = 3;
	protected static final int PRESSURE = 10;
	
	protected int mLastPoints = 0;
	protected int mRotation = 0;
	protected int modeBase = 0;
	protected int mCoordinateMode = 0;
	protected int points;
	/**
	 * Per-pointer buffers sized for five pointers, matching maxPoints and the constructor loop, so
	 * valid indexes run from 0 to 4.
	 */
	protected int[] x = new int[5];
	protected int[] y = new int[5];
	/**
	 * The constructor fills these once, so they can be reused for each event without new
	 * allocations.
	 */
	protected MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[5];
	protected MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[5];
	protected TransHandler mHandler;
	protected int mTouchProtocol;
	protected boolean mUsePadHome;
	protected boolean mTouchOkay;
	protected TransphoneConfig mConfig;
	public int mFlags;
	
	private ITransDevice device;
	private Display display;
	private boolean wfdDisplay;
	private float displayScale;
	private int version;
	private int touchWidth;
	private int touchHeight;
	private int lastAction = ACTION_KEY_UP;
	private int lastTouchIndex = -1;
	private int maxPoints = 5;
	private int[] pressStates = new int[3];
	
	/**
	 * Gives each of the five pointer slots an id equal to its index and pressure 1, and reads the
	 * default display from the window service. wfdDisplay starts true with scale 100, and
	 * mTouchOkay stays false until a subclass sets it.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public TransTouchBase(Context context) {
		for (int i = 0;i<5;i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].pressure = 1;
		}
		mTouchProtocol = 1;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		mConfig = null;
		wfdDisplay = true;
		displayScale = 100;
		mUsePadHome = false;
		mTouchOkay = false;
		mFlags = 0;
		version = 0;
		touchWidth = 0;
		touchHeight = 0;
	}
	
	public void setVersion(int ver) {
		version = ver;
	}
	
	public void setFlags(int flags) {
		mFlags = flags;
	}

	/**
	 * Stores the display mode and scale, then re-applies mConfig so that an override of setConfig
	 * reacts to the new values; the int scale is kept as a float.
	 */
	public void setDisplayType(boolean wfdType, int scale) {
		wfdDisplay = wfdType;
		displayScale = scale;
		setConfig(mConfig);
	}
	
	public boolean getDisplayType() {
		return wfdDisplay;
	}
	
	public ITransDevice getDevice() {
		return device;
	}
	
	public void setDevice(ITransDevice device) {
		this.device = device;
	}
	
	public void setHandler(TransHandler handler) {
		mHandler = handler;
	}
	
	public void usePadHome(boolean value) {
		mUsePadHome = value;
	}
	
	public boolean isTouchOkay() {
		return mTouchOkay;
	}
	
	/**
	 * Records the touch area size and re-applies the stored config; the result is false whenever
	 * no config has been set, whatever the size.
	 */
	public boolean setConfig(int width, int height) {
		touchWidth = width;
		touchHeight = height;
		return setConfig(mConfig);
	}

	/**
	 * Returns true only for a non-null config, but a null still replaces any earlier one.
	 */
	public boolean setConfig(TransphoneConfig config) {
		mConfig = config;
		return (null != config);
	}

	/**
	 * The four data entry points ignore their input, and the boolean ones answer false, until a
	 * subclass overrides them.
	 */
	@Override
	public void onData3(byte[] data, int offset, int len) {
	}
	
	@Override
	public boolean onData2(byte[] data, int offset, int len) {
		return false;
	}
	
	@Override
	public boolean onData1(byte[] data) {
		return false;
	}
	
	@Override
	public boolean onData(byte[] data) {
		return false;
	}
	
	@Override
	public String getStatistics() {
		return null;
	}
	
	@Override
	public void clearStatistics() {
	}
	
	/**
	 * Empty hook, so keys go nowhere unless a subclass overrides it.
	 */
	protected void sendKey(int keyCode, int action) throws IOException {
	}
	
	/**
	 * Calls sendKey and keeps any IOException from reaching the caller, so a failed send is not
	 * reported back.
	 */
	protected void postKey(int keyCode, int action) {
		try {
			sendKey(keyCode, action);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Empty dispatch hooks for touch, mouse, absolute and game input; each subclass overrides only
	 * the ones it needs.
	 */
	protected void dispatchTouchA() throws IOException {
	}
	
	protected void dispatchTouchB() throws IOException {
	}
	
	protected void dispatchMouseMove(int x, int y) throws IOException {
	}
	
	protected void dispatchMouseScroll(float hscroll, float vscroll) throws IOException {
	}
	
	public void setMouseSpeed(float speed) {
		
	}
	
	protected void dispatchABSMove(int... params) throws IOException {
	}
	
	protected void dispatchGameABS(int xy, int position) throws IOException {
	}
	
	protected void dispatchGameAxisABS(int xy, int... params) throws IOException {
	}
	
	protected boolean supportEventStream() {
		return false;
	}
	
	protected void destroy() {
	}
	
	protected void dispatchEvent(byte[] data, int offset, int len)  throws IOException {
	}
	
}

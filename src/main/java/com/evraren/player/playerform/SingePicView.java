package com.evraren.player.playerform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.service.AirPlayRenderPlayerIface;
import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import jcifstv.RemoteFile;

public class SingePicView extends LinearLayout implements ImageLoadingListener {

	private static final String TAG = "SingePicView";
	private TextView title;
	private ImageView img;
	private String imgPath;

	public SingePicView(Context context, int widh, int height) {
		super(context);
		initView(context, widh, height);
	}

	public SingePicView(Context context, String path) {
		super(context);
		// This form uses UIUtil.width and UIUtil.height as the size and treats the path as a local
		// file.
		initView(context, (int) UIUtil.width, (int) UIUtil.height);
		setImgAndTitle(path,true);
	}

	/**
	 * 初始化视图
	 * @param context
	 * @param width  标题宽度
	 * @param height 只用于日志输出
	 */
	private void initView(Context context, int width, int height) {
		LayoutParams titleParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		LayoutParams parentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		LayoutParams imgParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		LinearLayout parentLayout = new LinearLayout(context);
		parentLayout.setLayoutParams(parentParams);
		parentLayout.setOrientation(LinearLayout.VERTICAL);

		title = new TextView(context);
		title.setLayoutParams(titleParams);
		title.setText("no title");
		title.setVisibility(View.GONE);
		parentLayout.addView(title);

		img = new ImageView(context);
		// Weight 1 lets the image take all the height left after the title, which starts out GONE.
		imgParams.weight = 1.0f;
		img.setLayoutParams(imgParams);
		img.setScaleType(ImageView.ScaleType.CENTER);
		img.setImageResource(R.drawable.com_pic_default);
		parentLayout.setBackgroundColor(Color.BLACK);
		parentLayout.addView(img);

		// Clears onPop so a new view accepts loaded bitmaps.
		onPush();
		
		L.i(TAG, "SingePicView()...width=" + width + "--height=" + height);
		
		addView(parentLayout);
	}

	public void setImg(Bitmap bitmap) {
		img.setImageBitmap(bitmap);
	}

	public void setTitle(String _title) {
		title.setText(_title);
	}

	public void setImgAndTitle(String path) {
		setImgAndTitle(path, true);
	}

	public void setImgAndTitle(String path, boolean isLocal) {
		// Blanks the previous picture so it does not linger while the new one loads.
		img.setImageResource(R.drawable.transparent);
		
		imgPath = path;
		L.i(TAG, "setImgAndTitle()...imgpath=" + imgPath);
		title.setText(path);
		
		if (path.equals("file://bitmap.png")) {
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setImageBitmap(AirPlayRenderPlayerIface.g_playBitmap);
			return;
		}
		
		if(isLocal)
			generateBitmap(path,null);
		else{
			ImageLoader imageLoader = ImageLoader.getInstance();
			needRotate = false;
			imageLoader.loadImage(imgPath, this);
		}
	}

	public void createBitmapFromNetInThread(final String img) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				ByteArrayInputStream inputStream = null;
				try{
					if(onPop){
						return;
					}

					L.i(TAG,"createBitmapFromNetInThread()...img="+img);
					// Undoes URL encoding that may remain in the path, e.g. %20 back to a space.
					String path = URLDecoder.decode(img);
					L.i(TAG,"createBitmapFromNetInThread()...decode-->path="+path);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					RemoteFile rf = new RemoteFile(path);
					// The whole file is buffered in memory so it can be decoded twice: first for
					// bounds only, then for pixels.
					byte[] array = new byte[(int) rf.getFileLenth()];
					InputStream remoteIn = rf.getFileOutStream();
					try {
						int off = 0;
						// read may return fewer bytes than asked for, so this loops until the
						// buffer is full or the stream ends early.
						while (off < array.length) {
							int n = remoteIn.read(array, off, array.length - off);
							if (n < 0)
								break;
							off += n;
						}
					} finally {
						remoteIn.close();
					}
					inputStream = new ByteArrayInputStream(array);
					BitmapFactory.decodeStream(inputStream, null, options);
					int t_w = Math.round(UIUtil.width);
					int t_h = Math.round(UIUtil.height);
					float w_r = ((float) options.outWidth) / ((float) t_w);
					float h_r = ((float) options.outHeight) / ((float) t_h);
					// inSampleSize is the larger of the two ratios rounded up. For example,
					// 3840x2160 against a 1920x1080 target gives ratios 2 and 2, so 2, and
					// 2500x1000 gives 1.30 and 0.93, so 2. Images no larger than the target keep
					// the default of 1.
					if (w_r > 1 || h_r > 1) {
						options.inSampleSize = (int) Math
								.ceil(w_r > h_r ? w_r : h_r);
					}
					options.inJustDecodeBounds = false;
					//添加一次停止的机会
					if(onPop){
						return;
					}
					// Rewinds the ByteArrayInputStream to its start (its mark defaults to 0) for
					// the real decode.
					inputStream.reset();
					Bitmap bmp = BitmapFactory.decodeStream(inputStream, null,
							options);
					L.i(
							TAG,
							"createBitmapFromNetInThread()...." + "options.outHeight"
									+ options.outHeight + "--options.outWidth="
									+ options.outWidth + "options.inSampleSize ="
									+ options.inSampleSize+"--bmp="+bmp);
					// Message 0 shows the bitmap as it is, with no rotation.
					if (bmp != null && mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.obj = bmp;
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		}.start();
	}
	
	private Boolean rotateLeft;

	private boolean needRotate;

	private boolean onPop;
	
	/**
	 * Loads imgPath rather than the path argument; a null rotateLeft means the picture is loaded
	 * without rotating.
	 */
	private void generateBitmap(String path,Boolean rotateLeft) {
		this.rotateLeft = rotateLeft;
		needRotate = true;
		ImageLoader.getInstance().loadImage("file://"+imgPath, this);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		L.e(TAG, "onLoadingFailed()...path="+imageUri);
		// 去掉本地代理前缀,保留"smb..."部分
		int start = "http://127.0.0.1:9999/".length();
		String img = imageUri;
		String path = img;
		if (imageUri.startsWith("http://127.0.0.1:9999/smb"))
			path = img.substring(start);
		createBitmapFromNetInThread(path);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			final Bitmap bitmap) {
		L.i(TAG, "onLoadingComplete()...needRotate="+needRotate+"--rotateLeft="+rotateLeft+"--path="+imageUri);
		// The result is handed to mHandler rather than set here, so the onPop check and the
		// rotation happen in one place.
		if(bitmap!=null){
			Message msg = mHandler.obtainMessage();
			msg.obj = bitmap;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
	
	public void rotateBitmap(Boolean rotateLeft) {
		L.i(TAG, "rotateBitmap()...rotateLeft="+rotateLeft+"--imgpath="+imgPath);
		generateBitmap(imgPath,rotateLeft);
	}

	public String getImgPath() {
		return imgPath;
	}
	
	/**
	 * Created with no Looper argument, so it runs on the thread that built the view, where
	 * touching img is allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops results that arrive after onPop.
			if(onPop)
				return;
			Bitmap bmp;
			switch (msg.what) {
			case 0 :
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				bmp = (Bitmap) msg.obj;
				img.setImageBitmap(bmp);
				break;
			case 1:	
				bmp = (Bitmap) msg.obj;
				L.i(TAG,
						"handleMessage()...bitmap = " + bmp + "--needRotate=" + needRotate+"--rotateLeft="+rotateLeft);
				// Rotation needs both a local load and a non-null direction: true gives 90
				// degrees, false gives -90. The rotated copy overwrites the file at imgPath, so
				// the turn persists.
				if(needRotate&&rotateLeft!=null){
					Matrix matrix = new Matrix();
					matrix.setRotate(rotateLeft?90:-90);
					bmp = Bitmap.createBitmap(bmp, 0, 0,
						bmp.getWidth(), bmp.getHeight(), matrix, true);
					saveBitmap(bmp);
				}
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				img.setImageBitmap(bmp);
				break;
			}
		}
	};
	
	
	/**
	 * Writes a PNG, for which the quality value 100 has no effect; errors are only printed, and
	 * the stream is closed in finally.
	 */
	public void saveBitmap(Bitmap mBitmap) {
		L.i(TAG,"saveBitmap()...imgPath="+imgPath);
		FileOutputStream out = null;		
		try {
			File f = new File(imgPath);
			out = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();				
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(out!=null){
				try{
					out.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Once set, pending and future results are dropped until onPush.
	 */
	public void onPop() {
		onPop = true;
	}

	public void onPush() {
		onPop = false;
	}
}

/*
 * Shows a user-imported list of external TV channels in a grid and plays the chosen entry as a
 * live stream. A small text file is picked through FileSelector, or reloaded from the path kept in
 * Settings under "tvlist_path". loadFile parses it into TvData, initData binds that list to the
 * grid, and the one button switches between import and clear according to hasdata. On creation, a
 * request submitted to HttpRequestThreadPool returns picture URLs. These come back as a
 * REQ_FORM_TV_REFRESH_PIC message and fill the icon grid that is shown together with the format
 * hint.
 */
package com.evraren.player.context;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.FoneTv;
import com.evraren.player.Form;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.db.Settings;
import com.evraren.player.db.TvData;
import com.evraren.player.http.HttpRequestThreadPool;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.message.Event;
import com.evraren.player.service.RenderPlayerIface;
import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;
import com.evraren.player.view.FileSelector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

@FormT(title = R.string.form_title_other_tv, type = FormType.ONLY_TOP)
/**
 * 外置电视机界面
 */
public class FormTv extends Form {
	View mView;
	EditText mEdit;
	Button mButton;
	GridView mGrid;
	/**
	 * Set on the first onPush and never cleared in this class, so the saved file is loaded at most
	 * once per form instance.
	 */
	boolean visible = false;
	/**
	 * True while a parsed list is shown; it decides whether the button imports or clears, and
	 * loadFile, setTipShow(true) and the clear branch of onClick keep it in step.
	 */
	boolean hasdata;

	@Override
	public void onCreate(Context context, Object param) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_other_tv,
				null);
		((TextView) mView.findViewById(R.id.form_tv_label_tip))
				.setTextSize(UIUtil.getDesignHeight(30));
		// 设置导入格式提示
		((TextView) mView.findViewById(R.id.form_tv_url_tip))
				.setTextSize(UIUtil.getDesignHeight(36));
		// 加载导入或清按钮
		mButton = (Button) mView.findViewById(R.id.form_tv_btn_inport);
		mButton.setTextSize(UIUtil.getTextHeight1080p(36));
		mEdit = (EditText) mView.findViewById(R.id.form_tv_edit);
		mEdit.setTextSize(UIUtil.getTextHeight1080p(40));
		mGrid = (GridView) mView.findViewById(R.id.form_tv_grid);
		mGrid.setVerticalSpacing(UIUtil.getDesignHeight(30));
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the entry's play path, stored on the cell in initData's getView; a
				// cell without a tag is ignored.
				String url = (String) view.getTag();
				if (url != null) {
					MediaInfo info = new MediaInfo();
					info.url = url;
					info.type = RenderPlayerIface.TYPE_RENDER_HTTPFILE;
					info.livestream = true;// true ：实时流，不支持时间拖动
					// Playback is only requested through the message bus; nothing is started in
					// this class.
					sendMessage(Event.REQ_PLAY, info);
				}
			}
		});
		// Uses the shared ImageLoader singleton; onDestory nulls this reference, so picture
		// messages that arrive afterwards are dropped in onMessage.
		imageLoader = ImageLoader.getInstance();//初始化ImageLoader
		options = new DisplayImageOptions.Builder().showStubImage(
				R.drawable.com_default_video) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.com_default_video)// 设置图片Uri为空或是错误的时候显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Errors are ignored, which leaves the icon grid empty; a successful list is re-sent as a
		// message rather than used here, and onMessage builds the grid from it.
		HttpRequestThreadPool.submit(new IHttpResponseListener() {

			@Override
			public void onHttpResponseError(Integer requestKey,
					String errorCode, String errorMessage) {
			}

			@Override
			public void onHttpResponse(Integer requestKey, Object... response) {
				L.i("formtv pic--return :" + response.length);
				// Anything else, including an empty response, is dropped.
				if (response.length > 0 && response[0] instanceof ArrayList) {
					sendMessage(Event.REQ_FORM_TV_REFRESH_PIC, response[0]);
				}

			}
		}, 102, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.form_tv_btn_inport:// 导入或清空 按钮
				// With no list loaded the button opens the file picker; otherwise it wipes the
				// saved path and empties the grid.
				if (!hasdata) {
					toSelectFile();
				} else {
					Settings.setValue("tvlist_path", "");
					hasdata = false;
					// initData hides the hint and icons, so setTipShow(true) must run after it to
					// show them again and switch the button back to import.
					initData(new ArrayList<TvData>());
					refreshLabel(false);
					setTipShow(true);
				}
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	protected void toSelectFile() {
		FileSelector.show(mView, new FileSelector.IFileSelectListener() {

			@Override
			public void onSelected(File file) {
				// A 150 KB file only shows the error toast and is never read; a smaller file's
				// path goes into the edit box, and toImport reads it back from there.
				if (file.length() > 1024 * 100) {// warning>100k
					showErrorMessage();
				} else {
					mEdit.setText(file.getAbsolutePath());
					toImport();
				}
			}
		});
	}

	protected void showErrorMessage() {
		FoneTv.sendMessage(Event.REQ_TOAST, R.string.file_error);
	}

	@Override
	public void onDestory() {
		// Cleared before the base cleanup, so onMessage ignores picture lists that arrive after
		// destruction.
		imageLoader = null;
		super.onDestory();
	}

	/**
	 * 导入操作
	 */
	private void toImport() {

		// The edit box carries the path from onSelected; when it is empty, nothing is loaded.
		String path = mEdit.getText().toString();
		if (path.length() == 0) {
			return;
		}
		// true: the path is stored in Settings, but only once parsing yields at least one entry.
		loadFile(path, true);
	}

	/**
	 * 初始化 外置电视机 列表
	 * 
	 * @param datas
	 */
	public void initData(final List<TvData> datas) {
		// Binds the given list to the grid; a null list gives an empty grid because getCount
		// returns 0.
		mGrid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return datas == null ? 0 : datas.size();
			}

			@Override
			public Object getItem(int pos) {
				return datas.get(pos);
			}

			@Override
			public long getItemId(int pos) {
				return pos;
			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				TvCell cell = new TvCell(parent.getContext());
				cell.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, TvCell.D_HEIGHT));
				// The tag holds the entry's play path, which the item click listener reads back;
				// the visible text is the name.
				cell.setTag(datas.get(pos).path);
				cell.setText(datas.get(pos).name);
				return cell;
			}
		});
		// 隐藏导入格式提示和图标
		mView.findViewById(R.id.form_tv_url_tip).setVisibility(View.INVISIBLE);
		mView.findViewById(R.id.form_tv_icons).setVisibility(View.INVISIBLE);
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
			case KeyEvent.KEYCODE_BACK:
				sendMessage(Event.REQ_FORM_BACK, null);
				ret = true;
				break;
		}
		return ret;
	}

	@Override
	public void onPush() {
		// A repeat push keeps the list that is already loaded and only restores focus.
		if (visible) {
			mGrid.requestFocus();
			return;
		}
		visible = true;
		String path = Settings.getValue("tvlist_path");
		// A missing or deleted saved file falls through to the import hint.
		if (path != null && new File(path).exists()) {
			mEdit.setText(path);
			// false: the path already comes from Settings, so it is not saved again.
			loadFile(path, false);
			mGrid.requestFocus();
			// loadFile sets hasdata, so the hint appears only when the saved file held no usable
			// line or could not be read.
			setTipShow(!hasdata);
		} else {
			setTipShow(true);
		}
	}

	/**
	 * 控制提示图片和导入按钮情况
	 * 
	 * @param show
	 *            true 显示提示并切换为导入按钮
	 */
	private void setTipShow(boolean show) {

		if (show) {
			// Showing the hint always means no list is loaded, so hasdata is reset here as well.
			hasdata = false;
			// 显示导入格式提示和图标
			mView.findViewById(R.id.form_tv_url_tip).setVisibility(
					View.VISIBLE);
			mView.findViewById(R.id.form_tv_icons).setVisibility(
					View.VISIBLE);
			// The icon grid is disabled and kept out of focus in both states.
			mView.findViewById(R.id.form_tv_icons).setEnabled(false);
			mView.findViewById(R.id.form_tv_icons).setFocusable(false);
			// 设置按钮文字
			mButton.setText(R.string.form_tv_import);// 导入
			mButton.requestFocus();
		} else {
			mView.findViewById(R.id.form_tv_url_tip).setVisibility(
					View.INVISIBLE);
			mView.findViewById(R.id.form_tv_icons).setVisibility(
					View.INVISIBLE);
			mView.findViewById(R.id.form_tv_icons).setEnabled(false);
			mView.findViewById(R.id.form_tv_icons).setFocusable(false);
			// 设置按钮文字
			mButton.setText(R.string.form_tv_clear);// 清空
		}
	}

	/**
	 * 加载外置电视机列表
	 * 
	 * @param path
	 *            文件路径
	 * @param isSaveMatch
	 *            true 表示需要保存路径
	 */
	private void loadFile(String path, boolean isSaveMatch) {
		File f = new File(path);
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader(f);
			br = new BufferedReader(fr);
			String line;
			List<TvData> datas = new ArrayList<TvData>();
			while ((line = br.readLine()) != null) {
				// Each line is split at its first comma: "News,a,b" gives name "News" and path
				// "a,b". A line without a comma is skipped.
				int i = line.indexOf(',');
				if (i >= 0) {
					TvData td = new TvData();
					td.name = line.substring(0, i);
					td.path = line.substring(i + 1);
					datas.add(td);
				}
			}
			// A readable file with no comma lines is an error: the toast shows,
			// refreshLabel(false) empties the edit box, and the path is not saved.
			if (datas.size() == 0) {
				showErrorMessage();
				hasdata = false;
				refreshLabel(false);
				return;
			}
			hasdata = true;
			refreshLabel(true);
			initData(datas);
		} catch (Exception e) {
			e.printStackTrace();
			showErrorMessage();
			return;
		} finally {
			// The reader is closed on every path, including the early returns.
			if (br != null) {
				try {
					br.close();
				} catch (Exception ignored) {
				}
			}
		}
		// 保存设置路径
		if (isSaveMatch) {
			Settings.setValue("tvlist_path", path);
		}
	}

	/**
	 * 设置导入或清空文字
	 * 
	 * @param flag
	 *            true 为 清空
	 */
	private void refreshLabel(boolean flag) {
		if (flag) {
			// 设置按钮文字
			mButton.setText(R.string.form_tv_clear);// 清空
		} else {
			// This also removes the path that onPush or the picker put into the box.
			mEdit.setText("");
			// 设置按钮文字
			mButton.setText(R.string.form_tv_import);// 导入
		}
	}

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	@Override
	public Object onMessage(Event e, Object param) {
		switch (e) {
		case REQ_FORM_TV_REFRESH_PIC:
			// imageLoader is null after onDestory, and the message is then ignored.
			if (imageLoader == null) {
				return null;
			}
			// The list is the one checked in onCreate's response handler; each URL becomes one
			// white-backed image cell that is 150 design-width units high.
			final ArrayList<String> urls = (ArrayList<String>) param;
			L.i("formtv size:" + urls.size());
			GridView list = (GridView) mView.findViewById(R.id.form_tv_icons);
			list.setHorizontalSpacing(UIUtil.getDesignWidth(20));
			list.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {
					return urls.size();
				}

				@Override
				public Object getItem(int position) {
					return urls.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@SuppressWarnings("deprecation")
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					ImageView iv = new ImageView(parent.getContext());
					iv.setBackgroundColor(0xffffffff);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							UIUtil.getDesignWidth(150)));
					L.i("fonetv_url", urls.get(position));
					// ImageLoader fills the view asynchronously; each getView call builds a fresh
					// ImageView.
					imageLoader.displayImage(urls.get(position), iv);
					return iv;
				}
			});
		default:
			return super.onMessage(e, param);
		}
	}
}

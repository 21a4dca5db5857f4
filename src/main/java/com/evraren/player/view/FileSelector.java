/*
 * Shows one popup list for browsing storage, starting at the sdcard paths in Fone.sdcards, going
 * into directories and passing a chosen file to a listener. All state is held on the static
 * instance. show builds it, the adapter and click handler read root_dept, mFiles and mParent from
 * it, and hide dismisses it and sets it to null. While root_dept is nonzero, the list puts a
 * parent row with a null file at position 0. Both initFiles overloads notify the list's adapter,
 * so they must run after setAdapter.
 */
package com.evraren.player.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evraren.player.FoneTv;
import com.evraren.player.R;
import com.evraren.player.message.Fone;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileSelector extends PopupWindow {

	/**
	 * Only one selector exists at a time. The adapter, the click handler and isRoot read this
	 * field rather than this.
	 */
	static FileSelector instance;
	/**
	 * Zero while the sdcard roots are listed. Entering a directory raises it by one and the parent
	 * row lowers it by one.
	 */
	int root_dept;
	ListView mList;
	File[] mFiles;
	/**
	 * Directory currently listed. The no-argument initFiles does not update it.
	 */
	File mParent;
	IFileSelectListener mListener;

	public FileSelector(View v) {
		super(v);
	}

	private boolean isRoot() {
		return instance.root_dept == 0;
	}

	public static void show(View parent, IFileSelectListener l) {
		// Dismisses any earlier popup and releases its icons before the get calls below take them
		// again.
		FileSelector.hide();

		// hide releases these same two ids, so each get here is paired with a release there.
		ResourceCache.getInstance().get(R.drawable.other_live_folder);
		ResourceCache.getInstance().get(R.drawable.other_live_folder_txt);
		instance = new FileSelector(parent);
		instance.setFileSelectListener(l);
		instance.setWidth(UIUtil.getDesignWidth(1550));
		instance.setHeight(UIUtil.getDesignHeight(820));

		instance.setFocusable(true);
		instance.setOutsideTouchable(false);
		instance.setTouchable(true);
		instance.setBackgroundDrawable(new BitmapDrawable());
		View cview = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.file_selector, null);
		instance.mList = (ListView) cview.findViewById(R.id.file_selector_list);
		((TextView) cview.findViewById(R.id.file_selector_label))
				.setTextSize(UIUtil.getTextHeight1080p(36));
		((TextView) cview.findViewById(R.id.file_selector_label))
				.setTextColor(0xffd3def9);
		instance.mList.requestFocus();
		instance.mList.setFocusable(true);
		instance.mList.setSelector(R.drawable.com_click_new);
		instance.mList.setDivider(null);
		instance.mList.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				// Example: at depth 1 with 5 entries the count is 6, with row 0 as the parent row.
				// If listFiles returned null, only that row is shown.
				int add = 0;
				if (!FileSelector.instance.isRoot())
					add = 1;
				if (FileSelector.instance.mFiles != null)
					return add + FileSelector.instance.mFiles.length;

				return add;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// A new cell is built for every row; convertView is never reused.
				FileCell cell = new FileCell(parent.getContext());
				if (!FileSelector.instance.isRoot() && position == 0)
					cell.setFile(null);
				else {

					// Skips past the parent row: at depth 1, position 3 shows mFiles[2].
					int i = FileSelector.instance.isRoot() ? 0 : 1;
					cell.setFile(FileSelector.instance.mFiles[position - i]);
				}
				cell.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						FileCell.D_HEIGHT));
				return cell;
			}
		});

		// Must come after setAdapter, because initFiles calls notifyDataSetChanged on the list's
		// adapter.
		FileSelector.instance.initFiles();

		FileSelector.instance.mList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						final FileCell cell = (FileCell) view;
						if (cell.mFile == null) {// parent dir
							// Going up from depth 1 returns to the sdcard roots. From any deeper
							// level it lists the parent of mParent.
							FileSelector.instance.root_dept--;

							if (FileSelector.instance.isRoot()) {
								FileSelector.instance.initFiles();
							} else
								FileSelector.instance
										.initFiles(FileSelector.instance.mParent
												.getParentFile());
						} else if (cell.mFile.isDirectory()) {
							FileSelector.instance.root_dept++;
							FileSelector.instance.initFiles(cell.mFile);
						} else {
							// A plain file ends the selection. The listener runs before the popup
							// is hidden.
							if (FileSelector.instance.mListener != null)
								FileSelector.instance.mListener
										.onSelected(cell.mFile);
							FileSelector.hide();
						}
					}
				});

		FileSelector.instance.setContentView(cview);
		FileSelector.instance
				.showAtLocation(parent, Gravity.CENTER, 0, 0);
		FileSelector.instance.mList.requestFocus();
	}

	private void initFiles() {
		mFiles = null;
		// The root list holds the configured sdcard paths in their stored order.
		mFiles = new File[Fone.sdcards.size()];
		for (int i = 0; i < mFiles.length; i++) {
			FileSelector.instance.mFiles[i] = new File(
					Fone.sdcards.get(i));
		}
		((BaseAdapter) instance.mList.getAdapter()).notifyDataSetChanged();
	}

	private void initFiles(File parent) {
		mParent = parent;
		FileSelector.instance.mFiles = null;
		// File.listFiles returns null when the path cannot be listed; mFiles is then null and the
		// adapter copes with that.
		FileSelector.instance.mFiles = mParent.listFiles();
		if (FileSelector.instance.mFiles != null
				&& FileSelector.instance.mFiles.length > 1) {
			Arrays.sort(FileSelector.instance.mFiles, new Comparator<File>() {
				public int compare(File f1, File f2) {
					// Directories sort before files. Within each group, names are compared with
					// String.compareTo, which is case-sensitive. Only the sign of -100 or +100
					// matters to the sort.
					if (f1.isDirectory() && f2.isDirectory()
							|| !f1.isDirectory() && !f2.isDirectory()) {
						return f1.getName().compareTo(f2.getName());

					} else
						return f1.isDirectory() && !f2.isDirectory() ? -100
								: !f1.isDirectory() && f2.isDirectory() ? +100
										: +1;
				}

			});
		}

		((BaseAdapter) FileSelector.instance.mList.getAdapter())
				.notifyDataSetChanged();
		// Title example: with sdcard 0 at /mnt/sd, the path /mnt/sd/Movies gives file_title, then
		// ">", then the sdcard name followed by "1 > Movies".
		setInfo(instance.getContentView().getResources()
				.getString(R.string.file_title)
				+ ">"
				+ getLabel(mParent.getAbsolutePath()).replaceAll("/", " > "));
	}

	/**
	 * Replaces the first listed sdcard path that the path equals or starts with as a whole directory
	 * with the sdcard name plus its 1-based index.
	 */
	private String getLabel(String path) {
		for (int i = 0; i < Fone.sdcards.size(); i++) {
			String sd = Fone.sdcards.get(i);
			// Adding the trailing slash makes /mnt/sd match /mnt/sd/x but not /mnt/sdx.
			if (path.equals(sd)
					|| path.startsWith(sd.endsWith("/") ? sd : sd + "/")) {
				path = FoneTv.mInstance.getResources().getString(
						R.string.form_local_sdcard_name)
						+ (i + 1) + path.substring(sd.length());
				break;
			}
		}
		return path;
	}

	public static void hide() {

		if (instance != null) {
			if (instance.isShowing()) {
				instance.dismiss();
			}
			instance = null;
		}
		// These releases run even when instance was already null.
		ResourceCache.getInstance().release(R.drawable.other_live_folder);
		ResourceCache.getInstance().release(R.drawable.other_live_folder_txt);
	}

	public static void setInfo(String msg) {
		// Does nothing unless the popup is currently showing.
		if (instance != null && instance.isShowing()) {
			TextView txt = (TextView) instance.getContentView().findViewById(
					R.id.file_selector_label);
			txt.setText(msg);
			txt.invalidate();
		}
	}

	public void setFileSelectListener(IFileSelectListener l) {
		mListener = l;
	}

	public interface IFileSelectListener {
		public void onSelected(File f);
	}
}

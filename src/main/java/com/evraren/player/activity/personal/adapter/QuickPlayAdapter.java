/*
 * Binds play-history records to list rows showing the name, watched position, a local badge, a
 * thumbnail and a progress bar, and turns each row's more-operation button into a pop-up menu.
 * getView builds or reuses a row through a ViewHolder kept as the view tag, then fills it from the
 * record at that position. Menu choices are not carried out here: each is posted to the Handler
 * given to the constructor as a Message whose what is a PlayRecordFragment constant and whose arg1
 * is the row position, so the Handler's owner performs the action.
 */
package com.evraren.player.activity.personal.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.personal.PlayRecordFragment;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.QuickPlayMoreOperationPopWindow;

import java.util.List;

/**
 * 我的视频列表适配器
 */
public class QuickPlayAdapter extends BaseAdapter
{
	private Activity mActivity;
	/**
	 * The caller's list is held by reference, so changes to it appear after notifyDataSetChanged;
	 * a null list gives zero rows in getCount.
	 */
	private List<PlayRecord> mHistoryVideos;
	private String TAG = "QuickPlayAdapter";
	/**
	 * Thumbnail size in pixels for local records, 140 by 80 dp converted once here so getView need
	 * not repeat it.
	 */
	private int width = 0;
	private int height = 0;
	private Handler mHandler;

	public QuickPlayAdapter(Activity mActivity, List<PlayRecord> asyncTasks, Handler mHandler)
	{
		super();
		this.mActivity = mActivity;
		this.mHistoryVideos = asyncTasks;
		this.width = ScreenUtil.dp2px(140);
		this.height = ScreenUtil.dp2px(80);
		this.mHandler = mHandler;
	}

	@Override
	public int getCount()
	{

		int size = 0;
		if (mHistoryVideos != null)
		{

			size = mHistoryVideos.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position)
	{

		return mHistoryVideos.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// A recycled row is reused only when its holder is not flagged needInflate; a flagged row,
		// like a null convertView, is replaced by a freshly inflated layout with a new holder.
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.quick_play_list_item, null);

			viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_quick_play_pic);
			viewHolder.iv_more_operation = (ImageView) convertView.findViewById(R.id.iv_more_operation);
			viewHolder.tv_local = (TextView) convertView.findViewById(R.id.tv_quick_play_local);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_quick_play_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_quick_paly_item_time);
			viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_quick_play_item_progressbar);
			viewHolder.needInflate = false;
			convertView.setTag(viewHolder);

		}
		else
		{
			if (((ViewHolder) convertView.getTag()).needInflate == true)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.quick_play_list_item, null);
				viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_quick_play_pic);
				viewHolder.iv_more_operation = (ImageView) convertView.findViewById(R.id.iv_more_operation);
				viewHolder.tv_local = (TextView) convertView.findViewById(R.id.tv_quick_play_local);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_quick_play_name);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_quick_paly_item_time);
				viewHolder.pb = (ProgressBar) convertView.findViewById(R.id.pb_quick_play_item_progressbar);
				viewHolder.needInflate = false;
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}

		final PlayRecord itemBean = mHistoryVideos.get(position);

		viewHolder.tv_name.setText(itemBean.getPlayRecordName());
		// The play time is divided by 1000 to whole seconds, then split into minutes and seconds;
		// e.g. 125000 gives min 2 and sencond 5, shown as 观看至2分05秒, while 45000 gives min 0 and
		// shows only 观看至45秒.
		long min = (itemBean.getPlayRecordAlreadyPlayTime() / 1000) / 60;
		long sencond = (itemBean.getPlayRecordAlreadyPlayTime() / 1000) % 60;
		if (min != 0)
		{
			if (sencond < 10)
			{
				viewHolder.tv_time.setText("观看至" + min + "分0" + sencond + "秒");
			}
			else
			{
				viewHolder.tv_time.setText("观看至" + min + "分" + sencond + "秒");
			}

		}
		else
		{
			viewHolder.tv_time.setText("观看至" + sencond + "秒");
		}

		// The local badge shows for both local and cache records, the same test showMoreOperation
		// uses for islocal.
		if (itemBean.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL || itemBean.getPlayRecordType() == PlayRecord.RECORD_PLAYER_CACHE)
		{
			viewHolder.tv_local.setVisibility(View.VISIBLE);

		}
		else
		{
			viewHolder.tv_local.setVisibility(View.GONE);
		}

		// Clears the picture before any load so a recycled row does not keep the previous record's
		// thumbnail while the new one loads or when the new record has none.
		viewHolder.iv_pic.setImageBitmap(null);
		viewHolder.iv_pic.setImageDrawable(null);
		if (TextUtils.isEmpty(itemBean.getPlayRecordImageUrl()))
		{
			viewHolder.iv_pic.setImageBitmap(null);
			viewHolder.iv_pic.setImageDrawable(null);
			L.i(TAG, "itemBean.pic:" + itemBean.getPlayRecordImageUrl());

		}
		else
		{
			// Local records load through the sized display call at width by height; other records
			// load only from http or https URLs, and anything else gets the default drawable.
			if (itemBean.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL)
			{
				ImageDownloadModule.getInstance().display(itemBean.getPlayRecordImageUrl(), width, height,
						viewHolder.iv_pic);

			}
			else
			{
				if (itemBean.getPlayRecordImageUrl().startsWith("http://") || itemBean.getPlayRecordImageUrl().startsWith("https://"))
				{
					ImageDownloadModule.getInstance().display(itemBean.getPlayRecordImageUrl(), viewHolder.iv_pic);
				}
				else
				{
					// 非网络图片时显示默认图
					viewHolder.iv_pic.setImageBitmap(null);
					viewHolder.iv_pic.setImageDrawable(null);
					viewHolder.iv_pic.setImageResource(R.drawable.default_224_128);
				}
			}
		}

		int progress = 0;
		if (itemBean.getPlayRecordTotalTime() != 0)
		{
			// Percent watched, e.g. 30000 of 120000 gives 0.25 * 100 = 25; the cast truncates, and
			// a zero total leaves progress at 0 instead of dividing by it.
			progress = (int) ((itemBean.getPlayRecordAlreadyPlayTime() / (float) itemBean.getPlayRecordTotalTime()) * 100);
		}
		viewHolder.pb.setProgress(progress);
		// Keeps the final row view for the listener so a delete message can carry it as msg.obj.
		final View view = convertView;
		// The listener is replaced on every bind so its captured position and record match the
		// row's current data rather than what it showed before recycling.
		viewHolder.iv_more_operation.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Swaps to the pressed icon; the menu's dismiss callback restores the normal one.
				showMoreOperation(v, view, position, itemBean);
				((ImageView) v).setImageResource(R.drawable.quick_more_small_click);
			}
		});

		return convertView;
	}

	/**
	 * view is the more-operation button the menu anchors to and whose icon is reset on dismiss;
	 * convertView is the whole row, passed on only with delete.
	 */
	private void showMoreOperation(final View view, final View convertView, final int position, PlayRecord itemBean)
	{
		// islocal is true for local and cache records and for network records lacking a share URL;
		// any other type leaves it false, and the pop window receives it at construction.
		boolean islocal = false;
		if (itemBean.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL || itemBean.getPlayRecordType() == PlayRecord.RECORD_PLAYER_CACHE)
		{
			islocal = true;
		}
		else if (itemBean.getPlayRecordType() == PlayRecord.RECORD_PLAYER_NETWORK)
		{
			if (TextUtils.isEmpty(itemBean.getPlayRecordShareUrl()))
			{
				islocal = true;
			}
		}
		final QuickPlayMoreOperationPopWindow popWindow = new QuickPlayMoreOperationPopWindow(mActivity, islocal);
		final int index = position;
		popWindow.setOperationListener(new QuickPlayMoreOperationPopWindow.IMoreOperationListener()
		{

			@Override
			public void share()
			{
				// Each action only posts a message; arg1 carries the row position, and position
				// and index hold the same value.
				Message message = mHandler.obtainMessage();
				message.what = PlayRecordFragment.SHARE;
				message.arg1 = position;
				mHandler.sendMessage(message);
			}

			@Override
			public void getDetail()
			{
				Message message = mHandler.obtainMessage();
				message.what = PlayRecordFragment.DETAIL;
				message.arg1 = position;
				mHandler.sendMessage(message);
			}

			@Override
			public void delete()
			{
				Message msg = mHandler.obtainMessage();
				msg.arg1 = index;
				msg.obj = convertView;
				msg.what = PlayRecordFragment.DELETE;
				mHandler.sendMessage(msg);
			}

			@Override
			public void collect()
			{
				Message message = mHandler.obtainMessage();
				message.what = PlayRecordFragment.COLLECT;
				message.arg1 = index;
				mHandler.sendMessage(message);
			}

			@Override
			public void dismiss()
			{
				((ImageView) view).setImageResource(R.drawable.quick_more_small);

			}

		});
		// The second argument is true only for local records; cache records, though counted as
		// local above, pass false.
		if (itemBean.getPlayRecordType() == PlayRecord.RECORD_PLAYER_LOCAL)
		{
			popWindow.showPopupWindow(view, true);
		}
		else
		{
			popWindow.showPopupWindow(view, false);
		}
	}

	/**
	 * View references cached as the row's tag so getView avoids repeated findViewById calls.
	 */
	static public class ViewHolder
	{

		public ImageView iv_pic;
		public ImageView iv_more_operation;
		public TextView tv_local;
		public TextView tv_name;
		public TextView tv_time;
		public ProgressBar pb;
		public boolean needInflate;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		L.i(TAG, "observer observer observer:" + observer);
		// A null observer is ignored instead of being handed to BaseAdapter.
		if (observer != null)
		{
			super.unregisterDataSetObserver(observer);
		}
	}

}

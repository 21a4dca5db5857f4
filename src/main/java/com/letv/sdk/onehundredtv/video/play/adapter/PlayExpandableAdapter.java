/*
 * Shows a paged episode selector in an expandable list. Each group is one page of pageSize items
 * out of totle, labelled with its first and last item numbers, and its children come from videos
 * keyed by the 1-based page number. In list mode each child row is one video showing its Chinese
 * name; otherwise each row is a grid of four cells showing episode numbers. Callers set the page
 * size, total, mode, video map and current id through the setters, then refresh the list. A tap on
 * any video goes to the OnItemSelectedListener with the group, row and video, and views whose
 * video id equals curId are drawn selected.
 */
package com.letv.sdk.onehundredtv.video.play.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evraren.player.R;
import com.letv.sdk.onehundredtv.video.play.bean.Video;
import com.letv.sdk.onehundredtv.video.play.bean.VideoList;
import com.letv.sdk.onehundredtv.video.play.utils.LetvFunction;
import com.letv.sdk.onehundredtv.video.play.utils.UIs;

import java.util.HashMap;

public class PlayExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private int pageSize;
    /**
     * Total number of items across all pages; together with pageSize it fixes the group count and
     * where the last group's label ends.
     */
    private int totle;
    /**
     * True for one video per child row, false for four-cell grid rows; it changes both the child
     * count and the row layout that is inflated.
     */
    private boolean isList;
    /**
     * Maps page number, starting at 1, to the videos loaded for that page, so group 0 reads key 1.
     * A missing key means the page has no children yet.
     */
    public HashMap<Integer,VideoList> videos;

    /**
     * Id of the video drawn in the selected state; it is compared with the id of each video bound
     * to a view.
     */
    private long curId;
    private OnItemSelectedListener itemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(int groupPosition,int childPosition,Video video);
    }

    public PlayExpandableAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getGroupCount() {
        // A zero total or zero page size yields no groups, which also keeps a zero page size away
        // from calculateRows.
        if (totle == 0 || pageSize == 0) {
            return 0;
        }
        return LetvFunction.calculateRows(totle, pageSize);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // No map, an empty map or no entry for this page all give zero children, which
        // getGroupView treats as a page still loading.
        if (videos==null||videos.size()==0){
            return 0;
        }
        VideoList mVideoList = videos.get(groupPosition + 1);
        if (mVideoList == null){
            return 0;
        }
        int size = mVideoList.size();
        // Grid rows hold four videos each, so the row count comes from calculateRows over the page
        // size and 4; list mode has one row per video.
        if (!isList) {
            return LetvFunction.calculateRows(size, 4);
        }else {
            return size;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return pageSize * groupPosition + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder;
        if (convertView == null) {
            groupHolder = new GroupViewHolder();
            convertView = UIs.inflate(mContext, R.layout.media_epsiodes_list_selecter, null);
            groupHolder.name = (TextView) convertView.findViewById(R.id.title_text);
            groupHolder.arrow= (ImageView) convertView.findViewById(R.id.arrow);
            groupHolder.play_epsiode_progress= (ProgressBar) convertView.findViewById(R.id.play_epsiode_progress);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        // Labels are 1-based and the last page is cut at totle: with pageSize 20 and totle 35,
        // group 1 gives 21 to 40, clipped to "21-35".
        int star = pageSize * groupPosition + 1;
        int end = (pageSize * (groupPosition + 1));
        if (end > totle) {
            end = totle;
        }
        groupHolder.name.setText(star + "-" + end);
        // An expanded group with no children means its page is not in videos yet, so the progress
        // bar shows until the data arrives and the list is refreshed.
        if (isExpanded && getChildrenCount(groupPosition) == 0) {
            groupHolder.play_epsiode_progress.setVisibility(View.VISIBLE);
        }else{
            groupHolder.play_epsiode_progress.setVisibility(View.GONE);
        }
        if (!isExpanded) {
            groupHolder.arrow.setBackgroundResource(R.drawable.arrow_up);
        } else {
            groupHolder.arrow.setBackgroundResource(R.drawable.arrow_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder = null;
        Object tag = null;
        if (convertView != null) {
            tag = convertView.getTag();
        }
        // The tag type tells which layout a recycled view holds: list rows carry their TextView
        // and grid rows a ChildViewHolder, so a view left over from the other mode is inflated
        // afresh instead of reused.
        if (isList) {
            // This is only reached for children that getChildrenCount counted, and that count is
            // nonzero only when the page entry exists.
            final Video video = videos.get(groupPosition + 1).get(childPosition);
            TextView text;
            if (tag != null && tag instanceof TextView) {
                text = (TextView) convertView.getTag();
            } else {
                convertView = UIs.inflate(mContext, R.layout.player_listview_item, parent, false);
                text = (TextView) convertView.findViewById(R.id.player_movie_item_txt);
                convertView.setTag(text);
            }
            text.setText(video.getNameCn());
            // A new listener is set on every bind so a recycled row reports its current video;
            // inside onClick, this.v is the captured Video, while the bare v is the clicked View.
            text.setOnClickListener(new View.OnClickListener() {
                int gp = groupPosition;
                int cp = childPosition;
                Video v = video;
                @Override
                public void onClick(View v) {
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(gp,cp,this.v);
                    }
                }
            });
            if (curId == video.getId()) {
                text.setSelected(true);
            } else {
                text.setSelected(false);
            }
        } else {
            if (tag != null && tag instanceof ChildViewHolder) {
                holder = (ChildViewHolder) convertView.getTag();
            } else {
                convertView = UIs.inflate(mContext, R.layout.player_expand_child_grid_item, parent, false);
                holder = new ChildViewHolder();
                holder.texts[0] = (TextView) convertView.findViewById(R.id.player_episode_item_txt01);
                holder.texts[1] = (TextView) convertView.findViewById(R.id.player_episode_item_txt02);
                holder.texts[2] = (TextView) convertView.findViewById(R.id.player_episode_item_txt03);
                holder.texts[3] = (TextView) convertView.findViewById(R.id.player_episode_item_txt04);
                convertView.setTag(holder);
            }
            VideoList vs = videos.get(groupPosition + 1);
            for (int i = 0; i < holder.texts.length; i++) {
                // Cell i of row childPosition shows video childPosition*4+i of the page: row 2,
                // cell 1 shows index 9.
                int index = childPosition * 4 + i;
                if (index < vs.size()) {
                    final Video video = vs.get(index);
                    holder.texts[i].setText(String.valueOf(video.getEpisode()));
                    if (curId == video.getId()) {
                        holder.texts[i].setSelected(true);
                    } else {
                        holder.texts[i].setSelected(false);
                    }
                    holder.texts[i].setOnClickListener(new View.OnClickListener() {
                        int gp = groupPosition;
                        // The listener reports the grid row as the child position, not the video's
                        // index within the page.
                        int cp = childPosition;
                        Video v = video;
                        @Override
                        public void onClick(View v) {
                            if (itemSelectedListener != null) {
                                itemSelectedListener.onItemSelected(gp,cp,this.v);
                            }
                        }
                    });
                    holder.texts[i].setVisibility(View.VISIBLE);

                } else {
                    // Cells past the end of a short last row are hidden and lose their listener,
                    // so a recycled row cannot fire a click for a video it no longer shows.
                    holder.texts[i].setVisibility(View.GONE);
                    holder.texts[i].setOnClickListener(null);
                }

            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public final class GroupViewHolder {
        public TextView name;
        public ImageView arrow;
        public ProgressBar play_epsiode_progress;
    }

    public final class ChildViewHolder {
        public TextView[] texts = new TextView[4];
    }

    public int getTotle() {
        return totle;
    }

    /**
     * Setters only store values; the list shows the change only after the caller notifies the
     * adapter.
     */
    public void setTotle(int totle) {
        this.totle = totle;
    }

    public long getCurId() {
        return curId;
    }

    public void setCurId(long curId) {
        this.curId = curId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isList() {
        return isList;
    }

    public void setList(boolean isList) {
        this.isList = isList;
    }

    public HashMap<Integer,VideoList> getVideos() {
        return videos;
    }

    public void setVideos(HashMap<Integer,VideoList> videos) {
        this.videos = videos;
    }

    public OnItemSelectedListener getItemSelectedListener() {
        return itemSelectedListener;
    }

    public void setItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

}

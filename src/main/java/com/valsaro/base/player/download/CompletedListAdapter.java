/*
 * Binds each completed download to a list row: the title, " sid:" plus the sid, and the formatted
 * total size go into three text views. In edit mode a checkbox replaces another view, shows the
 * per-task check state from mCheckStateMap and reports changes through an ItemCheckedListener. The
 * list, edit flag, state map and view helpers come from BaseDownloadListAdapter; this subclass
 * supplies the row binding and the layout id.
 */
package com.valsaro.base.player.download;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.evraren.player.R;
import com.valsaro.sdk.download.DownloadInfo;

public class CompletedListAdapter extends BaseDownloadListAdapter {

    public CompletedListAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindView(View view, int index) {
        // With no list loaded, the row is left as it was.
        if (mDownloadList == null || index > mDownloadList.size()) {
            return;
        }
        final DownloadInfo info = mDownloadList.get(index);

        setTextForView(view, R.string.collection_title_right_delete_text, info.getTitle());
        setTextForView(view, R.string.collection_title_text, " sid:" + info.getSid());
        setTextForView(view, R.string.comment_from, getSizeText(info.getTotalFileSize()));

        // Edit mode decides which of the two views is shown; the other is set to GONE so it takes
        // no space.
        if (mShowEdit) {
            // show checkbox
            setVisibility(view, R.string.content_hint, View.VISIBLE);
            setVisibility(view, R.string.contact_hint, View.GONE);

            CheckBox checkBox = (CheckBox) view.findViewById(R.string.content_hint);
            Boolean checked = mCheckStateMap.get(info.getTaskId());
            // The old listener is detached first because setChecked fires any attached listener,
            // and a recycled row would otherwise report this row's restored state against the item
            // it showed before.
            checkBox.setOnCheckedChangeListener(null);
            // A missing map entry (null) means the task was never checked, so the box is cleared.
            if (checked != null && checked) {
                checkBox.setChecked(checked);
            } else {
                checkBox.setChecked(false);
            }
            // The new listener is bound to this row's DownloadInfo, so later taps refer to the
            // current item.
            checkBox.setOnCheckedChangeListener(new ItemCheckedListener(this, info));
        } else {
            setVisibility(view, R.string.content_hint, View.GONE);
            setVisibility(view, R.string.contact_hint, View.VISIBLE);
        }
    }

    @Override
    int getResourceLayoutId() {
        return R.layout.activity_main;
    }

}

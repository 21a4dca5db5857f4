/*
 * Lists AironeData rows in a grid and starts playback of the one picked. The first onPush calls
 * toRefreshData, which sends a loading-show message and starts a thread. That thread fills
 * loadedDatas through initDatas and then sends REQ_FORM_AIRONE_INIT_DATA. Handling that message
 * copies loadedDatas into datas, binds a new adapter to it, hides the loading indicator and shows
 * the empty tip when there are no rows. REQ_FORM_AIRONE_DATA_REFRESH runs the same load again.
 */
package com.evraren.player.airone;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.db.AironeData;
import com.evraren.player.message.Event;
import com.evraren.player.service.RenderPlayerIface;
import com.evraren.player.util.L;
import com.evraren.player.util.SQLO;

import java.util.ArrayList;
import java.util.List;

@FormT(parent = FormContext.class, title = R.string.form_title_airone_list, buttons = R.layout.form_airone_list_buttons, type = FormType.ONLY_TOP)
public class FormAironeRecordList extends Form {
    View mView;
    GridView mList;
    /**
     * The list the adapter reads. It is only replaced as a whole in the init-data handler and is
     * never changed in place.
     */
    List<AironeData> datas = null;
    /**
     * Written by the loading thread and read by the message handler. volatile makes the written
     * reference visible to the reading thread.
     */
    volatile List<AironeData> loadedDatas = null;
    /**
     * Set on the first onPush, so later pushes only restore focus instead of reloading.
     */
    boolean visible = false;

    @Override
    public void onCreate(Context context, Object intent) {
        mView = LayoutInflater.from(context).inflate(R.layout.form_airone_record_list, null);
        mList = (GridView) mView.findViewById(R.id.form_airone_record_list);
        mList.setSelector(R.drawable.form_grid_cell_selector);
        mList.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked cell carries its AironeData as a tag, which the adapter's getView
                // sets. The saved play_ms becomes the start position of the play request.
                AironeData file = (AironeData) view.getTag();
                MediaInfo info = new MediaInfo();
                info.url = file.url;
                info.long_pos = file.play_ms;
                info.type = RenderPlayerIface.TYPE_RENDER_HTTPFILE;
                sendMessage(Event.REQ_PLAY, info);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the edit button has its own action here. Every click, this one included, still
            // reaches super.onClick.
            case R.id.form_airone_record_list_edit:
                sendMessage(Event.REQ_FORM_AIRONE_LIST_TO_EDIT, null);
                break;
        }
        super.onClick(v);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Boolean re = true;
        switch (keyCode) {
            // Back is consumed by returning true and becomes a form-back request. Every other key
            // goes to the parent class.
            case KeyEvent.KEYCODE_BACK:
                sendMessage(Event.REQ_FORM_BACK, null);
                break;
            default:
                re = super.onKeyDown(keyCode, event);
                break;
        }
        return re;
    }

    @Override
    public void onPush() {
        // A form that is already loaded only gets focus back. Its data stays as it is until a
        // refresh message arrives.
        if (visible) {
            mList.requestFocus();
        } else {
            visible = true;
            toRefreshData();
        }
    }

    @Override
    public Object onMessage(Event msg, Object data) {
        Object ret = null;

        switch (msg) {
            case REQ_FORM_AIRONE_INIT_DATA:
                // Takes the list the loading thread wrote last. If two loads overlap, whichever
                // list was written last is shown.
                datas = loadedDatas;
                // A new adapter is bound on every load. getCount and getView read datas at call
                // time.
                mList.setAdapter(new BaseAdapter() {
                    public int getCount() {
                        return FormAironeRecordList.this.datas.size();
                    }

                    public Object getItem(int position) {
                        return FormAironeRecordList.this.datas.get(position);
                    }

                    // Row ids are positions, so the same record can get a different id after a
                    // reload.
                    public long getItemId(int position) {
                        return position;
                    }

                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A new cell is built on each call, and convertView is not used. The tag
                        // set here is what onItemClick reads back.
                        View v = new AironeRecordCell(parent.getContext(), false);
                        v.setTag(FormAironeRecordList.this.datas.get(position));
                        return v;
                    }

                });
                // Loading is hidden only after the adapter is in place.
                sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
                // An empty result shows the no-data tip. This includes the empty list left by a
                // failed query.
                if (datas.size() == 0) {
                    setTipShow(true);
                } else {
                    setTipShow(false);
                }
                break;
            case REQ_FORM_AIRONE_DATA_REFRESH: {
                toRefreshData();
            }
            break;
        }
        return ret;
    }

    private void setTipShow(boolean show) {
        // INVISIBLE hides the tip but keeps its space in the layout.
        mView.findViewById(R.id.form_airone_nodata_tip).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void toRefreshData() {
        // Shown before the thread starts. It is hidden when the init-data message is handled.
        sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
        new Thread() {
            public void run() {
                // initDatas finishes before the message is sent, because the handler reads
                // loadedDatas.
                initDatas();
                sendMessage(Event.REQ_FORM_AIRONE_INIT_DATA, null);
            }
        }.start();
    }

    private void initDatas() {
        List<AironeData> list = new ArrayList<AironeData>();
        try {
            // Start time for the elapsed milliseconds logged below.
            long start_t = System.currentTimeMillis();
            // The old list is left untouched; the new one is handed over on the UI thread.
            // A higher pid comes first.
            list = SQLO.select(AironeData.class, "select * from AironeData order by pid desc");

            for (AironeData data : list) {
                L.i("aironeData url:" + data.url + " type:" + data.type + " time:" + data.play_ms);
            }
            L.i("list aironeData time:" + (System.currentTimeMillis() - start_t));

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves an empty list rather than null, so the handler's size check still
            // works.
            list = new ArrayList<AironeData>();
        }
        // Published in one reference write, only after the query and the logging are done.
        loadedDatas = list;
    }
}

/*
 * Turns a list of server-sent modules into list rows, one row per module, with the row layout
 * chosen from each module's numeric type string. getItemViewType converts that string into a
 * zero-based index that matches the itemType on one of seven nested delegate classes. Each
 * delegate inflates or reuses its row, fills fixed slots from the module's content entries and
 * blanks any slot that has no entry. The shared base delegate holds image loading, the
 * recommendation-badge logic and the click listeners that either build a RedirectInfo or start an
 * activity. The host strings and image options are static fields, so all adapter instances and
 * delegates read whatever value was assigned last.
 */
package com.evraren.player.online.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.client.Callback;
import com.evraren.player.client.HotspotRst;
import com.evraren.player.client.HotspotRst.Cnt;
import com.evraren.player.client.HotspotRst.Module;
import com.evraren.player.client.Request;
import com.evraren.player.client.Rst;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.online.activity.ColumnActivity;
import com.evraren.player.online.activity.CommonActivity;
import com.evraren.player.online.activity.GridModeActivity;
import com.evraren.player.online.activity.LiveActivity;
import com.evraren.player.online.activity.SubjectActivity;
import com.evraren.player.online.activity.VipActivity;
import com.evraren.player.online.activity.WebActivity;
import com.evraren.player.util.Activity2poster;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.StringUtil;
import com.evraren.player.view.MovieStarsView;
import com.evraren.player.view.PostersView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Random;

/**
 * 热点
 */
@DelegateAdaptersAnnotation(delegateAdapters = {
        HotAdapter.ViewOneDelegateAdapter.class, // 轮播图
        HotAdapter.ViewTwoDelegateAdapter.class, // 6个item
        HotAdapter.ViewThreeDelegateAdapter.class, // 标题
        HotAdapter.ViewFourDelegateAdapter.class, // 1个item单列
        HotAdapter.ViewFiveDelegateAdapter.class, // 2个item两列
        HotAdapter.ViewSixDelegateAdapter.class, // 3个item三列
        HotAdapter.ViewSevenDelegateAdapter.class // 3个item三列  大
})
public class HotAdapter extends DispatcherAdapter {
    // Log tag shared by the outer adapter and all nested delegates, since they are static nested
    // classes in the same file.
    private static final String TAG = "HotAdapter";
    // Static so that the static nested delegates can read it without an adapter reference. Both
    // the constructor and setData overwrite it, so creating or updating a second HotAdapter also
    // changes what the first one passes to getRedirectInfo and to the carousel.
    private static String host;
    // Paired with host and written at the same times. Only getRedirectInfo and the carousel
    // delegate read it; image URLs resolve against Request's SHost instead.
    private static String shost;
    // Stored exactly as passed, without a copy. Row count, items and view types are all read from
    // it on demand, so it must hold a non-null list.
    private ArrayList<Module> moduleList;
    // Built only in the large three-cell delegate and used only for its first cell, which gets a
    // different placeholder drawable from the other two cells.
    static DisplayImageOptions options2;
    // Shared scratch slot for display options. Each delegate that loads cell images rebuilds it at
    // the top of its own getView with a placeholder drawable for its layout, because the last
    // delegate to run leaves its own options here.
    static DisplayImageOptions options1;

    // Assigns both static host strings before any row is bound, so that redirects and the carousel
    // have values from the first bind onward.
    public HotAdapter(Context context, String host, String shost, ArrayList<Module> moduleList) {
        super(context);
        HotAdapter.host = host;
        HotAdapter.shost = shost;
        this.moduleList = moduleList;
    }

    // Replaces the hosts and the module list together, then calls notifyDataSetChanged so the list
    // view asks for every visible row again with the new data.
    public void setData(String host, String shost, ArrayList<Module> moduleList) {
        HotAdapter.host = host;
        HotAdapter.shost = shost;
        this.moduleList = moduleList;
        // 刷新数据
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One list row per module, so an empty module list shows no rows.
        return moduleList.size();
    }

    @Override
    public Object getItem(int position) {
        // The module returned here is what reaches each delegate's getView as its item parameter,
        // where it is cast back to HotspotRst.Module.
        return moduleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable identity beyond their position, so the position itself is used as
        // the id.
        return position;
    }

    // Trims and parses the module's type and subtracts one, so server types 1 to 7 become the
    // itemType values 0 to 6 on the delegate annotations. For example, type " 3 " trims to "3",
    // parses to 3 and yields 2, the title-row delegate. A type that is not a plain integer makes
    // Integer.valueOf throw NumberFormatException.
    @Override
    public int getItemViewType(int position) {
        HotspotRst.Module module = moduleList.get(position);
        int type = ((Integer.valueOf(module.type.trim())).intValue() - 1);
        Log.i(TAG, "getItemViewType position: " + position + " type: " + type);

        return type;
    }

    // Three-cell row for view type 6. Each cell shows the entry's pic2 image, its name, a
    // recommendation badge from getRmd and a VIP marker, and opens the entry's redirect when its
    // picture is tapped.
    @DelegateAdapterType(itemType = 6)
    public static class ViewSevenDelegateAdapter extends BaseDelegateAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Object item) {

            // Both option sets are rebuilt on every bind and stored in shared statics. options1
            // has to be assigned here even though other delegates also assign it, because they
            // leave it holding their own placeholder drawable.
            options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_340_192)
                    .showImageForEmptyUri(R.drawable.default_340_192).showImageOnFail(R.drawable.default_340_192)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
            options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_342_456)
                    .showImageForEmptyUri(R.drawable.default_342_456).showImageOnFail(R.drawable.default_342_456)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

            // Holder pattern: child views are looked up once per inflated row and then reached
            // through the row's tag on reuse.
            ViewHolderSeven viewHolderSeven;
            // A null convertView means a new row, which is inflated with a null parent. All
            // eighteen child views, six per cell, are found once and stored in the holder that
            // becomes the row's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hot_seven, null);
                viewHolderSeven = new ViewHolderSeven();

                viewHolderSeven.nameOne = (TextView) convertView.findViewById(R.seven.name_one);
                viewHolderSeven.typeOne = (ImageView) convertView.findViewById(R.seven.type_one);
                viewHolderSeven.fromOne = (TextView) convertView.findViewById(R.seven.from_one);
                viewHolderSeven.picOne = (ImageView) convertView.findViewById(R.seven.pic_one);
                viewHolderSeven.picfromOne = (ImageView) convertView.findViewById(R.seven.from_one_pic);
                viewHolderSeven.ratingOne = (MovieStarsView) convertView.findViewById(R.seven.rating_one);

                viewHolderSeven.nameTwo = (TextView) convertView.findViewById(R.seven.name_two);
                viewHolderSeven.typeTwo = (ImageView) convertView.findViewById(R.seven.type_two);
                viewHolderSeven.fromTwo = (TextView) convertView.findViewById(R.seven.from_two);
                viewHolderSeven.picTwo = (ImageView) convertView.findViewById(R.seven.pic_two);
                viewHolderSeven.picfromTwo = (ImageView) convertView.findViewById(R.seven.from_two_pic);
                viewHolderSeven.ratingTwo = (MovieStarsView) convertView.findViewById(R.seven.rating_two);

                viewHolderSeven.nameThree = (TextView) convertView.findViewById(R.seven.name_three);
                viewHolderSeven.typeThree = (ImageView) convertView.findViewById(R.seven.type_three);
                viewHolderSeven.fromThree = (TextView) convertView.findViewById(R.seven.from_three);
                viewHolderSeven.picThree = (ImageView) convertView.findViewById(R.seven.pic_three);
                viewHolderSeven.picfromThree = (ImageView) convertView.findViewById(R.seven.from_three_pic);
                viewHolderSeven.ratingThree = (MovieStarsView) convertView.findViewById(R.seven.rating_three);
                convertView.setTag(viewHolderSeven);
            } else {
                // The recycled row's tag must be a ViewHolderSeven. That holds as long as the list
                // view only hands back rows of the same view type.
                viewHolderSeven = (ViewHolderSeven) convertView.getTag();
                // A recycled row may have been hidden by an earlier bind with no entries. Without
                // resetting it to visible here, the row would stay blank after it receives real
                // data.
                convertView.setVisibility(View.VISIBLE);
            }

            HotspotRst.Module module = (HotspotRst.Module) item;
            // module.cnts is dereferenced directly, so it must be non-null here, while cntList
            // itself may be null or shorter than three.
            ArrayList<Cnt> cntList = (ArrayList<Cnt>) module.cnts.cntList;

            Log.i(TAG, "View7DelegateAdapter getView: " + convertView.toString());

            // Slot i is filled only when the list has more than i entries. Otherwise it gets the
            // empty placeholder, cleared text, hidden badges and a null listener, so a recycled
            // row keeps no stale content or click target. For example, two entries fill the first
            // two cells and blank the third.
            if (cntList != null && cntList.size() > 0) {
                HotspotRst.Cnt cnt = cntList.get(0);
                // The first cell uses options2 with its own placeholder drawable, while the second
                // and third cells use options1.
                setImageView(viewHolderSeven.picOne, R.drawable.default_image_bg, cnt.pic2, options2);
                viewHolderSeven.nameOne.setText(cnt.name);
                getRmd(cnt.rmd, cnt.rmdval, viewHolderSeven.fromOne, viewHolderSeven.ratingOne,
                        viewHolderSeven.picfromOne);
                // ftv is compared with equals on the field itself, so it must be non-null. "1"
                // shows the VIP marker and any other value hides it.
                if (cnt.ftv.equals("1")) // 1 vip
                    viewHolderSeven.typeOne.setVisibility(View.VISIBLE);
                else
                    viewHolderSeven.typeOne.setVisibility(View.INVISIBLE);
                // A new listener is made on every bind so the click targets the entry bound now,
                // not one bound to this recycled row before.
                viewHolderSeven.picOne.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                // Empty strings make getRmd take its first branch, which hides the badge text, the
                // badge image and the rating.
                setImageView(viewHolderSeven.picOne, R.drawable.com_btn_orange, "", options2);
                viewHolderSeven.nameOne.setText("");
                getRmd("", "", viewHolderSeven.fromOne, viewHolderSeven.ratingOne, viewHolderSeven.picfromOne);
                viewHolderSeven.typeOne.setVisibility(View.INVISIBLE);
                viewHolderSeven.picOne.setOnClickListener(null);
            }

            if (cntList != null && cntList.size() > 1) {
                HotspotRst.Cnt cnt = cntList.get(1);
                setImageView(viewHolderSeven.picTwo, R.drawable.default_image_bg, cnt.pic2, options1);
                viewHolderSeven.nameTwo.setText(cnt.name);
                getRmd(cnt.rmd, cnt.rmdval, viewHolderSeven.fromTwo, viewHolderSeven.ratingTwo, viewHolderSeven.picfromTwo);
                if (cnt.ftv.equals("1")) // 1 vip
                    viewHolderSeven.typeTwo.setVisibility(View.VISIBLE);
                else
                    viewHolderSeven.typeTwo.setVisibility(View.INVISIBLE);
                viewHolderSeven.picTwo.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                setImageView(viewHolderSeven.picTwo, R.drawable.com_btn_orange, "", options1);
                viewHolderSeven.nameTwo.setText("");
                getRmd("", "", viewHolderSeven.fromTwo, viewHolderSeven.ratingTwo, viewHolderSeven.picfromTwo);
                viewHolderSeven.typeTwo.setVisibility(View.INVISIBLE);
                viewHolderSeven.picTwo.setOnClickListener(null);
            }

            if (cntList != null && cntList.size() > 2) {
                HotspotRst.Cnt cnt = cntList.get(2);
                setImageView(viewHolderSeven.picThree, R.drawable.default_image_bg, cnt.pic2, options1);
                viewHolderSeven.nameThree.setText(cnt.name);
                getRmd(cnt.rmd, cnt.rmdval, viewHolderSeven.fromThree, viewHolderSeven.ratingThree,
                        viewHolderSeven.picfromThree);
                if (cnt.ftv.equals("1")) // 1 vip
                    viewHolderSeven.typeThree.setVisibility(View.VISIBLE);
                else
                    viewHolderSeven.typeThree.setVisibility(View.INVISIBLE);
                viewHolderSeven.picThree.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                setImageView(viewHolderSeven.picThree, R.drawable.com_btn_orange, "", options1);
                viewHolderSeven.nameThree.setText("");
                getRmd("", "", viewHolderSeven.fromThree, viewHolderSeven.ratingThree, viewHolderSeven.picfromThree);
                viewHolderSeven.typeThree.setVisibility(View.INVISIBLE);
                viewHolderSeven.picThree.setOnClickListener(null);
            }

            // With no entries the whole row is set INVISIBLE, which hides it but keeps its space
            // in the list.
            if (cntList == null || cntList.isEmpty()) {
                convertView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Six views for each of the three cells: name, VIP marker, badge text, picture, badge
         * rating and badge image.
         */
        static class ViewHolderSeven {

            TextView nameOne;
            ImageView typeOne;
            TextView fromOne;
            ImageView picOne;
            MovieStarsView ratingOne;
            ImageView picfromOne;

            TextView nameTwo;
            ImageView typeTwo;
            TextView fromTwo;
            ImageView picTwo;
            MovieStarsView ratingTwo;
            ImageView picfromTwo;

            TextView nameThree;
            ImageView typeThree;
            TextView fromThree;
            ImageView picThree;
            MovieStarsView ratingThree;
            ImageView picfromThree;
        }
    }

    // Row for view type 5: a header with the module's own picture and an optional "more" link,
    // followed by three cells showing each entry's pic2 and name, without badges or VIP markers.
    @DelegateAdapterType(itemType = 5)
    public static class ViewSixDelegateAdapter extends BaseDelegateAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Object item) {

            // Rebuilt before any cell is bound because the shared options1 may still hold another
            // delegate's placeholder.
            options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_340_192)
                    .showImageForEmptyUri(R.drawable.default_340_192).showImageOnFail(R.drawable.default_340_192)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

            ViewHolderSix viewHolderSix;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hot_six, null);
                viewHolderSix = new ViewHolderSix();

                viewHolderSix.from = (ImageView) convertView.findViewById(R.six.pic_from);
                viewHolderSix.more = (TextView) convertView.findViewById(R.six.txt_more);

                viewHolderSix.nameOne = (TextView) convertView.findViewById(R.six.name_one);
                viewHolderSix.nameTwo = (TextView) convertView.findViewById(R.six.name_two);
                viewHolderSix.nameThree = (TextView) convertView.findViewById(R.six.name_three);

                viewHolderSix.picOne = (ImageView) convertView.findViewById(R.six.pic_one);
                viewHolderSix.picTwo = (ImageView) convertView.findViewById(R.six.pic_two);
                viewHolderSix.picThree = (ImageView) convertView.findViewById(R.six.pic_three);
                convertView.setTag(viewHolderSix);
            } else {
                viewHolderSix = (ViewHolderSix) convertView.getTag();
                // Undoes any INVISIBLE left by an earlier empty bind of this recycled row.
                convertView.setVisibility(View.VISIBLE);
            }

            Log.i(TAG, "View6DelegateAdapter getView: " + convertView.toString());

            HotspotRst.Module module = (HotspotRst.Module) item;

            // The "more" label is shown and given a MoreClicker only when the module has a
            // non-empty URL. Otherwise it is made invisible and cannot be tapped.
            if (!TextUtils.isEmpty(module.url)) {
                Log.v("Debug", "holderSix " + viewHolderSix);
                Log.v("Debug", "module " + module);
                Log.v("Debug", "inflater " + inflater);
                viewHolderSix.more.setVisibility(View.VISIBLE);
                viewHolderSix.more.setOnClickListener(new MoreClicker(module.url, inflater.getContext()));
            } else {
            	viewHolderSix.more.setVisibility(View.INVISIBLE);
            }

            // The header picture uses the three-argument setImageView, so it loads with
            // ImageLoader's default display options instead of the cell placeholder.
            setImageView(viewHolderSix.from, R.drawable.default_image_bg, module.pic);

            ArrayList<Cnt> cntList = (ArrayList<Cnt>) module.cnts.cntList;

            // Same slot rule as the other multi-cell rows: index i is bound only when the list has
            // more than i entries, and blanked with a null listener otherwise.
            if (cntList != null && cntList.size() > 0) {
                Cnt cnt = cntList.get(0);
                setImageView(viewHolderSix.picOne, R.drawable.default_image_bg, cnt.pic2, options1);
                viewHolderSix.nameOne.setText(cnt.name);
                viewHolderSix.picOne.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                setImageView(viewHolderSix.picOne, R.drawable.com_btn_orange, "", options1);
                viewHolderSix.nameOne.setText("");
                viewHolderSix.picOne.setOnClickListener(null);
            }

            if (cntList != null && cntList.size() > 1) {
                Cnt cnt = cntList.get(1);
                setImageView(viewHolderSix.picTwo, R.drawable.default_image_bg, cnt.pic2, options1);
                viewHolderSix.nameTwo.setText(cnt.name);
                viewHolderSix.picTwo.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                setImageView(viewHolderSix.picTwo, R.drawable.com_btn_orange, "", options1);
                viewHolderSix.nameTwo.setText("");
                viewHolderSix.picTwo.setOnClickListener(null);
            }

            if (cntList != null && cntList.size() > 2) {
                Cnt cnt = cntList.get(2);
                setImageView(viewHolderSix.picThree, R.drawable.default_image_bg, cnt.pic2, options1);
                viewHolderSix.nameThree.setText(cnt.name);
                viewHolderSix.picThree.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                setImageView(viewHolderSix.picThree, R.drawable.com_btn_orange, "", options1);
                viewHolderSix.nameThree.setText("");
                viewHolderSix.picThree.setOnClickListener(null);
            }

            // A row with no entries is hidden entirely, including its header and "more" label.
            if (cntList == null || cntList.isEmpty()) {
                convertView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        static class ViewHolderSix {
            ImageView from;
            TextView more;

            TextView nameOne;
            TextView nameTwo;
            TextView nameThree;

            ImageView picOne;
            ImageView picTwo;
            ImageView picThree;
        }
    }

    // Two-column row for view type 4. Each cell shows pic2, name, a getRmd badge and a VIP marker,
    // and the whole cell layout is the click target.
    @DelegateAdapterType(itemType = 4)
    public static class ViewFiveDelegateAdapter extends BaseDelegateAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Object item) {

            options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_340_192)
                    .showImageForEmptyUri(R.drawable.default_340_192).showImageOnFail(R.drawable.default_340_192)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

            ViewHolderFive viewHolderFive;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hot_five, null);
                viewHolderFive = new ViewHolderFive();

                // The cell layouts are kept in the holder so that clicks can be attached to the
                // full cell area instead of only the picture.
                viewHolderFive.layoutOne = (RelativeLayout) convertView.findViewById(R.five.layout_one);
                viewHolderFive.nameOne = (TextView) convertView.findViewById(R.five.name_one);
                viewHolderFive.rmTxtOne = (TextView) convertView.findViewById(R.five.from_one);
                viewHolderFive.typeOne = (ImageView) convertView.findViewById(R.five.type_one);
                viewHolderFive.picOne = (ImageView) convertView.findViewById(R.five.pic_one);
                viewHolderFive.rmPicOne = (ImageView) convertView.findViewById(R.five.from_one_pic);
                viewHolderFive.ratingOne = (MovieStarsView) convertView.findViewById(R.five.rating_one);

                viewHolderFive.layoutTwo = (RelativeLayout) convertView.findViewById(R.five.layout_two);
                viewHolderFive.nameTwo = (TextView) convertView.findViewById(R.five.name_two);
                viewHolderFive.rmTxtTwo = (TextView) convertView.findViewById(R.five.from_two);
                viewHolderFive.typeTwo = (ImageView) convertView.findViewById(R.five.type_two);
                viewHolderFive.picTwo = (ImageView) convertView.findViewById(R.five.pic_two);
                viewHolderFive.rmPicTwo = (ImageView) convertView.findViewById(R.five.from_two_pic);
                viewHolderFive.ratingTwo = (MovieStarsView) convertView.findViewById(R.five.rating_two);
                convertView.setTag(viewHolderFive);
            } else {
                viewHolderFive = (ViewHolderFive) convertView.getTag();
                // Restores visibility on reuse, because the empty-list branch below may have
                // hidden this row earlier.
                convertView.setVisibility(View.VISIBLE);
            }

            Log.i(TAG, "View5DelegateAdapter getView: " + convertView.toString());

            HotspotRst.Module module = (HotspotRst.Module) item;
            ArrayList<Cnt> cntList = (ArrayList<Cnt>) module.cnts.cntList;

            if (cntList != null && cntList.size() > 0) {
                HotspotRst.Cnt cnt = cntList.get(0);
                setImageView(viewHolderFive.picOne, R.drawable.default_image_bg, cnt.pic2, options1);
                viewHolderFive.nameOne.setText(cnt.name);
                getRmd(cnt.rmd, cnt.rmdval, viewHolderFive.rmTxtOne, viewHolderFive.ratingOne, viewHolderFive.rmPicOne);
                if (cnt.ftv.equals("1")) // 1 vip
                    viewHolderFive.typeOne.setVisibility(View.VISIBLE);
                else
                    viewHolderFive.typeOne.setVisibility(View.INVISIBLE);
                // Tapping anywhere in the first cell opens the entry's redirect. The empty branch
                // clears this listener so that a blank cell does nothing.
                viewHolderFive.layoutOne.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                setImageView(viewHolderFive.picOne, R.drawable.com_btn_orange, "", options1);
                viewHolderFive.nameOne.setText("");
                viewHolderFive.typeOne.setVisibility(View.INVISIBLE);
                getRmd("", "", viewHolderFive.rmTxtOne, viewHolderFive.ratingOne, viewHolderFive.rmPicOne);
                viewHolderFive.layoutOne.setOnClickListener(null);
            }

            if (cntList != null && cntList.size() > 1) {
                HotspotRst.Cnt cnt = cntList.get(1);
                setImageView(viewHolderFive.picTwo, R.drawable.default_image_bg, cnt.pic2, options1);
                viewHolderFive.nameTwo.setText(cnt.name);
                getRmd(cnt.rmd, cnt.rmdval, viewHolderFive.rmTxtTwo, viewHolderFive.ratingTwo, viewHolderFive.rmPicTwo);
                if (cnt.ftv.equals("1")) // 1 vip
                    viewHolderFive.typeTwo.setVisibility(View.VISIBLE);
                else
                    viewHolderFive.typeTwo.setVisibility(View.INVISIBLE);
                viewHolderFive.layoutTwo.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                setImageView(viewHolderFive.picTwo, R.drawable.com_btn_orange, "", options1);
                viewHolderFive.nameTwo.setText("");
                getRmd("", "", viewHolderFive.rmTxtTwo, viewHolderFive.ratingTwo, viewHolderFive.rmPicTwo);
                viewHolderFive.typeTwo.setVisibility(View.INVISIBLE);
                viewHolderFive.layoutTwo.setOnClickListener(null);
            }

            // Hidden only when there are no entries; one entry leaves the second cell blank but
            // keeps the row visible.
            if (cntList == null || cntList.isEmpty()) {
                convertView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        static class ViewHolderFive {
            RelativeLayout layoutOne;
            TextView nameOne;
            TextView rmTxtOne;
            ImageView picOne;
            ImageView rmPicOne;
            MovieStarsView ratingOne;
            ImageView typeOne;

            RelativeLayout layoutTwo;
            TextView nameTwo;
            TextView rmTxtTwo;
            ImageView picTwo;
            ImageView rmPicTwo;
            MovieStarsView ratingTwo;
            ImageView typeTwo;
        }

    }

    // Single wide-cell row for view type 3. Unlike the multi-cell delegates, it neither restores
    // nor changes row visibility, so a module with no entries shows the placeholder with empty
    // text instead of hiding the row.
    @DelegateAdapterType(itemType = 3)
    public static class ViewFourDelegateAdapter extends BaseDelegateAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Object item) {

            // Rebuilt with a placeholder sized for this single wide picture.
            options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_720_340)
                    .showImageForEmptyUri(R.drawable.default_720_340).showImageOnFail(R.drawable.default_720_340)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

            ViewHolderFour viewHolderFour;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hot_four, null);
                viewHolderFour = new ViewHolderFour();

                viewHolderFour.name = (TextView) convertView.findViewById(R.four.name);
                viewHolderFour.rmTxt = (TextView) convertView.findViewById(R.four.from);
                viewHolderFour.type = (ImageView) convertView.findViewById(R.four.type);
                viewHolderFour.pic = (ImageView) convertView.findViewById(R.four.pic);
                viewHolderFour.rmPic = (ImageView) convertView.findViewById(R.four.from_pic);
                viewHolderFour.rating = (MovieStarsView) convertView.findViewById(R.four.rating);
                convertView.setTag(viewHolderFour);
            } else {
                viewHolderFour = (ViewHolderFour) convertView.getTag();
            }

            Log.i(TAG, "View4DelegateAdapter getView: " + convertView.toString());

            HotspotRst.Module module = (HotspotRst.Module) item;
            ArrayList<Cnt> cntList = (ArrayList<Cnt>) module.cnts.cntList;

            // Binds only the first entry; any further entries in the list are not shown.
            if (cntList != null && !cntList.isEmpty()) {
                HotspotRst.Cnt cnt = cntList.get(0);
                setImageView(viewHolderFour.pic, R.drawable.default_image_bg, cnt.pic2, options1);
                viewHolderFour.name.setText(cnt.name);
                if (cnt.ftv.equals("1")) // 1 vip
                    viewHolderFour.type.setVisibility(View.VISIBLE);
                else
                    viewHolderFour.type.setVisibility(View.INVISIBLE);
                getRmd(cnt.rmd, cnt.rmdval, viewHolderFour.rmTxt, viewHolderFour.rating, viewHolderFour.rmPic);
                // Passes module type 4 to OnClicker, which makes a tap also fire a request for the
                // entry's deurl before navigating. This is the only delegate that uses the
                // three-argument constructor.
                viewHolderFour.pic.setOnClickListener(new OnClicker(cnt, 4, inflater.getContext()));
            } else {
                setImageView(viewHolderFour.pic, R.drawable.com_btn_orange, "", options1);
                viewHolderFour.name.setText("");
                viewHolderFour.type.setVisibility(View.INVISIBLE);
                getRmd("", "", viewHolderFour.rmTxt, viewHolderFour.rating, viewHolderFour.rmPic);
                viewHolderFour.pic.setOnClickListener(null);
            }

            return convertView;
        }

        static class ViewHolderFour {
            public TextView name;
            public ImageView type;
            public ImageView pic;

            public TextView rmTxt;
            public ImageView rmPic;
            public MovieStarsView rating;
        }
    }

    // Title row for view type 2. It shows the module name and, when the module has a URL, makes
    // the whole row open a page chosen from the module's utp and showtype.
    @DelegateAdapterType(itemType = 2)
    public static class ViewThreeDelegateAdapter extends BaseDelegateAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent, final LayoutInflater inflater, Object item) {
            ViewHolderThree viewHolderThree;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hot_three, null);
                // Inflating with a null parent drops the layout root's own size attributes, so the
                // row gets explicit list layout parameters: full width and 27 dp high.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        ScreenUtil.dp2px(27)));

                viewHolderThree = new ViewHolderThree();

                viewHolderThree.name = (TextView) convertView.findViewById(R.three.name);
                viewHolderThree.more = (TextView) convertView.findViewById(R.three.more);
                convertView.setTag(viewHolderThree);
            } else {
                viewHolderThree = (ViewHolderThree) convertView.getTag();
            }

            Log.i(TAG, "View3DelegateAdapter getView: " + convertView.toString());

            // Declared final so that the click listener below can capture it; the listener reads
            // the module bound at this call, not whatever the row shows later.
            final HotspotRst.Module module = (HotspotRst.Module) item;

            // With a URL, the "more" label is shown and a new listener goes on the whole row. A
            // tap does nothing unless FoneUtil.isNetOkWithToast returns true for the inflater's
            // context.
            if (!TextUtils.isEmpty(module.url)) {
                viewHolderThree.more.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FoneUtil.isNetOkWithToast(inflater.getContext())) {
                            L.v("hotspot", "module.utp " + module.utp);
                            // utp 5 chooses a target activity by showtype. Every case passes the
                            // module URL and an id derived from it by getCLIdByUrl, and every case
                            // except 8 also passes the module name.
                            if (module.utp == 5) {
                                int type = module.showtype;
                                L.v("hotspot", "module.showtype " + module.showtype);
                                Intent intent = null;
                                // Showtype values outside 8 to 14 match no case, so the tap starts
                                // nothing.
                                switch (type) {
                                    case 8: // 专题
                                        intent = new Intent(inflater.getContext(), SubjectActivity.class);
                                        intent.putExtra("url", module.url);
                                        intent.putExtra("id", FoneUtil.getCLIdByUrl(module.url));
                                        inflater.getContext().startActivity(intent);
                                        L.v("hotspot", "startActivity " + module.url);
                                        break;
                                    case 9: // 直播，跳转到直播页面
                                        intent = new Intent(inflater.getContext(), LiveActivity.class);
                                        intent.putExtra("url", module.url);
                                        intent.putExtra("name", module.name);
                                        intent.putExtra("id", FoneUtil.getCLIdByUrl(module.url));
                                        inflater.getContext().startActivity(intent);
                                        break;
                                    // Cases 10 and 11 open the same grid activity and differ only
                                    // in the showtype extra they forward to it.
                                    case 10:
                                        intent = new Intent(inflater.getContext(), GridModeActivity.class);
                                        intent.putExtra("url", module.url);
                                        intent.putExtra("name", module.name);
                                        intent.putExtra("showtype", 10);
                                        intent.putExtra("id", FoneUtil.getCLIdByUrl(module.url));
                                        inflater.getContext().startActivity(intent);
                                        break;
                                    case 11:
                                        intent = new Intent(inflater.getContext(), GridModeActivity.class);
                                        intent.putExtra("url", module.url);
                                        intent.putExtra("name", module.name);
                                        intent.putExtra("showtype", 11);
                                        intent.putExtra("id", FoneUtil.getCLIdByUrl(module.url));
                                        inflater.getContext().startActivity(intent);
                                        break;
                                    case 12:
                                        intent = new Intent(inflater.getContext(), CommonActivity.class);
                                        intent.putExtra("url", module.url);
                                        intent.putExtra("name", module.name);
                                        intent.putExtra("id", FoneUtil.getCLIdByUrl(module.url));
                                        inflater.getContext().startActivity(intent);
                                        break;
                                    case 13:
                                        intent = new Intent(inflater.getContext(), ColumnActivity.class);
                                        intent.putExtra("url", module.url);
                                        intent.putExtra("name", module.name);
                                        intent.putExtra("id", FoneUtil.getCLIdByUrl(module.url));
                                        inflater.getContext().startActivity(intent);
                                        break;
                                    case 14: //VIP频道
                                        intent = new Intent(inflater.getContext(), VipActivity.class);
                                        intent.putExtra("url", module.url);
                                        intent.putExtra("name", module.name);
                                        intent.putExtra("id", FoneUtil.getCLIdByUrl(module.url));
                                        inflater.getContext().startActivity(intent);
                                        break;
                                }

                            } else if (module.utp == 6) {
                                // utp 6 opens the web page with the module URL and name but no id.
                                // Any utp other than 5 or 6 makes the tap do nothing.
                                Intent intent = new Intent(inflater.getContext(), WebActivity.class);
                                intent.putExtra("url", module.url);
                                intent.putExtra("name", module.name);
                                inflater.getContext().startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                // Without a URL, the listener left on this recycled row by an earlier bind is
                // removed, and the row is made non-clickable so it does not react to taps.
                viewHolderThree.more.setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            }

            // The title is set on every bind whether or not the row is clickable.
            viewHolderThree.name.setText(module.name);

            return convertView;
        }

        static class ViewHolderThree {
            TextView name;
            TextView more;
        }
    }

    // Six-cell grid row for view type 1. Cells show each entry's pic1 image and either its name or
    // its badge value, in an order that is shuffled on each bind.
    @DelegateAdapterType(itemType = 1)
    public static class ViewTwoDelegateAdapter extends BaseDelegateAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Object item) {

            // Rebuilt with the grid cells' smaller placeholder, replacing whatever options1 the
            // previous delegate left.
            options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_220_184)
                    .showImageForEmptyUri(R.drawable.default_220_184).showImageOnFail(R.drawable.default_220_184)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

            ViewHolderTwo viewHolderTwo;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_hot_two, null);
                viewHolderTwo = new ViewHolderTwo();

                viewHolderTwo.layoutOne = (RelativeLayout) convertView.findViewById(R.two.layout_one);
                viewHolderTwo.picOne = (ImageView) convertView.findViewById(R.two.pic_one);
                viewHolderTwo.nameOne = (TextView) convertView.findViewById(R.two.name_one);
                viewHolderTwo.timeOne = (TextView) convertView.findViewById(R.two.time_one);

                viewHolderTwo.layoutTwo = (RelativeLayout) convertView.findViewById(R.two.layout_two);
                viewHolderTwo.picTwo = (ImageView) convertView.findViewById(R.two.pic_two);
                viewHolderTwo.nameTwo = (TextView) convertView.findViewById(R.two.name_two);
                viewHolderTwo.timeTwo = (TextView) convertView.findViewById(R.two.time_two);

                viewHolderTwo.layoutThree = (RelativeLayout) convertView.findViewById(R.two.layout_three);
                viewHolderTwo.picThree = (ImageView) convertView.findViewById(R.two.pic_three);
                viewHolderTwo.nameThree = (TextView) convertView.findViewById(R.two.name_three);
                viewHolderTwo.timeThree = (TextView) convertView.findViewById(R.two.time_three);

                viewHolderTwo.layoutFour = (RelativeLayout) convertView.findViewById(R.two.layout_four);
                viewHolderTwo.picFour = (ImageView) convertView.findViewById(R.two.pic_four);
                viewHolderTwo.nameFour = (TextView) convertView.findViewById(R.two.name_four);
                viewHolderTwo.timeFour = (TextView) convertView.findViewById(R.two.time_four);

                viewHolderTwo.layoutFive = (RelativeLayout) convertView.findViewById(R.two.layout_five);
                viewHolderTwo.picFive = (ImageView) convertView.findViewById(R.two.pic_five);
                viewHolderTwo.nameFive = (TextView) convertView.findViewById(R.two.name_five);
                viewHolderTwo.timeFive = (TextView) convertView.findViewById(R.two.time_five);

                viewHolderTwo.layoutSix = (RelativeLayout) convertView.findViewById(R.two.layout_six);
                viewHolderTwo.picSix = (ImageView) convertView.findViewById(R.two.pic_six);
                viewHolderTwo.nameSix = (TextView) convertView.findViewById(R.two.name_six);
                viewHolderTwo.timeSix = (TextView) convertView.findViewById(R.two.time_six);
                convertView.setTag(viewHolderTwo);
            } else {
                viewHolderTwo = (ViewHolderTwo) convertView.getTag();
                convertView.setVisibility(View.VISIBLE);
            }

            Log.i(TAG, "View2DelegateAdapter getView: " + convertView.toString());

            HotspotRst.Module module = (HotspotRst.Module) item;
            ArrayList<Cnt> cntList = (ArrayList<Cnt>) module.cnts.cntList;

            // Shuffles the module's own list in place before binding. The stored order therefore
            // changes, and each rebind of this row, for example after scrolling back to it, shows
            // the entries in a new order.
            if (cntList != null) {
                RandomList(cntList);
            }

            if (cntList != null && cntList.size() > 0) {
                HotspotRst.Cnt cnt = cntList.get(0);
                setImageView(viewHolderTwo.picOne, R.drawable.default_image_bg, cnt.pic1, options1);
                // When rmd is exactly "4", the cell shows rmdval in place of the name. A null rmd
                // is checked first and falls back to the name.
                if (cnt.rmd != null && cnt.rmd.equals("4")) {
                    viewHolderTwo.nameOne.setText(cnt.rmdval);
                } else {
                    viewHolderTwo.nameOne.setText(cnt.name);
                }
                viewHolderTwo.layoutOne.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                setImageView(viewHolderTwo.picOne, R.drawable.com_btn_orange, "", options1);
                viewHolderTwo.nameOne.setText("");
                viewHolderTwo.layoutOne.setOnClickListener(null);
            }

            if (cntList != null && cntList.size() > 1) {
                HotspotRst.Cnt cnt = cntList.get(1);
                setImageView(viewHolderTwo.picTwo, R.drawable.default_image_bg, cnt.pic1, options1);
                if (cnt.rmd != null && cnt.rmd.equals("4")) {
                    viewHolderTwo.nameTwo.setText(cnt.rmdval);
                } else {
                    viewHolderTwo.nameTwo.setText(cnt.name);
                }
                viewHolderTwo.layoutTwo.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                setImageView(viewHolderTwo.picTwo, R.drawable.com_btn_orange, "", options1);
                viewHolderTwo.nameTwo.setText("");
                viewHolderTwo.layoutTwo.setOnClickListener(null);
            }

            if (cntList != null && cntList.size() > 2) {
                HotspotRst.Cnt cnt = cntList.get(2);
                setImageView(viewHolderTwo.picThree, R.drawable.default_image_bg, cnt.pic1, options1);
                if (cnt.rmd != null && cnt.rmd.equals("4")) {
                    viewHolderTwo.nameThree.setText(cnt.rmdval);
                } else {
                    viewHolderTwo.nameThree.setText(cnt.name);
                }
                viewHolderTwo.layoutThree.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                setImageView(viewHolderTwo.picThree, R.drawable.com_btn_orange, "", options1);
                viewHolderTwo.nameThree.setText("");
                viewHolderTwo.layoutThree.setOnClickListener(null);
            }

            if (cntList != null && cntList.size() > 3) {
                HotspotRst.Cnt cnt = cntList.get(3);
                setImageView(viewHolderTwo.picFour, R.drawable.default_image_bg, cnt.pic1, options1);
                if (cnt.rmd != null && cnt.rmd.equals("4")) {
                    viewHolderTwo.nameFour.setText(cnt.rmdval);
                } else {
                    viewHolderTwo.nameFour.setText(cnt.name);
                }
                viewHolderTwo.layoutFour.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                setImageView(viewHolderTwo.picFour, R.drawable.com_btn_orange, "", options1);
                viewHolderTwo.nameFour.setText("");
                viewHolderTwo.layoutFour.setOnClickListener(null);
            }

            // The fifth cell clears its text before setting the placeholder, the reverse of the
            // other cells, which has no effect on the result.
            if (cntList != null && cntList.size() > 4) {
                HotspotRst.Cnt cnt = cntList.get(4);
                setImageView(viewHolderTwo.picFive, R.drawable.default_image_bg, cnt.pic1, options1);
                if (cnt.rmd != null && cnt.rmd.equals("4")) {
                    viewHolderTwo.nameFive.setText(cnt.rmdval);
                } else {
                    viewHolderTwo.nameFive.setText(cnt.name);
                }
                viewHolderTwo.layoutFive.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                viewHolderTwo.nameFive.setText("");
                setImageView(viewHolderTwo.picFive, R.drawable.com_btn_orange, "", options1);
                viewHolderTwo.layoutFive.setOnClickListener(null);
            }

            if (cntList != null && cntList.size() > 5) {
                HotspotRst.Cnt cnt = cntList.get(5);
                setImageView(viewHolderTwo.picSix, R.drawable.default_image_bg, cnt.pic1, options1);
                if (cnt.rmd != null && cnt.rmd.equals("4")) {
                    viewHolderTwo.nameSix.setText(cnt.rmdval);
                } else {
                    viewHolderTwo.nameSix.setText(cnt.name);
                }
                viewHolderTwo.layoutSix.setOnClickListener(new OnClicker(cnt, inflater.getContext()));
            } else {
                setImageView(viewHolderTwo.picSix, R.drawable.com_btn_orange, "", options1);
                viewHolderTwo.nameSix.setText("");
                viewHolderTwo.layoutSix.setOnClickListener(null);
            }

            // Hidden only when the list is null or empty, so even one entry keeps the six-cell row
            // visible with five blank cells.
            if (cntList == null || cntList.isEmpty()) {
                convertView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Visits each index once and swaps it with a random position anywhere in the list. Example
         * with [a, b, c]: index 0 with p = 2 gives [c, b, a], index 1 with p = 1 changes nothing,
         * and index 2 with p = 0 gives [a, b, c]. An empty list skips the loop, so nextInt is
         * never called with zero.
         */
        private void RandomList(ArrayList<HotspotRst.Cnt> sequence) {

            Random random = new Random();
            for (int index = 0; index < sequence.size(); index++) {
                int p = random.nextInt(sequence.size());
                Cnt tmp = sequence.get(index);
                sequence.set(index, sequence.get(p));
                sequence.set(p, tmp);
            }
        }

        /**
         * Four views per cell for six cells. The time views are looked up at inflation, but the
         * bind code above does not set them.
         */
        public static class ViewHolderTwo {
            RelativeLayout layoutOne;
            TextView nameOne;
            ImageView picOne;
            TextView timeOne;

            RelativeLayout layoutTwo;
            TextView nameTwo;
            ImageView picTwo;
            TextView timeTwo;

            RelativeLayout layoutThree;
            TextView nameThree;
            ImageView picThree;
            TextView timeThree;

            RelativeLayout layoutFour;
            TextView nameFour;
            ImageView picFour;
            TextView timeFour;

            RelativeLayout layoutFive;
            TextView nameFive;
            ImageView picFive;
            TextView timeFive;

            RelativeLayout layoutSix;
            TextView nameSix;
            ImageView picSix;
            TextView timeSix;

        }
    }

    // Carousel row for view type 0. It builds a PostersView in code instead of inflating a layout
    // and hands it all of the module's entries.
    @DelegateAdapterType(itemType = 0)
    public static class ViewOneDelegateAdapter extends BaseDelegateAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Object item) {
            ViewHolderOne viewHolderOne;
            if (convertView == null) {
                convertView = new PostersView(inflater.getContext());
                // Views created in code get no list layout parameters, so full width and 210 dp
                // height are set explicitly.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        ScreenUtil.dp2px(210)));

                // The holder has no fields; it is only set as the tag so the reuse path follows
                // the same shape as the other delegates.
                viewHolderOne = new ViewHolderOne();
                convertView.setTag(viewHolderOne);
            } else {
                viewHolderOne = (ViewHolderOne) convertView.getTag();
            }

            Log.i(TAG, "ViewOneDelegateAdapter getView: " + convertView.toString());

            HotspotRst.Module module = (HotspotRst.Module) item;
            // Only this delegate checks cnts for null. The others read module.cnts.cntList
            // directly and need cnts to be non-null, with only cntList allowed to be null or
            // short.
            if (module.cnts != null && module.cnts.cntList != null && !module.cnts.cntList.isEmpty()) {
                L.v(TAG, "HotAdapter host = " + host);
                ((PostersView) convertView).initData(true, shost, host, module.cnts.cntList, 40);
                // Visibility is set on both paths because a recycled carousel may have been hidden
                // by an earlier bind with no entries.
                convertView.setVisibility(View.VISIBLE);
            } else {
                convertView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        static class ViewHolderOne {
        }
    }

    // Shared base for all seven delegates. The default getView returns the convertView it receives
    // unchanged, and each subclass overrides it. The helpers below are the image, badge and click
    // logic the subclasses call.
    public static class BaseDelegateAdapter implements DelegateAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Object item) {
            return convertView;
        }

        /**
         * Resolves the URL against Request's SHost through FoneUtil.getAbsoluteUrl, not against
         * the adapter's static shost, then lets ImageLoader load the image into the view with the
         * given options.
         */
        protected void setImageView(ImageView imageView, int defaultResourceId, String url, DisplayImageOptions options) {
            ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("", Request.getInstance().getSHost(), url),
                    imageView, options);
        }

        /**
         * Same URL resolution, but without display options, so ImageLoader's default options
         * apply; this version is used for header pictures and badge images.
         */
        protected void setImageView(ImageView imageView, int defaultResourceId, String url) {
            ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("", Request.getInstance().getSHost(), url),
                    imageView);
        }

        /**
         * Builds a new RedirectInfo from the static host strings and the entry's fields. cnt.url
         * is copied into url, vgurl and xyzplayurl alike, pic comes from pic2, and dnfs comes from
         * the entry's dfnt field.
         */
        public RedirectInfo getRedirectInfo(Cnt cnt) {
            RedirectInfo redirectInfo = new RedirectInfo();
            redirectInfo.host = host;
            redirectInfo.shost = shost;

            redirectInfo.utp = cnt.utp;
            redirectInfo.weibourl = cnt.weibourl;
            redirectInfo.url = cnt.url;
            redirectInfo.vgurl = cnt.url;
            redirectInfo.xyzplayurl = cnt.url;
            redirectInfo.dnfs = cnt.dfnt;
            redirectInfo.name = cnt.name;
            redirectInfo.ourl = cnt.ourl;
            redirectInfo.btnply = cnt.btnply; // 是否显示播放
            redirectInfo.pic = cnt.pic2;
            redirectInfo.furl = cnt.furl;

            // deurl is set only when the entry has one, after passing through FoneUtil.handleUrl;
            // otherwise it keeps whatever default RedirectInfo gives it.
            if (!StringUtil.isEmpty(cnt.deurl)) {
                redirectInfo.deurl = FoneUtil.handleUrl(cnt.deurl);
            }

            return redirectInfo;
        }

        /**
         * rmd chooses which one of the three badge views is shown and rmdval supplies its content.
         * When both are empty, all three are hidden. A non-empty rmd outside "0" to "5" matches no
         * branch and leaves the views as an earlier bind left them, and a null rmd with a
         * non-empty rmdval fails at the first equals.
         */
        protected void getRmd(String rmd, String rmdval, TextView textView, MovieStarsView ratingView,
                ImageView imageView) {
            if (TextUtils.isEmpty(rmd) && TextUtils.isEmpty(rmdval)) {
                textView.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                ratingView.setVisibility(View.INVISIBLE);
            } else if (rmd.equals("1")) { // 播放时长
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                ratingView.setVisibility(View.INVISIBLE);
                textView.setText("\u64ad\u653e\u65f6\u957f" + rmdval.substring(0, 5));
            } else if (rmd.equals("2")) { // 评分
                textView.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                ratingView.setVisibility(View.VISIBLE);
                ratingView.rating(Integer.valueOf(rmdval));
            } else if (rmd.equals("3")) { // 文本
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                ratingView.setVisibility(View.INVISIBLE);
                textView.setText(rmdval);
            } else if (rmd.equals("4")) { // 文本
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                ratingView.setVisibility(View.INVISIBLE);
                textView.setText(rmdval);
            } else if (rmd.equals("5")) { // 图片
                textView.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
                ratingView.setVisibility(View.INVISIBLE);
                setImageView(imageView, R.drawable.default_image_bg, rmdval);
                imageView.setVisibility(View.VISIBLE);
            } else if (rmd.equals("0")) { // 无
                textView.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.INVISIBLE);
                ratingView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Returns without change if either string is empty. favtyp is only checked for emptiness
         * and is otherwise ignored. The method can show the VIP text but never hides it, so a
         * recycled view keeps an earlier VIP label unless the caller hides it.
         */
        protected void setType(String ftv, String favtyp, TextView textview) {
            if (TextUtils.isEmpty(ftv) || TextUtils.isEmpty(favtyp)) {
                return;
            }

            if (ftv.equals("1")) {
                textview.setVisibility(View.VISIBLE);
                textview.setText("VIP");
            }
        }

        protected class OnClicker implements View.OnClickListener {
            /**
             * Defaults to 0 when the two-argument constructor is used; only the value 4 changes
             * what onClick does.
             */
            private int mModuleType = 0;
            private Context mContext;
            private Cnt cnt;

            public OnClicker(Cnt cnt, int type, Context context) {
                mContext = context;
                mModuleType = type;

                // A null entry leaves the cnt field null, and onClick reads that field.
                if (cnt != null) {
                    this.cnt = cnt;
                }
            }

            public OnClicker(Cnt cnt, Context context) {
                mContext = context;

                if (cnt != null) {
                    this.cnt = cnt;
                }
            }

            @Override
            public void onClick(View arg0) {
                // For type 4 with a non-empty deurl, a request goes to the handled URL with
                // "&flag=2" appended, and both callbacks are empty, so the result is ignored. It
                // is sent before the network check below, so it is attempted even when navigation
                // does not happen.
                if (mModuleType == 4 && !StringUtil.isEmpty(cnt.deurl)) {
                    String deurl = FoneUtil.handleUrl(cnt.deurl);
                    if (!StringUtil.isEmpty(deurl)) {
                        Request.getInstance().dl(deurl + "&flag=2", new Callback<Rst>() {
                        	@Override
                        	public void onSuccess(Rst result) {
                        	}
                        	@Override
                        	public void onFailure(com.evraren.player.client.Error error) {
                        	}
                        });
                    }
                }

                // The RedirectInfo is built at tap time, so it uses the static host strings as
                // they are at the tap, not as they were when the row was bound.
                if (FoneUtil.isNetOkWithToast(mContext))
                    Activity2poster.startActivity(mContext, getRedirectInfo(cnt));
            }
        }

        /**
         * Listener for a module's "more" label. It keeps only the URL and a context.
         */
        protected class MoreClicker implements View.OnClickListener {
            String url;
            Context mContext;

            public MoreClicker(String url, Context context) {
                this.url = url;
                mContext = context;
            }

            @Override
            public void onClick(View arg0) {
                // Opens the subject activity with only the URL extra, unlike the title row's
                // showtype 8 case, which also passes an id; the network check gates it like the
                // other clicks.
                if (FoneUtil.isNetOkWithToast(mContext)) {
                    Intent intent = new Intent(mContext, SubjectActivity.class);
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);
                }
            }
        }
    }
}

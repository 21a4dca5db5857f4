/*
 * Records a video as a favourite from its play URL. It pulls videoid and clid out of the URL's
 * query string and builds one RecordData for the server request. It builds an OfflineCache with
 * the same ids for local storage, and the optional QntRst.From fills in the cache's extra fields.
 * The cache entry is always stored through StorageModule with synchronize type 1. Only when a user
 * is logged in and the network is up is the record also sent through Request, and
 * AddCollectionCallback then sets the stored entry to type 0 when the server returns result 0.
 */
package com.evraren.player.service;

import android.content.Context;

import com.evraren.player.bean.RecordData;
import com.evraren.player.client.Callback;
import com.evraren.player.client.CollectionRst;
import com.evraren.player.client.QntRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.List;

public class NotificationUtil {
	private static final String TAG ="NotificationUtil";
	private Context mContext;
	
	private static NotificationUtil mNotificationUtil = null;

	/**
	 * Lazily creates the single shared instance; the context from the first call is kept, and
	 * contexts passed in later calls are ignored.
	 */
	public static NotificationUtil getInstance(Context context){
		if(mNotificationUtil ==null){
			mNotificationUtil = new NotificationUtil();
			mNotificationUtil.mContext = context;
		}
		return mNotificationUtil;
	}

	private NotificationUtil(){
		
	}
	
    public synchronized void doCollection(String furl,String name,String picUrl,
    		QntRst.From from,boolean isToast) {
    	L.v(TAG, "doCollection", "furl : "+furl);
    	L.v(TAG, "doCollection", "name : "+name);
    	L.v(TAG, "doCollection", "picUrl : "+picUrl);
    	String videoid = "";
    	String clid = "";
    	// Everything after the first '?' is split on '&'; with no '?', indexOf returns -1, so the
    	// whole URL is split. A key that is repeated keeps its last value.
    	String[] stringlist = furl.substring(furl.indexOf("?") + 1).split("&");
    	// pick videoid and clid out of the query string
    	for(int i=0;i<stringlist.length;i++){
    		if(stringlist[i].startsWith("videoid=")){
    			videoid = stringlist[i].substring(stringlist[i].indexOf("=")+1);
    		}
    		if(stringlist[i].startsWith("clid=")){
    			clid = stringlist[i].substring(stringlist[i].indexOf("=")+1);
    		}
    	}
    	
    	List<RecordData> updateInfo = new ArrayList<RecordData>();
    	RecordData data = new RecordData();
    	data.ccid = 0;
    	data.cid= 0;
    	// A missing id becomes 0, while a non-numeric value makes Integer.valueOf throw
    	// NumberFormatException, so nothing is stored or sent.
    	if(!"".equals(videoid)){
    		data.videoid = Integer.valueOf(videoid).intValue();
    	}else{
    		data.videoid = 0;
    	}
    	if(!"".equals(clid)){
    		data.clid = Integer.valueOf(clid).intValue();
    	}else{
    		data.clid = 0;
    	}
    	if(from!=null){ data.type = from.favtyp; }
    	data.tp = 99999;
    	data.ifp = 0;
    	
    	String time = System.currentTimeMillis()+"";
    	// Dropping the first five digits of a 13-digit millisecond count keeps its last eight, so
    	// the value stays below 100,000,000 and fits an int. The same value is used as both
    	// updatetime and creation time.
    	time = time.substring(5);
    	data.updatetime = Integer.valueOf(time).intValue();
    	updateInfo.add(data);
    	
    	final OfflineCache offlineCache = new OfflineCache();
    	offlineCache.setCacheCCID(data.ccid);
    	offlineCache.setCacheCID(data.cid);
    	offlineCache.setCacheCLID(data.clid);
    	offlineCache.setCacheVideoId(data.videoid);
    	offlineCache.setCacheName(name);
    	offlineCache.setCacheImageUrl(picUrl);
    	offlineCache.setCacheIsDelete(false);
    	offlineCache.setCacheIsDownlaod(false);
    	offlineCache.setCacheReportPage(1);
    	offlineCache.setCacheCreateTime(Integer.valueOf(time));
    	// Type 1 stays on the stored entry until a successful server answer resets it to 0 in
    	// AddCollectionCallback.
    	offlineCache.setCacheSynchronzieType(1);
		if(from!=null){
			offlineCache.setCacheContentType(from.favtyp);
	    	offlineCache.setCacheXYZPlayUrl(from.defaulturl);
	    	offlineCache.setCacheIsDownloadable(from.btndown==0?false:true);
	    	offlineCache.setCacheIsVip(from.ftv==1?true:false);
	    	// Both branches set the same detail and drama URL; only favtyp 2, 3 or 4 keep the
	    	// episode update text, and any other type gets an empty string.
	    	if(from.favtyp == 3 || from.favtyp == 2 || from.favtyp == 4){
	    		offlineCache.setCacheDetailUrl(from.vgurl);
	    		offlineCache.setCacheDramaUrl(from.vgurl);
	    		offlineCache.setCacheEpisodeUpdateInfo(from.updateDesc);
	    	}else{
	    		offlineCache.setCacheDetailUrl(from.vgurl);
	    		offlineCache.setCacheDramaUrl(from.vgurl);
	    		offlineCache.setCacheEpisodeUpdateInfo("");
	    	}
		}
    	L.v(TAG, "doCollection", "添加收藏的offlineCache"+offlineCache.toString());
    	if(UserInfoManager.isLogin()){
			if(FoneUtil.isNetOk(mContext)){
				L.v(TAG," doCollection ", " 同步网络 ");
				AddCollectionCallback collectionCallback = new AddCollectionCallback();
				collectionCallback.setOfflineCache(offlineCache);
		    	// The callback holds the same OfflineCache object that is stored next, so its
		    	// later type change refers to that entry.
		    	Request.getInstance().collection(updateInfo, 1, 1, 0, 0,collectionCallback);
		    	
		    	StorageModule.getInstance().addFavourite(offlineCache);
			}else{
				StorageModule.getInstance().addFavourite(offlineCache);
			}
    	}else{
	    	StorageModule.getInstance().addFavourite(offlineCache);
    	}
    }
    private class AddCollectionCallback implements com.evraren.player.client.Callback<CollectionRst>{
    	private OfflineCache offlineCache;
    	public void setOfflineCache(OfflineCache offlineCache) {
    		this.offlineCache = offlineCache;
		}
		@Override
		public void onSuccess(CollectionRst t) {
			// Only result 0 counts as success; any other result is reported the same way as a
			// failure, using the cache's CID, which doCollection always sets to 0.
			if(t.result==0){
				L.v(TAG, "修改收藏结果"+t.toString());
				offlineCache.setCacheSynchronzieType(0);
				StorageModule.getInstance().updateFavouriteSynchronzieType(offlineCache);
			}else{
				Reporter.logError(offlineCache.getCacheCID()+"", 4);
			}
		}
		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			L.v(TAG, "AddCollectionCallback onFailure","isNetworkError : "+error.isNetworkError()+" status : "+error.getStatus()+" reason : "+error.getReason());
			Reporter.logError(offlineCache.getCacheCID()+"", 4);
		}
    }
}

/*
 * Opens a WebSocket to the given URL and handles text messages of the form "type#base64". Each
 * decoded JSON payload supplies an image URL, a nickname and a sid, which are saved through
 * FoneUtility. A request is then submitted to HttpRequestThreadPool, and the handler receives
 * message 3. run must be called first to connect; send and close act on that same connection. The
 * static isStart flag follows open and close events across all instances.
 */
package com.evraren.player.http;

import android.os.Handler;
import android.text.TextUtils;

import com.evraren.player.FoneApplication;
import android.util.Base64;
import com.evraren.player.login_manager.SnsSdkAccountInfo;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AmayaWSClient {
	private final static String TAG ="AmayaWSClient";
    private String imgUrl ;
    private String nickName ;
    private String sid ;
    private Handler mHandler ;
    /**
     * Static, so it reflects the most recent open or close of any instance rather than of this
     * one.
     */
    public static boolean isStart = false ;
    public static String msgTypeCode1 ="001#";//收到一起观看的评论
    public static String msgTypeCode2 ="002#";//发送给好友的评论
    /**
     * One connection is created per instance at construction; close discards it.
     */
    WebSocketConnection ws = new WebSocketConnection();
    String wsurl ;
    String shost ;
    public AmayaWSClient(Handler handler,String url,String shost){        
        mHandler = handler ;
        wsurl = url ;
        this.shost = shost ;
    }
   public void run(){
       // With an empty or null URL, run does nothing and no connection is attempted.
       if(!TextUtils.isEmpty(wsurl)){
       try {
        L.i(TAG, "请求WebSocket 连接。wsUrl= " + wsurl);
        ws.connect(wsurl, new WebSocketHandler() {
            @Override
            public void onOpen() {
                isStart = true ;
                L.e(TAG, "onOpen()..");
                super.onOpen();
            }
            @Override
            public void onTextMessage(String payload) {
                // The part before the first "#" is the message type, as in the msgTypeCode
                // constants. The second part is Base64 text decoded with flags 0 (Base64.DEFAULT).
                String[] receive = payload.split("#");
                String message_type = receive[0];
                String decoded = new String(Base64.decode(String.valueOf(receive[1].toCharArray()),0));
                L.i(TAG, "onTextMessage()...message_type=" + message_type + "--desc=" + decoded);
                if(!TextUtils.isEmpty(decoded)){
                    saveData(decoded);
                    // The handler is messaged only for non-empty decoded text, after saveData has
                    // run.
                    mHandler.sendEmptyMessage(3);
                }
            }
            @Override
            public void onClose(int code, String reason) {
                isStart = false ;
                L.e(TAG, "onClose()...WebSocket 已经关闭    code=" + code + "  reason=" + reason);
                super.onClose(code, reason);
            }
            @Override
            public void onRawTextMessage(byte[] payload) {
                super.onRawTextMessage(payload);
            }
            @Override
            public void onBinaryMessage(byte[] payload) {
                super.onBinaryMessage(payload);
            }
            private void saveData(String decoded) {
                try {
                    JSONObject jsonObject = new JSONObject(decoded);
                    imgUrl = jsonObject.optString("imgurl", null);
                    // Replaces the "[shost]" placeholder with the server's shost. For example,
                    // "[shost]/a.jpg" with shost "h1" becomes "h1/a.jpg". A missing imgurl key
                    // leaves imgUrl null and skips this step.
                    if (imgUrl != null && shost != null) {
                        imgUrl=imgUrl.replaceAll("\\[shost\\]", shost);
                    }
                    nickName = jsonObject.optString("nickname", null);
                    sid = jsonObject.optString("sid", null);
                    FoneUtility.saveSeqid(FoneApplication.GetGlobalContext(), sid);
                    FoneUtility.saveNickName(FoneApplication.GetGlobalContext(), nickName);
                    FoneUtility.saveUserHeader(FoneApplication.GetGlobalContext(), imgUrl);
                    SnsSdkAccountInfo.type=5;
                    HttpRequestThreadPool.submit(null,100, 0);

                    L.i(TAG, "testDecode()...URL=" + imgUrl + "--nikeName=" + nickName + "--sid=" + sid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    } catch (WebSocketException e) {
        // A failed connect is only logged; isStart keeps its previous value.
        L.e(TAG, "WebSocketException-->message = ",e.getMessage());
        e.printStackTrace();
        L.e(TAG, "WebSocketException  END-----------------------------------------------------------------------------------");
    }
       }
   }
   /**
    * Sends only while ws is set; after close has run this is a no-op.
    */
   public void send(String msg){
       if(ws != null){
           ws.sendTextMessage(msg);
           L.v(TAG, "发送到WebSocket的消息内容= ",msg);
       }
   }
   
   /**
    * Disconnects and then drops the connection reference, which is what makes later send calls do
    * nothing.
    */
   public void close(){
       if(ws != null){
           L.e(TAG, "close()... ws.disconnect()...");
           ws.disconnect();
       }
       ws = null ;
   }
}

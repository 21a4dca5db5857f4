/*
 * Requests a fixed endpoint, with the cipher appended, for an XML reply and passes its url, code
 * and shost values to an IHttpResponseListener as a three-slot array. GetCodeAndWSUrl handles the
 * HTTP exchange, and parseStream fills the array and decides success. The same slots also carry
 * errorcode and errormsg, so on failure the listener gets tem[0] and tem[1] as code and message.
 */
package com.evraren.player.http;

import android.text.TextUtils;
import android.util.Xml;

import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebsocketUtil {

    private static final String TAG = "WebsocketUtil";

    /**
     * Declared to throw Exception, but IOExceptions are reported to the listener with code "555";
     * an exception thrown from within a listener callback still propagates to the caller.
     */
    public static void GetCodeAndWSUrl(IHttpResponseListener listener, Integer key) throws Exception {
        HttpURLConnection httpUrlConnection = null;
        try {
            String url = "http://ws-api.example/vi/player/wsurl?tv=1&cipher="+FoneUtility.getCipher();
            L.i(TAG, "GetCodeAndWSUrl()...url=" + url);
            URL httpUrl = new URL(url);
            httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setRequestMethod("GET");

            int code = httpUrlConnection.getResponseCode();
            if (code == 200) {
                InputStream in = httpUrlConnection.getInputStream();
                String[] tems = new String[3];
                // tems[0] is the url, tems[1] the code and tems[2] the shost once parsing
                // succeeds.
                boolean result = parseStream(tems, in);
                if (result) {
                    listener.onHttpResponse(key, tems);
                } else {
                    listener.onHttpResponseError(key, tems[0], tems[1]);
                }
            } else {
                InputStream inerr = httpUrlConnection.getErrorStream();
                byte[] err = HttpTransfer.storeBuffer(inerr, -1);
                // The error body is decoded with the platform default charset, and a null buffer
                // becomes an empty message.
                listener.onHttpResponseError(key, String.valueOf(code), err == null ? "" : new String(err));
            }
        } catch (IOException e) {
            listener.onHttpResponseError(key, "555", e.getMessage());
            e.printStackTrace();
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Success starts as true and is set by the last errormsg read: a message containing 成功 keeps
     * it true and any other text makes it false. Any exception forces false.
     */
    private static boolean parseStream(String[] tem, InputStream in) {
        boolean result = true;
        try {
            XmlPullParser xmlParser = Xml.newPullParser();

            xmlParser.setInput(in, "utf-8");

            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.END_DOCUMENT:
                    String endDoc = xmlParser.getName();
                    break;
                case XmlPullParser.START_TAG:
                    String startTag = xmlParser.getName();

                    if (startTag.contains("error")) {

                        if ("errorcode".equals(startTag)) {
                            String text = xmlParser.nextText();
                            // An errorcode of "000000" is not stored, so tem[0] stays null on
                            // failure unless a url tag or another code fills it.
                            if(!text.equals("000000")){
                                tem[0] = text;
                            }
                        } else if ("errormsg".equals(startTag)) {
                            String text = xmlParser.nextText();
                            if(text.contains("成功")){
                                result = true;
                            }else{
                                result = false;
                            }
                            // errormsg always lands in tem[1], where a later code tag will
                            // overwrite it.
                            tem[1] = text;
                        }

                        break;
                    }

                    if ("url".equals(startTag)) {
                        // Each value tag is read by stepping to the next event and taking its
                        // text; the text is trimmed, and empty or missing text leaves the slot
                        // unchanged.
                        xmlParser.next();
                        String text = xmlParser.getText();
                        if (!TextUtils.isEmpty(text)) {
                            tem[0] = text.trim();
                        }
                        break;
                    }

                    if ("code".equals(startTag)) {
                        xmlParser.next();
                        String text = xmlParser.getText();
                        if (!TextUtils.isEmpty(text)) {
                            tem[1] = text.trim();
                        }
                        break;
                    }

                    if ("shost".equals(startTag)) {
                        xmlParser.next();
                        String text = xmlParser.getText();
                        if (!TextUtils.isEmpty(text)) {
                            tem[2] = text.trim();
                        }
                        break;
                    }


                    // Tags with other names are ignored.
                    break;
                default:
                    break;
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            result = false;
            e.printStackTrace();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            // The stream is closed here on every path, so the caller must not read it again.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


}

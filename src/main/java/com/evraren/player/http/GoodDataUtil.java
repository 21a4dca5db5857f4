/*
 * Fetches an XML list from a fixed endpoint or from a URL the caller supplies, parses it into
 * GoodBean objects and reports the outcome through an IHttpResponseListener. getGoodDatas opens
 * the connection and hands the response body to parseStream. parseStream walks the pull-parser
 * events and fills a bean list and a three-slot info array. Each like element that has attributes
 * becomes one bean through addGoodBean, which copies the attributes into public fields by
 * reflection. The host and shost values found earlier in the document are filled into later URL
 * attributes, so those elements must come before the like and rp elements that use them.
 * Everything runs synchronously on the calling thread.
 */
package com.evraren.player.http;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Xml;

import com.evraren.player.FoneApplication;
import com.evraren.player.bean.GoodBean;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GoodDataUtil {
    private static final String TAG = "GoodDataUtil";
    
    /**
     * Blocks on the network and returns the same list it hands to the listener. After an HTTP
     * error, an I/O failure or a parse failure, that list may be empty or may hold only the beans
     * parsed before the failure. Success goes to onHttpResponse; every failure path goes to
     * onHttpResponseError instead.
     */
    public static ArrayList<GoodBean> getGoodDatas(IHttpResponseListener listener,
            Integer requestKey, String url){
        HttpURLConnection httpConnection = null;
        ArrayList<GoodBean> beans = new ArrayList<GoodBean>();
        String requestUrl = null;
        // A supplied URL must already contain a query string, because the extra parameters are
        // appended starting with "&".
        if(TextUtils.isEmpty(url)){
            requestUrl = "http://api.vplayer.example/vi/player/timezone?cipher="
                    .concat(FoneUtility.getCipher())
                    .concat("&tv=1&nt=wifi&fmt=xml&tseqid=")
                    .concat(FoneUtility.getTseqid())
                    .concat("&page=");
            
        }else {
            requestUrl = url.concat("&tv=1&cipher=")
                    .concat(FoneUtility.getCipher());
        }
        L.i(TAG, "getGoodDatas()...URL=" + requestUrl);
        try {
            httpConnection = (HttpURLConnection) new URL(requestUrl).openConnection();
            // The 5000 ms limit covers only establishing the connection; reading the body uses the
            // connection's default read timeout.
            httpConnection.setConnectTimeout(5 * 1000);
            httpConnection.setRequestMethod("GET");
            int httpStatusCode = httpConnection.getResponseCode();
            if (httpStatusCode == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = httpConnection.getInputStream();
                // Slots hold [0] the error code, [1] the message and [2] the next-page URL, taken
                // from the rp element's nurl attribute with [host] filled in.
                String[] responseInfo = new String[3];
                boolean parsed = parseStream(beans, responseInfo, responseStream);
                if (parsed) {
                    listener.onHttpResponse(requestKey, beans, responseInfo);
                } else {
                    // If the parse fails without an errorcode other than 000000 and without an rp
                    // p attribute, the code passed here is null.
                    listener.onHttpResponseError(requestKey, responseInfo[0],
                            responseInfo[1]);
                }
            } else {
                InputStream errorStream = httpConnection.getErrorStream();
                // A non-200 response reports the HTTP status as the code and the error body as the
                // message, or an empty string when storeBuffer yields null.
                byte[] buffer = HttpTransfer.storeBuffer(errorStream, -1);
                listener.onHttpResponseError(requestKey,
                        String.valueOf(httpStatusCode), buffer == null ? "" : new String(buffer));
            }
        } catch (IOException e) {
            // Connection and read failures are reported under the code "555" with the exception's
            // message.
            listener.onHttpResponseError(requestKey, "555", e.getMessage());
            e.printStackTrace();
        } finally {
            // disconnect runs on every path, including after the listener callback has returned.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return beans;
    }
    
    /**
     * Returns true unless an errormsg element appears or an exception is thrown; both set the
     * result to false. A thrown exception also stops parsing and leaves beans with whatever was
     * added before it. The input stream is closed before returning in every case.
     */
    private static boolean parseStream(ArrayList<GoodBean> beans, String[] responseInfo,
        InputStream inputStream){
        boolean returnValue = true;
        try {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(inputStream, "utf-8");
            PreferenceManager.getDefaultSharedPreferences(
                    FoneApplication.GetGlobalContext()).edit();
            int evtType = xmlParser.getEventType();
            GoodBean goodBean = GoodBean.class.newInstance();
            String startTag;
            String endTag;
            String startDoc;
            String endDoc;
            String nextText;
            String host = null;
            String shost = null;
            int attributeCount;
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                case XmlPullParser.START_DOCUMENT:
                    startDoc = xmlParser.getName();
                    L.e(TAG, "----------------------------------------------------------------------------");
                    L.i(TAG, "parseStream()...startDoc="+startDoc);
                    break;
                case XmlPullParser.START_TAG:
                    startTag = xmlParser.getName();
                    // Tag names that contain "error" but are neither errorcode nor errormsg are
                    // skipped without reading their content.
                    if(startTag.contains("error")){
                        if ("errorcode".equals(startTag)) {
                            nextText = xmlParser.nextText();
                            L.i(TAG, "parseStream()...startTag=errorcode--nextText()="+nextText);
                            // The success code is not stored, so [0] stays null unless rp gives p.
                            if (!"000000".equals(nextText)) {
                                responseInfo[0] = nextText;
                            }
                        } else if ("errormsg".equals(startTag)) {
                            nextText = xmlParser.nextText();
                            L.i(TAG, "parseStream()...startTag=errormsg--nextText()="+nextText);
                            responseInfo[1] = nextText;
                            // Any errormsg element marks the parse as failed, whatever its text
                            // says.
                            returnValue = false;
                        }
                    } else {
                        attributeCount = xmlParser.getAttributeCount();
                        L.i(TAG, "parseStream()...startTag="+startTag+"--attributeCount="+attributeCount);
                        if(attributeCount > 0){
                            if("like".equals(startTag)){
                                // Receives the host and shost values read from earlier elements in
                                // the document, not from later ones.
                                addGoodBean(beans, xmlParser, goodBean, attributeCount, host, shost);
                            } else if("rp".equals(startTag)){
                                String attributeName, attributeValue;
                                for(int i = 0; i < attributeCount; i ++){
                                    attributeName = xmlParser.getAttributeName(i);
                                    attributeValue = xmlParser.getAttributeValue(i);
                                    L.i(TAG, "parseStream()...rp_NODE-->NAME="+attributeName+"--VALUE="+attributeValue);
                                    if("nurl".equals(attributeName)){
                                        // Example: with host read as h1, nurl="[host]/list?p=2" is
                                        // stored as "h1/list?p=2".
                                        responseInfo[2] = attributeValue.replaceAll("\\[host\\]", 
                                                host );
                                    } else if("m".equals(attributeName)){
                                        responseInfo[1] = attributeValue;
                                    } else if("p".equals(attributeName)){
                                        responseInfo[0] = attributeValue;
                                    }
                                }
                            }
                        } else {
                            // An element without attributes is treated as a holder of text, so the
                            // parser is moved on by one event to read that text.
                            if(startTag != null){
                                int innerEvt = xmlParser.next();
                                // If the element has a child element instead, the loop restarts
                                // without the trailing next(), so the child's START_TAG is handled
                                // rather than skipped.
                                if (innerEvt == XmlPullParser.START_TAG) {
                                    evtType = innerEvt;
                                    continue;
                                }
                                // For an empty element this event is the END_TAG, where getText
                                // returns null; isEmpty counts that as no text, and the trailing
                                // next() then moves past the tag.
                                String text = xmlParser.getText();
                                L.i(TAG, "attributeCount=0-->text="+text);
                                if(!TextUtils.isEmpty(text)) {
                                    if("host".equals(startTag)){
                                        // Host and shost text is trimmed before it is stored, so
                                        // surrounding whitespace or line breaks inside the element
                                        // do not end up in the substituted URLs.
                                        host = text.trim();
                                    } else if ("shost".equals(startTag)) {
                                        shost = text.trim();
                                    } 
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    endTag = xmlParser.getName();
                    L.i(TAG, "parseStream()...endTag="+endTag);
                    L.e(TAG, "---------------------------------------------------------------------");
                    break;
                case XmlPullParser.END_DOCUMENT:
                    endDoc = xmlParser.getName();
                    L.e(TAG, "parseStream()...endDoc=" + endDoc + "---beans.size="+beans.size());
                    break;
                default:
                    break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            returnValue = false;
            e.printStackTrace();
        } catch (IOException e) {
            returnValue = false;
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            returnValue = false;
            e.printStackTrace();
        } catch (InstantiationException e) {
            returnValue = false;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            returnValue = false;
            e.printStackTrace();
        } catch (Exception e) {
            returnValue = false;
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        L.e(TAG, "parseStream()...beans.size="+beans.size());
        return returnValue;
    }
    
    /**
     * Builds a fresh GoodBean from the current element's attributes, setting the public field
     * whose name equals each attribute name. A missing field throws NoSuchFieldException, and a
     * field that is not a String makes Field.set throw; either one aborts the parse in
     * parseStream.
     */
    private static void addGoodBean(ArrayList<GoodBean> beans, XmlPullParser xmlParser,
            GoodBean goodBean, int attributeCount, String host, String shost) throws Exception{
        GoodBean gb = new GoodBean(); 
        String attributeName, attributeValue;
        Field field;
        for(int i = 0; i < attributeCount; i ++){
            attributeName = xmlParser.getAttributeName(i);
            attributeValue = xmlParser.getAttributeValue(i);
            field = gb.getClass().getField(attributeName);
            // Any attribute whose name contains "url" gets [host] filled in, and only lpic gets
            // [shost]. Example: with shost s1, lpic="[shost]/a.jpg" becomes "s1/a.jpg".
            if(attributeName.contains("url")){
                L.i(TAG, "attributeName="+attributeName+"-->"+attributeValue.replaceAll("\\[host\\]", host));
                attributeValue = attributeValue.replaceAll("\\[host\\]", host );
                field.set(gb, attributeValue);
            } else if("lpic".equals(attributeName)){
                attributeValue = attributeValue.replaceAll("\\[shost\\]", shost );
                field.set(gb, attributeValue);
            } else {
                field.set(gb, attributeValue);
            }
            L.i(TAG, "addGoodBean()...FIELD="+field.getName());
        }
        L.v(TAG, "addGoodBean()..."+gb.toString());
        // Beans are appended in document order, one for each like element.
        beans.add(gb);
    }
}

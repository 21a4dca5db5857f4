/*
 * Fetches an XML playback description over HTTP GET, parses it with a pull parser and reports the
 * outcome to an IHttpResponseListener under the caller's key. getDetail builds the request URL,
 * and on status 200 hands the stream to parseStream, which fills two FragBean lists and a
 * three-slot String array shared between the two methods. On step 1 the result is either delivered
 * at once or used as the URL for a second, step 2 request whose result delivers both lists.
 * Failures reach the listener as "506" for an empty URL, "555" for I/O errors, the HTTP status, or
 * the parsed errorcode and errormsg.
 */
package com.evraren.player.http;

import android.text.TextUtils;
import android.util.Xml;

import com.evraren.player.bean.FragBean;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;
import org.xmlpull.v1.XmlPullParser;

public class VideoDetail {

    private final static String TAG = "VideoDetail";

    /**
     * The step parameter drives a two-stage request: step 1 may recurse once with step 2, and any
     * other step value ends without a callback on success.
     */
    public static void getDetail(IHttpResponseListener listener, Integer key, String url, int step) {

        if (TextUtils.isEmpty(url)) {
            listener.onHttpResponseError(key, "506", "url is null");
            return;
        }

        // Network type and cipher come from FoneUtility at call time, so a step 2 request gets
        // fresh values appended to the URL taken from the step 1 response.
        String requestUrl = url + "&tv=1" + "&nt=" + FoneUtility.getNetworkType() + "&cipher=" + FoneUtility.getCipher() + "&tv=1";
        L.i(TAG, "getDetail()...URL=" + requestUrl);
        HttpURLConnection httpUrlConnection = null;
        try {
            URL httpUrl = new URL(requestUrl);
            httpUrlConnection = (HttpURLConnection) httpUrl.openConnection();
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setRequestMethod("GET");

            int code = httpUrlConnection.getResponseCode();
            if (code == 200) {
                InputStream in = httpUrlConnection.getInputStream();
                // Slots hold tems[0] drama text or errorcode, tems[1] the next URL or errormsg,
                // and tems[2] the time from the from tag.
                String[] tems = new String[3];
                boolean result = false;
                ArrayList<FragBean> sites2 = new ArrayList<FragBean>();
                ArrayList<FragBean> sites = new ArrayList<FragBean>();
                // parseStream closes the input stream itself and catches its own exceptions, so a
                // parse failure arrives here as false, not as an IOException.
                result = parseStream(sites2, sites, tems, in);
                if (result) {
                    L.i(TAG, "getDetail()...step=" + step + "--drama=" + tems[0] + "--url=" + tems[1] + "--time=" + tems[2]);
                    if (step == 1) {
                        // The check is against the full request URL, not the response: such URLs
                        // already carry the fragment list, while others need a second request to
                        // the URL parsed into tems[1].
                        if (requestUrl.contains("xyzplay?")) {
                            listener.onHttpResponse(key, sites);
                        } else {
                            // tems[1] holds the last url, durl or cnts URL read before parsing
                            // stopped.
                            getDetail(listener, key, tems[1], step + 1);
                        }

                    } else if (step == 2) {
                        listener.onHttpResponse(key, sites, sites2);
                    }
                } else {
                    // After a failed parse these slots may still be null, for example when an
                    // exception stopped parsing before any error tag was read.
                    listener.onHttpResponseError(key, tems[0], tems[1]);
                }
            } else {
                // The error body is read whole and decoded with the platform default charset; a
                // null buffer becomes an empty message.
                InputStream inerr = httpUrlConnection.getErrorStream();
                byte[] err = HttpTransfer.storeBuffer(inerr, -1);
                listener.onHttpResponseError(key, String.valueOf(code), err == null ? "" : new String(err));
            }
        } catch (IOException e) {
            // Only connection and response errors land here, since parseStream handles exceptions
            // from reading the body.
            listener.onHttpResponseError(key, "555", e.getMessage());
            e.printStackTrace();
        } finally {
            if (httpUrlConnection != null) {
                // disconnect runs on every path, including after the recursive step 2 call has
                // finished.
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Fills contentList from cnts tags, sites from frag and cnt tags, and tems as parsing goes; it
     * returns false when an errormsg tag is read or any exception is thrown.
     */
    private static boolean parseStream(ArrayList<FragBean> contentList, ArrayList<FragBean> sites,
                                       String[] tems, InputStream in) {
        boolean result = true;
        try {
            XmlPullParser xmlParser = Xml.newPullParser();

            xmlParser.setInput(in, "utf-8");

            int eventType = xmlParser.getEventType();
            // host is set by a host tag and replaces the "[host]" placeholder in later URLs, so a
            // host tag must come before from, cnt or cnts for the substitution to work.
            String host = null;
            boolean foundFrom = false;
            // Parsing stops right after the first from tag that carries a durl or t attribute, so
            // tags after it are never read.
            while (eventType != XmlPullParser.END_DOCUMENT && !foundFrom) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    String startDoc = xmlParser.getName();
                    L.e(TAG, "----------------------------------------------------------------------------");
                    L.i(TAG, "parseStream()...startDoc=" + startDoc);
                    break;
                case XmlPullParser.END_DOCUMENT:
                    String endDoc = xmlParser.getName();
                    L.e(TAG, "parseStream()...endDoc=" + endDoc);
                    break;
                case XmlPullParser.START_TAG: {
                    String startTag = xmlParser.getName();

                    // Any tag whose name contains "error" is consumed here; only errormsg marks
                    // failure, while errorcode alone leaves result true.
                    if (startTag.contains("error")) {

                        if ("errorcode".equals(startTag)) {
                            String text = xmlParser.nextText();
                            L.i(TAG, "parseStream()...startTag=errorcode--nextText()=" + text);
                            tems[0] = text;
                        } else if ("errormsg".equals(startTag)) {
                            String text = xmlParser.nextText();
                            L.i(TAG, "parseStream()...startTag=errormsg--nextText()=" + text);
                            tems[1] = text;
                            result = false;
                        }

                        break;
                    }

                    if ("from".equals(startTag)) {

                        int count = xmlParser.getAttributeCount();
                        L.i(TAG, "parseStream()...startTag=" + startTag + "--attributeCount=" + count);
                        for (int i = 0; i < count; i++) {
                            String attrName = xmlParser.getAttributeName(i);
                            if (attrName.equals("durl")) {
                                tems[1] = xmlParser.getAttributeValue(i);
                                tems[1] = tems[1].replaceAll("\\[host\\]", host) + "&cipher=" + FoneUtility.getCipher();
                            } else if (attrName.equals("t")) {
                                tems[2] = xmlParser.getAttributeValue(i);
                            } else {
                                // Unknown attributes are skipped, so foundFrom becomes true only
                                // once durl or t has been read.
                                continue;
                            }
                            if (!foundFrom) {
                                foundFrom = true;
                            }
                        }
                        break;
                    }

                    if ("frag".equals(startTag)) {

                        int count = xmlParser.getAttributeCount();
                        L.i(TAG, "parseStream()...startTag=" + startTag + "--attributeCount=" + count);
                        FragBean frag = new FragBean();
                        for (int i = 0; i < count; i++) {
                            String attrName = xmlParser.getAttributeName(i);
                            if (attrName.equals("url")) {
                                frag.url = xmlParser.getAttributeValue(i);
                            } else if (attrName.equals("t")) {
                                // A non-numeric t value throws NumberFormatException, which ends
                                // parsing with result false.
                                frag.time = Long.parseLong(xmlParser.getAttributeValue(i));
                            }
                        }
                        sites.add(frag);

                        break;
                    }

                    if ("drama".equals(startTag)) {
                        // Moving one event forward reads the element's text; the empty check keeps
                        // earlier tems[0] when the element has no text.
                        xmlParser.next();
                        String text = xmlParser.getText();

                        L.i(TAG, "attributeCount=0-->text=" + text);
                        if (!TextUtils.isEmpty(text)) {
                            tems[0] = text;
                        }
                        break;
                    }

                    if ("cnt".equals(startTag)) {
                        int count = xmlParser.getAttributeCount();
                        // Only cnt tags whose attribute count differs from 13 are collected; their
                        // names are HTML-unescaped.
                        if (count != 13) {
                            L.i(TAG, "parseStream()...startTag=" + startTag + "--attributeCount=" + count);
                            FragBean cnt = new FragBean();
                            for (int i = 0; i < count; i++) {
                                String attrName = xmlParser.getAttributeName(i);
                                if (attrName.equals("url")) {
                                    tems[1] = xmlParser.getAttributeValue(i);
                                    tems[1] = tems[1].replaceAll("\\[host\\]", host);
                                    cnt.url = tems[1];
                                } else if (attrName.equals("name")) {
                                    cnt.name = StringEscapeUtils.unescapeHtml(xmlParser.getAttributeValue(i));
                                }
                            }
                            sites.add(cnt);
                        }
                        break;
                    }

                    if (startTag.equals("cnts")) {

                        int count = xmlParser.getAttributeCount();
                        // Only cnts tags with exactly three attributes are collected, and each one
                        // also overwrites tems[1] with its URL.
                        if (count == 3) {
                            FragBean cnt = new FragBean();
                            for (int i = 0; i < count; i++) {
                                String attrName = xmlParser.getAttributeName(i);
                                if (attrName.equals("url")) {
                                    tems[1] = xmlParser.getAttributeValue(i);
                                    tems[1] = tems[1].replaceAll("\\[host\\]", host);
                                    cnt.url = tems[1];
                                } else if (attrName.equals("name")) {
                                    cnt.name = xmlParser.getAttributeValue(i);
                                }
                            }
                            contentList.add(cnt);
                        }
                        break;
                    }

                    if (startTag.equals("fraglist")) {
                        // The fraglist container is passed over so that its child frag tags are
                        // handled as they come.
                        break;
                    }

                    // Every other tag is treated as a text element; only host and drama text is
                    // kept, the latter as tems[2].
                    xmlParser.next();
                    String text = xmlParser.getText();

                    L.i(TAG, "attributeCount=0-->startTag=" + startTag + "--text=" + text);
                    if (!TextUtils.isEmpty(text)) {
                        if ("host".equals(startTag)) {
                            host = text;
                        } else if ("shost".equals(startTag)) {

                        } else if ("drama".equals(startTag)) {
                            tems[2] = text;
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG:
                    String endTag = xmlParser.getName();
                    break;
                default:
                    break;
                }
                // When a branch has already moved the parser forward, this call skips the
                // following event as well.
                eventType = xmlParser.next();
            }
        } catch (Exception e1) {
            result = false;
            e1.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    // Closing here frees the stream whether parsing ended normally, early at a
                    // from tag, or by exception.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}

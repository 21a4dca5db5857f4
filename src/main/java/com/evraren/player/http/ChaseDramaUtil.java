/*
 * Fetches the followed-drama list as XML over HTTP GET and reports the result through
 * IHttpResponseListener. ChaseDramaUrlParse builds the query, opens the connection and, on status
 * 200, hands the body to parseStream. parseStream walks the pull-parser events: it remembers the
 * host and shost text elements, turns each attributed cnt element into a Drama through addDrama,
 * and fills the three-slot rps array from rp attributes or error elements. Success goes to
 * onHttpResponse with the beans and rps; any other outcome goes to onHttpResponseError with a code
 * and a message.
 */
package com.evraren.player.http;

import android.text.TextUtils;
import android.util.Xml;

import com.evraren.player.bean.Drama;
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

public class ChaseDramaUtil {

    private static final String TAG = "ChaseDrama";

      /**
       * Runs synchronously on the calling thread. IOException and other exceptions raised inside
       * are caught and reported to onHttpResponseError with code "555", not rethrown.
       */
      public static void ChaseDramaUrlParse(IHttpResponseListener listener,int requestKey) throws Exception{
          String url ;
    		try {
    			url = AmayaConstants.AMAYA_CHASELS_URL;
    			StringBuffer urlBuffer = new StringBuffer();  	
    		    urlBuffer.append(url);
    		    // Query: nt carries the network type, ft/flag/state are fixed, fmt=xml selects the
    		    // XML format that parseStream expects, and cipher comes from FoneUtility.
    		    urlBuffer.append("nt=" + FoneUtility.getNetworkType());
                urlBuffer.append("&ft=0&flag=2&state=0"); //chasels返回值只有自己关注的请求。并全部展开
                urlBuffer.append("&fmt=xml"  + "&tv=1");                
    		    urlBuffer.append("&cipher=" + FoneUtility.getCipher());
    		    
                // Removes any CR or LF characters picked up from the appended values, so the URL
                // is a single line.
                url = urlBuffer.toString().replaceAll("\n", "");
                url = url.replaceAll("\r", "");
                
    			L.i(TAG, "ChaseDramaUrlParse()...URL=" + url);                
    			
    			HttpURLConnection httpConnection = (HttpURLConnection)new URL(url).openConnection();
    			try {
    			// Only a 5-second connect timeout is set; reading the response has no timeout
    			// here.
    			httpConnection.setConnectTimeout(5 * 1000);
    			httpConnection.setRequestMethod("GET");
    			int httpStatusCode = httpConnection.getResponseCode();
    			if(httpStatusCode == 200){
    			    InputStream packet = httpConnection.getInputStream();
    			    ArrayList<Drama> beans = new ArrayList<Drama>();
    			    // rps slots: [0] holds a code (errorcode text or rp "p"), [1] holds a message
    			    // (errormsg text or rp "m"), and [2] holds rp "nurl".
    			    String[] rps = new String[3];
   			        boolean parsed = parseStream(beans, rps, packet);
   			        if(parsed){//解析成功
   			            listener.onHttpResponse(requestKey, beans, rps);
   			        }else{//解析失败
   			            listener.onHttpResponseError(requestKey, rps[0], rps[1]);
   			        }

    			}else{//错误
    			    // For a non-200 status, the body is read from the error stream and the status
    			    // itself becomes the code; a 404 is reported as code "404" with the body as
    			    // the message.
    			    InputStream errorStream = httpConnection.getErrorStream();
    			    byte[] errorBytes = HttpTransfer.storeBuffer(errorStream, -1);
    			    listener.onHttpResponseError(requestKey, String.valueOf(httpStatusCode), new String(errorBytes));
    			}
    			
    			
    			} finally {
    			// Runs after parsing and the listener callback have finished, whether they
    			// completed or threw.
    			httpConnection.disconnect();
    			}
    		} catch (IOException e) {
    		    listener.onHttpResponseError(requestKey, "555", e.getMessage());
    			e.printStackTrace();
    		} catch (Exception e) {
    		    listener.onHttpResponseError(requestKey, "555", e.getMessage());
                e.printStackTrace();
            }
    	}
        
    	 private static boolean parseStream(ArrayList<Drama> beans,String[] rps,InputStream inputStream) {
             XmlPullParser xmlParser;
             // Starts true. Only an errormsg element or a caught exception sets it false, so an
             // errorcode element on its own still counts as success.
             boolean parsed = true;
             try {
                 xmlParser = Xml.newPullParser();
                 xmlParser.setInput(inputStream, "utf-8");

                 int evtType = xmlParser.getEventType();
                 // Created by reflection and passed to addDrama, which builds its own fresh Drama
                 // for every cnt element.
                 Drama drama_server = Drama.class.newInstance();
                 String startTag = null;
                 String endTag = null;
                 String endDoc = null;
                 String startDoc = null;
                 // Both values start null and are set only when their elements are read. addDrama
                 // receives their values at the moment each cnt element is reached, so host and
                 // shost must come earlier in the document to be applied.
                 String host = null,shost = null;
                 while (evtType != XmlPullParser.END_DOCUMENT) {
                     switch (evtType) {
                         case XmlPullParser.START_DOCUMENT:   // 0  判断当前事件是否为文档开始事件  
                             startDoc = xmlParser.getName();
                             L.e(TAG, "----------------------------------------------------------------------------");
                             L.i(TAG, "parseStream()...startDoc=" + startDoc);
                             break;
                         case XmlPullParser.END_DOCUMENT:     // 1  判断当前事件是否为文档结束事件  
                            endDoc = xmlParser.getName();
                            L.e(TAG, "parseStream()...endDoc=" + endDoc + "---beans.size=" + beans.size());
                            break ;
                         
                         case XmlPullParser.START_TAG:        // 2  判断当前事件是否为标签元素开始事件  
                             startTag = xmlParser.getName();
                             // Any tag whose name contains "error" takes this branch; names other
                             // than errorcode and errormsg are skipped without reading their
                             // attributes.
                             if(startTag.contains("error")){
                                 if("errorcode".equals(startTag)){
                                     // nextText returns the element's text and leaves the parser
                                     // on its END_TAG; the loop's next() then moves past it.
                                     String nextText = xmlParser.nextText();
                                     L.i(TAG, "parseStream()...startTag=errorcode--nextText()=" + nextText);
                                     rps[0] = nextText;
                                 }else if("errormsg".equals(startTag)){
                                     String nextText = xmlParser.nextText();
                                     L.i(TAG, "parseStream()...startTag=errormsg--nextText()=" + nextText);
                                     rps[1] = nextText;
                                     parsed = false;
                                 }
                                 
                             }else{
                                 int attributeCount = xmlParser.getAttributeCount();
                                 L.i(TAG, "parseStream()...startTag=" + startTag + "--attributeCount=" + attributeCount);
                                 if(attributeCount > 0){//这是一个节点
                                     if("cnt".equals(startTag)){ 
                                         addDrama(beans,xmlParser, drama_server, attributeCount,host,shost);
                                     }else if("rp".equals(startTag)){
                                         // Attribute order decides the result: rp values overwrite
                                         // any errorcode or errormsg already stored in the same
                                         // slots, and vice versa.
                                         for(int i = 0;i<attributeCount;i++)
                                         {
                                             String attributeName  = xmlParser.getAttributeName(i);
                                             String attributeValue = xmlParser.getAttributeValue(i);
                                             L.i(TAG, "parseStream()...rp_NODE-->NAME=" + attributeName + "--VALUE=" + attributeValue);
                                             if("nurl".equals(attributeName)){
                                                 rps[2] = attributeValue;
                                             }else if("m".equals(attributeName)){
                                                 rps[1] = attributeValue;
                                             }else if("p".equals(attributeName)){
                                                 rps[0] = attributeValue;
                                             }
                                         }
                                     }
                                 }else{//这应该是一个href连接
                                     if(startTag != null){
                                         // After advancing one event, a non-TEXT event (for
                                         // example, the END_TAG of an empty element) is not lost.
                                         // continue skips the next() at the bottom of the loop, so
                                         // the switch handles that event on the next pass.
                                         evtType = xmlParser.next();//指针移动到文本
                                         if(evtType != XmlPullParser.TEXT){
                                             continue;
                                         }
                                         String text = xmlParser.getText();
                                         L.i(TAG, "attributeCount=0-->text=" + text);
                                         // Only host and shost text is kept, trimmed; text under
                                         // any other attribute-less element is ignored.
                                         if(!TextUtils.isEmpty(text)){
                                             if("host".equals(startTag)){
                                                 host = text.trim();
                                             }else if("shost".equals(startTag)){
                                                 shost = text.trim();
                                             }
                                         }
                                     }
                                 }
                             }
                         break;
                         case XmlPullParser.END_TAG:          // 3  判断当前事件是否为标签元素结束事件  
                             endTag = xmlParser.getName();
                             L.i(TAG, "parseStream()...endTag=" + endTag);
                             L.e(TAG, "---------------------------------------------------------------------");
                         break ;
                     }
                     evtType = xmlParser.next();
                 }
             } catch (XmlPullParserException e) {
                 // Any exception marks the parse failed. Beans already added stay in the list, but
                 // the caller passes them on only when parsing succeeds.
                 parsed = false;
                 e.printStackTrace();
             } catch (IOException e) {
                 parsed = false;
                 e.printStackTrace();
             } catch (NoSuchFieldException e) {
                 parsed = false;
                 e.printStackTrace();
             } catch (InstantiationException e) {
                 parsed = false;
                 e.printStackTrace();
             } catch (IllegalAccessException e) {
                 parsed = false;
                 e.printStackTrace();
             } catch (Exception e) {
                 parsed = false;
                 e.printStackTrace();
            }finally{
                // The stream is closed here, before the caller disconnects the connection in its
                // own finally block.
                try {
                    if(inputStream != null){
                    	inputStream.close();
                    }
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
             L.e(TAG, "parseStream()...beans.size=" + beans.size());
             return parsed;
         }

		/**
		 * Builds one Drama from the current element's attributes by matching each attribute name
		 * to a public field of the same name through getField. The attribute "from" is stored in
		 * from_site and "update" in update_prefix. An attribute with no matching field throws
		 * NoSuchFieldException, which ends the whole parse as failed. Every value is set as a
		 * String.
		 */
		private static void addDrama(ArrayList<Drama> beans,XmlPullParser xmlParser,
				Drama drama_server, int attributeCount,String host,String shost) throws Exception {
			Drama drama = new Drama();
			 for(int i = 0;i<attributeCount;i++)
			 {
				 String attributeName  = xmlParser.getAttributeName(i);
				 String attributeValue = xmlParser.getAttributeValue(i);
				 if(attributeName.equals("from")){
					 attributeName = "from_site";
				 } else if(attributeName.equals("update")){
					 attributeName = "update_prefix";
				 }
				 
				 Field field = drama.getClass().getField(attributeName);
				 // Any attribute whose name contains "url" has "[host]" replaced. For example,
				 // "[host]/list?id=7" with host "h1" becomes "h1/list?id=7". The pic attribute
				 // gets "[shost]" replaced in the same way.
				 if(attributeName.contains("url")){
				     L.i(TAG, "attributeName=" + attributeName + "-->" + attributeValue.replaceAll("\\[host\\]",host));
					 attributeValue = attributeValue.replaceAll("\\[host\\]",host);
					 field.set(drama, attributeValue);
				 }else if ("pic".equals(attributeName)) {
				     attributeValue=attributeValue.replaceAll("\\[shost\\]", shost);
                     field.set(drama, attributeValue);
				 }else {
					 field.set(drama, attributeValue);
				}
				  L.i(TAG, "addDrama()...FIELD=" + field.getName());
			 }
			 L.v(TAG, "addDrama()..." + drama.toString());
			 // The Drama is appended only after all of its attributes are set, so an element whose
			 // attributes fail adds nothing.
			 beans.add(drama);
		}
}

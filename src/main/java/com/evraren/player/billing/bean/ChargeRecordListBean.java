/*
 * Parses a paged recharge-record XML response into a ChargeRecordListBean holding one
 * ChargeRecordBean per pr element plus paging data. parseXml walks pull-parser events: an rst
 * start tag creates the result, pr start and end tags bracket each record, and the rp tag's
 * attributes supply the paging values. parseXml is called on one instance and returns a different
 * one.
 */
package com.evraren.player.billing.bean;

import android.util.Xml;

import com.evraren.player.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ChargeRecordListBean extends PYBaseBean {
	private String nurl;
	private ArrayList<ChargeRecordBean> records;
	private String currentPage;
	private String itemnum;
	

	public String getNurl() {
		return nurl;
	}

	public void setNurl(String nurl) {
		this.nurl = nurl;
	}

	public ArrayList<ChargeRecordBean> getRecords() {
		return records;
	}

	public void setRecords(ArrayList<ChargeRecordBean> records) {
		this.records = records;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public String getItemnum() {
		return itemnum;
	}

	public void setItemnum(String itemnum) {
		this.itemnum = itemnum;
	}

	@Override
	public ChargeRecordListBean parseXml(InputStream is) {
		if (is == null)
			return null;
		// Stays null until an rst start tag is seen, so a stream without rst yields null.
		ChargeRecordListBean record = null;
		try {
			ChargeRecordBean chargeRecord = null;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int parseEvent = parser.getEventType();
			while (parseEvent != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (parseEvent) {
				case XmlPullParser.START_TAG:
					if ("rst".equalsIgnoreCase(name)) {// 充值记录根节点
						record = new ChargeRecordListBean();
						// The list lives in this parsing instance's field and is attached to the
						// result only after the loop.
						records = new ArrayList<ChargeRecordBean>();
					} else if (null != record) {
						if ("pr".equalsIgnoreCase(name))// 充值记录单项
							chargeRecord = new ChargeRecordBean();
						else if ("dt".equalsIgnoreCase(name))
							chargeRecord.setTime(parser.nextText());
						else if ("mt".equalsIgnoreCase(name))
							chargeRecord.setRmb(parser.nextText());
						else if ("nn".equalsIgnoreCase(name))
							chargeRecord.setNn(parser.nextText());
						else if ("cpt".equalsIgnoreCase(name))
							chargeRecord.setChannel(parser.nextText());
						else if ("rp".equalsIgnoreCase(name)){
							// Attributes are read by position, not by name: index 0 becomes the
							// current page, 1 the item count and 2 the next URL.
							L.i("rp:", parser.getAttributeValue(0)+"》"+parser.getAttributeValue(1)+">"+parser.getAttributeValue(2));
							record.setNurl(parser.getAttributeValue(2));
							record.setItemnum(parser.getAttributeValue(1));
							record.setCurrentPage(parser.getAttributeValue(0));
						}
						
					}
					break;
				case XmlPullParser.END_TAG:
					// A record is added only when its pr element closes, so values from dt, mt, nn
					// and cpt in between are already set.
					if ("pr".equalsIgnoreCase(name)&&chargeRecord!=null) {
						records.add(chargeRecord);
					}
					break;
				}
				parseEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure discards the partial result and returns null.
			record = null;
			L.e("FP10", "充值记录解析出错", e.getMessage());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				L.e("FP10", "充值记录解析出错...", e.getMessage());
			}
		}
		// With no records, the result's list stays unset rather than empty.
		if(record!=null && records!=null && records.size()>0){
			record.setRecords(records);
		}
		
		return record;
	}
}

/*
 * Holds a list of LoginRst.Mn entries and compares it with another list.
 */
package com.evraren.player.entity;

import com.evraren.player.client.LoginRst;

import java.util.ArrayList;
import java.util.List;

public class LabelListlInfo {

    private List<LoginRst.Mn> mnList = new ArrayList<LoginRst.Mn>();

    public List<LoginRst.Mn> getMnList() {
    	return mnList;
    }

    public void setMnList(List<LoginRst.Mn> mnList) {
		this.mnList = mnList;
    }
    
    public void clearList(){
    	this.mnList.clear();
    }

	/**
	 * Compares elements by reference with !=, so copies with equal content count as different; a
	 * null argument throws, and a null held list gives false.
	 */
	public boolean isEqual(List<LoginRst.Mn> list) {
		if (mnList != null && mnList.size() == list.size()) {
			for (int i = 0; i < list.size(); i++) {
				if (mnList.get(i) != list.get(i)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}

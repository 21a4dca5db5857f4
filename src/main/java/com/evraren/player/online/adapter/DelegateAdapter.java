/*
 * Row-binding contract for one item kind, receiving the shared inflater and the item object.
 */
package com.evraren.player.online.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface DelegateAdapter {
	View getView(int position, View convertView, ViewGroup parent,
                 LayoutInflater inflat, Object obj);
}

package com.evraren.player.online.adapter;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of several row kinds: the subclass names its sub-adapters in
 * {@link DelegateAdaptersAnnotation}, each marked with the row type it builds
 * ({@link DelegateAdapterType}); each row is built by the sub-adapter of its
 * {@link #getItemViewType(int)}, with {@link #getItem(int)} as its data.
 */
public abstract class DispatcherAdapter extends BaseAdapter {

	protected Context mContext;
	private final Map<Long, DelegateAdapter> delegates = new HashMap<Long, DelegateAdapter>();
	private final LayoutInflater inflater;

	public DispatcherAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		DelegateAdaptersAnnotation annotation = getClass().getAnnotation(DelegateAdaptersAnnotation.class);
		if (annotation == null) {
			return;
		}
		for (Class<? extends DelegateAdapter> type : annotation.delegateAdapters()) {
			DelegateAdapterType itemType = type.getAnnotation(DelegateAdapterType.class);
			if (itemType == null) {
				continue;
			}
			try {
				java.lang.reflect.Constructor<? extends DelegateAdapter> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				delegates.put(itemType.itemType(), constructor.newInstance());
			} catch (Exception e) {
				throw new IllegalStateException("cannot create " + type.getName(), e);
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return Math.max(1, delegates.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DelegateAdapter delegate = delegates.get((long) getItemViewType(position));
		return delegate.getView(position, convertView, parent, inflater, getItem(position));
	}
}

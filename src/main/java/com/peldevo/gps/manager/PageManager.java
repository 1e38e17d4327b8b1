/*
 * Builds a fixed, ordered set of two tab pages, map first and bookmark second, each pairing a
 * fragment with a localized title and an icon, and serves them by position. A class-keyed map
 * holds the same fragment instances, so callers can reach a page by its type with find or turn a
 * type into its tab position with getIndex.
 */
package com.peldevo.gps.manager;

import android.content.Context;

import com.peldevo.gps.R;
import com.peldevo.gps.fragments.BaseFragment;
import com.peldevo.gps.fragments.BookMarkFragment;
import com.peldevo.gps.fragments.MapFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageManager {
	List<Page> _list;
	Map<Class<?>, BaseFragment> _map;

	public PageManager(Context context) {
		init(context);
	}

	private void init(Context context) {
		_list = new ArrayList<Page>();
		_map = new HashMap<Class<?>, BaseFragment>();

		MapFragment map = new MapFragment();
		BookMarkFragment bookmark = new BookMarkFragment();

		_list.add(new Page(map, context.getString(R.string.tab_title_map), R.drawable.tab_img_color_1));
		_list.add(new Page(bookmark, context.getString(R.string.tab_title_bookmark), R.drawable.tab_img_color_2));

		_map.put(map.getClass(), map);
		_map.put(bookmark.getClass(), bookmark);
	}

	/**
	 * The three positional getters swallow an out-of-range index and return a neutral value
	 * instead: an empty title, icon 0, or a null fragment.
	 */
	public String getTitle(int i) {
		String title = "";
		try {
			title = _list.get(i)._title;
		} catch (Exception e) {
		}
		return title;
	}

	public int getIcon(int i) {
		int icon = 0;
		try {
			icon = _list.get(i)._icon;
		} catch (Exception e) {
		}
		return icon;
	}

	public BaseFragment getPage(int i) {
		BaseFragment fragment = null;
		try {
			fragment = _list.get(i)._fragment;
		} catch (Exception e) {
		}
		return fragment;
	}

	public int getSize() {
		return _list.size();
	}

	public BaseFragment find(Class<?> cls) {
		return _map.get(cls);
	}

	/**
	 * Compares exact runtime classes, so a subclass does not match; returns -1 when no page holds
	 * the class.
	 */
	public int getIndex(Class<?> cls) {
		int index = -1;

		for (int i = 0; i < _list.size(); i++) {
			if (_list.get(i)._fragment.getClass().equals(cls)) {
				index = i;
				break;
			}
		}
		return index;
	}

	class Page {
		BaseFragment _fragment;
		String _title;
		int _icon;

		public Page(BaseFragment fragment, String title, int icon) {
			_fragment = fragment;
			_title = title;
			_icon = icon;
		}
	}
}

/*
 * Wraps one inflated info-window layout for a map marker so its icon, title and snippet can be
 * filled in and the window redrawn. getView must run before the setters and getters, because the
 * child views are looked up there; until then the setters do nothing and the getters return empty
 * strings.
 */
package com.peldevo.gps.object;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.gps.R;
import com.google.android.gms.maps.model.Marker;

public class MarkerView {
	private TextView title;
	private TextView snippet;
	private Activity mActivity;
	private ImageView icon;
	private View layout;

	public MarkerView(Activity activity) {
		mActivity = activity;
		layout = activity.getLayoutInflater().inflate(R.layout.info_window_layout, null);
	}

	public View getView() {
		icon = layout.findViewById(R.id.iw_icon);
		title = layout.findViewById(R.id.iw_title);
		snippet = layout.findViewById(R.id.iw_snippet);
		return layout;
	}

	public void setIcon(int resId) {
		if (icon != null) {
			icon.setImageResource(resId);
		}
	}

	public void setTitle(String text) {
		if (title != null) {
			title.setText(text);
		}
	}

	public String getTitle() {
		return title != null ? title.getText().toString() : "";
	}

	public void setSnippet(String text) {
		if (snippet != null) {
			// An empty address is replaced by a localized message saying the address could not be
			// found.
			if (text.isEmpty()) {
				text = mActivity.getString(R.string.failure_find_address);
			}
			snippet.setText(text);
		}
	}

	public String getSnippet() {
		return snippet != null ? snippet.getText().toString() : "";
	}

	/**
	 * Hiding and then showing the window makes the map re-render it with the updated text; nothing
	 * happens if the window is not open.
	 */
	public void refresh(Marker marker) {
		if (marker != null && marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			marker.showInfoWindow();
		}
	}
}

/*
 * Feeds the gallery ListView one row per URL. Each row shows its caption with the first '@' turned
 * into a line break, and its image through ImageLoader; a click on the row hands the row's
 * position to the Gallery activity.
 */
package com.example.pointofinterests;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter della lista della galleria: per ogni URL una riga con l'immagine e la didascalia
 * ("nome@descrizione" come salvata).
 */
public class LazyImageLoadAdapter extends BaseAdapter {

	private final Activity activity;
	private final String[] data;
	private final String[] descriptions;
	public ImageLoader imageLoader;

	public LazyImageLoadAdapter(Activity a, String[] urls, String[] descriptions) {
		activity = a;
		data = urls;
		this.descriptions = descriptions;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		// A null URL array gives an empty list rather than failing.
		return data == null ? 0 : data.length;
	}

	public Object getItem(int position) {
		return data[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			// A row is inflated only when the list has no recycled view to give; a reused row is
			// refilled below, and DisplayImage rebinds its ImageView to the new URL.
			vi = LayoutInflater.from(activity).inflate(R.layout.listview_row, parent, false);
		}
		TextView text = (TextView) vi.findViewById(R.id.text);
		ImageView image = (ImageView) vi.findViewById(R.id.image);
		// Descriptions may be fewer than URLs; a missing one shows as an empty caption.
		String caption = position < descriptions.length ? descriptions[position] : "";
		text.setText(caption.replaceFirst("@", "\n"));
		imageLoader.DisplayImage(data[position], image);
		// The cast requires that the adapter was built with a Gallery activity.
		vi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((Gallery) activity).onItemClick(position);
			}
		});
		return vi;
	}
}

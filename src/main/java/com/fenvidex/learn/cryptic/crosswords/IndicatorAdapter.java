/*
 * Lists IndicatorExample rows, each optionally headed by a section title. The titles map is keyed
 * by list position, so a row shows a header only when its position has an entry.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.IndicatorExample;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndicatorAdapter extends ArrayAdapter<IndicatorExample> {

    Map<Integer, String> sectionTitles = new HashMap<Integer, String>();

	public IndicatorAdapter(Context context, int resource, Map<Integer, String> sectionTitles, List<IndicatorExample> items) {
		super(context, resource, items);

		// Replaces the empty map from the field initializer; the caller's map is used as passed.
		this.sectionTitles = sectionTitles;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflator =
				LayoutInflater.from(getContext());

		IndicatorViewHolder viewHolder = null;
		IndicatorExample item = getItem(position);

		if (convertView == null) {
			viewHolder = new IndicatorViewHolder();

			convertView = inflator.inflate(R.layout.indicator_row, parent, false);

			viewHolder.indicatorText = convertView.findViewById(R.id.indicator1);
            viewHolder.sectionTitleText = convertView.findViewById(R.id.sectionTitle);

			convertView.setTag(viewHolder);
		} else {
			 // Recycled rows carry the holder stored in their tag when they were first inflated.
			 viewHolder = (IndicatorViewHolder) convertView.getTag();

		}

        viewHolder.indicatorText.setText(item.indicator);

        // A recycled row may still show an earlier title, so a row without one must set it GONE
        // rather than skip it. For example, with titles at 0 and 5, rows 1 to 4 hide the header.
        String sectionTitle = sectionTitles.get(position);
        if (sectionTitle != null) {
            viewHolder.sectionTitleText.setVisibility(View.VISIBLE);
            viewHolder.sectionTitleText.setText(sectionTitles.get(position));
        }  else  {
            viewHolder.sectionTitleText.setVisibility(View.GONE);
        }

		return convertView;
	}

	private static class IndicatorViewHolder {
		TextView indicatorText;
        TextView sectionTitleText;
	}

}

/*
 * Backs a list of WordEntry rows with a text filter. The constructor stores the same list as both
 * the full and the visible list. getFilter builds one AbbreviationFilter: its performFiltering
 * reads the full list, and its publishResults swaps in the visible list and notifies the view.
 * getCount and getView read only the visible list, so the rows shown follow the last published
 * filter result.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.WordEntry;

import java.util.ArrayList;
import java.util.List;

public class AbbreviationAdapter extends ArrayAdapter<WordEntry> implements Filterable {
		
	
	private List<WordEntry> items;
	private List<WordEntry> filteredItems;
	private AbbreviationFilter filter;
	/**
	 * Selects the filter rule: 1 keeps only marked entries, 2 only unmarked ones, and any other
	 * value keeps all entries. It is copied into the filter when the filter is first made.
	 */
	private int filterMode;
	
	public AbbreviationAdapter(Context context, int resource, List<WordEntry> items, int filterMode) {
		super(context, resource, items);
		
		this.items = items;
		this.filteredItems = items;	
		this.filterMode = filterMode;
	}
	
	@Override
	public int getCount() {
		return filteredItems.size();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		LayoutInflater inflator = 
					LayoutInflater.from(getContext());
			
		AbbreviationViewHolder viewHolder = null;
		// Reads from the filtered list rather than the adapter's own list, so that position agrees
		// with getCount.
		WordEntry item = filteredItems.get(position);

		if (convertView == null) {
			viewHolder = new AbbreviationViewHolder();

			convertView = inflator.inflate(R.layout.abbr_row, parent, false);	
			
			viewHolder.row = convertView.findViewById(R.id.row);
			viewHolder.clueText = convertView.findViewById(R.id.text1);
			viewHolder.answerText = convertView.findViewById(R.id.text2);
			viewHolder.explanationText = convertView.findViewById(R.id.explanation);
			// The holder rides on the row view, so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {		
			 viewHolder = (AbbreviationViewHolder) convertView.getTag();
		
		}
				
		viewHolder.clueText.setText(item.word);
		viewHolder.answerText.setText(item.ingredients);
		viewHolder.explanationText.setText(item.explanation);

		// Even rows get the grey rounded background and odd rows clear it, because a recycled view
		// may still carry the grey one from an earlier even position.
		if (position%2 == 0) {
			viewHolder.row.setBackground(getContext().getResources().getDrawable(R.drawable.rounded_bg_10_active_view_grey));
		} else {
			viewHolder.row.setBackground(null);
		}
		
		
		return convertView;		
	}
	
	private static class AbbreviationViewHolder {

		LinearLayout row;
		TextView clueText;
		TextView answerText;
		TextView explanationText;
	}


	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new AbbreviationFilter();
			// The mode is set only here, on first creation, so every later call returns the same
			// filter with the same mode.
			filter.mode = filterMode;
		}			
		return filter;
	}

	private class AbbreviationFilter extends Filter {

		private int mode;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// A null constraint returns the whole list; an empty one keeps each mode's entries.
			if (constraint == null){
				results.values = items;
				results.count = items.size();
			} 
			else {
				String filterString = constraint.toString().toLowerCase();
				List<WordEntry> filteredList = new ArrayList<WordEntry>();
				// In modes 1 and 2 an empty constraint keeps every entry of that marking.
				// Otherwise an entry stays if its word or ingredients contain the lower-cased
				// text, so "st" matches the word "Street".
				if (mode == 1) {
					for ( WordEntry entry : items) {
						if (entry.marked) {
							if (filterString.equalsIgnoreCase("")) {
								filteredList.add(entry);
							} else if (entry.word.toLowerCase().contains(filterString) || entry.ingredients.toLowerCase().contains(filterString)){
								filteredList.add(entry);
							}
						}
					}
				} else if (mode ==2) {
					for ( WordEntry entry : items) {
						if (!entry.marked) {
							if (filterString.equalsIgnoreCase("")) {
								filteredList.add(entry);
							} else if (entry.word.toLowerCase().contains(filterString) || entry.ingredients.toLowerCase().contains(filterString)){
								filteredList.add(entry);
							}
						}
					}
				} else {
					for ( WordEntry entry : items) {
						if (entry.word.toLowerCase().contains(filterString) || entry.ingredients.toLowerCase().contains(filterString)){
							filteredList.add(entry);
						}
					}
				}
				results.values = filteredList;
				results.count = filteredList.size();
			}
			return results;
		}

		@Override 
		protected void publishResults(CharSequence constraint, FilterResults results) {
			filteredItems = (ArrayList<WordEntry>)results.values;
			notifyDataSetChanged();
		}
	}

}

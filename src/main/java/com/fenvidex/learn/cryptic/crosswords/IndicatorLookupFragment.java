package com.fenvidex.learn.cryptic.crosswords;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

/**
 * Lookup page with tabbed pages and a search box.
 *
 */
public class IndicatorLookupFragment extends ProgressFragment {
	
	private static final String TAG = "w";
	private String searchTerm;
	int selectedTab = 0;
	public SearchView searchView = null;
	private ToolPagerAdapter pagerAdapter = null;
	
	public static IndicatorLookupFragment newInstance(String searchTerm) {

		IndicatorLookupFragment f = new IndicatorLookupFragment();
		// Kept in the arguments, which Android hands back when it recreates the fragment.
		Bundle args = new Bundle();
		args.putString("searchTerm", searchTerm);
		f.setArguments(args);
		return f;
	}
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		searchTerm = getArguments().getString("searchTerm");

		// The pager adapter is created once per fragment and reused each time the view is created.
		pagerAdapter = new ToolPagerAdapter(getChildFragmentManager(), this);

	}
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Allow menu over page
		setHasOptionsMenu(true);

		View v = inflater.inflate(R.layout.fragment_indicatorlookuppage, container, false);
		
		
		searchView = v.findViewById(R.id.search);

		// Pager holding the lookup pages
		final ViewPager viewPager = v.findViewById(R.id.viewPager);

		// Tabs to select between the lookup pages
		TabLayout tabLayout = v.findViewById(R.id.sliding_tabs);


		// For the sliding tab
		tabLayout.setupWithViewPager(viewPager);

		// viewpager changing pages
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		// tabLayout being clicked on
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener () {
			
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// selectedTab changes only through tab selection here.
				viewPager.setCurrentItem(tab.getPosition());
				selectedTab = tab.getPosition();
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
				
		// Refresh fragments whenever search changes
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				pagerAdapter.refreshAll();
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				pagerAdapter.refreshAll();
				return true;
			}
		});
	
		// searchTerm must not be null, since contains is called on it.
		if (searchTerm.contains("referenceShort")) {
			
		} else {
			
		}
				
		return v;	
	}
    


	
	@Override
	public void onPrepareOptionsMenu(Menu menu)	{
		// Hide the chapter, clue explanation and puzzle grid menu groups.
		menu.setGroupVisible(R.id.chapter_menu, false);
		menu.setGroupVisible(R.id.clue_explanation_menu, false);
		menu.setGroupVisible(R.id.puzzle_grid_menu, false);
	}
}

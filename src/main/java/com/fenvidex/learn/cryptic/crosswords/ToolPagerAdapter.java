/*
 * Supplies a pager with a single page: an AbbreviationsFragment built once in the constructor
 * around the given IndicatorLookupFragment. refreshAll asks every page to refresh itself.
 */
package com.fenvidex.learn.cryptic.crosswords;

public class ToolPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    /**
     * The single-element array makes position 0 the only valid index for getItem(int).
     */
    private AbbreviationsFragment[] fragments = new AbbreviationsFragment[1];

    private IndicatorLookupFragment source;

    public ToolPagerAdapter(android.support.v4.app.FragmentManager fm, IndicatorLookupFragment source) {
        super(fm);
        this.source = source;

        fragments[0] = AbbreviationsFragment.newInstance("Abbrs/Short Words", source);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // Returns the same instance on every call; any position other than 0 throws
        // ArrayIndexOutOfBoundsException.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    public void refreshAll() {
        for (int ix = 0; ix < getCount(); ix++) {
            // The cast holds because getItem only returns entries of fragments.
            AbbreviationsFragment fragment = (AbbreviationsFragment) getItem(ix);
            fragment.refresh();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist for positions 0 to 2, but getCount is 1, so only position 0 is in range;
        // any other position gets an empty title.
        if (position == 0) {
            return "Abbrs/Short Words";
        } else if (position == 1) {
            return "Indicators";
        } else if (position == 2) {
            return "Abbrs/Short Words";
        } else {
            return "";
        }
    }

}

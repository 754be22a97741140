/*
 * Binds each ProgressNode of a chapter to a row holding a button, a circular progress bar with
 * percentage text, a tick image and an action icon. Rows are recycled through a SectionViewHolder
 * stored in the view tag. So every branch of getView must reset each widget that a previous item
 * may have changed. Clicking a row's button asks the activity to show that section's page, keyed
 * by formatDate().
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.ProgressNode;

import java.util.List;

/**
* Adapter to control the list of chapters.
*/
public class SectionListAdapter extends ArrayAdapter<ProgressNode> {
    //
    // Hosting activity.
    //
    private LearnCrosswordActivity activity = null;

    //
    // Private worker members.
    //
    private List<ProgressNode> items = null;
    private Context context = null;

    //
    // View Holder.
    //
    private static class SectionViewHolder {
        Button button;
        TextView name;
        ProgressBar progressBar;
        TextView percentText;
        ImageView actionImage;
        ImageView percentImage;
    }

    //
    // Constructor.
    //
    public SectionListAdapter(LearnCrosswordActivity activity, List<ProgressNode> items, Context context) {
        super(context, R.layout.section_row_item, items);
        this.activity = activity;
        this.items = items;
        this.context = context;
    }

    //
    // Get view.
    //
    public View getView(int position, View convertView, ViewGroup parent) {

        ProgressNode section = getItem(position);
        final SectionViewHolder mViewHolder;
        if (convertView == null) {

            mViewHolder = new SectionViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.section_row_item, parent, false);
            mViewHolder.button = convertView.findViewById(R.id.btn);
            mViewHolder.name = convertView.findViewById(R.id.name);
            mViewHolder.progressBar = convertView.findViewById(R.id.circularProgressbar);
            mViewHolder.percentText = convertView.findViewById(R.id.tv);
            mViewHolder.actionImage = convertView.findViewById(R.id.actionImage);
            mViewHolder.percentImage = convertView.findViewById(R.id.percentImage);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (SectionViewHolder) convertView.getTag();
        }

        // A null or empty label falls back to the note as the button text.
        if(section.label != null && !section.label.equalsIgnoreCase("")) {
            mViewHolder.button.setText(section.label);
        }
        else
        {
            mViewHolder.button.setText(section.note);
        }
        // The page key travels in the button tag, and the click handler reads it back from the
        // clicked view.
        mViewHolder.button.setTag(section.formatDate());

        mViewHolder.button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showContent(ContentType.PAGE, (String)v.getTag(), true);
                    }
                });
        ProgressBar progressBar = mViewHolder.progressBar;
        // Cleared on every bind, because a recycled row may still show the tick of a completed
        // section.
        mViewHolder.percentImage.setImageDrawable(null);

        // Scores appear only for sections whose visible flag is false. When it is true, the bar
        // and text are hidden with GONE.
        if(!section.visible) {

            // A score of 0 shows "0%" with an empty bar, and 100 swaps bar and text for the tick
            // image. Any other value, such as 40, shows "40%" with the bar at 40.
            if (section.computeScore() == 0) {
                mViewHolder.percentText.setText("0%");
                progressBar.setProgress(0);
                mViewHolder.percentText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                int percent = section.computeScore();
                if(percent == 100) {
                    // INVISIBLE rather than GONE keeps the space of the bar and text in the row
                    // layout.
                    mViewHolder.percentText.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    mViewHolder.percentImage.setImageResource(R.drawable.check);
                }
               else {
                    mViewHolder.percentText.setText(percent + "%");
                    progressBar.setProgress(percent);
                    mViewHolder.percentText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    }
            }
        }
        else
        {
            mViewHolder.progressBar.setVisibility(View.GONE);
            mViewHolder.percentText.setVisibility(View.GONE);
        }
        // An explanation takes precedence over a puzzle when a section has both. With neither, the
        // icon is hidden but keeps its space.
        if(section.hasExplanation()) {
            mViewHolder.actionImage.setImageResource(R.drawable.interactive);
            mViewHolder.actionImage.setVisibility(View.VISIBLE);

        }
        else if(section.isPuzzle()) {
            mViewHolder.actionImage.setImageResource(R.drawable.grid);
            mViewHolder.actionImage.setVisibility(View.VISIBLE);
        }
        else
        {
            mViewHolder.actionImage.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}

/*
 * Binds the contents list. Each row is one ChapterSection, and a row whose position is a key in
 * the header map also shows that chapter's title, lock and percentage above the section. Tapping a
 * section opens its content through the activity, or the upgrade offer when the chapter is locked.
 * A chapter is available if it is chapter "0" or the static paid flag is set. Progress for headers
 * and sections is read from the activity's maps at bind time, so notifyDataSetChanged is what
 * redraws them.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvidex.learn.cryptic.crosswords.data.Chapter;
import com.fenvidex.learn.cryptic.crosswords.data.ChapterSection;
import com.fenvidex.learn.cryptic.crosswords.storage.Progress;

import java.util.List;
import java.util.Map;

/**
* Adapter to control the list of chapters: one row per section, with the chapter's header on the
* first row of each chapter.
*/
public class ChapterAdapter extends ArrayAdapter<ChapterSection> {
    //
    // Hosting activity.
    //
    private LearnCrosswordActivity activity = null;

    //
    // Private worker members.
    //
    // Keys are list positions; the chapter stored at a position shows as a header on that row.
    private Map<Integer, Chapter> chapterHeaders = null;

    //
    // View Holder.
    //
    private static class ChapterViewHolder {
        /**
         * These views are looked up once per inflated row and kept in the row's tag, so recycled
         * rows skip findViewById.
         */
        LinearLayout header;
        TextView chapterTitle;
        TextView chapterSubTitle;
        TextView chapterLock;
        TextView chapterPercent;
        Button button;
        TextView subTitle;
        ProgressBar progressBar;
        TextView percentText;
        ImageView percentImage;
    }

    //
    // Constructor.
    //
    public ChapterAdapter(LearnCrosswordActivity activity, List<ChapterSection> items, Map<Integer, Chapter> chapterHeaders) {
        // The map's positions must match the order of items, so ChapterFragment builds both
        // together. For example, chapters with 3 and 2 sections get headers at positions 0 and 3.
        super(activity, R.layout.chapter_row_item, items);
        this.activity = activity;
        this.chapterHeaders = chapterHeaders;
    }

    /**
     * Chapter "0" is free; the others need the purchase.
     */
    public static boolean isChapterAvailable(String chapterId) {
        // Only the exact string "0" counts as free, so callers turn the section's chapterId into a
        // string by concatenation before asking.
        return "0".equals(chapterId) || LearnCrosswordActivity.isPaid();
    }

    /**
     * There is no override of the payment check.
     */
    public static boolean isPaymentCheckOverridden() {
        return false;
    }

    //
    // Get view.
    //
    public View getView(int position, View convertView, ViewGroup parent) {

        final ChapterSection section = getItem(position);
        final ChapterViewHolder mViewHolder;
        if (convertView == null) {

            mViewHolder = new ChapterViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.chapter_row_item, parent, false);
            mViewHolder.header = convertView.findViewById(R.id.chapterHeader);
            mViewHolder.chapterTitle = convertView.findViewById(R.id.chapterTitle);
            mViewHolder.chapterSubTitle = convertView.findViewById(R.id.chapterSubTitle);
            mViewHolder.chapterLock = convertView.findViewById(R.id.chapterLock);
            mViewHolder.chapterPercent = convertView.findViewById(R.id.chapterPercent);
            mViewHolder.button = convertView.findViewById(R.id.chapterSectionButton);
            mViewHolder.subTitle = convertView.findViewById(R.id.chapterSectionSubTitle);
            mViewHolder.progressBar = convertView.findViewById(R.id.chapterSectionProgress);
            mViewHolder.percentText = convertView.findViewById(R.id.chapterSectionPercent);
            mViewHolder.percentImage = convertView.findViewById(R.id.chapterSectionCheck);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ChapterViewHolder) convertView.getTag();
        }

        // The lock state is computed once per bind, for the header's lock icon. The click listener
        // checks again at tap time, so a purchase made after binding unlocks the row without a
        // redraw.
        boolean available = isChapterAvailable("" + section.chapterId);

        // Rows without a chapter hide the header with GONE, so a recycled row never keeps an
        // earlier one.
        Chapter chapter = chapterHeaders.get(position);
        if (chapter != null) {
            mViewHolder.header.setVisibility(View.VISIBLE);
            mViewHolder.chapterTitle.setText(chapter.title);
            mViewHolder.chapterSubTitle.setText(chapter.subTitle);
            mViewHolder.chapterLock.setVisibility(available ? View.GONE : View.VISIBLE);
            // The header uses chapter-level progress keyed by chapter.id, and percentOf truncates
            // it; for example, 66.7 shows as "66%".
            mViewHolder.chapterPercent.setText(percentOf(activity.chapterProgress.get(chapter.id)) + "%");
        } else {
            mViewHolder.header.setVisibility(View.GONE);
        }

        mViewHolder.button.setText(section.title);
        // Null and empty subtitles both hide the line. Both branches set the visibility, because a
        // recycled row arrives with whatever its last binding left.
        if (section.subTitle != null && !section.subTitle.equalsIgnoreCase("")) {
            mViewHolder.subTitle.setText(section.subTitle);
            mViewHolder.subTitle.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.subTitle.setVisibility(View.GONE);
        }

        // The key is what the activity files the section's pages under.
        mViewHolder.button.setTag(section.chapterId + "_" + section.id);
        // Each bind sets a new listener that replaces the one from the row's previous section, so
        // a recycled button never opens the old section.
        mViewHolder.button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isChapterAvailable("" + section.chapterId)) {
                            activity.showContent(ContentType.SECTION, (String) v.getTag(), false);
                        } else {
                            activity.showUpgrade(ContentType.SECTION, (String) v.getTag());
                        }
                    }
                });

        // Progress is drawn only for sections that measure it; a full score shows the check image.
        int percent = percentOf(activity.sectionProgress.get(section.chapterId + "_" + section.id));
        // INVISIBLE keeps a view's space in the layout, while GONE removes it. Sections that do
        // not measure progress drop all three views.
        if (!section.measuresProgress) {
            mViewHolder.progressBar.setVisibility(View.GONE);
            mViewHolder.percentText.setVisibility(View.GONE);
            mViewHolder.percentImage.setVisibility(View.GONE);
        } else if (percent == 100) {
            mViewHolder.progressBar.setVisibility(View.INVISIBLE);
            mViewHolder.percentText.setVisibility(View.INVISIBLE);
            mViewHolder.percentImage.setImageResource(R.drawable.check);
            mViewHolder.percentImage.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.percentText.setText(percent + "%");
            mViewHolder.progressBar.setProgress(percent);
            mViewHolder.progressBar.setVisibility(View.VISIBLE);
            mViewHolder.percentText.setVisibility(View.VISIBLE);
            mViewHolder.percentImage.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    // A missing row or percentage counts as 0.
    private static int percentOf(Progress progress) {
        if (progress == null || progress.getPercentage() == null) {
            return 0;
        }
        // The cast truncates toward zero instead of rounding, so 99.9 gives 99 and still shows the
        // bar.
        return (int) progress.getPercentage().floatValue();
    }
}

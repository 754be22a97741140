/*
 * Checks, on a small phone screen configuration, that picks in the clue breakdown tint only their
 * own dropdowns and that the clue examples can be reached and finished there. Content is opened
 * through the activity, and values are picked with helpers from the other test classes. The
 * expected tint is built by srcIn and the actual one is read by tint; the two are compared with
 * assertEquals. reach scrolls a control fully onto the screen, and example fills an example's two
 * ingredient results through it, so every pick in these tests first passes that visibility check.
 */
package com.fenvidex.learn.cryptic.crosswords;

import static com.fenvidex.learn.cryptic.crosswords.ClueBreakdownJobsTest.pick;
import static com.fenvidex.learn.cryptic.crosswords.ClueBreakdownJobsTest.saved;
import static com.fenvidex.learn.cryptic.crosswords.ClueBreakdownJobsTest.shown;
import static com.fenvidex.learn.cryptic.crosswords.WordplayToolsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The clue breakdown and the clue examples on a 360x640dp phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneScreenClueTest {

    /**
     * The expected background filter: the colour resource applied in SRC_IN mode, compared with
     * assertEquals against what tint reads from the control.
     */
    static ColorFilter srcIn(View v, int colour) {
        return new PorterDuffColorFilter(v.getResources().getColor(colour), PorterDuff.Mode.SRC_IN);
    }

    /** The tint on a control's background; a nine-patch keeps it in its own paint. */
    static ColorFilter tint(View v) {
        Drawable d = v.getBackground();
        // A nine-patch's filter is read from its paint, any other drawable's from the drawable
        // itself; null means untinted, which an untouched input must be.
        return d instanceof NinePatchDrawable ? ((NinePatchDrawable) d).getPaint().getColorFilter() : d.getColorFilter();
    }

    @Test
    public void aPickTintsOnlyItsOwnControl() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        a.showContent(ContentType.PAGE, "0-1-04", false);
        View page = shown(a).getView();
        View definition = pick(page, R.id.definitionDropdown, "sweet");
        View indicator = pick(page, R.id.indicatorDropdown, "pecan dyed");
        View ingredient = page.findViewById(R.id.ingredientView1);
        View input = ingredient.findViewById(R.id.ingredientInputDropdown);
        // Before any ingredient pick, the right definition reads as correct, the wrong indicator
        // as incorrect, and the input has no tint at all.
        assertEquals(srcIn(page, R.color.correct), tint(definition));
        assertEquals(srcIn(page, R.color.incorrect), tint(indicator));
        assertNull(tint(input));

        // A wrong value in the ingredient input tints that input incorrect while the definition
        // keeps its correct tint, so one pick never repaints another control.
        pick(ingredient, R.id.ingredientInputDropdown, "sweet");
        assertEquals(srcIn(page, R.color.incorrect), tint(input));
        assertEquals(srcIn(page, R.color.correct), tint(definition));
    }

    /** Scrolls the control onto the screen, as the user would, and checks that all of it shows. */
    static View reach(View root, int id) {
        View v = root.findViewById(id);
        // The rectangle is in the view's own coordinates and covers all of it; true asks the
        // parents to scroll at once, and the idle lets that layout finish before measuring.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        AppRun.idle();
        Rect seen = new Rect();
        // Fails unless the view has been laid out and its whole height is visible, so a clipped
        // control counts as out of reach.
        assertTrue(v + " out of reach", v.getHeight() > 0 && v.getGlobalVisibleRect(seen) && seen.height() == v.getHeight());
        return v;
    }

    /**
     * Opens the example page and, for each of the two ingredients, scrolls its result dropdown
     * into reach and picks the matching entry of results; results needs at least two values, and
     * any more are ignored.
     */
    static View example(LearnCrosswordActivity a, String key, String... results) throws Exception {
        a.showContent(ContentType.PAGE, key, false);
        View tool = ((ClueExampleFragment) shown(a)).toolFragment.getView();
        int[] ingredients = {R.id.ingredient1, R.id.ingredient2};
        for (int i = 0; i < 2; i++) {
            View ingredient = tool.findViewById(ingredients[i]);
            reach(ingredient, R.id.ingredientResultDropdown);
            pick(ingredient, R.id.ingredientResultDropdown, results[i]);
        }
        return tool;
    }

    @Test
    public void charadeAndSandwichExamplesFinishOnAPhone() throws Exception {
        LearnCrosswordActivity a = AppRun.start().get();
        example(a, "0-2-02", "CAR", "PET");
        // The sandwich's slider moves ARE one letter into CD.
        View slider = reach(example(a, "0-2-03", "ARE", "CD"), R.id.slider);
        float y = slider.getHeight() / 2f;
        // Press at the left padding edge, drag to half the width and release there, all at mid
        // height.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getPaddingLeft(), y);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, y);
        a.onBackPressed();
        shown(a);
        // After backing out, both examples' saved progress must be exactly 100, since the delta is
        // 0.
        assertEquals(100f, saved(a, "0-2-02").getPercentage(), 0);
        assertEquals(100f, saved(a, "0-2-03").getPercentage(), 0);
    }
}

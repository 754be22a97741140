/*
 * Inflates the activity's layout and the crossword screen with a themed inflater. It checks that
 * each view has the class, layout-parameter type or contents that the app's code casts to. A
 * layout edit that breaks one of those casts therefore fails here rather than when the screen
 * opens.
 */
package com.fenvidex.learn.cryptic.crosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvidex.learn.cryptic.crosswords.puzzle.CrosswordActivity;
import com.fenvidex.learn.cryptic.crosswords.puzzle.CrosswordLayout;
import com.fenvidex.learn.cryptic.crosswords.puzzle.CrosswordView;
import com.fenvidex.learn.cryptic.crosswords.puzzle.SmallKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The activity's and the crossword's layouts inflate with the views, types and parents the code casts to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    /**
     * The inflater is themed with AppTheme because the design and appcompat views read theme
     * attributes while inflating.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void activityLayoutHasDrawerToolbarsAndDrawerMenu() {
        View root = inflater.inflate(R.layout.activity_learn_crossword, null);
        assertTrue(root instanceof DrawerLayout);
        // Both toolbars must sit in a LinearLayout, since the code treats their layout parameters
        // as LinearLayout.LayoutParams.
        assertTrue(root.findViewById(R.id.toolbar_top).getLayoutParams() instanceof LinearLayout.LayoutParams);
        assertTrue(root.findViewById(R.id.toolbar_bottom2).getLayoutParams() instanceof LinearLayout.LayoutParams);
        NavigationView nav = (NavigationView) root.findViewById(R.id.nav_view);
        // The drawer menu must contain the drawer_more item.
        assertNotNull(nav.getMenu().findItem(R.id.drawer_more));
    }

    @Test
    public void gridScreenInflatesThroughTheCrosswordFragment() {
        // CrosswordActivity is constructed directly and only its onCreateView runs, with no
        // container and no saved state, so no fragment lifecycle is involved.
        View root = new CrosswordActivity().onCreateView(inflater, null, null);
        assertTrue(root.findViewById(R.id.layout) instanceof CrosswordLayout);
        assertTrue(root.findViewById(R.id.grid) instanceof CrosswordView);
        for (int id : new int[] {R.id.gameAndKeys0, R.id.gameAndKeys1, R.id.gameAndKeys2}) {
            // Each of the three keyboards must start with a Q key, and its 27th key, index 26,
            // must be delete.
            Keyboard keyboard = ((SmallKeyboard) root.findViewById(id)).getKeyboard();
            assertEquals('Q', keyboard.getKeys().get(0).codes[0]);
            assertEquals(Keyboard.KEYCODE_DELETE, keyboard.getKeys().get(26).codes[0]);
        }
    }
}

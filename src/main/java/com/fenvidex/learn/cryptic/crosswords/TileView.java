package com.fenvidex.learn.cryptic.crosswords;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * This view displays a single large letter to the user.
 */
public class TileView extends AbstractGridView {

    private static final String TAG = TileView.class.getSimpleName();

    // Text/colours of guess
    private String guess = "";
    private String answer = "";

    // This rect is used by several drawing methods
    Rect textBounds = new Rect();


    private Drawable backgroundDrawable;
    private TextPaint textPaint;
    private float textSize;
    public float textWidth;
    public float textHeight;
    private float tileSize;
    /**
     * -1 means the tile is not on the board. Otherwise this is the board slot index used by
     * AnagramFragment.
     */
    public int slotIndex = -1;
    /**
     * When set, only the background is drawn and the letter is skipped.
     */
    public boolean hidden = false;
    public boolean selected = false;
    View greenShadow;
    View redShadow;

    /**
     * Basic constructor.
     *
     * @param context Context value passed into AbstractGridView.
     */
    @SuppressWarnings("unused") // Used by LayoutInflater
    public TileView(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    /**
     * Constructor that is called when inflating a view from XML.
     *
     * @param context Context passed into View.
     * @param attrs   AttributeSet passed into View.
     */
    @SuppressWarnings("unused") // Used by LayoutInflater
    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style.
     *
     * @param context    Context passed into View.
     * @param attrs      AttributeSet passed into View.
     * @param defStyle   Default style to apply to this view. If 0, no style
     *                   will be applied (beyond what is included in the theme). This may either
     *                   be an attribute resource, whose value will be retrieved from the current
     *                   theme, or an explicit style resource.
     */
    @SuppressWarnings("unused")
    public TileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }


    /**
     * exampleString holds the letter and exampleDrawable the background. TypedArray.getString
     * returns null for a missing attribute, so guess can be null after this.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.TileView, defStyle, 0);

        // This is the letter drawn on the tile.
        guess = a.getString(R.styleable.TileView_exampleString);


        // Optional background drawable of the tile.
        if (a.hasValue(R.styleable.TileView_exampleDrawable)) {
            backgroundDrawable = a.getDrawable(R.styleable.TileView_exampleDrawable);
            // The callback lets the drawable invalidate this view when it changes.
            backgroundDrawable.setCallback(this);
        }

        // The TypedArray must not be read after recycle().
        a.recycle();

        // The rest of the view code setup the paints we'll need to get the job done.

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD));

    }

    public View getGreenShadow() {
        return greenShadow;
    }

    public void setGreenShadow(View greenShadow) {
        this.greenShadow = greenShadow;
    }


    public View getRedShadow() {
        return redShadow;
    }

    public void setRedShadow(View redShadow) {
        this.redShadow = redShadow;
    }

    /**
     * Render the tile: the background and, unless hidden, the guessed letter centred.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width of the view.
        int width = getWidth();

        // Height of the view.
        int height = getHeight();

        // Draw the background.
        if (null != backgroundDrawable) {
            backgroundDrawable.setBounds(0, 0, width, height);
            backgroundDrawable.draw(canvas);
        }


        // The null check covers a guess left null by initAttributes.
        if (guess != null && !guess.equals("") && !hidden) {
            tileSize = getWidth();
            // Text size equals the tile width, so a 120 px tile draws 120 px text.
            textSize = tileSize;

            // This will get the width of the character to be drawn:
            textPaint.setTextSize(textSize);
            textWidth = textPaint.measureText(guess);

            // This will grab the pixel height of the tip of the letter to the
            // baseline.
            textPaint.getTextBounds(guess, 0, guess.length(), textBounds);
            // The baseline is (height + textHeight)/2 - bottom/2, with bottom/2 in integer
            // division. For example, height 100, textHeight 60 and bottom 4 give a baseline of 78.
            textHeight = textBounds.height();

            // Draw the text to the canvas.  We need to adjust by the text bounds to
            // center the text in the view.
            canvas.drawText(guess,
                    (width - textWidth) / 2.0f,
                    (height + textHeight) / 2.0f - textBounds.bottom / 2,
                    textPaint);
        }

    }


    /**
     * Return the correct letter for this tile.
     */
    public String getAnswer() {
        return answer;
    }

    /**
     * Set the correct letter for this tile.
     */
    public void setAnswer(char toSet) {
        // The answer is a one-character string, and showGuess compares it with equals(), so its
        // case must match the guess.
        this.answer = "" + toSet;
    }


    /**
     * Set the letter currently shown on this tile.
     *
     * @param toShow      The letter which should be shown for this tile.
     * @param isCorrect   A flag indicating whether this letter is
     *                    correct for this tile or not.
     * @param showErrors  Whether to show the correct/wrong indicators at all.
     * @param showAnswers Whether to compare the letter with the answer instead of using isCorrect.
     */
    public void showGuess(char toShow, boolean isCorrect, boolean showErrors, boolean showAnswers) {

        // The letter is stored before the shadow check, so tiles without shadows still draw it.
        guess = "" + toShow;

        // Without both shadow views, this returns with no indicator change and no invalidate()
        // call from here.
        if(greenShadow == null || redShadow == null) return;

        // A space counts as no letter, so it clears both indicators.
        if (showErrors && !guess.equals("") && !guess.equals(" ")) {
            // When showing answers compare against the answer, otherwise use the given flag.
            if ((showAnswers && guess.equals(answer)) || (!showAnswers && isCorrect)) {
                // Clear the wrong letter indicator.
                greenShadow.setVisibility(VISIBLE);
                redShadow.setVisibility(INVISIBLE);
            }
            // Otherwise, show the wrong letter indicator.
            else {
                greenShadow.setVisibility(INVISIBLE);
                redShadow.setVisibility(VISIBLE);
            }
        } else {
            // Clear both indicators.
            greenShadow.setVisibility(INVISIBLE);
            redShadow.setVisibility(INVISIBLE);
        }
        // Trigger redraw.
        invalidate();
    }

    /**
     * Return the character currently placed in this tile.
     */
    public String getGuess() {
        return guess;
    }


    /**
     * Get the clicking area of this tile. This is needed to move the letters around
     * as this class is a child of RelativeLayout child of AnswerView so canvas does not physically
     * map on the above 3 classes.
     */
    public Rect getTileBounds() {
        // This requires the parent to be a RelativeLayout inside an AnswerView, or the casts
        // throw. The parents' offsets are summed: AnswerView at (10,200) and row at (0,40) give
        // left 10, top 240.
        int x = (int) ((AnswerView) this.getParent().getParent()).getX();
        int y = (int) ((AnswerView) this.getParent().getParent()).getY();
        x += (int) ((RelativeLayout) this.getParent()).getX();
        y += (int) ((RelativeLayout) this.getParent()).getY();
        return new Rect(
                x,
                y,
                x + this.getWidth(),
                y + this.getHeight());
    }


    public void setLetterColour(int color) {
        // The argument is a colour resource id, not a colour value.
        textPaint.setColor(getResources().getColor(color));
    }
}

/*
 * Shows a full-screen confirmation with a message and two buttons. The message and button texts
 * travel in the argument Bundle, while the click listeners are held in fields set by newInstance
 * or the setters. onCreateView binds the buttons. The negative button only dismisses when its text
 * is null or equals the cancel string, and otherwise runs the negative listener. The positive
 * button gets its text and listener only when a positive listener exists.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialogFragment extends DialogFragment {
    private static String titleKey = "TITLE";
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public static ConfirmDialogFragment newInstance(String message, String posText, String negText, final View.OnClickListener positiveListener, View.OnClickListener negativeListener) {

        ConfirmDialogFragment f = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        args.putString("MESSAGE", message);
        args.putString("POSITIVE", posText);
        args.putString("NEGATIVE", negText);
        f.setArguments(args);


        f.positiveListener = positiveListener;
        f.negativeListener = negativeListener;

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window fills the screen, and the transparent background leaves all drawing to the
        // layout.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }


    /**
     * Takes effect only when set before onCreateView, which binds the listeners to the buttons.
     */
    public void setPositiveListener(final View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(final View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.confirm_dialog, container);
        String message = getArguments().getString("MESSAGE");
        String posText = getArguments().getString("POSITIVE");
        String negText = getArguments().getString("NEGATIVE");

        TextView titleView = v.findViewById(R.id.title);
        titleView.setText(message);

        Button negBtn = v.findViewById(R.id.cancel);
        negBtn.setText(negText);

        // A "Cancel" text or no text gives a plain dismiss; any other text, such as "Discard",
        // runs the negative listener.
        if (negText == null || negText.equals(getResources().getString(R.string.cancel))) {
            negBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }else
            negBtn.setOnClickListener(negativeListener);


        // Without a positive listener the button keeps the layout's text and does nothing on
        // click.
        if(positiveListener!=null) {
            Button posBtn = v.findViewById(R.id.okBtn);
            posBtn.setText(posText);
            posBtn.setOnClickListener(positiveListener);
        }


        return v;
    }


}

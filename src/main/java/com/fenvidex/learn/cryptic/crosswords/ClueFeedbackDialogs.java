/*
 * Chains yes/no dialogs. The first asks whether the user enjoys the app, then sends a yes to a
 * rating prompt and a no to a feedback prompt. Each method builds a ConfirmDialogFragment, wires
 * both buttons to close it after their action, and shows it through the activity's fragment
 * manager under the same tag. The editor is passed down the chain so the feedback prompt can
 * record that feedback was given. The activity must be a LearnCrosswordActivity for that step.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

public class ClueFeedbackDialogs {
    public static void showEnjoymentPrompt(Context context, SharedPreferences.Editor editor, Activity activity) {


        final ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(context.getString(R.string.enjoyingTheApp), "Yes", "No", null, null);

        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Opens the follow-up prompt before dismissing this one, so the two dialogs
                 // briefly coexist under the same tag.
                 showRatePrompt (context,editor, activity);
                 dialog.dismiss();
            }
        };

        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedbackPrompt (context,editor, activity);
                dialog.dismiss();
            }
        };
        dialog.setPositiveListener(positiveListener);
        dialog.setNegativeListener(negativeListener);
        dialog.show(activity.getFragmentManager(), "FOO");
    }

    public static void showFeedbackPrompt(Context context, SharedPreferences.Editor editor, Activity activity) {


        final ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(context.getString(R.string.provideFeedback), "Yes", "No", null, null);

        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is committed synchronously, so it is stored before sendFeedback runs.
                // The cast below requires a LearnCrosswordActivity.
                editor.putBoolean("fedBackToUs",true);
                editor.commit();
                ((LearnCrosswordActivity)activity).sendFeedback("(ne)");

                dialog.dismiss();
            }
        };
        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
             }
        };
        dialog.setPositiveListener(positiveListener);
        dialog.setNegativeListener(negativeListener);
        dialog.show(activity.getFragmentManager(), "FOO");
    }

    public static void showRatePrompt(final Context context, SharedPreferences.Editor editor, Activity activity) {

        final ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(context.getString(R.string.pleaseRate), "Yes", "No", null, null);

        View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent;
                // CrosswordConfig.isAzCountry() chooses CrosswordConfig.amazonUri over
                // CrosswordConfig.playStoreUri. The view intent then goes to whichever app handles
                // that URI.
                if(CrosswordConfig.isAzCountry()) {
                    intent = new Intent(Intent.ACTION_VIEW, CrosswordConfig.amazonUri);
                }
                else {
                    intent = new Intent(Intent.ACTION_VIEW, CrosswordConfig.playStoreUri);
                }
                // Marks the opened activity to be cleared from this task when the task is reset,
                // for example on relaunch from the launcher.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                context.startActivity(intent);

                dialog.dismiss();
            }
        };

        View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.setPositiveListener(positiveListener);
        dialog.setNegativeListener(negativeListener);
        dialog.show(activity.getFragmentManager(), "FOO");
    }
}

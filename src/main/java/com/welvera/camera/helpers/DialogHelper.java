/*
 * Builds an AlertDialog from a custom layout that is looked up by name through RR, then fills in a
 * title, a message and up to two text-view buttons. The short overload passes to the full one with
 * no negative button. Each button is shown only when its label is non-empty, and it is wired to
 * the caller's click listener. The dialog is returned without being shown.
 */
package com.welvera.camera.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DialogHelper
{
    private DialogHelper()
    {

    }

    /**
     * Passing null for the negative label hides that button, so this gives a single-button dialog.
     */
    public static AlertDialog createDialog(Context context,
        String title,
        String message,
        String positiveMessage,
        View.OnClickListener positiveListener)
    {
        return createDialog(context,
            title,
            message,
            positiveMessage,
            positiveListener,
            null,
            null);
    }

    public static AlertDialog createDialog(Context context,
        String title,
        String message,
        String positiveMessage, View.OnClickListener positiveListener,
        String negativeMessage,
        View.OnClickListener negativeListener)
    {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final View dialogView = LayoutInflater.from(context).inflate(RR.getLayout(context,
            "hik_dialog_content"), null);
        // The inflated view is the whole content, and the builder's own title and buttons are
        // never set.
        dialogBuilder.setView(dialogView);
        //@formatter:off
        ((TextView) dialogView.findViewById(RR.getId(context, "dialog_title")))
            .setText(title);
        ((TextView) dialogView.findViewById(RR.getId(context, "dialog_message")))
            .setText(message);
        final TextView positiveTextView = dialogView.findViewById(RR.getId(context, "dialog_button_positive"));
        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the button.
        if (TextUtils.isEmpty(positiveMessage))
            positiveTextView.setVisibility(View.GONE);
        else
        {
            positiveTextView.setVisibility(View.VISIBLE);
            positiveTextView.setText(positiveMessage);
            // This is a plain view listener, not a dialog button, so a click does not dismiss the
            // dialog by itself.
            positiveTextView.setOnClickListener(positiveListener);
        }
        final TextView negativeTextView = dialogView.findViewById(RR.getId(context, "dialog_button_negative"));
        if (TextUtils.isEmpty(negativeMessage))
            negativeTextView.setVisibility(View.GONE);
        else
        {
            negativeTextView.setVisibility(View.VISIBLE);
            negativeTextView.setText(negativeMessage);
            negativeTextView.setOnClickListener(negativeListener);
        }
        //@formatter:on
        return dialogBuilder.create();
    }
}

/*
 * Builds a dialog in code rather than from a layout file: the Builder collects a title, a message
 * or custom view, and up to two buttons with listeners, and create() turns them into a
 * CustomDialog. create() stacks three LinearLayouts (header with the title, center with the body,
 * footer with the buttons) inside a vertical container fixed to the screen width. The setters
 * return the builder so calls can be chained, and create() reads the fields only when it runs, so
 * the order of the setters does not matter. Button clicks only forward to the stored listener, so
 * a listener that should close the dialog must call dismiss() itself.
 */
package com.welvotec.zyzdzs.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvotec.zyzdzs.R;
import com.welvotec.zyzdzs.utils.StaticFuncs;

public class CustomDialog extends Dialog {

    /**
     * create() calls this with R.style.Dialog as the theme.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        /**
         * Null means unset; create() then shows a fallback title.
         */
        private String title = null;
        /**
         * When non-null, this takes precedence over contentView in create().
         */
        private String message = null;
        private String positiveButtonText = null;
        private String negativeButtonText = null;
        /**
         * Added only when message is null.
         */
        private View contentView = null;
        /**
         * Each listener is wired only if its button text is non-null, and the click handler calls
         * it without a null check, so a listener must be given whenever its text is set.
         */
        DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence that is cast to String, so the resource must be plain
            // text; styled text comes back as a span type and the cast would throw. The other
            // resource-id setters rely on the same cast.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {

            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.Dialog);

           // Header row: a full-width horizontal strip holding only the title TextView.
           LinearLayout tlayout=new LinearLayout(context);
            LinearLayout.LayoutParams tparam=new  LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tlayout.setLayoutParams(tparam);
            tlayout.setBackgroundResource(R.drawable.header);
            tlayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView tview= new TextView(context);
            tview.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            tview.setPadding(8,0,8,0);
            tview.setBackgroundResource(R.drawable.title);
            tview.setTextAppearance(context,R.style.DialogText_Title);
            tlayout.addView(tview);

            // Center area: vertical, so the message or custom view stacks under the header.
            LinearLayout clayout=new LinearLayout(context);
            LinearLayout.LayoutParams cparam=new  LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            clayout.setLayoutParams(cparam);
            clayout.setBackgroundResource(R.drawable.center);
            clayout.setOrientation(LinearLayout.VERTICAL);
            // Footer row: horizontal, so the buttons sit side by side.
            LinearLayout blayout=new LinearLayout(context);
            LinearLayout.LayoutParams bparam=new  LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            blayout.setLayoutParams(bparam);
            blayout.setBackgroundResource(R.drawable.footer);
            blayout.setOrientation(LinearLayout.HORIZONTAL);

            // set the title
            if (title == null) {
                // Fallback text shown when no title was set.
                tview.setText("标题");
            } else {
                tview.setText(title);
            }


            // A message and a content view are never shown together; the message wins, and the
            // content view is dropped.
            if (message != null) {
                TextView cview= new TextView(context);
                cview.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                cview.setPadding(8,12,0,12);
                cview.setText(message);
                cview.setTextAppearance(context,R.style.DialogText);
                clayout.addView(cview);
            } else if (contentView != null) {
                // if no message set add the contentView to the dialog
                clayout.addView(contentView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

            }
            // set the positive button
            if (positiveButtonText != null) {
                 // Width 0 with weight 1 makes the buttons share the footer equally: one button
                 // takes the full row, two take half each. The positive button is added first, so
                 // it sits on the left.
                 Button   posButton=new Button(context);
                 LinearLayout.LayoutParams posParam=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
                posParam.weight=1;
                posParam.setMargins(0,3,0,0);
                 posButton.setLayoutParams(posParam);
                 posButton.setSingleLine();
                 posButton.setText(positiveButtonText);
                 posButton.setTextAppearance(context,R.style.DialogText);
                posButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is passed as the DialogInterface, so a listener can call
                            // dismiss() on it, as MessageDialog does.
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                    });

                blayout.addView(posButton);
            }

            // set the negative button
            if (negativeButtonText != null) {
                Button negButton=new Button(context);
                LinearLayout.LayoutParams negParam=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
                negParam.weight=1;
                negParam.setMargins(0,3,0,0);
                negButton.setLayoutParams(negParam);
                negButton.setSingleLine();
                negButton.setText(negativeButtonText);
                negButton.setTextAppearance(context,R.style.DialogText);
                negButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same forwarding as the positive button, but with BUTTON_NEGATIVE so a
                        // shared listener can tell the two apart.
                        negativeButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });

                blayout.addView(negButton);
            }

            LinearLayout flayout=new LinearLayout(context);
            // The outer container is fixed to the width StaticFuncs.getScreenWidth reports and is
            // also given that as its minimum width below.
            LinearLayout.LayoutParams fparam=new  LinearLayout.LayoutParams(StaticFuncs.getScreenWidth(context),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            flayout.setLayoutParams(fparam);
            flayout.setMinimumWidth(StaticFuncs.getScreenWidth(context));
            flayout.setOrientation(LinearLayout.VERTICAL);
            // Adding order sets the top-to-bottom order: header, center, footer.
            flayout.addView(tlayout);
            flayout.addView(clayout);
            flayout.addView(blayout);
            dialog.setContentView(flayout);
            return dialog;
        }


    }


}

// Stand-in for androidx.appcompat.app.AlertDialog and its Builder, over android.app.AlertDialog.
// Builder: title, cancelable, message, positive and negative buttons, view, create and show.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
    AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context, int theme) {
            dialog = new AlertDialog(context, theme);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        /**
         * Every call gives back the one dialog made in the constructor, unlike AndroidX, whose
         * create builds a new dialog each time.
         */
        public AlertDialog create() {
            return dialog;
        }

        public AlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}

// Stand-in for androidx.appcompat.app.AlertDialog and its Builder, over android.app.AlertDialog.
// Builder: a(title), a() = not cancelable, b(message), a(text, listener) = positive button,
// b(text, listener) = negative button, a(View) = view, b() = create, c() = show.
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

        public Builder a(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder a() {
            dialog.setCancelable(false);
            return this;
        }

        public Builder b(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder a(View view) {
            dialog.setView(view);
            return this;
        }

        public AlertDialog b() {
            return dialog;
        }

        public AlertDialog c() {
            dialog.show();
            return dialog;
        }
    }
}

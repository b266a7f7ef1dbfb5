/*
 * Shows one editable row per string in the given list, using the string as that row's hint and
 * writing whatever the user types back into the same list slot. The adapter keeps the caller's
 * list object itself, so the caller sees the edits directly. The keyboard's next action moves
 * focus to the following row, and the done action calls onEditingDone on the hosting TextEditAct.
 * Both of those steps cast the context, so the context must be a TextEditAct.
 */
package com.example.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.activity.TextEditAct;
import com.mbit.introbit.intromaker.R;

import java.util.ArrayList;

public final class InputListAdapter extends RecyclerView.Adapter {

    Context context;

    ArrayList<String> values;

    /**
     * Each position gets its own view type, so a holder is only ever rebound at the position it
     * was made for, and the position captured by the listeners below stays correct.
     */
    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    public InputListAdapter(ArrayList<String> myDataset, Context c) {
        values = myDataset;
        context = c;
    }

    @Override
    public final int getItemCount() {
        return values.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Every row, whatever its view type, uses the same single-EditText layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_zig_item, parent, false);
        return new InputViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final InputViewHolder holder = (InputViewHolder) viewHolder;

        holder.editText.setHint(values.get(position));


        // No-extract-UI flag with the "done" action on the last row, "next" on the others
        if (position == values.size() - 1) {
            holder.editText.setImeOptions(268435462);
        } else {
            holder.editText.setImeOptions(268435461);
        }

        // A new watcher is attached on each bind, and it copies the full current text into values
        // at this position after every keystroke.
        holder.editText.addTextChangedListener(new TextWatcher() {
            public final void afterTextChanged(Editable editable) {
            }

            public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence text, int start, int before, int count) {
                values.set(position, holder.editText.getText().toString());
            }
        });
        // Action id 5 is EditorInfo.IME_ACTION_NEXT and 6 is IME_ACTION_DONE, the two actions the
        // IME options above request.
        holder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                View nextView;
                if (actionId == 5) {
                    // The next row is looked up through TextEditAct's RecyclerView; if that row is
                    // not laid out, the lookup returns null and focus stays where it is.
                    nextView = ((TextEditAct) context).recyclerView.getLayoutManager().findViewByPosition(position + 1);
                    if (nextView != null) {
                        nextView.findViewById(R.id.et_row_single).requestFocus();
                    }
                    return true;
                }
                if (actionId == 6) {
                    ((TextEditAct) context).onEditingDone();
                    return true;
                }
                return false;
            }
        });
        // While this field has focus, the parent is asked not to intercept touches, so drags reach
        // the EditText instead of scrolling the list.
        holder.editText.setOnTouchListener(new View.OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                if (holder.editText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // 8: scroll action
                    if ((event.getAction() & 0xFF) == 8) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }
                }
                // Returning false lets the EditText handle the touch as usual, such as placing the
                // cursor.
                return false;
            }
        });
    }
}

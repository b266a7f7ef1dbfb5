/*
 * Holds a row's EditText, looked up once by id so InputListAdapter's binds reuse it.
 */
package com.example.adapter;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mbit.introbit.intromaker.R;

public final class InputViewHolder extends RecyclerView.ViewHolder {
    public EditText editText;

    public InputViewHolder(View itemView) {
        super(itemView);
        editText = itemView.findViewById(R.id.et_row_single);
    }
}

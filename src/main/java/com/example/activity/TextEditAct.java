/*
 * Edit screen for a template's texts. onCreate takes the list from the intent, stores itself in
 * MyApplication.textEditActivity, and gives that same list object to an InputListAdapter for one
 * field per entry. onEditingDone joins whatever that list holds at the time.
 */
package com.example.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapter.InputListAdapter;
import com.franmontiel.localechanger.LocaleChanger;
import com.mbit.introbit.intromaker.R;

import java.util.ArrayList;

/**
 * The engine starts this with the template's texts in the string-list extra "texts". One field
 * per text; the edited texts go back to the engine joined with '?'.
 */
public class TextEditAct extends AppCompatActivity {
    public RecyclerView recyclerView;
    ArrayList<String> texts;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleChanger.delegate.configureBaseContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_edit);
        // Stored before the list is set up, so other code can reach this screen through the static
        // field while it is open.
        MyApplication.textEditActivity = this;
        texts = getIntent().getStringArrayListExtra("texts");
        recyclerView = findViewById(R.id.rv_text_edit);
        recyclerView.setLayoutManager(new LinearLayoutManager());
        recyclerView.setAdapter(new InputListAdapter(texts, this));
    }

    /**
     * Called on the last field's done action. MyApplication sends the texts and finishes this.
     */
    public final void onEditingDone() {
        // For example, the texts "Hello" and "World" are sent as "Hello?World", with 4 as the
        // second argument.
        MyApplication.getInstance().loadInterstitialAd(TextUtils.join("?", texts), 4);
    }
}

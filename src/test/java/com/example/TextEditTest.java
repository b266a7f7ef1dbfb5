/*
 * Opens TextEditAct with a "texts" extra, one editable row per text. The row's original text is
 * the field's hint. The IME Next action moves focus down the rows, and Done sends every row's
 * current text to the engine in one UnityPlayer message, then finishes. Host.setUp is called
 * inside the test, not in a @Before method, because the Application it returns is needed to build
 * the intent.
 */
package com.example;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.example.activity.TextEditAct;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The text editor, as the engine opens it with a template's texts. */
@RunWith(RobolectricTestRunner.class)
public class TextEditTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void editedTextsGoToTheEngineOnDone() throws Exception {
        Intent intent = new Intent(Host.setUp(), TextEditAct.class)
                .putStringArrayListExtra("texts", new ArrayList<>(List.of("Happy", "Birthday", "Anna")));
        TextEditAct activity = Robolectric.buildActivity(TextEditAct.class, intent).setup().get();
        // Three texts give three rows.
        assertEquals(3, activity.recyclerView.getChildCount());
        EditText first = activity.recyclerView.getChildAt(0).findViewById(R.id.et_row_single);
        EditText second = activity.recyclerView.getChildAt(1).findViewById(R.id.et_row_single);
        EditText last = activity.recyclerView.getChildAt(2).findViewById(R.id.et_row_single);
        // The original text is kept as the hint, checked here on the last row.
        assertEquals("Anna", last.getHint().toString());
        // Each field takes the row's width, and the row the screen's.
        ShadowLooper.idleMainLooper();
        View row = activity.recyclerView.getChildAt(0);
        assertEquals(activity.recyclerView.getWidth(), row.getWidth());
        // The field's width is the row's width less its left and right padding.
        assertEquals(row.getWidth() - row.getPaddingLeft() - row.getPaddingRight(), first.getWidth());

        first.requestFocus();
        first.setText("Merry");
        // Next on the first field moves focus to the second row's field.
        first.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(second.hasFocus());

        // The untouched row keeps its text.
        last.setText("Bob");
        last.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Row texts are joined with '?' in row order; the untouched middle row still sends its
        // original text, "Birthday".
        assertArrayEquals(new String[]{"SelectText", "LoadText", "Merry?Birthday?Bob"}, UnityPlayer.messages.get(0));
        assertTrue(activity.isFinishing());
    }
}

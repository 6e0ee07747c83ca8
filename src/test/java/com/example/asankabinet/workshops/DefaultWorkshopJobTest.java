/*
 * Signs in an account in province 12, opens the personsearch screen and checks that its workshop
 * list starts on that province and that a text search reaches an account from another province.
 * Choosing the found row writes its account and shop name under the "pishfarzf" and "shopnamef"
 * keys of the "MyPref" preferences, the same keys WorkshopHubJobTest writes before opening
 * WorkshopActivity. A search with blank text and the prompt row selected only shows a toast.
 */
package com.example.asankabinet.workshops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.asankabinet.HomeStandInTest;
import com.example.asankabinet.R;
import com.example.asankabinet.personsearch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DefaultWorkshopJobTest extends HomeStandInTest {
    @Test
    public void accountsProvinceListsWorkshopsTextSearchFindsOneAndChooseStoresIt() throws Exception {
        String me = account("Reza", "12");
        String near = account("Near", "12");
        // The name contains `me`, so searching for it matches this account alone, and province 3
        // keeps it out of the first list shown for province 12.
        String far = account("Far" + me, "3");
        signIn(me);
        personsearch screen = Robolectric.buildActivity(personsearch.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview3);
        await(() -> list.getAdapter().getItemCount() > 0);
        // Spinner row 0 is the prompt, so province 12 sits at position 13, which is province plus
        // one, as spinnerPosition shows in WorkshopSearchRulesTest.
        assertEquals(13, ((Spinner) screen.findViewById(R.id.spincity2)).getSelectedItemPosition());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown.add(((TextView) row(list, i).findViewById(R.id.mobaa)).getText().toString());
        }
        // The first list holds the account from the same province but not the one from province 3.
        assertTrue(shown.contains(near));
        assertFalse(shown.contains(far));

        ((EditText) screen.findViewById(R.id.ssddsearch)).setText("Far" + me);
        screen.findViewById(R.id.ssbbsearcha).performClick();
        // The search by text must narrow the list to the single far account.
        await(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.pishfarzmm).performClick();
        assertEquals(far, app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("pishfarzf", ""));
        // The stored shop name is the account's name with " shop" appended.
        assertEquals("Far" + me + " shop", app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("shopnamef", ""));

        ((EditText) screen.findViewById(R.id.ssddsearch)).setText(" ");
        ((Spinner) screen.findViewById(R.id.spincity2)).setSelection(0);
        // Blank text and row 0, which maps to no province, are refused with a toast.
        screen.findViewById(R.id.ssbbsearcha).performClick();
        assertEquals(screen.getString(R.string.workshop_choose_or_search), ShadowToast.getTextOfLatestToast());
    }
}

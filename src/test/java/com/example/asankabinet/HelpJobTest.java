/*
 * Opens the help topic RECEIVE through HelpActivity.open and checks the title, the section count
 * and the first section's body against HelpContent, then checks that back finishes the screen.
 */
package com.example.asankabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {
    @Test
    public void openShowsTheTopicsArticleAndBackCloses() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        HelpActivity.open(from, HelpContent.RECEIVE);
        // The captured intent is used to build HelpActivity, so the topic extra put on it by
        // open() reaches the screen.
        Intent intent = shadowOf(from).getNextStartedActivity();

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        HelpContent.Article article = HelpContent.article(HelpContent.RECEIVE);
        assertEquals(article.title, ((TextView) help.findViewById(R.id.help_title)).getText().toString());
        LinearLayout sections = help.findViewById(R.id.help_sections);
        // One child view is expected for each article section.
        assertEquals(article.sections.size(), sections.getChildCount());
        assertEquals(article.sections.get(0).body,
                ((TextView) sections.getChildAt(0).findViewById(R.id.help_section_body)).getText().toString());
        help.findViewById(R.id.help_back).performClick();
        // Back only has to finish the activity.
        assertTrue(help.isFinishing());
    }
}

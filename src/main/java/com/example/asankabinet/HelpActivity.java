/*
 * Shows one help article picked by a topic string passed in the launch intent. Callers start the
 * screen through open(), which stores the topic as an extra. onCreate reads the topic back, looks
 * up the article in HelpContent and fills the title and intro. It then inflates one section row
 * per article section, in the article's order.
 */
package com.example.asankabinet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.asankabinet.ui.SafeScreen;

public class HelpActivity extends AppCompatActivity {
    private static final String EXTRA_TOPIC = "help_topic";

    public static void open(Context context, String topic) {
        Intent intent = new Intent(context, HelpActivity.class);
        // A null topic is stored as "all", so the extra read in onCreate is never null when the
        // screen was started through this method.
        intent.putExtra(EXTRA_TOPIC, topic == null ? "all" : topic);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        SafeScreen.apply(this, findViewById(R.id.help_root));
        findViewById(R.id.help_back).setOnClickListener(view -> finish());

        HelpContent.Article article = HelpContent.article(getIntent().getStringExtra(EXTRA_TOPIC));
        ((TextView) findViewById(R.id.help_title)).setText(article.title);
        ((TextView) findViewById(R.id.help_intro)).setText(article.intro);

        LinearLayout holder = findViewById(R.id.help_sections);
        for (HelpContent.Section section : article.sections) {
            // Inflated without attaching (false) so the row takes the container's layout params;
            // the addView below then appends rows in section order.
            View item = getLayoutInflater().inflate(R.layout.item_help_section, holder, false);
            ((TextView) item.findViewById(R.id.help_section_title)).setText(section.title);
            ((TextView) item.findViewById(R.id.help_section_body)).setText(section.body);
            holder.addView(item);
        }
    }
}

package com.example.asankabinet.cabinetai;

import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Forwards each click, with the clicked view, to the activity together with the edit text, int
 * array, list and runnable captured at construction.
 */
public final class AdvisorSendListener implements View.OnClickListener {
    public final /* synthetic */ CabinetAiActivity activity;
public final /* synthetic */ EditText text;
public final /* synthetic */ int[] ints;

public final /* synthetic */ ArrayList list;

public final /* synthetic */ Runnable runnable;

public AdvisorSendListener(CabinetAiActivity activity,
EditText text,
int[] ints,
ArrayList list,
Runnable runnable) {
this.activity = activity;

this.text = text;

this.ints = ints;

this.list = list;

this.runnable = runnable;

}

@Override
public final void onClick(View view) {activity.onAdvisorSend(text,
ints,
list,
runnable,
view);
}
}

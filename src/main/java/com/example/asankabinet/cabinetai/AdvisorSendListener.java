package com.example.asankabinet.cabinetai;

import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Send button listener of the advisor dialog: forwards each click, with the clicked view, to the
 * activity together with the message input, cost, chat turns and send action captured at
 * construction.
 */
public final class AdvisorSendListener implements View.OnClickListener {
    public final CabinetAiActivity activity;
public final EditText input;
public final int[] cost;

public final ArrayList turns;

public final Runnable send;

public AdvisorSendListener(CabinetAiActivity activity,
EditText input,
int[] cost,
ArrayList turns,
Runnable send) {
this.activity = activity;

this.input = input;

this.cost = cost;

this.turns = turns;

this.send = send;

}

@Override
public final void onClick(View view) {activity.onAdvisorSend(input,
cost,
turns,
send,
view);
}
}

package com.example.asankabinet;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.asankabinet.auth.GoogleLoginFlow;
import com.example.asankabinet.auth.MobileAuthSession;
import com.example.standin.BackendStandIn;
import com.example.standin.OrderStore;

import java.util.HashMap;
import java.util.Map;

/** The order and workshop tests' accounts: complete profiles on the stand-in, one signed in. */
public abstract class HomeStandInTest extends StandInTest {
    /** A new account with a complete profile (a cabinet workshop in the province). */
    protected String account(String name, String cityid) {
        String mobile = newMobile();
        BackendStandIn.Account account = server.account(mobile);
        Map<String, String> profile = account.profile;
        profile.put("name", name);
        profile.put("namestore", name + " shop");
        profile.put("tell", "021" + mobile.substring(4));
        profile.put("login_username", "u" + mobile);
        profile.put("cityid", cityid);
        profile.put("username", "1");
        return mobile;
    }

    protected void signIn(String mobile) {
        GoogleLoginFlow.Reply reply = new GoogleLoginFlow.Reply();
        BackendStandIn.Session session = server.open(server.account(mobile));
        reply.linked = true;
        reply.profileComplete = true;
        reply.mobile = mobile;
        reply.accessToken = session.token;
        reply.expiresAt = session.expiresAt;
        MobileAuthSession.save(app, reply);
    }

    /** A project sent from one account to a workshop, as androidapp15 records it. */
    protected OrderStore.Order send(String sender, String workshop, String kind) {
        Map<String, String> form = new HashMap<>();
        form.put("id", "p" + newMobile() + workshop);
        form.put("idproject", "p1");
        form.put("kind", kind);
        form.put("nameproject", "Kitchen");
        form.put("mobilepishfarz", workshop);
        form.put("shopnamef", "Workshop");
        return server.orders.send(sender, form);
    }

    /** Lays the list out so its rows exist. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        return list.getLayoutManager().findViewByPosition(position);
    }
}

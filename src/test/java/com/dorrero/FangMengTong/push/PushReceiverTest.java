/*
 * Tests PushReceiver through broadcasts. After a login, the push ids from the bind broadcast reach
 * the backend as the user's push token. A notification click opens a detail screen chosen by the
 * "type" field of its JSON payload, and that screen's extra carries the "id". Customer notes need
 * a logged-in session, and a "mine" note yields an intent that opens MainActivity on the Mine tab.
 */
package com.dorrero.FangMengTong.push;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dorrero.FangMengTong.Api.ApiInvoker;
import com.dorrero.FangMengTong.AppTestBase;
import com.dorrero.FangMengTong.Common.PushReceiver;
import com.dorrero.FangMengTong.Main.Customer.CustomerDetailActivity;
import com.dorrero.FangMengTong.Main.Estate.EstateDetailActivity;
import com.dorrero.FangMengTong.Main.MainActivity;
import com.dorrero.FangMengTong.Main.Mine.Login.LoginActivity;
import com.dorrero.FangMengTong.Main.Recent.RecentDetailActivity;
import com.dorrero.FangMengTong.Main.WelcomeActivity;
import com.dorrero.FangMengTong.R;
import com.dorrero.FangMengTong.Session.Session;
import com.dorrero.FangMengTong.Util.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushReceiverTest extends AppTestBase {

    private Application app;

    @Before
    public void application() {
        // Broadcasts and started activities are read from this application's shadow.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void afterALoginTheBackendHoldsThePushToken() throws Exception {
        // The account is created through ApiInvoker.register and then logged in through the login
        // screen, after WelcomeActivity is set up.
        api(cb -> ApiInvoker.getInstance().register("13700000001", "李四", "secret", "SH001", cb));

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginName)).setText("13700000001");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.loginBtn).performClick();
        // The token is sent after login, so the test waits until the backend holds one.
        waitFor("push token", () -> !backend.getPushTokens().isEmpty());

        Intent bind = null;
        // The last ACTION_RECEIVE broadcast is kept. Its "content" bytes are UTF-8 JSON whose
        // "response_params" hold the channel and user ids.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (PushReceiver.ACTION_RECEIVE.equals(sent.getAction())) {
                bind = sent;
            }
        }
        Map<String, ?> ids = (Map<String, ?>) JsonUtil.deSerializeMap(
                new String(bind.getByteArrayExtra("content"), Charset.forName("utf-8"))).get("response_params");
        Map<String, Object> token = backend.getPushTokens().get(0);
        // The stored token pairs the broadcast's channel_id and user_id with the logged-in user's
        // id.
        assertEquals(ids.get("channel_id"), token.get("channelId"));
        assertEquals(ids.get("user_id"), token.get("pushUserId"));
        assertEquals(Session.getInstance().getCurrentUser().getUserId(), token.get("userId"));
    }

    @Test
    public void aNotificationClickOpensTheScreenOfItsKind() throws Exception {
        Intent recent = click("recent", "5003");
        assertEquals(RecentDetailActivity.class.getName(), recent.getComponent().getClassName());
        assertTrue(recent.getStringExtra("recent").contains("\"5003\""));

        Intent estate = click("estate", "1001");
        assertEquals(EstateDetailActivity.class.getName(), estate.getComponent().getClassName());
        assertTrue(estate.getStringExtra("estate").contains("\"1001\""));

        // A customer note opens nothing for a logged-out user.
        send("customer", "100001");
        // send is used here rather than click, since click would wait for a screen that never
        // starts.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Any logged-in user is enough: an empty User with the token "token".
        Session.getInstance().login(new com.dorrero.FangMengTong.Session.User(), "token");
        Intent customer = click("customer", "100001");
        assertEquals(CustomerDetailActivity.class.getName(), customer.getComponent().getClassName());
        assertTrue(customer.getStringExtra("customer").contains("\"100001\""));

        Intent mine = click("mine", "1");
        // The "mine" intent is fed to a new MainActivity, which must have the Mine radio button
        // checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mine).setup().get();
        assertTrue(((RadioButton) main.findViewById(R.id.radioMine)).isChecked());
    }

    private void send(String type, String id) {
        // The payload goes in "custom_content" as a type and id JSON object. setPackage limits the
        // broadcast to this app, and idling delivers it.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
                .putExtra("custom_content", "{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Intent click(String type, String id) throws Exception {
        send(type, id);
        // A one-slot array lets the lambda keep the intent. getNextStartedActivity removes what it
        // returns, so each call sees only the screens started since the previous one.
        final Intent[] started = { null };
        waitFor(type + " screen", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}

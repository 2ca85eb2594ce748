/*
 * Tests of MyFcmService's promo messages: a JSON string under the data key "my_fcm_array" has a
 * "type" that decides whether the link opens at once (0), a notification is posted (1) or
 * PromoActivity shows a dialog (2). Messages repeated for the same package, marked InApp "1" or
 * lacking a pn are dropped. Started activities are read from the application's shadow, where each
 * read consumes one intent.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.belvetec.ang.R;
import com.google.firebase.messaging.RemoteMessage;
import com.valtavo.PromoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushPromoTest {
    private final MyFcmService service = Robolectric.buildService(MyFcmService.class).create().get();

    private static String message(String type, String pn, String oldAd, String inApp) {
        return "{\"InApp\":\"" + inApp + "\",\"oldAd\":\"" + oldAd + "\",\"type\":\"" + type + "\",\"pn\":\"" + pn
                + "\",\"pn_\":\"https://example.org/" + pn + "\",\"pn_check\":\"0\",\"title\":\"New " + pn + "\",\"content\":\"Try it\",\"btnOK\":\"Get\"}";
    }

    private void receive(String data) {
        service.onMessageReceived(new RemoteMessage.Builder("promo@fcm.googleapis.com").addData("my_fcm_array", data).build());
    }

    private Intent nextStarted() {
        // Returns the next activity started from the application context, or null if there is
        // none.
        return shadowOf(MyApplication.instance).getNextStartedActivity();
    }

    @Test
    public void eachTypeOpensTheLinkPostsANotificationOrShowsTheDialog() {
        receive(message("0", "org.zero", "1", "0"));
        assertEquals("https://example.org/org.zero", nextStarted().getDataString());

        receive(message("1", "org.one", "1", "0"));
        NotificationManager manager = (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New org.one", shadowOf(posted).getContentTitle().toString());
        assertEquals("Try it", shadowOf(posted).getContentText().toString());
        // The notification's content intent carries the same link that type 0 opens directly.
        assertEquals("https://example.org/org.one", shadowOf(posted.contentIntent).getSavedIntent().getDataString());

        receive(message("2", "org.two", "1", "0"));
        // Type 2 starts PromoActivity with the title and button text in its intent; clicking OK
        // opens the link and finishes the dialog.
        Intent dialog = nextStarted();
        assertEquals(PromoActivity.class.getName(), dialog.getComponent().getClassName());
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, dialog).setup().get();
        assertEquals("New org.two", ((TextView) promo.findViewById(R.id.promoTitle)).getText().toString());
        Button ok = promo.findViewById(R.id.btnOK);
        assertEquals("Get", ok.getText().toString());
        ok.performClick();
        assertEquals("https://example.org/org.two", shadowOf(promo).getNextStartedActivity().getDataString());
        assertTrue(promo.isFinishing());
    }

    @Test
    public void repeatedInAppOrNamelessMessagesDoNothing() {
        receive(message("0", "org.zero", "1", "0"));
        // Consumes the first start so that the next assertion sees only what the repeat does.
        nextStarted();
        receive(message("0", "org.zero", "1", "0"));
        assertNull("a second message for the same package", nextStarted());
        // An InApp value of "1" suppresses the message even for a new package.
        receive(message("0", "org.inapp", "0", "1"));
        assertNull("InApp 1", nextStarted());
        // With no pn key at all, nothing is started.
        receive("{\"InApp\":\"0\",\"oldAd\":\"0\",\"type\":\"0\"}");
        assertNull("no pn", nextStarted());
    }
}

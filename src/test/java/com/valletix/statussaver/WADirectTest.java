/*
 * Robolectric tests for the WhatsApp direct-chat tab: each test opens the main activity, switches
 * the bottom navigation to that tab, fills in number and message, then clicks Send. The result is
 * read from the shadow activity's next started intent and from the latest toast, so a refused send
 * must start nothing.
 */
package com.valletix.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WADirectTest extends AppTestBase {

    private void openDirectTab(String number, String message) {
        startMain();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav_view)).setSelectedItemId(R.id.nav_wa_direct);
        // Runs pending main-looper work so that the selected tab's fields exist before they are
        // looked up and filled.
        idle();
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText(number);
        ((EditText) activity.findViewById(R.id.et_message)).setText(message);
    }

    /**
     * Registers a com.whatsapp package with the shadow package manager so that the installed check
     * passes; the second test skips this to reach the not-installed branch.
     */
    private static void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
    }

    @Test
    public void sendOpensTheChatWithNumberAndMessage() {
        installWhatsApp();
        openDirectTab("4915112345678", "Hi there & bye");
        clickText("Send");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("com.whatsapp", chat.getPackage());
        Uri uri = chat.getData();
        assertEquals("4915112345678", uri.getQueryParameter("phone"));
        // The ampersand proves that the message stays one encoded query value instead of splitting
        // off another parameter.
        assertEquals("Hi there & bye", uri.getQueryParameter("text"));
    }

    @Test
    public void sendIsRefusedWithoutNumberOrWhatsApp() {
        // WhatsApp is also missing here, yet the number toast shows, so a blank number is refused
        // before the install check.
        openDirectTab("  ", "Hi");
        clickText("Send");
        assertEquals("Please enter a phone number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.et_phone_number)).setText("4915112345678");
        clickText("Send");
        assertEquals("WhatsApp is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

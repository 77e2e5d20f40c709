/*
 * Robolectric checks of MainActivity: the home screen's texts, the app-open ad request that gets
 * no fill, each drawer menu item, and the rate dialog that Back brings up. Drawer items are picked
 * by opening the drawer without animation and calling performIdentifierAction on the
 * NavigationView's menu, which runs the same selection handling as a tap. The started intents,
 * toasts and dialogs are then read from Robolectric's shadows.
 */
package com.valletix.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.valletix.statussaver.activities.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsHomeWithStatusTabs() {
        startMain();
        java.util.List<String> texts = textsOnScreen();
        // Texts of the toolbar, the Status tabs, the Videos/Images switch and the bottom
        // navigation; a failure message includes every text that was found.
        for (String text : new String[]{"Status Saver", "Current", "Saved", "Favorite", "Videos", "Images", "Status", "Gallery", "Direct"})
            assertTrue(text + " in " + texts, texts.contains(text));
    }

    @Test
    public void appOpenAdIsAskedForOnStartAndNoneLoads() {
        startMain();
        // The ad request runs on start, and with no ad served it logs a message containing "No
        // fill" under the AppOpenManager tag.
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").stream().anyMatch(log -> log.msg.contains("No fill")));
    }

    private void pickDrawerItem(int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation puts the drawer in its open state at once, before the item is
        // picked.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        NavigationView navigationView = activity.findViewById(R.id.drawer_nav_view);
        navigationView.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void drawerMenuItemsDoTheirJobs() {
        startMain();
        pickDrawerItem(R.id.nav_home);
        // Home only closes the drawer and starts nothing.
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        pickDrawerItem(R.id.nav_how_to_use);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // HelpActivity is built from the intent the drawer started; its back button must finish
        // it.
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        helpActivity.findViewById(R.id.ib_back).performClick();
        assertTrue(helpActivity.isFinishing());

        pickDrawerItem(R.id.nav_open_wa);
        // Without the WhatsApp package installed, the item shows a toast and starts no activity.
        assertEquals("WhatsApp is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // The package and a launcher activity for it are both registered, so the second pick can
        // resolve and start WhatsApp's main activity.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "com.whatsapp";
            activityInfo.name = "com.whatsapp.Main";
        }});
        pickDrawerItem(R.id.nav_open_wa);
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        pickDrawerItem(R.id.nav_rate_us);
        // Rate Us shows a dialog; it is dismissed so it is not taken for the dialog that later
        // picks bring up.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate);
        assertTrue(rate.isShowing());
        rate.dismiss();

        pickDrawerItem(R.id.nav_share_app);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share App sends an ACTION_SEND whose text carries a link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://"));
    }

    @Test
    public void backShowsRateDialogAndCancellingClosesTheApp() {
        startMain();
        // Back on the home screen does not finish right away: it shows the rate dialog, and
        // cancelling that dialog finishes the activity.
        activity.onBackPressed();
        idle();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(activity.isFinishing());
        rate.cancel();
        idle();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Runs the app's drawer-based main screen. onCreate sets the layout, then populateProps wires the
 * toolbar and drawer toggle, then bindEvents attaches the drawer menu handler, then HomeFragment
 * is placed in the host container. Back presses go first to BackPressHelper, and only an unhandled
 * one opens the rating dialog. Fragments can call setAppBarVisibility and setStatusBarColor to
 * change the screen's chrome, and MediaPlayerHelper playback is stopped on pause and on destroy.
 */
package com.valletix.statussaver.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.valletix.statussaver.R;
import com.valletix.statussaver.fragments.HomeFragment;
import com.valletix.statussaver.utils.BackPressHelper;
import com.valletix.statussaver.utils.DisplayUtil;
import com.valletix.statussaver.utils.Helper;
import com.valletix.statussaver.utils.MediaPlayerHelper;
import com.valletix.statussaver.utils.ResizeAnimation;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.kobakei.ratethisapp.RateThisApp;

public class MainActivity extends AppCompatActivity {
    private static String TAG = "Admobe";
    private AppBarConfiguration appBarConfiguration;
    private AppBarLayout appBarLayout;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
            // populateProps has to run before bindEvents because it assigns navigationView, which
            // bindEvents uses; an exception in either step skips the rest, so the home fragment is
            // not shown.
            populateProps();
            bindEvents();
            // replaceFragment reuses a HomeFragment already held under its class-name tag, for
            // example after the activity is recreated.
            replaceFragment(new HomeFragment());
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
    }

    @Override
    protected void onPause() {
        // Stopping here ends playback as soon as the screen leaves the foreground rather than
        // waiting for destruction.
        MediaPlayerHelper.getInstance().stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MediaPlayerHelper.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // A true result means some registered handler used the back press. super.onBackPressed
            // is never called, so an unhandled press only shows the rating dialog and does not
            // close the screen by itself.
            if (!BackPressHelper.getInstance().fireOnBackPressedEvent()) {
                RateThisApp.setCallback(new RateThisApp.Callback() {
                    @Override
                    public void onYesClicked() {
                    }

                    @Override
                    public void onNoClicked() {
                    }

                    @Override
                    public void onCancelClicked() {
                        // Cancelling the dialog is the only path in this method that finishes the
                        // activity; yes and no leave it open.
                        MainActivity.this.finish();
                    }
                });
                RateThisApp.showRateDialog(this, R.style.AlertDialogTheme);
            }
        } catch (Exception e) {
            Helper.getInstance().makeErrorToast(e);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is handed to the navigation controller of the host container, falling back to the
        // default handling when it does not navigate.
        return NavigationUI.navigateUp(Navigation.findNavController(this, R.id.drawer_nav_host_fragment), this.appBarConfiguration) || super.onSupportNavigateUp();
    }

    private void populateProps() {
        this.appBarLayout = findViewById(R.id.app_bar);
        this.toolbar = findViewById(R.id.drawer_toolbar);
        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.navigationView = findViewById(R.id.drawer_nav_view);
        setSupportActionBar(this.toolbar);
        // The toggle ties the toolbar's drawer icon to the drawer; adding it as a listener and
        // calling syncState keep the icon matched to the drawer's open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, this.toolbar, R.string.open, R.string.close);
        this.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();
    }

    private void bindEvents() {
        // Dispatch by item id: home closes the drawer with animation, how-to-use opens
        // HelpActivity, the WhatsApp item launches that app, rate-us shows the rating dialog and
        // share sends a plain-text intent; any other id does nothing.
        this.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id != R.id.nav_home) {
                    if (id != R.id.nav_how_to_use) {
                        if (id != R.id.nav_open_wa) {
                            if (id != R.id.nav_rate_us) {
                                if (id == R.id.nav_share_app) {
                                    Intent i = new Intent();
                                    i.setAction(Intent.ACTION_SEND);
                                    i.putExtra(Intent.EXTRA_TEXT, "Hey check out best WA status downloader app with amazing feature at: https://play.google.com/store/apps/details?id=com.kobakei.ratethisapp");
                                    i.setType("text/plain");
                                    MainActivity.this.startActivity(i);
                                }
                            } else {
                                RateThisApp.showRateDialog(MainActivity.this, R.style.AlertDialogTheme);
                            }
                        } else {
                            MainActivity.this.openWA();
                        }
                    } else {
                        Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                        MainActivity.this.startActivity(intent);
                    }
                } else {
                    MainActivity.this.drawerLayout.closeDrawer(GravityCompat.START, true);
                }
                // Returning false means the tapped item is not shown as the selected item in the
                // drawer.
                return false;
            }
        });
    }

    /**
     * Accepts View.VISIBLE or View.GONE; any other value is ignored, as is a null app bar.
     */
    public void setAppBarVisibility(int visibility) {
        // appBarLayout is still null if this runs before populateProps has assigned it.
        if (this.appBarLayout != null) {
            if (visibility == View.VISIBLE) {
                // ResizeAnimation gets the bar, the 50 dp size in pixels and the bar's current
                // height; the GONE branch passes 0 in place of the 50 dp size, and both run for
                // 300 ms.
                ResizeAnimation resizeAnimation = new ResizeAnimation(this.appBarLayout, DisplayUtil.getInstance().dp2px(50.0f), this.appBarLayout.getHeight());
                resizeAnimation.setDuration(300);
                this.appBarLayout.startAnimation(resizeAnimation);
            } else if (visibility == View.GONE) {
                ResizeAnimation resizeAnimation = new ResizeAnimation(this.appBarLayout, 0, this.appBarLayout.getHeight());
                resizeAnimation.setDuration(300);
                this.appBarLayout.startAnimation(resizeAnimation);
            }
        }
    }

    public void setStatusBarColor(int colorId) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their status bar
        // colour; colorId is a colour resource id, not a colour value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(colorId));
        }
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The fragment's class name serves as its tag, so an instance already added under that tag
        // replaces the new one and keeps its state.
        Fragment existingFragment = fm.findFragmentByTag(fragment.getClass().getName());
        if (existingFragment != null) {
            fragment = existingFragment;
        }
        fragmentTransaction.replace(R.id.drawer_nav_host_fragment, fragment, fragment.getClass().getName());
        // commit schedules the transaction on the main thread rather than running it at once.
        fragmentTransaction.commit();
    }

    private void openWA() {
        // The launch intent is requested only after Helper reports the package installed;
        // otherwise a toast is shown instead.
        if (Helper.getInstance().isAppInstalled("com.whatsapp")) {
            startActivity(getPackageManager().getLaunchIntentForPackage("com.whatsapp"));
            return;
        }
        Helper.getInstance().makeToast("WhatsApp is not installed.");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding any items leaves the options menu empty.
        return true;
    }
}

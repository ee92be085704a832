/*
 * Robolectric tests that start SecondMainActivity with page extras and check the URL and its
 * query, the offline dialog, back handling, picture-in-picture controls, state saving, picture
 * sharing and page callbacks. setUp stores the language "pt BR", so every page query carries the
 * encoded "pt+BR". start builds a fresh activity and replaces the fields each time, so a test that
 * calls it twice checks only the latest activity. The helpers read the WebView through its shadow,
 * which records the last loaded URL and evaluated script rather than running them.
 */
package com.ixnonor.crafts.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.navigation.fragment.NavHostFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ixnonor.crafts.activity.SecondMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;

import learn.all.anime.drawing.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page screen: SecondMainActivity started with the extras that the app gives it. */
@RunWith(RobolectricTestRunner.class)
public class CookbookWebViewFragmentTest {
    /**
     * The query ConnectivityHelper builds for the stored "pt BR": URLEncoder turns the space into
     * "+". The package is the app's own, because the activity passes null for it.
     */
    static final String PARAMS = "lang=pt+BR&package=learn.all.anime.drawing";

    Application app;
    ActivityController<SecondMainActivity> controller;
    SecondMainActivity activity;
    WebView webView;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is written before any activity starts, because ConnectivityHelper reads the
        // language only once, when SecondMainActivity is created.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("languageset", "pt BR").commit();
    }

    /**
     * params asks for the helper's query to be added to the URL, and tabbed changes the offline
     * handling. setup drives the activity through create, start and resume, so by return the page
     * has loaded or the offline dialog is showing.
     */
    void start(String url, boolean params, boolean tabbed) {
        Intent intent = new Intent(app, SecondMainActivity.class)
                .putExtra("url", url).putExtra("title", "My Cats").putExtra("params", params).putExtra("tabbed", tabbed);
        controller = Robolectric.buildActivity(SecondMainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView_main);
    }

    ShadowWebView web() {
        return shadowOf(webView);
    }

    CookbookWebViewFragment fragment() {
        // The current destination is the nav host's primary navigation fragment, so after a
        // navigate this returns the new page, not the first one.
        return (CookbookWebViewFragment) host().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    NavHostFragment host() {
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment2);
    }

    void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network counts as online in both isNetworkAvailable modes. A null
        // active network reads as offline.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    void idle() {
        // Runs main-looper work that is still queued, such as dialog button handling and
        // navigation, which Robolectric's paused looper holds until this call.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void opensPageWithQueryAndTitleWhileWheelTurns() {
        start("https://example.com/page.html", true, false);
        // The URL has no "?", so the query opens with "?". The title then follows as "nameinapp",
        // form-encoded, with "My Cats" giving "My+Cats".
        assertEquals("https://example.com/page.html?" + PARAMS + "&nameinapp=My+Cats", web().getLastLoadedUrl());
        assertEquals("My Cats", activity.getTitle().toString());
        View wheel = activity.findViewById(R.id.progress_wheel);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        // The wheel is still visible after start because nothing has called onPageFinished, so the
        // test calls the client's hooks itself.
        web().getWebViewClient().onPageFinished(webView, web().getLastLoadedUrl());
        assertEquals(View.GONE, wheel.getVisibility());
        web().getWebViewClient().onPageStarted(webView, "https://example.com/next.html", null);
        assertEquals(View.VISIBLE, wheel.getVisibility());
    }

    @Test
    public void pageQueryFollowsUrlAndParamsFlag() {
        start("https://example.com/page.html?id=7", true, false);
        // Because "?id=7" is already there, the query is joined with "&". With params false
        // nothing is added at all, not even nameinapp.
        assertEquals("https://example.com/page.html?id=7&" + PARAMS + "&nameinapp=My+Cats", web().getLastLoadedUrl());
        start("https://example.com/page.html?id=7", false, false);
        assertEquals("https://example.com/page.html?id=7", web().getLastLoadedUrl());
    }

    @Test
    public void offlineDialogRetriesUntilOnline() {
        setOnline(false);
        start("https://example.com/page.html", false, false);
        // Offline, nothing is loaded and the no-connection dialog shows in place of the page.
        assertNull(web().getLastLoadedUrl());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_connection), shadowOf(first).getTitle().toString());
        // Retrying while still offline shows a new dialog rather than reusing the first one, and
        // still loads nothing.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        assertNull(web().getLastLoadedUrl());
        setOnline(true);
        // Once online, the same retry loads the bare URL, because params is false.
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://example.com/page.html", web().getLastLoadedUrl());
    }

    @Test
    public void offlineCancelLeavesAndTabbedPageShowsNoDialog() {
        setOnline(false);
        start("https://example.com/page.html", false, true);
        // A tabbed page shows no dialog while offline. The latest dialog is null because
        // Robolectric resets its shadow state between tests.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        start("https://example.com/page.html", false, false);
        // Cancel on the dialog of the second, untabbed start finishes that activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInPageWithBackstack() {
        // "backstack=true" in the page URL makes back step through the WebView's history, with two
        // entries pushed below, rather than leave.
        start("https://example.com/page.html?backstack=true", false, false);
        web().pushEntryToHistory("https://example.com/one.html");
        web().pushEntryToHistory("https://example.com/two.html");
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backStopsPlayerAndFinishes() {
        start("https://example.com/page.html", false, false);
        web().pushEntryToHistory("https://example.com/one.html");
        web().pushEntryToHistory("https://example.com/two.html");
        boolean[] stopped = {false};
        // An anonymous MediaPlayer subclass records the stop() call instead of running it.
        activity.player = new MediaPlayer() {
            @Override
            public void stop() {
                stopped[0] = true;
            }
        };
        // Without the backstack flag the same history is ignored. Back never calls goBack, stops
        // the activity's player and finishes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, web().getGoBackInvocations());
        assertTrue(stopped[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPopsNavigationBackStack() {
        start("https://example.com/page.html", false, false);
        Bundle args = new Bundle();
        args.putString("url", "https://example.com/next.html");
        // Navigating to a second page puts one entry on the host's child back stack. Back then
        // pops that entry and keeps the activity.
        activity.navController.navigate(R.id.cookbookWebViewFragment, args);
        idle();
        assertEquals(1, host().getChildFragmentManager().getBackStackEntryCount());
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(0, host().getChildFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pausingPlayerPageEntersPictureInPictureWithMediaControls() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        // Unlike the page.html used by other tests, pausing this page runs the player's play
        // script and enters picture-in-picture.
        start("https://example.com/playUnified.html", false, false);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertEquals("player.play();", web().getLastEvaluatedJavascript());
        assertTrue(activity.isInPictureInPictureMode());
        // While playing, the one action is pause, registered under request code 2 with
        // control_type 2. Play uses request code 1 with control_type 1.
        assertEquals(2, action(2).getIntExtra("control_type", 0));

        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        // A control_type 2 broadcast runs the pause script and swaps the action for play, which
        // has request code 1 and control_type 1. Sending control_type 1 then plays again.
        app.sendBroadcast(new Intent("media_control").putExtra("control_type", 2));
        idle();
        assertEquals("if(player!=undefined){ player.pause();}", web().getLastEvaluatedJavascript());
        assertEquals(1, action(1).getIntExtra("control_type", 0));
        app.sendBroadcast(new Intent("media_control").putExtra("control_type", 1));
        idle();
        assertEquals("player.play();", web().getLastEvaluatedJavascript());

        // Once the mode has changed back to false, broadcasts are ignored: a pause request leaves
        // "player.play();" as the last script.
        activity.onPictureInPictureModeChanged(false, activity.getResources().getConfiguration());
        app.sendBroadcast(new Intent("media_control").putExtra("control_type", 2));
        idle();
        assertEquals("player.play();", web().getLastEvaluatedJavascript());
    }

    /** The intent behind the picture-in-picture action with this request code. */
    Intent action(int requestCode) {
        // FLAG_NO_CREATE returns only an existing PendingIntent whose request code and action
        // match. Extras are not compared, which is why the saved intent's control_type is checked.
        PendingIntent action = PendingIntent.getBroadcast(activity, requestCode, new Intent("media_control"), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(action);
        return shadowOf(action).getSavedIntent();
    }

    @Test
    public void savingStateFinishesTheActivityThatSavedBefore() {
        start("https://example.com/page.html", false, false);
        SecondMainActivity earlier = activity;
        // The first activity saves its state, then a second one does. The save by the second
        // finishes the earlier activity, once the looper runs.
        controller.pause().saveInstanceState(new Bundle());
        start("https://example.com/other.html", false, false);
        controller.pause().saveInstanceState(new Bundle());
        idle();
        assertTrue(earlier.isFinishing());
        assertFalse(activity.isFinishing());
        // A repeated save by the latest activity does not finish that activity.
        controller.resume().pause().saveInstanceState(new Bundle());
        idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareImageSharesPictureThroughFileProvider() throws Exception {
        start("https://example.com/page.html", false, false);
        // Robolectric's WebView ignores the frame that layout gives it: give it a size to capture.
        for (String edge : new String[] {"mRight", "mBottom"}) {
            Field field = View.class.getDeclaredField(edge);
            field.setAccessible(true);
            // With left and top at 0, mRight and mBottom of 100 give the view a 100 by 100 area to
            // draw into.
            field.setInt(webView, 100);
        }
        // shareImage writes a PNG into the external cache's my_images folder and starts a chooser
        // that wraps an image share.
        fragment().shareImage();
        File image = new File(app.getExternalCacheDir(), "my_images/Image_123.png");
        // A non-empty file shows that the captured picture was written before the chooser started.
        assertTrue(image.length() > 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The authority is the app id followed by ".my.package.name.provider", and the path
        // repeats the file's path relative to the cache, the way a FileProvider with a my_images
        // path maps it.
        assertEquals(Uri.parse("content://learn.all.anime.drawing.my.package.name.provider/my_images/Image_123.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void notificationsRunPageFunctions() {
        start("https://example.com/page.html", false, false);
        // Each notification's script runs only after idle, and the last evaluated script is
        // "javascript:" followed by the page function's name.
        fragment().notifyShortLinkCreated(Uri.parse("https://example.com/s"));
        idle();
        assertEquals("javascript:shortLinkCreated()", web().getLastEvaluatedJavascript());
        fragment().notifySpeechComplete();
        idle();
        assertEquals("javascript:speechComplete()", web().getLastEvaluatedJavascript());
        fragment().stopSpeech();
        idle();
        assertEquals("javascript:stop()", web().getLastEvaluatedJavascript());
        // A notifySpeechComplete followed by a pause, with no idle between them, leaves stop() as
        // the last script.
        fragment().notifySpeechComplete();
        controller.pause();
        assertEquals("javascript:stop()", web().getLastEvaluatedJavascript());
    }

    @Test
    public void screenStaysOnOnlyWhilePageShows() {
        start("https://example.com/page.html", false, false);
        // The window keeps the screen on while the resumed page shows, and the pause clears the
        // flag.
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        controller.pause();
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}

/*
 * Robolectric tests of the settings screen, started through the manifest's launcher intent. They
 * cover the labels drawn from stored preferences, what each card writes, and the screen or share
 * intent each card starts, which a test then opens to check its title. Preferences are written
 * before start because the screen reads them as it is created. Every controller is kept so the
 * After method can destroy its activity. assertLogged reads the log lines written by the
 * FirebaseAnalytics class used in these tests.
 */
package com.ixnonor.crafts.fragment.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import learn.all.anime.drawing.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, as the app shows it first: MainActivity started from its launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * The store page that the share text and the rate fallback use. Its id is the app's package.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=learn.all.anime.drawing";

    Application app;
    SharedPreferences prefs;
    Activity activity;
    List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    // AppCompat keeps every live activity in a static list and recreates them all when the night
    // mode changes, so each test destroys the activities it started.
    @After
    public void destroyActivities() {
        controllers.forEach(ActivityController::destroy);
    }

    /** Starts the app as Android does: the launcher intent that the manifest declares. */
    void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent names its component, so the activity class is loaded by that name
        // rather than assumed. If the manifest's launcher changes, every test follows it.
        activity = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    }

    Activity open(Class<? extends Activity> screen, Intent intent) {
        controllers.add(Robolectric.buildActivity(screen, intent).setup());
        // The controller is kept for destroyActivities before its activity is returned.
        return controllers.get(controllers.size() - 1).get();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    Intent started() {
        shadowOf(activity.getMainLooper()).idle();
        // Idling first lets queued main-looper work run. getNextStartedActivity removes the intent
        // it returns, so two clicks in a row need two calls.
        return shadowOf(app).getNextStartedActivity();
    }

    void assertOpens(Class<? extends Activity> screen, String extra, String title) {
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (extra != null) {
            // The extra's value must equal its own name: "privacy" must carry "privacy".
            assertEquals(extra, intent.getStringExtra(extra));
        }
        // The intent is then actually started, which checks that the target screen opens with the
        // expected title.
        assertEquals(title, open(screen, intent).getTitle().toString());
    }

    void assertLogged(String event) {
        // An event matches when the message starts with the event name and a space, the logger's
        // "name bundle" format, and the bundle text contains "language=en".
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith(event + " ") && log.msg.contains("language=en")));
    }

    @Test
    public void launcherOpensSettingsScreenWithDefaultLabels() throws Exception {
        start();
        assertTrue(activity instanceof MainActivity);
        // With empty preferences the notification flag reads as on and themeOfApp as -1, which
        // shows Auto.
        assertEquals("Version 1.0", text(R.id.version));
        assertEquals("On", text(R.id.autoMayarrow));
        assertEquals("Auto", text(R.id.darkThemearrow));
        assertEquals("Remove ads", text(R.id.RemoveAdsText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.RemoveAdsarrow).getVisibility());
        assertTrue(activity.findViewById(R.id.RemoveAds).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.changelanguage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ketoRecipe).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.NeedHelpRelative).getVisibility());
    }

    @Test
    public void labelsFollowStoredPreferences() throws Exception {
        // themeOfApp 1 is AppCompat's MODE_NIGHT_NO, which shows as Light and which MainActivity
        // applies before the screen appears. sixMonthSubscribed alone is enough to mark the user
        // premium.
        prefs.edit().putBoolean("notification", false).putInt("themeOfApp", 1)
                .putBoolean("sixMonthSubscribed", true).putBoolean("multiplelanguages", true).commit();
        start();
        assertEquals("Off", text(R.id.autoMayarrow));
        assertEquals("Light", text(R.id.darkThemearrow));
        assertEquals(app.getString(R.string.premium_user), text(R.id.RemoveAdsText));
        assertEquals(View.GONE, activity.findViewById(R.id.RemoveAdsarrow).getVisibility());
        assertFalse(activity.findViewById(R.id.RemoveAds).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.changelanguage).getVisibility());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void themeCardOffersPremiumWhenNotPremium() throws Exception {
        start();
        click(R.id.darkTheme);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.discovered_premium), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertOpens(OnBoardingMainActivity.class, "fromCardView", app.getString(R.string.premium_title));
        // Without premium the theme click writes nothing, so themeOfApp keeps its -1 default.
        assertEquals(-1, prefs.getInt("themeOfApp", -1));
        assertEquals("Auto", text(R.id.darkThemearrow));
    }

    @Test
    public void themeCardCyclesAutoDarkLightForPremium() throws Exception {
        // purchased also unlocks the theme card, just as sixMonthSubscribed marks premium above.
        prefs.edit().putBoolean("purchased", true).commit();
        start();
        // Starting from Auto, each click moves one step: Dark (MODE_NIGHT_YES, 2), Light
        // (MODE_NIGHT_NO, 1), then Auto (follow system, -1). Each step is applied at once.
        int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        String[] labels = {"Dark", "Light", "Auto"};
        for (int i = 0; i < modes.length; i++) {
            click(R.id.darkTheme);
            // A default of 0 is none of these modes, so a click that writes nothing fails the
            // check.
            assertEquals(modes[i], prefs.getInt("themeOfApp", 0));
            assertEquals(modes[i], AppCompatDelegate.getDefaultNightMode());
            assertEquals(labels[i], text(R.id.darkThemearrow));
        }
    }

    @Test
    public void notificationsCardFlipsFlagAndLabel() throws Exception {
        start();
        click(R.id.autoMay);
        assertEquals("Off", text(R.id.autoMayarrow));
        // Each read uses the default opposite to the expected value, so the check proves that the
        // key was written and not merely absent.
        assertFalse(prefs.getBoolean("notification", true));
        click(R.id.autoMay);
        assertEquals("On", text(R.id.autoMayarrow));
        assertTrue(prefs.getBoolean("notification", false));
    }

    @Test
    public void removeAdsOpensPremiumOffer() throws Exception {
        // premiumFromSettings is set true beforehand, so the check after the click shows that the
        // click cleared it.
        prefs.edit().putBoolean("premiumFromSettings", true).commit();
        start();
        click(R.id.RemoveAds);
        assertFalse(prefs.getBoolean("premiumFromSettings", true));
        assertOpens(OnBoardingMainActivity.class, "fromCardView", app.getString(R.string.premium_title));
        assertLogged("settingsPremiumButton");
    }

    @Test
    public void changePreferencesOpensOnboardingForPreferences() throws Exception {
        start();
        click(R.id.changePrefs);
        assertOpens(OnBoardingMainActivity.class, "changePrefs", app.getString(R.string.preferences_title));
    }

    @Test
    public void requestCategoryOpensSignup() throws Exception {
        start();
        click(R.id.newCategory);
        // SignupActivity takes its title from its manifest label.
        assertOpens(SignupActivity.class, null, "Request a category");
        assertLogged("settingsRequestCategory");
    }

    @Test
    public void changeLanguageOpensLanguageScreen() throws Exception {
        prefs.edit().putBoolean("multiplelanguages", true).commit();
        start();
        click(R.id.changelanguage);
        // LanguageActivity, like SignupActivity, takes its title from the manifest, and the card
        // shows only with multiplelanguages set.
        assertOpens(LanguageActivity.class, null, "Change language");
        assertLogged("settingslanguageChoser");
    }

    @Test
    public void privacyAndTermsOpenTheirPages() throws Exception {
        start();
        click(R.id.privacyPolicy);
        assertOpens(PrivacyAndTerms.class, "privacy", "Privacy policy");
        // The second click's intent is the next one left in the queue, because the first was
        // already taken.
        click(R.id.TermsOfUse);
        assertOpens(PrivacyAndTerms.class, "termsofuse", "Terms of use");
    }

    @Test
    public void favouritesOpensTheFavouritesPage() throws Exception {
        start();
        click(R.id.favs);
        // Favourites opens a SecondMainActivity whose url extra loads unchanged, with no query
        // added.
        Intent intent = started();
        assertEquals(SecondMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Favourites", intent.getStringExtra("title"));
        Activity page = open(SecondMainActivity.class, intent);
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView_main));
        assertEquals(intent.getStringExtra("url"), web.getLastLoadedUrl());
        assertEquals("Favourites", page.getTitle().toString());
    }

    @Test
    public void tellFriendsSharesStoreLink() throws Exception {
        start();
        click(R.id.tellFriendRelative);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateAppOpensStoreApp() throws Exception {
        start();
        click(R.id.RateApp);
        assertEquals("Please add review in Google Play.", ShadowToast.getTextOfLatestToast());
        Intent market = started();
        assertEquals(Uri.parse("market://details?id=learn.all.anime.drawing"), market.getData());
        // The flags must be exactly these three: the store page keeps no history entry and opens
        // as its own document in a separate task.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT,
                market.getFlags());
    }

    @Test
    public void rateAppFallsBackToStorePageWithoutStoreApp() throws Exception {
        start();
        // checkActivities makes startActivity throw for intents that no activity resolves. The
        // market intent therefore fails, and the screen falls back to the store URL, which the
        // browser entry resolves.
        shadowOf(app).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, info);
        click(R.id.RateApp);
        assertEquals(Uri.parse(STORE), started().getData());
    }

    @Test
    public void moreAppsOpensDeveloperPage() throws Exception {
        start();
        click(R.id.moreappsRelative);
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"), started().getData());
    }

    @Test
    public void hiddenCardsStillOpenKetoAndShareHelp() throws Exception {
        start();
        // Hidden cards still react: performClick ignores visibility, so their handlers run.
        click(R.id.ketoRecipe);
        assertOpens(KetoExplore.class, null, "Keto recipes");
        assertLogged("ketoRecipePage");
        click(R.id.NeedHelpRelative);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The help share text is the instance id. In tests that id comes from a FirebaseInstanceId
        // that keeps one value for the whole process.
        assertEquals(FirebaseInstanceId.getInstance().getId(), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

/*
 * Builds a settings screen from one inflated layout. It reads purchase and notification flags from
 * the app's package-named SharedPreferences when the view is created, then gives each card a click
 * action. The prefs field is the store that the card handlers read and write. The themeStatus and
 * notificationStatus fields are labels that the theme and notification handlers rewrite on each
 * click. Premium status sets the first labels and decides whether the theme card cycles modes or
 * offers an upgrade, though that handler reads the flags again at click time. Most cards start an
 * activity or an external intent, and several also log a Firebase Analytics event tagged with the
 * stored language.
 */
package com.ixnonor.crafts.fragment.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import learn.all.anime.drawing.R;

/**
 * Its fields are filled in during onCreateView and read later by the click listeners, so those
 * listeners rely on the lookups made there.
 */
public class SettingsFragment extends Fragment {
    /**
     * Hidden for premium users so the remove-ads card shows no arrow.
     */
    ImageView removeAdsArrow;
    TextView notificationStatus;
    /**
     * True when any of the three purchase flags is set. It is computed once per view creation and
     * not refreshed while the view exists.
     */
    boolean isPremium = false;

    /**
     * Shows Auto, Dark or Light. It is assigned inside the typeface block below, which the theme
     * label code and the theme click handler run after.
     */
    TextView themeStatus;

    View rootView;
    SharedPreferences prefs;
    /**
     * Cached copy of the notification flag, used only for the first label. The toggle handler
     * reads prefs directly instead.
     */
    boolean notificationsOn=true;
    ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);

        // The preference file is named after the package and opened with mode 0 (MODE_PRIVATE).
        // The analytics code in the handlers reopens the same file.
        prefs = requireActivity().getSharedPreferences(getActivity().getPackageName(),0);

        // The three lookups combine with OR. For example, purchased false and monthlySubscribed
        // true gives true, and the six-month lookup that follows cannot turn it back to false.
        isPremium = prefs.getBoolean("purchased",false);
        isPremium = isPremium || prefs.getBoolean("monthlySubscribed", false);
        isPremium = isPremium || prefs.getBoolean("sixMonthSubscribed",false);

        // Defaults to true when the key has never been written, so a fresh install starts with
        // notifications shown as on.
        notificationsOn = prefs.getBoolean("notification", true);

        CardView tellFriends = rootView.findViewById(R.id.tellFriendRelative);
        CardView privacyPolicy = rootView.findViewById(R.id.privacyPolicy);
        CardView TermsOfUse = rootView.findViewById(R.id.TermsOfUse);
        CardView RateApp = rootView.findViewById(R.id.RateApp);
        CardView moreApps = rootView.findViewById(R.id.moreappsRelative);
        CardView removeAds = rootView.findViewById(R.id.RemoveAds);
        CardView autoMay = rootView.findViewById(R.id.autoMay);
        CardView changePrefs = rootView.findViewById(R.id.changePrefs);
        CardView favs = rootView.findViewById(R.id.favs);
        CardView changelanguage = rootView.findViewById(R.id.changelanguage);
        CardView requestCategory = rootView.findViewById(R.id.newCategory);
        CardView darkTheme =rootView.findViewById(R.id.darkTheme);
        CardView ketoRecipe = rootView.findViewById(R.id.ketoRecipe);

        // The keto card is hidden here in every case, though its click listener is still attached
        // further down.
        ketoRecipe.setVisibility(View.GONE);
        CardView needHelp = rootView.findViewById(R.id.NeedHelpRelative);

        removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);
        scrollView = rootView.findViewById(R.id.scrollView);

        try {
            // The help card is hidden. If it were shown, a click would share the
            // FirebaseInstanceId id as plain text through a chooser with an empty title.
            needHelp.setVisibility(View.GONE);
            needHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, FirebaseInstanceId.getInstance().getId());
                        startActivity(Intent.createChooser(intent, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // The substring match on the package name decides the request-category card: any package
        // name containing "kids" hides it.
        if(getActivity().getPackageName().contains("kids")){
            requestCategory.setVisibility(View.GONE);
        }else{
            requestCategory.setVisibility(View.VISIBLE);
        }

        try {
            // The label reads "Version " followed by the installed versionName. If the lookup
            // fails, the label keeps its layout text and the error is only logged.
            String versionName = "Version " + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            TextView version = rootView.findViewById(R.id.version);
            version.setText(versionName);
            // Each loadRobotoTypeface call loads the font asset again, so every label in this
            // method gets its own Typeface instance.
            version.setTypeface(loadRobotoTypeface(getContext()));

            Log.d("versionnum","no: "+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum","error: "+e.getMessage());
            e.printStackTrace();
        }

        // All these lookups share one try block, so an exception on any view skips the rest,
        // including the assignments of themeStatus and notificationStatus.
        try {
            ((TextView) rootView.findViewById(R.id.privacyPolicyText1)).setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.changelanguageText)).setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.TermsOfUseText1)).setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.text1)).setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.newCategoryText)).setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.ketoText)).setTypeface(loadRobotoTypeface(getContext()));
            themeStatus = rootView.findViewById(R.id.darkThemearrow);
            themeStatus.setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.text4)).setTypeface(loadRobotoTypeface(getContext()));
            TextView removeAdstex = rootView.findViewById(R.id.RemoveAdsText);
            removeAdstex.setTypeface(loadRobotoTypeface(getContext()));
            // For premium users the remove-ads text is replaced by the premium_user string.
            // Otherwise the layout text stays.
            if (isPremium) removeAdstex.setText(getString(R.string.premium_user));
            notificationStatus = rootView.findViewById(R.id.autoMayarrow);
            notificationStatus.setTypeface(loadRobotoTypeface(getContext()));
            // The first label comes from the cached notificationsOn value, not from a fresh read.
            notificationStatus.setText(notificationsOn?getString(R.string.notify_on): getString(R.string.notify_off));
            ((TextView) rootView.findViewById(R.id.autoMayText)).setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.favsText)).setTypeface(loadRobotoTypeface(getContext()));
            ((TextView) rootView.findViewById(R.id.changePrefsText)).setTypeface(loadRobotoTypeface(getContext()));

        }catch (Exception e){
            e.printStackTrace();
        }

        // Disabling the card stops touch clicks from reaching the remove-ads listener set below,
        // and hiding the arrow removes the cue to tap it.
        if (isPremium) {
            removeAdsArrow.setVisibility(View.GONE);
            removeAds.setEnabled(false);
        }

        try {

            // The stored value maps as follows: -1 (also the default when absent) shows Auto, 2
            // shows Dark and 1 shows Light. These are the same three values the click handler
            // writes.
            if (prefs.getInt("themeOfApp", -1) == -1) {
                themeStatus.setText("Auto");
            } else if (prefs.getInt("themeOfApp", -1) == 2) {
                themeStatus.setText("Dark");
            } else if (prefs.getInt("themeOfApp", -1) == 1) {
                themeStatus.setText("Light");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            darkTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The flags are read again at click time rather than taken from isPremium,
                        // so a purchase written to prefs after the view was built unlocks the
                        // theme cycle.
                        if (!(prefs.getBoolean("purchased",false) || prefs.getBoolean("monthlySubscribed",false) || prefs.getBoolean("sixMonthSubscribed",false))){

                            // The dialog is created first and then given a title and one positive
                            // button. That button dismisses the dialog and opens onboarding with
                            // the same fromCardView extra as the remove-ads card.
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(getString(R.string.discovered_premium));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now), (dialog, which) -> {
                                dialog.dismiss();
                                try {
                                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                                    intent.putExtra("fromCardView", "fromCardView");
                                    getContext().startActivity(intent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            });
                            alertDialog.show();

                            // Non-premium users stop here, so the stored theme and night mode stay
                            // unchanged.
                            return;
                        }

                        // Cycle the theme: auto -> dark -> light -> auto
                        if (prefs.getInt("themeOfApp", -1) == -1) {
                            // Each step writes the new value before calling setDefaultNightMode.
                            // The mode change can recreate started activities, and a rebuilt view
                            // then reads the stored value for its label. For example, stored 2
                            // becomes 1, MODE_NIGHT_NO and "Light".
                            prefs.edit().putInt("themeOfApp", 2).apply();
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                            themeStatus.setText("Dark");

                        } else if (prefs.getInt("themeOfApp", -1) == 2) {
                            prefs.edit().putInt("themeOfApp", 1).apply();
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                            themeStatus.setText("Light");

                        } else if (prefs.getInt("themeOfApp", -1) == 1) {
                            prefs.edit().putInt("themeOfApp", -1).apply();
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

                            themeStatus.setText("Auto");
                        } else {
                            // Any other stored value leaves both the preference and the night mode
                            // untouched on every click, and the label keeps its layout text from
                            // the theme label block above.
                            return;
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            // Only a failure while attaching the listener reaches this log. Errors inside a click
            // are caught by the handler's own try block.
            Log.d("settingstheme","error: "+e.getMessage());
            e.printStackTrace();
        }

        // Starting the activity and logging the event use separate try blocks, so the event is
        // still logged when the launch throws.
        ketoRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    Intent intent = new Intent(getContext(), KetoExplore.class);
                    getContext().startActivity(intent);

                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    Bundle bundle = new Bundle();

                    // This local prefs hides the field, but it opens the same package-named file.
                    SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),0);

                    // The stored language defaults to "en" and travels as the event's "language"
                    // parameter.
                    String language = prefs.getString("languageset","en");
                    bundle.putString("language",language);

                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    firebaseAnalytics.logEvent("ketoRecipePage",bundle);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        removeAds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // premiumFromSettings is written as false on every click, before onboarding
                // starts.
                prefs.edit().putBoolean("premiumFromSettings", false).apply();
                try {
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("fromCardView", "fromCardView");
                    // The analytics block sits inside the outer try after startActivity, so the
                    // event is logged only when the launch did not throw.
                    getContext().startActivity(intent);
                    Log.d("clickedcard", "ads");
                    try{
                        Bundle bundle = new Bundle();

                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),0);

                        String language = prefs.getString("languageset","en");
                        bundle.putString("language",language);

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        firebaseAnalytics.logEvent("settingsPremiumButton",bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Opens SignupActivity and logs the event only after the launch returns without an
        // exception.
        requestCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent intent = new Intent(getActivity(), SignupActivity.class);

                    startActivity(intent);
                    try{
                        Bundle bundle = new Bundle();

                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),0);

                        String language = prefs.getString("languageset","en");
                        bundle.putString("language",language);

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        firebaseAnalytics.logEvent("settingsRequestCategory",bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        autoMay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The toggle reads the current flag (default true), writes its inverse and updates
                // the label. On a fresh install the first click turns notifications off. The log
                // line right after apply already shows the new value, because apply updates the
                // in-memory preferences at once.
                if (!prefs.getBoolean("notification",true)) {
                    notificationStatus.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();
                    Log.d("notificatonis","f "+prefs.getBoolean("notification", true));
                } else if (prefs.getBoolean("notification",true)) {
                    notificationStatus.setText(getString(R.string.notify_off));
                    prefs.edit().putBoolean("notification", false).apply();
                    Log.d("notificatonis","t "+prefs.getBoolean("notification", true));
                }
                Log.d("clickedcard", "notification");
            }
        });
        // Opens the same onboarding activity as the premium paths, but with a changePrefs extra in
        // place of fromCardView.
        changePrefs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(getContext(), OnBoardingMainActivity.class);
                    intent.putExtra("changePrefs", "changePrefs");
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
            try {
                changelanguage.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }

            // This line sets the visibility that stands: the card shows only when
            // multiplelanguages is true, and it stays hidden when the key is absent.
            changelanguage.setVisibility(prefs.getBoolean("multiplelanguages",false)?View.VISIBLE:View.GONE);
        changelanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Opens the language chooser and logs the event only after the launch returns
                    // without an exception.
                    Intent intent = new Intent(getContext(), LanguageActivity.class);
                    startActivity(intent);
                    try{
                        Bundle bundle = new Bundle();

                        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),0);

                        String language = prefs.getString("languageset","en");
                        bundle.putString("language",language);

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        firebaseAnalytics.logEvent("settingslanguageChoser",bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Both legal cards open PrivacyAndTerms and differ only in which extra key they send, here
        // privacy.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("privacy", "privacy");
                    startActivity(intent);
                    Log.d("clickedcard", "pirvacy policy");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Sends the termsofuse extra instead of privacy to the same activity.
        TermsOfUse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getContext(), PrivacyAndTerms.class);
                    intent.putExtra("termsofuse", "termsofuse");
                    startActivity(intent);
                    Log.d("clickedcard", "terms of use");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        favs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Casts the host to MainActivity and navigates with its navController to the
                    // favorite2 destination. If the host is another activity, the
                    // ClassCastException is caught and the click does nothing.
                    MainActivity mainActivity = (MainActivity) getActivity();

                    mainActivity.navController.navigate(R.id.favorite2,null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        tellFriends.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Log.d("clickedcard", "tell friends");
                    // Shares a Play Store web link built from this app's package name, with the
                    // same text as subject and chooser title.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                    startActivity(Intent.createChooser(share, "Enjoy this awesome app"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        RateApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Log.d("clickedcard", "rate app");
                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();
                    // The toast shows before the store opens. The market URI is tried first, and
                    // when no app handles it the ActivityNotFoundException falls back to the https
                    // Play Store page.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store out of the back stack after the user leaves it.
                    // MULTIPLE_TASK together with NEW_DOCUMENT opens it as a separate task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        moreApps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Any failure to open the developer page is only printed, and the click is
                    // logged either way.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("clickedcard", "more apps");
            }
        });

        // Every card gets the same ripple drawable as its foreground. Because of the shared try,
        // an exception on one card leaves the cards after it without a ripple.
        try {
            privacyPolicy.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            TermsOfUse.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            tellFriends.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            requestCategory.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            moreApps.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            RateApp.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            removeAds.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            favs.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            darkTheme.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            ketoRecipe.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            try {
                autoMay.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }
    /**
     * Creates a new Typeface from the Roboto-Regular.ttf asset on every call, with no caching.
     * Callers wrap these calls in try blocks, so a failed load skips the rest of that block.
     */
    public Typeface loadRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }
}

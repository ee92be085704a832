/*
 * Shows one web page in a fragment and ties it to back navigation, picture-in-picture and the host
 * activity. onViewCreated reads the url, title and flags from the arguments, adds query
 * parameters, configures the WebView and then either loads the page or shows a retry dialog when
 * offline. A back press first walks the page history, but only if the url contains
 * "backstack=true"; otherwise it stops the host's player and pops the navigation back stack or
 * finishes the activity. Pausing on a "playUnified.html" page enters picture-in-picture, where a
 * broadcast receiver turns play and pause remote actions into page JavaScript calls. Public
 * methods post other JavaScript calls to the page or share a screenshot of it.
 */
package com.ixnonor.crafts.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.ConnectivityHelper;
import com.ixnonor.crafts.PageWebViewClient;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import learn.all.anime.drawing.R;


/**
 * Expects a SecondMainActivity host for the shown and hidden callbacks, the player, the nav
 * controller and the shared ConnectivityHelper. With any other host those casts throw and are
 * caught, and a new ConnectivityHelper is built instead.
 */
public class CookbookWebViewFragment extends Fragment {


    /**
     * Assigned in onViewCreated, then destroyed and set to null in onDestroyView. Most uses sit
     * inside try blocks, so a call made after the view is gone only logs a stack trace.
     */
    WebView webView;
    /**
     * Comes from the "title" argument and falls back to the app name. It serves as the activity
     * title, the label of the picture-in-picture actions and the URL-encoded nameinapp query
     * value.
     */
    String title;
    ConnectivityHelper connectivityHelper;
    ProgressWheel progressWheel;
    /**
     * Taken from the "url" argument and then extended with the app's query parameters and
     * nameinapp. Several flags are found by substring matches on it, such as "backstack=true" and
     * "playUnified.html".
     */
    String url;

    /**
     * Set to true only when the url contains "backstack=true". It lets goBackInWebView use the
     * page history before the fragment is left.
     */
    public boolean backStackEnabled=false;
    /**
     * When true, pages load without a network check passing, both at start-up and on Retry.
     * PageWebViewClient receives a copy of its value at construction.
     */
    boolean offlineMode=false;
    Boolean video=false;

    /**
     * When true, starting without a network shows no dialog and leaves the progress wheel
     * untouched.
     */
    Boolean tabbed=false;



    /**
     * Created in onViewCreated and registered in two places. It is registered on the activity for
     * "media_control" while in picture-in-picture, and with LocalBroadcastManager for
     * "activity_pip_finish_control" after each onSaveInstanceState.
     */
    BroadcastReceiver mediaControlReceiver;

    /**
     * The play and pause intents differ only in their extras, which PendingIntent matching
     * ignores. The separate request codes keep the two broadcasts distinct, so one cannot be
     * returned in place of the other with the wrong control_type.
     */
    final private int playRequestCode = 1;
    final private int pauseRequestCode = 2;




    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, which is
     * why all input arrives through getArguments().
     */
    public CookbookWebViewFragment(){

    }


    /**
     * Turns on DOM storage and the app cache with a 16 MB limit (1024*1024*16 = 16,777,216 bytes),
     * stored at "/data/data/<package>/cache". If any setter throws, the settings after it are
     * skipped without any message.
     */
    private void configureWebView(WebView web)
    {
        try {
            web.getSettings().setDomStorageEnabled(true);
            web.getSettings().setAppCacheMaxSize(1024*1024*16);
            String cacheDirPath = "/data/data/"+getContext().getPackageName()+"/cache";
            web.getSettings().setAppCachePath(cacheDirPath);
            web.getSettings().setAllowFileAccess(true);
            web.getSettings().setAppCacheEnabled(true);
            web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            web.getSettings().setAllowContentAccess(true);

        } catch (Exception e) {
        }

    }


    /**
     * The dialog cannot be cancelled, so the user must choose Retry or Cancel. Retry checks the
     * network again and loads the url, or opens a fresh copy of this dialog with the no_internet
     * message. Cancel calls the activity's onBackPressed, which reaches handleBackPress through
     * the callback registered in onCreate.
     */
    private AlertDialog buildNoConnectionDialog(String message) {
        return new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setTitle(getString(R.string.no_connection))
                .setMessage(message)
                .setPositiveButton(
                        getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {

                                try {
                                    if (ConnectivityHelper.isNetworkAvailable(getActivity(),true)||offlineMode) {

                                        webView.setVisibility(WebView.VISIBLE);
                                        webView.loadUrl(url);

                                    } else {
                                        buildNoConnectionDialog(getString(R.string.no_internet)).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {

                        try {
                        getActivity().onBackPressed();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
    }


    /**
     * Builds the view's drawing cache and copies it into a new bitmap before the cache is disabled
     * again. The caller therefore gets a bitmap that stays valid after the cache is released.
     */
    private Bitmap captureWebView(WebView webView) {
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache(true);

        Bitmap bitmap = Bitmap.createBitmap(webView.getDrawingCache());

        webView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Read in onPause to decide whether to enter picture-in-picture. It is cleared only when a
     * back press is about to leave the fragment.
     */
    public boolean pipOnPause = true;

    /**
     * Created in onViewCreated on API 26 and later. It stays null on older versions, and
     * updatePipActions then skips pushing parameters to the activity.
     */
    private PictureInPictureParams.Builder pipParamsBuilder = null;

    /**
     * Each call replaces the whole action list with one button. A value of 1 shows pause, meaning
     * the video is playing, and 0 shows play; any other value builds nothing. For example, tapping
     * pause broadcasts "media_control" with control_type 2, the receiver pauses the page and calls
     * updatePipActions(0), and a play button with control_type 1 takes its place.
     */
    private void updatePipActions(int actionType) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                final ArrayList<RemoteAction> actions = new ArrayList<>();
                if (actionType == 1) {
                    actions.add(
                            new RemoteAction(Icon.createWithResource(getActivity(), R.drawable.ic_pause_24dp),
                                    title,
                                    title,
                                    PendingIntent.getBroadcast(getActivity(),
                                            pauseRequestCode,
                                            new Intent("media_control").putExtra("control_type", 2),
                                            0)));

                    if (pipParamsBuilder != null) {
                        pipParamsBuilder.setActions(actions);
                        getActivity().setPictureInPictureParams(pipParamsBuilder.build());
                    }

                }

                if (actionType == 0) {
                    actions.add(
                            new RemoteAction(Icon.createWithResource(getActivity(), R.drawable.ic_play_arrow_24dp),
                                    title,
                                    title,
                                    PendingIntent.getBroadcast(getActivity(),
                                            playRequestCode,
                                            new Intent("media_control").putExtra("control_type", 1),
                                            0)));

                    if (pipParamsBuilder != null) {
                        pipParamsBuilder.setActions(actions);
                        getActivity().setPictureInPictureParams(pipParamsBuilder.build());
                    }

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * goBackInWebView returns true when the page did not go back, so only that case leaves the
     * fragment.
     */
    private void handleBackPress() {
        try {



            Log.e("webviewbackpress","backpress start");
            if (goBackInWebView()) {
                // The web view did not go back: stop playback, then pop the navigation back stack or finish the activity
                // Cleared only when leaving, so that the onPause this back press leads to does not
                // start picture-in-picture.
                pipOnPause = false;

                Log.e("webviewbackpress","backpress 1");

                NavHostFragment navHostFragment = null;


                // If the nav host cannot be found or cast, the activity finishes at once and the
                // player stop below is skipped.
                try {
                    navHostFragment =(NavHostFragment) getActivity().getSupportFragmentManager()
                            .findFragmentById(R.id.main_content_fragment2);
                }catch (Exception e){
                    e.printStackTrace();

                    getActivity().finish();
                    return;
                }

                // With a host that is not SecondMainActivity, the cast throws and is caught, so
                // nothing is stopped.
                try {
                    ((SecondMainActivity)getActivity()).player.stop();

                } catch (Exception e) {
                    e.printStackTrace();
                }




                try {
                    // Uses the nav host's child back stack: with entries it calls
                    // navController.popBackStack(), with none, or on any failure, the activity finishes.
                    if (navHostFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {

                        ((SecondMainActivity) getActivity()).navController.popBackStack();


                    } else

                        getActivity().finish();


                }catch (Exception e){


                    e.printStackTrace();

                    getActivity().finish();
                }
            }
        } catch (Exception e) {

			Log.e("webviewbackpress","error is : "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Calls the page's smoothscrollToTop() and player.play() before shrinking the window, so the
     * player is visible and playing in the small view. On API 24 and 25 it only checks the feature
     * flag and does nothing else. On API 26 and later, updatePipActions(1) then offers a pause
     * button.
     */
    private void enterPictureInPicture() {
        try {

            webView.evaluateJavascript("smoothscrollToTop();",null);


            webView.evaluateJavascript("player.play();",null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Enter picture-in-picture only if the device supports it
                final boolean supportsPip = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && supportsPip) {
                    getActivity().enterPictureInPictureMode(pipParamsBuilder.build());
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    updatePipActions(1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    /**
     * Tells the host that the page is hidden and asks the page to stop speech before destroying
     * the WebView. The field is then set to null so later calls fail inside their try blocks
     * instead of touching a destroyed view.
     */
    @Override
    public void onDestroyView() {


        try {
            ((SecondMainActivity)getActivity()).onWebViewHidden();

            stopSpeech();


        } catch (Exception e) {
            e.printStackTrace();
        }



        try {
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Only inflates the layout. All wiring happens in onViewCreated, once the view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_fragment, container, false);

        return view;
    }



    /**
     * Notifies the page in the WebView that a short link has been created.
     */
    public void notifyShortLinkCreated(Uri shortLinkUrl) {

        // Posting to the WebView queue runs the JavaScript on the view's thread, so callers on any
        // thread can use this method.
        try
        {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:shortLinkCreated()",null);
                    } catch (Exception e) {

                        Log.d("shortlink","webview error:"+e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * The order of steps matters here. The url must be read before parameters are appended. The
     * view must be found before its settings are applied. The title must be set before nameinapp
     * is encoded. The url is loaded before the picture-in-picture builder and the receiver exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        try {
            ((SecondMainActivity)getActivity()).onWebViewShown();


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getActivity() instanceof SecondMainActivity) {
                connectivityHelper = ((SecondMainActivity) getActivity()).connectivityHelper;
            } else {
                connectivityHelper = new ConnectivityHelper(getActivity(), null, null);

            }
        }
        catch (Exception e)
        {
            connectivityHelper = new ConnectivityHelper(getActivity(), null, null);
        }

        try
        {
            url = getArguments().getString("url");

        }catch (Exception e)
        {


            e.printStackTrace();
        }

        try
        {
            getArguments().getBoolean("cookingmode");
        }catch (Exception e)
        {


            e.printStackTrace();
        }

        Boolean params=false;

        try
        {
            params =getArguments().getBoolean("params");



            // Parameters are added only when the "params" argument is true and the package name
            // lacks "thaiRecipesNew". A url that already has "?", such as "page?id=3", gets
            // getAppendedParams. A url like "page" gets getNewQueryParams, which starts a new
            // query.
            if ((!getContext().getPackageName().contains("thaiRecipesNew"))&&(params)) {
                if (url.contains("?")) {

                    url = url + connectivityHelper.getAppendedParams(getActivity());
                } else {
                    url = url + connectivityHelper.getNewQueryParams(getActivity());
                }
            }


        }catch (Exception e)
        {


            e.printStackTrace();
        }

        webView = view.findViewById(R.id.webView_main);


        try {

                     // Hours 19 to 23 and 0 to 5 count as night. For example, 22 gives the night
                     // background, while 6 keeps the default.
                     int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                     if ((hours>=19)||(hours<6)) {
                         webView.setBackgroundColor(getResources().getColor(R.color.night_webview_bg));
                     }

            
        }catch (Exception e){
            e.printStackTrace();
        }




        progressWheel = view.findViewById(R.id.progress_wheel);



        try {
            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);


        } catch (Exception e) {

            e.printStackTrace();
        }

        try {


            // The chrome client set here is replaced below on API 17 and later. Returning true
            // from onConsoleMessage marks page console output as handled, so it is not logged.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                }


                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    return true;
                }


            });
            configureWebView(webView);
        } catch (Exception e) {

            e.printStackTrace();
        }



        try {
            // Falls back to the app name when no "title" argument is given. That keeps the title
            // non-null for setTitle, the picture-in-picture labels and URL encoding.
            if (getArguments().containsKey("title")) {
                title = getArguments().getString("title");
            } else {
                title = getString(R.string.app_name);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getArguments().containsKey("video")) {
                video = getArguments().getBoolean("video");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getArguments().containsKey("tabbed")) {
                tabbed = getArguments().getBoolean("tabbed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try
        {


            if (url.contains("saveinstance=true"))
            {

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try
        {
            if (url.contains("hidetoolbar=true"))
            {



            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // This is a plain substring test, so any url containing "backstack=true" anywhere
            // turns on page-history back navigation.
            if (url.contains("backstack=true"))
            {



                backStackEnabled = true;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (url.contains("bannerad=true"))
            {

            }



        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The client receives the url before nameinapp is appended below, and offlineMode as
            // its current value.
            webView.setWebViewClient(new PageWebViewClient(getActivity(), url,webView, progressWheel,offlineMode,connectivityHelper));



            try {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onConsoleMessage(ConsoleMessage cmsg) {
                            return true;
                        }
                    });
                    // Enable the web view to play without a user gesture
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            try {


                // The name is appended only when the url already contains "&", so it is only added
                // when the url already has an "&". For example, a title of "Soup Pot" turns
                // "page?a=1&b=2" into "page?a=1&b=2&nameinapp=Soup+Pot", while "page?a=1" is left
                // unchanged.
                String name =  "&nameinapp="+URLEncoder.encode(title);

                if (url.contains("&"))
                    url = url + name;



            } catch (Exception e) {
                e.printStackTrace();
            }


            // Any exception during client setup or loading triggers a back press, which leaves the
            // fragment instead of showing an empty page.
            if (ConnectivityHelper.isNetworkAvailable(getActivity(), true) || offlineMode) {
                webView.setVisibility(WebView.VISIBLE);
                webView.loadUrl(url);
            } else {
                if (!tabbed) {
                    progressWheel.setVisibility(View.INVISIBLE);
                    buildNoConnectionDialog(getString(R.string.no_internet)).show();

                }
            }
        } catch (Exception e) {
            try {
                getActivity().onBackPressed();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }


        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pipParamsBuilder  = new PictureInPictureParams.Builder();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Handles two actions. "media_control" comes from the picture-in-picture buttons:
            // control_type 1 plays and any other value pauses, after which the opposite button is
            // shown. "activity_pip_finish_control" comes from another instance's
            // onSaveInstanceState and finishes this activity. An intent without an action throws
            // and is caught.
            mediaControlReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {


                    try {

                        if (intent.getAction().equals("media_control")) {


                            if (intent.getIntExtra("control_type", 0) == 1) {
                                // Play

                                webView.evaluateJavascript("player.play();", null);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    updatePipActions(1);
                                }
                            } else {
                                // Pause

                                webView.evaluateJavascript("if(player!=undefined){ player.pause();}", null);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    updatePipActions(0);
                                }
                            }
                        } else if (intent.getAction().equals("activity_pip_finish_control")) {

                        getActivity().finish();
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }


                }


            };

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onPause() {
        // Picture-in-picture starts only on player pages, and only if no back press has cleared
        // the flag. It runs before super.onPause.
        if (pipOnPause) {

            if (url.contains("playUnified.html")) {
                enterPictureInPicture();
            }

        }


        try {
            ((SecondMainActivity)getActivity()).onWebViewHidden();
            stopSpeech();


        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try
        {

            // Re-registering after the send means the next save by another fragment instance will
            // finish this fragment's activity through the receiver's finish branch. Unregistering
            // first also keeps the receiver from being added twice across repeated saves.
            final Intent pipFinishCtl = new Intent("activity_pip_finish_control");

            // Sent while this receiver is unregistered, so the broadcast that finishes the activity
            // reaches only receivers registered by other fragments' saves, not this one.
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
            lbm.unregisterReceiver(mediaControlReceiver);
            lbm.sendBroadcast(pipFinishCtl);

            lbm.registerReceiver(mediaControlReceiver,
                    new IntentFilter("activity_pip_finish_control"));
        }catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // This removes only the LocalBroadcastManager registration. The activity-level
            // registration is removed when picture-in-picture ends.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mediaControlReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            // Resumes the WebView and sets the activity title again each time the fragment returns
            // to the front.
            webView.onResume();
        } catch (Exception e) {

            e.printStackTrace();
        }

        try {
            getActivity().setTitle(title);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!video) {

        }

        super.onResume();


        try {
            Log.e("onResume", "webviewfragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The callback is enabled from the start and bound to this fragment's lifecycle, so it
            // catches back presses while the fragment is started. handleBackPress must therefore
            // do the leaving itself, by popping the back stack or finishing.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        handleBackPress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            };

            try
            {requireActivity().getOnBackPressedDispatcher().addCallback(this,callback);}catch (Exception e)
            {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        try {
            // The picture-in-picture buttons send system broadcasts through PendingIntent, so the
            // receiver is registered on the activity, not with LocalBroadcastManager. It is added
            // on entry, along with a pause button, and removed on exit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isInPictureInPictureMode) {
                    // Starts receiving events from action items in PiP mode.
                    getActivity().registerReceiver(mediaControlReceiver, new IntentFilter("media_control"));
                    updatePipActions(1);
                } else {
                    // We are out of PiP mode. We can stop receiving events from it.
                    getActivity().unregisterReceiver(mediaControlReceiver);

                }
            }
        }catch (Exception e) {
        e.printStackTrace();
    }


    }



    @SuppressLint("SetWorldReadable")
    public void shareImage()
    {

        Bitmap bitmap;
        // The page is captured twice: once to test for null and once for the bitmap actually
        // written.
        if (captureWebView(webView) != null) {


            try {

                bitmap = captureWebView(webView);


                // The fixed file name means each share overwrites the previous image in the
                // external cache's my_images folder. PNG compression is lossless, so the quality
                // value of 90 has no effect.
                File imageDir = new File(getContext().getExternalCacheDir(),"my_images/");

                imageDir.mkdirs();

                File imageFile = new File(imageDir, "Image_123.png");

                try (FileOutputStream fOut = new FileOutputStream(imageFile)) {
                    if (bitmap!=null)
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);


                    fOut.flush();
                }

                imageFile.setReadable(true, false);


                // The authority is the package name plus ".my.package.name.provider". It must
                // match a FileProvider declared with that authority, or getUriForFile throws and
                // the error is only logged.
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        getContext().getPackageName()+".my.package.name.provider",
                        imageFile);


                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the receiving app read the content URI. NEW_TASK allows the chooser to
                // start from this context.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, photoURI);


                // The system displays a chooser with applications capable of receiving images.
                String chooserTitle = "Share via";

                // Set title and send intent.
                startActivity(Intent.createChooser(intent, chooserTitle));


            } catch (Exception e) {
                Log.d("shareimage", "errorshare : " + e.getMessage());
                e.printStackTrace();
            }

        }




    }

    /**
     * Posts the page's speechComplete() call to the WebView thread. Any failure, including a
     * destroyed view, is only logged.
     */
    public void notifySpeechComplete() {


        try
        {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:speechComplete()",null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the page's stop() call. onPause and onDestroyView use it so page speech ends when the
     * fragment leaves the screen.
     */
    public void stopSpeech() {



        try
        {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:stop()",null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The return value is reversed from WebView's canGoBack. false means the page went back and
     * the press is used up. true means the caller should leave; that happens when backstack is
     * off, the view is null, hidden or has no history, or an exception occurs. For example, after
     * two pages with "backstack=true", the first press goes back and returns false, and the next
     * returns true.
     */
    public boolean goBackInWebView() {




        try{

            if (backStackEnabled==true)
            {


                if((webView!=null) && (webView.isShown()) && webView.canGoBack())
                {
                    webView.goBack();

                    return false;

                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }


}

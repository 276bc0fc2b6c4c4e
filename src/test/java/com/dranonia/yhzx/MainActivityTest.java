/*
 * Checks MainActivity's own behaviour around the page. It covers the initial layout and URL,
 * tablet sizing, and the dialog that changes and saves the page address. It also covers the back
 * key forwarded to the page and full-screen video in the chrome client.
 */
package com.dranonia.yhzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.dranonia.yhzx.utils.SPUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsLaunchImageOverWebViewLoadingVueUrl() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_launch).getVisibility());
        assertEquals(activity.findViewById(R.id.root_fl), activity.getmWebView().getParent());
        assertEquals("https://app.static-host.example/index.html", web.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.pay_fl).getVisibility());
        // Pages loaded from file URLs may not read other files or other origins.
        assertFalse(activity.getmWebView().getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(activity.getmWebView().getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void tabletSizesRootToTheRatio() {
        ViewGroup.LayoutParams params = activity.findViewById(R.id.root_fl).getLayoutParams();
        // On a tablet root_fl gets a fixed width-to-height ratio, checked within 0.005 to allow
        // for pixel rounding.
        assertEquals(0.5541872, params.width / (double) params.height, 0.005);
    }

    @Test
    public void inputApiPathLoadsAndSavesTheTypedAddress() {
        activity.inputApiPath();
        // The dialog's field is expected to start with the current address.
        EditText address = editTextShowing("https://app.static-host.example");
        address.setText("https://other.example/app/index.html");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work finish before the load and the saved
        // VUE_URL are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals("https://other.example/app/index.html", web.getLastLoadedUrl());
        assertEquals("https://other.example/app/index.html", SPUtils.get(activity, "VUE_URL", ""));
        // Reopening the dialog shows the saved address, proving it was stored.
        activity.inputApiPath();
        editTextShowing("https://other.example/app/index.html");
    }

    private EditText editTextShowing(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // Finds views by their text and takes the first, so the text must identify the field
        // within the dialog.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return (EditText) found.get(0);
    }

    @Test
    public void backButtonCallsThePagesBackPress() {
        // A full down-and-up pair is sent; the page receives backPress and the activity does not
        // finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("window._handleMessageFromNative({\"method\":\"backPress\",\"data\":\"[]\"})",
                web.getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fullScreenVideoGoesToFlVideoInLandscape() {
        WebChromeClient chrome = web.getWebChromeClient();
        FrameLayout flVideo = activity.findViewById(R.id.fl_video);
        View video = new View(activity);
        // A one-element array lets the lambdas count how often a view is sent back through its
        // callback.
        int[] refused = {0};
        chrome.onShowCustomView(video, () -> refused[0]++);
        assertEquals(flVideo, video.getParent());
        assertEquals(View.VISIBLE, flVideo.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        int systemBars = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        // No requested visible system bars means both bars are hidden while the video plays.
        assertEquals(0, activity.getWindow().getInsetsController().getRequestedVisibleTypes() & systemBars);
        // A second show while one view is already up must be turned away through its own callback,
        // leaving a single child.
        chrome.onShowCustomView(new View(activity), () -> refused[0]++);
        assertEquals(1, refused[0]);
        assertEquals(1, flVideo.getChildCount());

        chrome.onHideCustomView();
        assertEquals(0, flVideo.getChildCount());
        assertEquals(View.GONE, flVideo.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}

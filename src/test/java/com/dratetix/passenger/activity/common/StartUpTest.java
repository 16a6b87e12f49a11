/*
 * Starts the app from SplashActivity with no consent recorded, so the splash routes to
 * ApplicationPermissionsActivity, and exercises its agree, disagree and policy-link paths.
 * Agreeing works only once the consent checkbox is checked, and then the main screen opens. After
 * agreed() has recorded consent, the splash starts MainActivity directly.
 */
package com.dratetix.passenger.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.dratetix.passenger.AppTestBase;
import com.dratetix.passenger.R;
import com.dratetix.passenger.activity.main.MainActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The first start asks for consent (its links open the legal page); a later start goes straight to the main screen. */
public class StartUpTest extends AppTestBase {

    @Test
    public void firstStartAsksForConsentAndAgreeingOpensTheMainScreen() {
        Activity consent = follow(start(SplashActivity.class));
        assertEquals(ApplicationPermissionsActivity.class, consent.getClass());

        click(consent, R.id.tv_agree);
        // Without the checkbox the agree button only shows a toast and the screen stays open.
        assertEquals("请同意法律条款与隐私政策", lastToast());

        ((CheckBox) consent.findViewById(R.id.cb_agment)).setChecked(true);
        // Once the box is checked, the consent screen finishes itself and hands over to
        // MainActivity.
        click(consent, R.id.tv_agree);
        assertTrue(consent.isFinishing());
        assertEquals(MainActivity.class, follow(consent).getClass());
    }

    @Test
    public void disagreeingCloses() {
        Activity consent = follow(start(SplashActivity.class));
        // Disagreeing only finishes the consent screen; no next screen is asserted.
        click(consent, R.id.tv_disagree);
        assertTrue(consent.isFinishing());
    }

    @Test
    public void consentLinksOpenTheLegalPage() throws Exception {
        Activity consent = follow(start(SplashActivity.class));
        click(consent, R.id.tv_policy);
        // the page's address comes from the server
        assertTrue(waitFor(() -> shadowOf(consent).peekNextStartedActivity() != null, 5000));
        Activity page = follow(consent);
        assertEquals(WebViewActivity.class, page.getClass());
        assertEquals("法律条款与隐私政策", text(page, R.id.common_tv_title));
        // The WebView must have loaded the server's page/2; reading that URL over HTTP and finding
        // the legal text confirms the server serves that page there.
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(server.baseUrl + "page/2", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("法律条款"));
        }
    }

    @Test
    public void laterStartGoesStraightToTheMainScreen() {
        agreed();
        Activity splash = start(SplashActivity.class);
        // The started intent is read directly, without following it, because only the class the
        // splash routes to matters.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Unit checks of small SDK helpers under Robolectric: id generation, flavor gating, orientation
 * mapping, HTTP body rules, the stored back-end answers, and the device metadata that check and
 * init requests carry. setUp registers the Robolectric application with the SDK settings before
 * each test.
 */
package com.cyvazo.sdk.smartlook.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.cyvazo.sdk.smartlook.SdkSettings;
import com.cyvazo.sdk.smartlook.analytics.orientation.ScreenOrientation;
import com.cyvazo.sdk.smartlook.api.model.CheckRequest;
import com.cyvazo.sdk.smartlook.api.model.CheckResponse;
import com.cyvazo.sdk.smartlook.api.model.InitRequest;
import com.cyvazo.sdk.smartlook.api.model.InitResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Helpers the app may call. Screen 400 x 300 dp at 1.5 px per dp.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h300dp-hdpi")
public class AppHelpersTest {
    private final Gson gson = new Gson();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkSettings.INSTANCE.setApplication(app);
    }

    @Test
    public void tokensAndSaltsHaveTheirAlphabetAndLength() {
        String token = IdGenerator.generateToken();
        // A token is ten characters from letters, digits, underscore and dash. A second call
        // giving a different value shows tokens are not fixed.
        assertTrue(token, token.matches("[A-Za-z0-9_-]{10}"));
        assertNotEquals(token, IdGenerator.generateToken());
        String salt = IdGenerator.generateSalt();
        // A salt is eighteen upper-case letters or digits.
        assertTrue(salt, salt.matches("[A-Z0-9]{18}"));
    }

    @Test
    public void onlyTheUnityFlavorRunsAndEveryLandscapeIsOne() {
        assertEquals("ran", FlavorUtils.INSTANCE.runOnFlavor(() -> "ran", "unity"));
        // The throwing supplier proves it is never called for a flavor that does not match; the
        // call returns null instead.
        assertNull(FlavorUtils.INSTANCE.runOnFlavor(() -> { throw new AssertionError("ran"); }, "android"));
        // True as soon as any one of the listed flavors matches.
        assertTrue(FlavorUtils.INSTANCE.hasAnyFlavor("android", "unity"));
        assertFalse(FlavorUtils.INSTANCE.hasAnyFlavor("android"));
        assertEquals(0, ScreenOrientation.Companion.toSimpleOrientation(ScreenOrientation.PORTRAIT));
        // LANDSCAPE_270 collapses to 1, the same value as every other landscape.
        assertEquals(1, ScreenOrientation.Companion.toSimpleOrientation(ScreenOrientation.LANDSCAPE_270));
    }

    @Test
    public void responseBodyLengthAndChunking() {
        // A HEAD response never has a body, even with status 200.
        assertFalse(HttpResponseKt.hasBody(response("HEAD", 200)));
        assertTrue(HttpResponseKt.hasBody(response("GET", 200)));
        // 1xx, 204 and 304 only when a length or chunking is declared
        assertFalse(HttpResponseKt.hasBody(response("GET", 100)));
        assertFalse(HttpResponseKt.hasBody(response("GET", 204)));
        // A declared length of 0 still counts here: what decides is that the header is present,
        // not its value.
        assertTrue(HttpResponseKt.hasBody(response("GET", 304, "Content-Length", "0")));
        // The value "Chunked" is accepted with a capital letter, and 199 is still in the 1xx
        // range.
        assertTrue(HttpResponseKt.hasBody(response("GET", 199, "Transfer-Encoding", "Chunked")));
        assertEquals(42, HttpResponseKt.getContentLength(response("GET", 200, "Content-Length", "42")));
        // A length that cannot be parsed gives -1.
        assertEquals(-1, HttpResponseKt.getContentLength(response("GET", 200, "Content-Length", "many")));
    }

    @Test
    public void storeKeepsWhatTheBackEndSentAndHasDefaults() {
        // These are the defaults before any check or init answer has been stored.
        assertEquals("NOT_DEFINED", InitResponseStore.getSettingKey());
        assertNull(InitResponseStore.getSettingVid());
        assertEquals(2, InitResponseStore.getOptionFps());
        assertNull(InitResponseStore.getInitResponse());

        InitResponseStore.applyCheckResponse(gson.fromJson(
                "{ok:true,vid:'v1',analytics:{ok:true,writerHost:'w1'},consent:{ip:true}}", CheckResponse.class));
        assertTrue(InitResponseStore.isSdkEnabled());
        // a later answer without vid or analytics keeps the stored ones
        InitResponseStore.applyCheckResponse(gson.fromJson("{ok:false,consent:{}}", CheckResponse.class));
        // The ok flag is replaced by each answer, but vid and analytics are not.
        assertFalse(InitResponseStore.isSdkEnabled());
        assertEquals("v1", InitResponseStore.getSettingVid());
        assertEquals("w1", InitResponseStore.getAnalyticsSettings().getWriterHost());
        // The consent object is replaced by the empty one, so ip falls back to false.
        assertFalse(InitResponseStore.getConsent().getIp());

        InitResponseStore.setInitResponse(gson.fromJson("{ok:true,sid:'s1',rid:'r1'}", InitResponse.class));
        InitResponse stored = InitResponseStore.getInitResponse();
        assertEquals("s1 r1 true", stored.getSid() + " " + stored.getRid() + " " + stored.getOk());
    }

    @Test
    public void requestsCarryTheDeviceMetadata() {
        // Editing the shadow's package info is what makes the request report version 7 and name
        // 1.7.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 7;
        info.versionName = "1.7";
        InitResponseStore.setSessionCustomUserId("user-7");

        JsonObject check = gson.toJsonTree(new CheckRequest("key", "v1", null, "{}")).getAsJsonObject();
        assertFalse(check.has("uid"));
        JsonObject props = check.getAsJsonObject("props");
        assertEquals("user-7", props.get("userid").getAsString());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, props.get("device").getAsString());
        // The expected string is the code name and the API level of the Android version the test
        // runs on.
        assertEquals("VANILLA_ICE_CREAM 35", props.get("os_version").getAsString());
        assertEquals(app.getPackageName(), props.get("bundle_id").getAsString());
        assertEquals(7, props.get("app_version_code").getAsInt());
        assertEquals("1.7", props.get("app_version_name").getAsString());

        // no http.agent property here: an empty user agent; the screen in dp
        JsonObject init = gson.toJsonTree(new InitRequest("key", "v1", null)).getAsJsonObject();
        assertEquals("", init.get("userAgent").getAsString());
        // The qualifiers give a 400 x 300 dp screen, and the request reports it in dp, not in
        // pixels.
        assertEquals("400x300", init.get("deviceWidth").getAsInt() + "x" + init.get("deviceHeight").getAsInt());
    }

    /**
     * Builds a response to a request with the given method and code. The header argument is either
     * empty or one name and value pair; any other count adds no header.
     */
    private static Response response(String method, int code, String... header) {
        Response.Builder builder = new Response.Builder().protocol(Protocol.HTTP_1_1).code(code).message("m")
                .request(new Request.Builder().url("http://host/").method(method, null).build());
        if (header.length == 2) {
            builder.header(header[0], header[1]);
        }
        return builder.build();
    }
}

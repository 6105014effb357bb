package com.misarel.everisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.util.Base64;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.transport.receiver.ReceiverRegistry;
import com.misarel.everisk.util.CacheStore;
import com.misarel.everisk.util.HashUtil;
import com.misarel.everisk.util.InflateUtil;
import com.misarel.everisk.util.JsonFields;
import com.misarel.everisk.util.LogPrinter;
import com.misarel.everisk.util.PackageChecker;
import com.misarel.everisk.util.RootChecker;
import com.misarel.everisk.util.StatusCheck;
import com.misarel.everisk.util.SystemInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Before
    public void setUp() throws Exception {
        // Every test needs the context, but the SDK is not started.
        TestSupport.setContext();
    }

    @Test
    public void receiversResolveEachHostPlusTheirRoute() throws Exception {
        // Set directly, so resolvePaths sees two hosts without init.
        TestSupport.setAgentField("siteInfo", new JSONObject("{\"hosts\": [\"http://a:1\", \"http://b:2\"]}"));
        ReceiverRegistry registry = ReceiverRegistry.getInstance();
        // Every host gets the route, in host order.
        assertEquals(Arrays.asList("http://a:1/everisk/api/v4/receiver/upload", "http://b:2/everisk/api/v4/receiver/upload"),
                registry.getReceiver("upload").getPaths());
        assertEquals("http://a:1/everisk/api/v4/receiver/download", registry.getReceiver("download").getPaths().get(0));
        assertEquals("http://a:1/everisk/api/v4/receiver/keepalive", registry.getReceiver("keepalive").getPaths().get(0));
        // Unknown keys give null; Transport.send fails such messages without a request.
        assertNull(registry.getReceiver("unknown"));
    }

    @Test
    public void cacheStoreKeepsStringsJsonAndLongs() throws Exception {
        assertTrue(CacheStore.putCachedString("text", "héllo"));
        assertEquals("héllo", CacheStore.getCachedString("text"));
        assertTrue(CacheStore.putCachedJson("json", new JSONObject("{\"a\": 1}")));
        assertEquals(1, CacheStore.getCachedJson("json").getInt("a"));
        assertTrue(CacheStore.putCachedLong("long", -42L));
        assertEquals(-42L, CacheStore.getCachedLong("long", 7L));

        // Reading a plain string as JSON gives null rather than throwing.
        assertNull(CacheStore.getCachedJson("text"));
        // A value that is not a number falls back to the default, just like a missing key.
        assertEquals(7L, CacheStore.getCachedLong("text", 7L));
        CacheStore.clearCache("text");
        assertNull(CacheStore.getCachedString("text"));
        // A missing key gives null.
        assertNull(CacheStore.getCachedJson("missing"));
        assertEquals(7L, CacheStore.getCachedLong("missing", 7L));
    }

    @Test
    public void hashesAreMd5InTheirCase() throws Exception {
        // For the same input "abc", md5OfString gives upper-case hex and md5OfBytes lower-case.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", HashUtil.md5OfString("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.md5OfBytes("abc".getBytes(StandardCharsets.UTF_8)));
        File file = File.createTempFile("hash", ".txt");
        Files.write(file.toPath(), "27".getBytes(StandardCharsets.UTF_8));
        // resolve hashes the file's content; a missing file gives null.
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", HashUtil.resolve(file.getPath()));
        assertNull(HashUtil.resolve(file.getPath() + ".missing"));
    }

    @Test
    public void inflateUtilRoundTripsAndClosesQuietly() {
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 500; i++) {
            longText.append("line ").append(i).append('\n');
        }
        for (String text : new String[]{"", "héllo ü 漢字", longText.toString()}) {
            String encoded = InflateUtil.encodeString(text);
            // The encoded form must not contain the text's first four characters. Empty text is
            // exempt.
            assertFalse(text.length() > 0 && encoded.contains(text.substring(0, 4)));
            assertEquals(text, InflateUtil.decodeString(encoded));
        }
        // Input that is not Base64 decodes to null.
        assertNull(InflateUtil.decodeString("not base64!"));
        byte[] packed = Base64.decode(InflateUtil.encodeString(longText.toString()), Base64.DEFAULT);
        // With the last 8 bytes cut off, decoding still gives a result rather than null.
        String truncated = Base64.encodeToString(Arrays.copyOf(packed, packed.length - 8), Base64.DEFAULT);
        assertNotNull(InflateUtil.decodeString(truncated));

        // Null is accepted.
        InflateUtil.closeQuietly(null);
        List<String> closed = new ArrayList<>();
        InflateUtil.closeQuietly(new Closeable() {
            @Override
            public void close() throws IOException {
                closed.add("closed");
                throw new IOException("close fails");
            }
        });
        // close ran once, and its IOException did not escape.
        assertEquals(1, closed.size());
    }

    @Test
    public void rootCheckerCountsPathsThatExist() throws Exception {
        // createTempFile makes the file, so this path exists.
        File present = File.createTempFile("root", "su");
        assertEquals(1, RootChecker.countRooted(new String[]{present.getPath(), present.getPath() + ".missing"}));
        // A null path list counts as 0.
        assertEquals(0, RootChecker.countRooted(null));
    }

    @Test
    public void packageCheckerSeesInstalledPackages() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        info.firstInstallTime = 1234L;
        // Puts a package into Robolectric's package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        PackageChecker checker = new PackageChecker(RuntimeEnvironment.getApplication());
        assertTrue(checker.isPackageAllowed("com.example.other"));
        assertFalse(checker.isPackageAllowed("com.example.absent"));
        // getPackageStat gives the firstInstallTime, and -1 when the package is absent.
        assertEquals(1234L, PackageChecker.getPackageStat(RuntimeEnvironment.getApplication(), "com.example.other"));
        assertEquals(-1L, PackageChecker.getPackageStat(RuntimeEnvironment.getApplication(), "com.example.absent"));
    }

    @Test
    public void systemInfoRules() {
        String deviceId = SystemInfo.getDeviceId();
        assertNotNull(deviceId);
        // The second call gives the same id, which is kept under the cache key "device_id".
        assertEquals(deviceId, SystemInfo.getDeviceId());
        assertEquals(deviceId, CacheStore.getCachedString("device_id"));

        assertFalse(SystemInfo.isEmulator());
        // This fingerprint counts as an emulator; Robolectric's default one does not.
        ShadowBuild.setFingerprint("generic/sdk/generic:15");
        assertTrue(SystemInfo.isEmulator());

        // Called from Helper.caller, getCallerClass gives the class that called Helper.
        assertSame(UtilitiesTest.class, Helper.caller());

        CheckerMsg message = new CheckerMsg("event", "upload", "body", false);
        // checkMessage matches both name and body bytes, and a null message never matches.
        assertTrue(SystemInfo.checkMessage("event", "body".getBytes(StandardCharsets.UTF_8), message));
        assertFalse(SystemInfo.checkMessage("event", "other".getBytes(StandardCharsets.UTF_8), message));
        assertFalse(SystemInfo.checkMessage("event", "body".getBytes(StandardCharsets.UTF_8), null));

        // setField reaches a field of the superclass; an unknown name is ignored.
        SystemInfo.setField(new ArrayList<String>(), 1, "nothing");
        CheckerMsg target = new CheckerMsg("a", "b", "c", false);
        // Sets the private header by name, then reads it back through getHeader.
        SystemInfo.setField(target, "answer", "header");
        assertEquals("answer", target.getHeader());
    }

    /** Its caller's class is what getCallerClass gives here. */
    private static final class Helper {
        static Class caller() {
            return SystemInfo.getCallerClass();
        }
    }

    @Test
    public void smallHelpersFollowTheirInput() throws Exception {
        // StatusCheck.isEnabled follows Agent's running flag.
        Agent.setRunning(true);
        assertTrue(StatusCheck.isEnabled());
        Agent.setRunning(false);
        assertFalse(StatusCheck.isEnabled());

        JSONObject json = new JSONObject("{\"a\": 1}");
        assertEquals(1, JsonFields.getJsonValue(json, "a", 5));
        assertEquals(5, JsonFields.getJsonValue(json, "b", 5));
        // A null object or a missing key gives the default.
        assertEquals(5, JsonFields.getJsonValue(null, "a", 5));

        char[] text = new char[2500];
        Arrays.fill(text, 'x');
        LogPrinter.log(new String(text));
        List<Integer> lengths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Controller ")) {
            lengths.add(item.msg.length());
        }
        // 2500 characters are logged in pieces of at most 1000, all under the tag "Controller ".
        assertEquals(Arrays.asList(1000, 1000, 500), lengths);
    }
}

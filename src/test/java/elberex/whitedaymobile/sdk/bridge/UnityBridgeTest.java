/*
 * Drives UnityBridge under Robolectric the way Unity calls it, checking JSON answers, started
 * intents, gallery inserts and GamesServer contents. Host.Start before each test gives a resumed
 * activity, no Unity messages and an empty games server. Answer and Cloud turn callback answers
 * into values by idling the main looper through Host.Await. Answer takes one JSON answer; Cloud
 * gathers every cloud answer until a given status. Most tests call Init or SignIn first, since the
 * store adapter and sign-in state depend on it.
 */
package elberex.whitedaymobile.sdk.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import elberex.whitedaymobile.sdk.utils.Definition;
import example.Host;

/**
 * The elberex jobs through UnityBridge, as Unity calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest
{
    /**
     * Holds the four arguments of one ICloudListener callback so assertions can run after the call
     * ends.
     */
    private record CloudAnswer(int Status, String Key, long Time, byte[] Bytes) { }

    private Activity _activity;
    private final UnityBridge _bridge = UnityBridge.getInstance();

    @Before
    public void SetUp()
    {
        // Each test gets a fresh activity, an empty message list and a reset GamesServer, so saves
        // from one test cannot reach another.
        _activity = Host.Start();
    }

    private static JsonObject Answer(Consumer<IResultListener> call)
    {
        // A lambda cannot assign a local, so the answer goes into this one-slot array. Await idles
        // the looper until the slot is set and throws AssertionError after 20 seconds if it never
        // is.
        String[] answer = new String[1];
        call.accept(result -> answer[0] = result);
        return JsonParser.parseString(Host.Await(() -> answer[0])).getAsJsonObject();
    }

    /** A cloud listener that keeps each answer in answers. */
    private static ICloudListener Into(List<CloudAnswer> answers)
    {
        return (status, key, time, bytes) -> answers.add(new CloudAnswer(status, key, time, bytes));
    }

    /** Every answer of one cloud call, up to the one with lastStatus (any status when 0). */
    private static List<CloudAnswer> Cloud(Consumer<ICloudListener> call, int lastStatus)
    {
        // The list is synchronized because the listener may add answers from another thread while
        // Await streams over it.
        List<CloudAnswer> answers = Collections.synchronizedList(new ArrayList<>());
        call.accept(Into(answers));
        // Await treats non-null as done, so a false match is mapped to null to keep waiting. For
        // example, a load with lastStatus 201 keeps collecting 206 answers and returns once a 201
        // is in the list.
        Host.Await(() -> answers.stream().anyMatch(a -> lastStatus == 0 || a.Status() == lastStatus) ? true : null);
        return answers;
    }

    private void Init(int storeType)
    {
        // The tests below show the store type choosing the adapter: 1 gives the Play store page
        // and 0 the ONE store page.
        Answer(listener -> _bridge.InitPlugin("{\"StoreType\":" + storeType + "}", listener));
    }

    private void SignIn()
    {
        // Sign-in needs an initialised plug-in, so the Google store is set up first.
        Init(1);
        Answer(_bridge::SignIn);
    }

    @Test
    public void InitPluginAnswersTheDevice()
    {
        Settings.Secure.putString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        // The number is set on the shadow telephony service, but the adapter reads it only once
        // READ_PHONE_NUMBERS is granted.
        shadowOf((TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");

        JsonObject res = Answer(listener -> _bridge.InitPlugin("{\"StoreType\":1}", listener));
        assertEquals(0, res.get("StatusCode").getAsInt());
        assertEquals("device-7", res.get("DeviceID").getAsString());
        assertEquals("US", res.get("Country").getAsString());
        // Without the permission the adapter answers an empty string rather than the number.
        assertEquals("", res.get("PhoneNumber").getAsString());

        shadowOf(_activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        // StoreType 0 also answers the device, because the ONE store adapter inherits InitPlugin
        // unchanged.
        res = Answer(listener -> _bridge.InitPlugin("{\"StoreType\":0}", listener));
        assertEquals("01012345678", res.get("PhoneNumber").getAsString());
    }

    @Test
    public void GoogleStoreOpensPlayAndIsRefusedItsLicence()
    {
        Init(1);
        _bridge.OpenAppStore("kr.co.game");
        Intent intent = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=kr.co.game", intent.getDataString());

        JsonObject res = Answer(_bridge::LicenseCheck);
        // A refusal maps to Failed, which the test expects as 500, and the message carries
        // dontAllow's reason.
        assertEquals(500, res.get("StatusCode").getAsInt());
        assertEquals("dontAllow 561", res.get("Message").getAsString());
        // PackageName is set only on a grant; Gson leaves null fields out by default, so the key
        // is absent.
        assertFalse(res.has("PackageName"));
    }

    @Test
    public void OneStoreOpensItsPageAndIsRefusedItsLicence()
    {
        Init(0);
        _bridge.OpenAppStore("0000123456");
        assertEquals("onestore://common/product/0000123456", shadowOf(_activity).getNextStartedActivity().getDataString());

        JsonObject res = Answer(_bridge::LicenseCheck);
        assertEquals(500, res.get("StatusCode").getAsInt());
        assertEquals("denied", res.get("Message").getAsString());
    }

    @Test
    public void UploadImagePutsTheFileInTheGallery() throws Exception
    {
        Init(1);
        File image = new File(Files.createTempDirectory("img").toFile(), "shot.png");
        Files.write(image.toPath(), new byte[] { 7, 7, 7 });

        assertTrue(_bridge.UploadImage(image.getPath(), "Title", "Description"));
        // A missing file returns false before any insert, so only one insert statement is recorded
        // below.
        assertFalse(_bridge.UploadImage(image.getPath() + ".missing", "Title", "Description"));

        List<ContentValues> inserts = shadowOf(_activity.getContentResolver()).getInsertStatements().stream()
                .map(s -> s.getContentValues()).collect(Collectors.toList());
        assertEquals(1, inserts.size());
        assertEquals("Title", inserts.get(0).getAsString(MediaStore.Images.Media.TITLE));
        assertEquals("Description", inserts.get(0).getAsString(MediaStore.Images.Media.DESCRIPTION));
        // The MIME type is guessed from the .png file name by URLConnection.
        assertEquals("image/png", inserts.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void OpenAppDetailsSettingsOpensThisApp()
    {
        Init(1);
        _bridge.OpenAppDetailsSettings();
        Intent intent = shadowOf(_activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // Uri.fromParts with a null fragment yields "package:" followed by the package name.
        assertEquals("package:" + _activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void SignInThroughPlayGames()
    {
        Init(1);
        assertFalse(Answer(_bridge::IsSignedIn).get("IsSignIn").getAsBoolean());

        JsonObject res = Answer(_bridge::SignIn);
        assertEquals(0, res.get("StatusCode").getAsInt());
        assertTrue(res.get("IsSignIn").getAsBoolean());
        assertTrue(Answer(_bridge::IsSignedIn).get("IsSignIn").getAsBoolean());

        // SignOut runs the sign-in client and answers its state.
        assertTrue(Answer(_bridge::SignOut).get("IsSignIn").getAsBoolean());
    }

    @Test
    public void ScreensOpenOnlyOnceSignedIn()
    {
        Init(1);
        _bridge.ShowAchievementsUI();
        _bridge.ShowLeaderboardUI();
        // Await with a constant true returns after one looper idle, so posted work runs before the
        // test checks that nothing started.
        Host.Await(() -> true);
        assertNull(shadowOf(_activity).getNextStartedActivityForResult());

        Answer(_bridge::SignIn);
        _bridge.ShowAchievementsUI();
        // Each screen starts only after looper work, so Await polls until it appears; the two
        // screens use different request codes.
        assertEquals(9003, Host.Await(() -> shadowOf(_activity).getNextStartedActivityForResult()).requestCode);
        _bridge.ShowLeaderboardUI();
        assertEquals(9004, Host.Await(() -> shadowOf(_activity).getNextStartedActivityForResult()).requestCode);
    }

    @Test
    public void ReportsReachTheGameCenterOnceSignedIn()
    {
        Init(1);
        _bridge.ReportScore("{\"KeyID\":\"board\",\"ValueData\":120}");
        // Before sign-in the report leaves no score in GamesServer.
        assertNull(GamesServer.BestScore("board"));

        SignIn();
        _bridge.ReportScore("{\"KeyID\":\"board\",\"ValueData\":120}");
        _bridge.ReportAchievement("{\"KeyID\":\"first_ending\",\"ValueData\":2}");
        // These asserts run without Await, so they rely on the reports reaching GamesServer before
        // the calls return.
        assertEquals(Long.valueOf(120), GamesServer.BestScore("board"));
        assertTrue(GamesServer.IsUnlocked("first_ending"));
        assertEquals(2, GamesServer.Steps("first_ending"));
    }

    @Test
    public void SaveToCloudThenLoadFromCloudGivesTheBytesBack()
    {
        SignIn();
        byte[] bytes = { 4, 5, 6 };

        CloudAnswer saved = Cloud(listener -> _bridge.SaveToCloud("slot", 4200L, bytes, listener), 0).get(0);
        assertEquals(200, saved.Status());
        // One save writes the same bytes and played time under both the given key and save_state.
        for (String name : new String[] { "slot", "save_state" })
        {
            assertArrayEquals(bytes, GamesServer.Contents(name));
            assertEquals(4200L, GamesServer.Metadata(name).getPlayedTime());
        }

        // The load runs until 201. Each 206 answer carries one found key with its played time and
        // bytes.
        List<CloudAnswer> loaded = Cloud(listener -> _bridge.LoadFromCloud("slot", listener), 201);
        List<CloudAnswer> found = loaded.stream().filter(a -> a.Status() == 206).collect(Collectors.toList());
        assertEquals(1, found.size());
        assertEquals("slot", found.get(0).Key());
        assertEquals(4200L, found.get(0).Time());
        assertArrayEquals(bytes, found.get(0).Bytes());
        assertEquals(201, loaded.get(loaded.size() - 1).Status());
        // The loaded snapshot is closed again afterwards.
        assertFalse(GamesServer.IsOpen("slot"));
    }

    @Test
    public void ASaveDuringALoadWritesOnlyItsOwnKeys()
    {
        SignIn();
        Cloud(listener -> _bridge.SaveToCloud("slot", 1L, new byte[] { 1 }, listener), 0);

        List<CloudAnswer> loaded = Collections.synchronizedList(new ArrayList<>());
        List<CloudAnswer> saved = Collections.synchronizedList(new ArrayList<>());
        // The load and the save start back to back without waiting, so their work overlaps.
        _bridge.LoadFromCloud("slot", Into(loaded));
        _bridge.SaveToCloud("next", 2L, new byte[] { 2 }, Into(saved));
        // The wait ends only when the save has answered and the load has reached its final 201.
        Host.Await(() -> !saved.isEmpty() && loaded.stream().anyMatch(a -> a.Status() == 201) ? true : null);

        assertEquals(200, saved.get(0).Status());
        assertArrayEquals(new byte[] { 2 }, GamesServer.Contents("next"));
        assertArrayEquals(new byte[] { 2 }, GamesServer.Contents("save_state"));
        // The overlapping save writes its own key and save_state, and none of the old keys.
        for (String old : Definition.OldCloudSaveKeys)
        {
            assertNull(GamesServer.Contents(old));
        }
        // The overlapping save's key does not show up among the load's finds.
        assertEquals(List.of("slot"), loaded.stream().filter(a -> a.Status() == 206).map(CloudAnswer::Key).collect(Collectors.toList()));
    }

    @Test
    public void CheckForCloudSaveReadsTheSaveState()
    {
        SignIn();
        // With no save yet, the check answers 26570 instead of 200.
        assertEquals(26570, Cloud(_bridge::CheckForCloudSave, 0).get(0).Status());
        Cloud(listener -> _bridge.SaveToCloud("slot", 77L, new byte[] { 1 }, listener), 0);

        CloudAnswer check = Cloud(_bridge::CheckForCloudSave, 0).get(0);
        assertEquals(200, check.Status());
        assertEquals("save_state", check.Key());
        assertEquals(77L, check.Time());
        assertArrayEquals(new byte[] { 1 }, check.Bytes());
        // The check's save_state snapshot is closed after reading.
        assertFalse(GamesServer.IsOpen("save_state"));
    }

    @Test
    public void DeleteFromCloudRemovesTheSnapshot()
    {
        SignIn();
        Cloud(listener -> _bridge.SaveToCloud("slot", 1L, new byte[] { 1 }, listener), 0);

        CloudAnswer deleted = Cloud(listener -> _bridge.DeleteFromCloud("slot", listener), 0).get(0);
        assertEquals(200, deleted.Status());
        assertNull(GamesServer.Contents("slot"));
        // Deleting removes only the named key; save_state keeps the earlier bytes.
        assertArrayEquals(new byte[] { 1 }, GamesServer.Contents("save_state"));

        // Deleting a key that no longer exists answers 26570, the same status as the empty check.
        assertEquals(26570, Cloud(listener -> _bridge.DeleteFromCloud("slot", listener), 0).get(0).Status());
    }

    @Test
    public void LoadFromCloudSkipsOldKeysOnceTheNewSaveIsFound()
    {
        SignIn();
        Cloud(listener -> _bridge.SaveToCloud("autosave", 1L, new byte[] { 1 }, listener), 0);
        Cloud(listener -> _bridge.SaveToCloud("wdmsavedata", 2L, new byte[] { 2 }, listener), 0);

        List<String> found = Cloud(listener -> _bridge.LoadFromCloud("wdmsavedata", listener), 201).stream()
                .filter(a -> a.Status() == 206).map(CloudAnswer::Key).collect(Collectors.toList());
        // Loading wdmsavedata reports it alone, so autosave is skipped once it is found.
        assertEquals(List.of("wdmsavedata"), found);

        found = Cloud(listener -> _bridge.LoadFromCloud("slot", listener), 201).stream()
                .filter(a -> a.Status() == 206).map(CloudAnswer::Key).collect(Collectors.toList());
        // Loading an absent slot falls back to autosave, and wdmsavedata is not reported.
        assertEquals(List.of("autosave"), found);
    }

    @Test
    public void ConflictKeepsTheNewerSnapshotAndTheFirstOnATie()
    {
        // The adapter is built directly so its conflict handling can be called without a client or
        // sign-in.
        UnityBridgeAdapterGameCenter gameCenter = new UnityBridgeAdapterGameCenter();
        // The snapshots share the name "c" and differ only in their last metadata argument and
        // their bytes.
        Snapshot older = new Snapshot(new SnapshotMetadata("c", "", 0, 100), new byte[] { 1 });
        Snapshot newer = new Snapshot(new SnapshotMetadata("c", "", 0, 200), new byte[] { 2 });
        Snapshot same = new Snapshot(new SnapshotMetadata("c", "", 0, 100), new byte[] { 3 });

        Task<Snapshot> task = gameCenter.processSnapshotOpenResult(
                new SnapshotsClient.DataOrConflict<>(null, new SnapshotsClient.SnapshotConflict("id", older, newer)), 0);
        Host.Await(() -> task.isComplete() ? true : null);
        // Of 100 and 200, the snapshot with 200 wins, so its bytes {2} are written.
        assertArrayEquals(new byte[] { 2 }, GamesServer.Contents("c"));

        Task<Snapshot> tie = gameCenter.processSnapshotOpenResult(
                new SnapshotsClient.DataOrConflict<>(null, new SnapshotsClient.SnapshotConflict("id", older, same)), 0);
        Host.Await(() -> tie.isComplete() ? true : null);
        // On a tie at 100 the first snapshot of the conflict is kept, giving {1} rather than {3}.
        assertArrayEquals(new byte[] { 1 }, GamesServer.Contents("c"));
    }
}

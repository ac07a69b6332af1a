/*
 * Drives GoogleServiceHelper's games and cloud calls against the in-memory GamesServer, with each
 * test starting from a player signed in under request code 9001. Answers reach Unity as
 * UnityPlayer messages such as UILobby.OnCloudSaveSuccess(); the tests wait for them with
 * Host.AwaitMessage and then clear them, so the next call's answer is the first one seen. Files
 * live in a fresh temporary folder, and save and load take keys, paths and removed keys joined by
 * a pipe and paired by position. The save_state snapshot is expected to hold 0 while a save is
 * under way, and 1 with the played time once it has finished.
 */
package kr.co.lorrelio.whiteday.gms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesServer;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import example.Host;
import kr.co.lorrelio.whiteday.testclasses.TestThread;
import kr.co.lorrelio.whiteday.utilities.SaveData;
import kr.co.lorrelio.whiteday.utilities.SaveDataBuilder;

/**
 * GoogleServiceHelper's games and cloud jobs for a signed-in player, as Unity calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest
{
    private Activity _activity;
    private GoogleServiceHelper _helper;
    private File _dir;

    @Before
    public void SetUp() throws Exception
    {
        _activity = Host.Start();
        _helper = new GoogleServiceHelper(_activity);
        _helper.SetGPGGameObject("GPG");
        _helper.GoogleSignIn();
        // Answers the sign-in screen with a picked account under 9001, the request code
        // GoogleSignIn used.
        _helper.handleActivityResult(9001, Activity.RESULT_OK, Host.SignInAnswer(_activity, "player@example.com"));
        Host.AwaitMessage("OnReceiveConnect");
        // Drops the connect answer so each test sees only its own messages.
        UnityPlayer.Messages.clear();
        _dir = Files.createTempDirectory("cloud").toFile();
    }

    private File Write(String name, String text) throws Exception
    {
        File file = new File(_dir, name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** The first answer of the save or load chain, then clears the messages. */
    private static String Answer(String method)
    {
        // Matches the success, the failure or the load check, so one helper serves SaveToCloud,
        // LoadFromCloud and CheckCloudLoad.
        String message = Host.AwaitMessage(method + "Success", method + "Fail", "OnCloudLoadCheck");
        UnityPlayer.Messages.clear();
        return message;
    }

    private Intent StartedForResult(int requestCode)
    {
        // Polls until the activity has started something for a result, then checks its request
        // code.
        ShadowActivity.IntentForResult started = Host.Await(() -> shadowOf(_activity).getNextStartedActivityForResult());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    @Test
    public void GamesCallsReachAchievementsAndLeaderboards()
    {
        // The stub clients record the achievement's unlock and steps and the board's best score in
        // GamesServer.
        _helper.pushAchievement("first_ending", 3);
        _helper.pushLeaderboard("board", 900L);
        assertTrue(GamesServer.IsUnlocked("first_ending"));
        assertEquals(3, GamesServer.Steps("first_ending"));
        assertEquals(Long.valueOf(900), GamesServer.BestScore("board"));

        // Both screens are expected under request code 5001 and are told apart by the intent's
        // action.
        _helper.onShowAchievementsRequested();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", StartedForResult(5001).getAction());
        _helper.onShowLeaderboardsRequested();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", StartedForResult(5001).getAction());
    }

    @Test
    public void OnShowSnapshotsStartsTheSavedGamesScreen()
    {
        _helper.OnShowSnapshots("Saves", true, false, 5);
        // Only the title and the maximum count are checked, through the intent's extras.
        Intent intent = StartedForResult(9002);
        assertEquals("Saves", intent.getStringExtra("title"));
        assertEquals(5, intent.getIntExtra("maxSnapshots", 0));
    }

    @Test
    public void SaveToCloudStoresTheFilesBetweenTheMarkersAndDeletesTheRemoves() throws Exception
    {
        // Creates old_slot so that the next save has a saved game to remove.
        _helper.SaveToCloud("old_slot", Write("old.dat", "old").getPath(), "", 1L);
        assertEquals("UILobby.OnCloudSaveSuccess()", Answer("OnCloudSave"));

        String paths = Write("a.dat", "first").getPath() + "|" + Write("b.dat", "second").getPath();
        // Removes old_slot; never_saved has no saved game, and the save is expected to succeed
        // anyway.
        _helper.SaveToCloud("slot_a|slot_b", paths, "old_slot|never_saved", 1234L);
        assertEquals("UILobby.OnCloudSaveSuccess()", Answer("OnCloudSave"));

        // Each slot gets its file's bytes, its key as description and the played time; save_state
        // ends as the single byte 1 with that played time.
        assertArrayEquals("first".getBytes(), GamesServer.Contents("slot_a"));
        assertArrayEquals("second".getBytes(), GamesServer.Contents("slot_b"));
        assertEquals("slot_b", GamesServer.Metadata("slot_b").getDescription());
        assertEquals(1234L, GamesServer.Metadata("slot_b").getPlayedTime());
        assertNull(GamesServer.Contents("old_slot"));
        assertArrayEquals(new byte[] { 1 }, GamesServer.Contents("save_state"));
        assertEquals(1234L, GamesServer.Metadata("save_state").getPlayedTime());
    }

    @Test
    public void SaveToCloudRefusesAMismatchOrAMissingFile() throws Exception
    {
        // Two keys against one path fail with 4001, and a missing file fails with 4002.
        _helper.SaveToCloud("slot_a|slot_b", Write("a.dat", "first").getPath(), "", 1L);
        assertEquals("UILobby.OnCloudSaveFail(4001)", Answer("OnCloudSave"));

        _helper.SaveToCloud("slot_a", new File(_dir, "none.dat").getPath(), "", 1L);
        assertEquals("UILobby.OnCloudSaveFail(4002)", Answer("OnCloudSave"));
        // Neither refused save wrote the save_state marker.
        assertNull(GamesServer.Contents("save_state"));
    }

    @Test
    public void CheckCloudLoadAnswersTheTickOfAFinishedSaveOnly() throws Exception
    {
        // A save that stopped after its start marker.
        SnapshotsClient client = PlayGames.getSnapshotsClient(_activity);
        // Opens save_state with create set, writes the byte 0 and commits, which leaves the marker
        // as an interrupted save would.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> open = client.open("save_state", true, 3);
        Snapshot marker = Host.Await(() -> open.isComplete() ? open.getResult().getData() : null);
        marker.getSnapshotContents().writeBytes(new byte[] { 0 });
        client.commitAndClose(marker, new SnapshotMetadataChange.Builder().build());

        _helper.CheckCloudLoad();
        // The unfinished marker makes the check fail with 4101.
        assertEquals("UILobby.OnCloudLoadFail(4101)", Answer("OnCloudLoad"));

        _helper.SaveToCloud("slot_a", Write("a.dat", "first").getPath(), "", 5678L);
        Answer("OnCloudSave");
        _helper.CheckCloudLoad();
        // After a full save the check answers with that save's played time, 5678, and save_state
        // is closed again.
        assertEquals("UILobby.OnCloudLoadCheck(5678)", Answer("OnCloudLoad"));
        assertFalse(GamesServer.IsOpen("save_state"));
    }

    @Test
    public void LoadFromCloudWritesTheSavedBytesToThePaths() throws Exception
    {
        String paths = Write("a.dat", "first").getPath() + "|" + Write("b.dat", "second").getPath();
        _helper.SaveToCloud("slot_a|slot_b", paths, "", 1L);
        Answer("OnCloudSave");

        File loadA = Write("load_a.dat", "stale");
        File loadGone = Write("load_gone.dat", "stale");
        // File.toString gives the path, so slot_a pairs with load_a.dat and gone_slot pairs with
        // load_gone.dat.
        _helper.LoadFromCloud("slot_a|gone_slot", loadA + "|" + loadGone);
        assertEquals("UILobby.OnCloudLoadSuccess()", Answer("OnCloudLoad"));

        assertArrayEquals("first".getBytes(), Files.readAllBytes(loadA.toPath()));
        // A key with no saved game removes its file.
        assertFalse(loadGone.exists());
        assertFalse(GamesServer.IsOpen("save_state") || GamesServer.IsOpen("slot_a"));
    }

    @Test
    public void LoadFromCloudStopsAtAFileItCannotWrite() throws Exception
    {
        _helper.SaveToCloud("slot_a", Write("a.dat", "first").getPath(), "", 1L);
        Answer("OnCloudSave");

        // A file holds the place of the Temp folder, so the downloaded item can't be written.
        Write("Temp", "");
        File loadA = Write("load_a.dat", "stale");
        File loadGone = Write("load_gone.dat", "stale");
        _helper.LoadFromCloud("slot_a|gone_slot", loadA + "|" + loadGone);
        // The load fails with 4003 and stops there: load_a.dat keeps its old bytes and
        // load_gone.dat is not removed.
        Host.AwaitMessage("OnCloudLoadFail");
        // Any later answer of that load would come before the next call's.
        _helper.CheckCloudLoad();
        // The check answers 1, the played time of the save above.
        Host.AwaitMessage("OnCloudLoadCheck");

        // Exactly two messages arrive, so the failed load sent nothing after its failure.
        assertEquals(List.of("UILobby.OnCloudLoadFail(4003)", "UILobby.OnCloudLoadCheck(1)"), UnityPlayer.Messages);
        assertArrayEquals("stale".getBytes(), Files.readAllBytes(loadA.toPath()));
        assertTrue(loadGone.exists());
    }

    private static SaveData TestThreadLoad(SnapshotsClient client, String key)
    {
        // A one-slot array, since the listener lambda cannot assign a local; Await ticks the
        // thread with Notify until the listener has filled it.
        SaveData[] loaded = new SaveData[1];
        TestThread thread = new TestThread(client, key, "sub");
        thread.AddListener(saveData -> loaded[0] = saveData);
        thread.Start();
        return Host.Await(() ->
        {
            thread.Notify();
            return loaded[0];
        });
    }

    @Test
    public void TestThreadLoadsOneSnapshotIntoItsSaveData() throws Exception
    {
        _helper.SaveToCloud("slot_a", Write("a.dat", "first").getPath(), "", 1L);
        Answer("OnCloudSave");
        SnapshotsClient client = PlayGames.getSnapshotsClient(_activity);

        // The thread reads the slot into Key and Contents and closes the snapshot.
        SaveData loaded = TestThreadLoad(client, "slot_a");
        assertEquals("slot_a", loaded.Key);
        assertArrayEquals("first".getBytes(), loaded.Contents);
        assertFalse(GamesServer.IsOpen("slot_a"));

        loaded = TestThreadLoad(client, "gone_slot");
        assertEquals("OnCloudLoadFail", loaded.Method);
        // A missing key gives a load failure whose code joins 4005 with the status 26570.
        assertEquals("4005|26570", loaded.ResultCode);

        // With no client the listener still gets its answer: not connected.
        assertEquals("4200", TestThreadLoad(null, "slot_a").ResultCode);
    }

    @Test
    public void OnResultDataStopsAtTheFirstResultWithAMethod() throws Exception
    {
        ArrayList<SaveData> datas = new ArrayList<>(List.of(
                new SaveDataBuilder().SetKey("a").build(),
                new SaveDataBuilder().SetMethod("OnCloudSaveFail").SetResultCode("4006|3").build(),
                new SaveDataBuilder().SetMethod("OnCloudLoadFail").SetResultCode("4102").build()));
        // Reported with state 202. The second entry is the first with a method, so only its
        // message is sent and the third is dropped.
        _helper.OnResultData(202, datas);
        // The sleep and one Await pass give any further message time to arrive before the list is
        // checked.
        Thread.sleep(500);
        Host.Await(() -> true);
        assertEquals(List.of("UILobby.OnCloudSaveFail(4006|3)"), UnityPlayer.Messages);

        UnityPlayer.Messages.clear();
        // Null datas under 201 or 401 report 4101 as a save failure or a load failure, and they do
        // so at once, since the list is checked without waiting.
        _helper.OnResultData(201, null);
        _helper.OnResultData(401, null);
        assertEquals(List.of("UILobby.OnCloudSaveFail(4101)", "UILobby.OnCloudLoadFail(4101)"), UnityPlayer.Messages);
    }
}

/*
 * Checks the OnReceiveConnect messages that GoogleServiceHelper sends to GPG on sign-in and
 * sign-out. Their ResultCode is 200 for a picked account, 500 for a cancelled or failed sign-in
 * and 600 for sign-out. The tests also check what cloud calls and screens do for a signed-out
 * player.
 */
package kr.co.lorrelio.whiteday.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import example.Host;

/**
 * GoogleServiceHelper's sign-in through Google's real sign-in library. The library keeps the
 * signed-in account for the whole JVM, so these run in name order: sign in, sign out, then what
 * needs a signed-out player, and signing in after it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoogleSignInTest
{
    private Activity _activity;
    private GoogleServiceHelper _helper;

    @Before
    public void SetUp()
    {
        _activity = Host.Start();
        _helper = new GoogleServiceHelper(_activity);
        _helper.SetGPGGameObject("GPG");
    }

    private static String Connect()
    {
        // Waits for the connect answer, then clears the messages so the next call's answer is
        // found first.
        String message = Host.AwaitMessage("OnReceiveConnect");
        UnityPlayer.Messages.clear();
        return message;
    }

    @Test
    public void A_GoogleSignInAnswersThePickedAccountOrTheCancel()
    {
        _helper.GoogleSignIn();
        // GoogleSignIn starts the sign-in screen under request code 9001.
        assertEquals(9001, shadowOf(_activity).getNextStartedActivityForResult().requestCode);

        _helper.handleActivityResult(9001, Activity.RESULT_CANCELED, new Intent());
        assertTrue(Connect().contains("\"ResultCode\":500"));

        _helper.handleActivityResult(9001, Activity.RESULT_OK, Host.SignInAnswer(_activity, "player@example.com"));
        // An OK result carrying the picked account answers 200, with ResData [true] and an empty
        // ErrorMsg.
        assertEquals("GPG.OnReceiveConnect({\"ResultCode\":200,\"ErrorMsg\":\"\",\"ResData\":[true]})", Connect());
        assertTrue(_helper.isSignedIn());
    }

    @Test
    public void B_SilentSignInAndSignOutReachTheirAnswers()
    {
        // Without the Play services app both calls fail with 17; sign-out still drops the account.
        // Each failure is answered once: the answers of the next call come right after it.
        _helper.signInSilently();
        Host.AwaitMessage("\"ResultCode\":500");
        _helper.GoogleSignOut();
        Host.AwaitMessage("\"ResultCode\":600");
        assertFalse(_helper.isSignedIn());

        _helper.signInSilently();
        // Reads each code between a message's first colon and first comma, so
        // GPG.OnReceiveConnect({"ResultCode":500,... gives 500.
        Host.Await(() -> UnityPlayer.Messages.size() >= 3 ? true : null);
        List<String> codes = UnityPlayer.Messages.stream()
                .map(m -> m.substring(m.indexOf(':') + 1, m.indexOf(','))).collect(Collectors.toList());
        // Nothing was cleared, so both silent sign-in failures and the sign-out answer are in the
        // list in call order.
        assertEquals(List.of("500", "600", "500"), codes);
    }

    @Test
    public void C_CloudCallsAndScreensNeedASignedInPlayer()
    {
        _helper.onShowAchievementsRequested();
        _helper.onShowLeaderboardsRequested();
        _helper.OnShowSnapshots("Saves", true, false, 5);
        // With no account, none of the three screens is started.
        assertNull(shadowOf(_activity).getNextStartedActivityForResult());

        _helper.SaveToCloud("slot", "/no/file", "", 1L);
        // The path does not exist, yet the answer is 4200 rather than a missing-file failure, so
        // the sign-in check comes first.
        assertEquals("UILobby.OnCloudSaveFail(4200)", Host.AwaitMessage("OnCloudSave"));

        _helper.LoadFromCloud("slot", "/no/file");
        assertEquals("UILobby.OnCloudLoadFail(4200)", Host.AwaitMessage("OnCloudLoad"));
    }

    @Test
    public void D_SigningInAfterARefusedSaveLetsTheNextSaveThrough() throws Exception
    {
        File file = File.createTempFile("slot", ".dat");
        Files.write(file.toPath(), "saved".getBytes());

        assertFalse(_helper.isSignedIn());
        _helper.SaveToCloud("slot", file.getPath(), "", 9L);
        assertEquals("UILobby.OnCloudSaveFail(4200)", Host.AwaitMessage("OnCloudSave"));
        UnityPlayer.Messages.clear();

        _helper.GoogleSignIn();
        _helper.handleActivityResult(9001, Activity.RESULT_OK, Host.SignInAnswer(_activity, "late@example.net"));
        assertTrue(Connect().contains("\"ResultCode\":200"));
        assertTrue(_helper.isSignedIn());

        // The refused save left nothing behind that blocks the same call once another account is
        // signed in.
        _helper.SaveToCloud("slot", file.getPath(), "", 9L);
        assertEquals("UILobby.OnCloudSaveSuccess()", Host.AwaitMessage("OnCloudSave"));
    }
}

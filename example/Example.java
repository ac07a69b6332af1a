/*
 * Runs both plug-ins end to end under Robolectric in the order a game would call them, printing
 * each answer. It first drives UnityBridge through init, licence, sign-in and three cloud calls,
 * blocking on each through Host.Await and a shared one-slot array. It then drives
 * GoogleServiceHelper through sign-in and a two-file cloud save, check and load, waiting each time
 * for a matching message in UnityPlayer.Messages. Each step starts only after the previous answer
 * arrives, so later calls see the sign-in and saves made before them.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import elberex.whitedaymobile.sdk.bridge.ICloudListener;
import elberex.whitedaymobile.sdk.bridge.UnityBridge;
import kr.co.lorrelio.whiteday.gms.GoogleServiceHelper;

/**
 * Plays Unity's part: calls the plug-in as a game would and prints what comes back. Run it with
 * the README's example command; it is not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    /**
     * Every printed line has the form "call -> answer".
     */
    private static void Print(String call, Object answer)
    {
        System.out.println(call + " -> " + answer);
    }

    /** Prints each cloud answer; the answer that ends the call is kept. */
    private static ICloudListener Cloud(String call, int lastStatus, String[] last)
    {
        // The listener prints every answer but sets last[0] only on the answer that ends the call.
        // With lastStatus 0 that is the first answer. With 201, the answers before it are printed
        // while Host.Await keeps waiting.
        return (status, data, size, bytes) ->
        {
            Print(call, status + " key=" + data + " time=" + size + " bytes=" + Arrays.toString(bytes));
            if (lastStatus == 0 || status == lastStatus)
            {
                last[0] = call;
            }
        };
    }

    @Test
    public void Run() throws Exception
    {
        Activity activity = Host.Start();
        // InitPlugin reads ANDROID_ID for its DeviceID, so this makes the printed device ID fixed.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");

        System.out.println("== elberex SDK: UnityBridge");
        UnityBridge bridge = UnityBridge.getInstance();
        bridge.InitPlugin("{\"StoreType\":1}", r -> Print("InitPlugin", r));
        bridge.LicenseCheck(r -> Print("LicenseCheck", r));

        // A lambda cannot assign a local variable, so the answer goes through this one-element
        // array, which Host.Await polls until it is non-null.
        String[] last = new String[1];
        bridge.SignIn(r -> last[0] = r);
        Print("SignIn", Host.Await(() -> last[0]));

        // Clearing the slot makes the next Await wait for this call's answer rather than return
        // the previous one at once.
        last[0] = null;
        bridge.SaveToCloud("slot", 4200L, new byte[] { 1, 2, 3 }, Cloud("SaveToCloud", 0, last));
        Host.Await(() -> last[0]);
        last[0] = null;
        bridge.LoadFromCloud("slot", Cloud("LoadFromCloud", 201, last));
        Host.Await(() -> last[0]);
        last[0] = null;
        bridge.CheckForCloudSave(Cloud("CheckForCloudSave", 0, last));
        Host.Await(() -> last[0]);

        System.out.println("== lorrelio plug-in: GoogleServiceHelper");
        GoogleServiceHelper helper = new GoogleServiceHelper(activity);
        helper.SetGPGGameObject("UILobby");
        helper.GoogleSignIn();
        Print("GoogleSignIn started request", shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The sign-in screen's result is fed back by hand: Host.SignInAnswer saves the account and
        // returns the result Intent.
        helper.handleActivityResult(9001, Activity.RESULT_OK, Host.SignInAnswer(activity, "player@example.com"));
        Host.AwaitMessage("OnReceiveConnect");

        File dir = Files.createTempDirectory("example").toFile();
        File a = new File(dir, "a.dat");
        File b = new File(dir, "b.dat");
        Files.write(a.toPath(), "first file".getBytes());
        Files.write(b.toPath(), "second file".getBytes());
        // Keys and file paths are joined with '|' and paired by position, so slot_a takes a.dat
        // and slot_b takes b.dat.
        helper.SaveToCloud("slot_a|slot_b", a + "|" + b, "", 1234L);
        // Waiting on the failure message too lets a failed save end the wait instead of running
        // into Await's timeout.
        Host.AwaitMessage("OnCloudSaveSuccess", "OnCloudSaveFail");

        helper.CheckCloudLoad();
        Host.AwaitMessage("OnCloudLoadCheck", "OnCloudLoadFail");

        File loadA = new File(dir, "load/a.dat");
        File loadB = new File(dir, "load/b.dat");
        // Only the folder is made here; the load writes both files into it.
        loadA.getParentFile().mkdirs();
        helper.LoadFromCloud("slot_a|slot_b", loadA + "|" + loadB);
        Host.AwaitMessage("OnCloudLoadSuccess", "OnCloudLoadFail");
        Print("loaded a.dat", new String(Files.readAllBytes(loadA.toPath())));
        Print("loaded b.dat", new String(Files.readAllBytes(loadB.toPath())));
        // The count covers every message since Host.Start cleared the list.
        Print("Unity received", UnityPlayer.Messages.size() + " messages");
    }
}

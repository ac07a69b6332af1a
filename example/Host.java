package example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.function.Supplier;

/**
 * The host's part that Unity and Google's sign-in screen play in a game, under Robolectric: the
 * activity, its Play services meta-data, waiting on the main looper, and the sign-in screen's answer.
 */
public final class Host
{
    private Host() { }

    /** A resumed activity as UnityPlayer.currentActivity, with an empty games server and no messages. */
    public static Activity Start()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A game's manifest carries this, merged from Google's library.
        ApplicationInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putInt("com.google.android.gms.version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);

        UnityPlayer.currentActivity = activity;
        UnityPlayer.Messages.clear();
        GamesServer.Reset();
        return activity;
    }

    /** Idles the main looper until answer gives non-null, for at most 20 seconds. */
    public static <T> T Await(Supplier<T> answer)
    {
        long end = System.currentTimeMillis() + 20000;

        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            T value = answer.get();
            if (value != null)
            {
                return value;
            }
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                break;
            }
        }
        throw new AssertionError("no answer in time");
    }

    /** Waits for the first message to Unity that contains one of parts. */
    public static String AwaitMessage(String... parts)
    {
        return Await(() ->
        {
            synchronized (UnityPlayer.Messages)
            {
                return UnityPlayer.Messages.stream()
                        .filter(m -> Arrays.stream(parts).anyMatch(m::contains)).findFirst().orElse(null);
            }
        });
    }

    /**
     * Answers the sign-in screen as Google's does when the player picks email: it saves the account
     * and returns it in the result Intent.
     */
    public static Intent SignInAnswer(Activity activity, String email)
    {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccountAndScopes(
                new Account(email, "com.google"), Games.SCOPE_GAMES, Drive.SCOPE_APPFOLDER);

        // Saved through the library's per-process record (zbn in 20.7.0), as its sign-in screen does:
        // writing only its Storage leaves a record read before sign-in with no account.
        zbn.zbc(activity).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, account);
        return new Intent().putExtra("googleSignInAccount", account);
    }
}

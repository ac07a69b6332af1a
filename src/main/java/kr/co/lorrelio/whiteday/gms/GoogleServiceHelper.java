/*
 * Connects a Unity game to Google Play Games sign-in, achievements, leaderboards and
 * snapshot-based cloud saves, and reports results back through UnityPlayer.UnitySendMessage.
 * Interactive sign-in through handleActivityResult and silent sign-in both end in onConnected,
 * which builds the per-account clients that the other methods need; onDisconnected drops them
 * again. Cloud work runs as a chain of ThreadPool batches: each ThreadCall_ method starts one
 * batch tagged with a request state and this object as callback, and OnResultData picks the next
 * batch from that state. Save and load share the key, path, remove and content arrays and
 * mCloudSaveTimeSeconds, and later steps read them when they run, so one chain has to finish
 * before the next is started.
 */
package kr.co.lorrelio.whiteday.gms;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kr.co.lorrelio.whiteday.threads.ThreadCheck;
import kr.co.lorrelio.whiteday.threads.ThreadDelete;
import kr.co.lorrelio.whiteday.threads.ThreadLoad;
import kr.co.lorrelio.whiteday.threads.ThreadPool;
import kr.co.lorrelio.whiteday.threads.ThreadPoolCallback;
import kr.co.lorrelio.whiteday.threads.ThreadSave;
import kr.co.lorrelio.whiteday.utilities.Definition;
import kr.co.lorrelio.whiteday.utilities.SaveData;
import kr.co.lorrelio.whiteday.utilities.Util;

public class GoogleServiceHelper implements ThreadPoolCallback{

    /**
     * Built once in the constructor from the games sign-in defaults plus the games and app-folder
     * Drive scopes, and used for interactive sign-in, silent sign-in and sign-out.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleSignInAccount mSignedInAccount = null;
    /**
     * This client and the three below are made in onConnected from the signed-in account and set
     * to null in onDisconnected; the achievement, leaderboard and snapshot UI methods return early
     * while their client is null.
     */
    private SnapshotsClient mSnapshotsClient = null;
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    private PlayersClient mPlayersClient;
    /**
     * Bound to the main looper; OnReceive_FinishLoad posts its rename-failure message through it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Name of the Unity GameObject that receives sign-in results; SetGPGGameObject has to be
     * called before any sign-in so those messages have a target.
     */
    private String mGPGGameObject;
    /**
     * Set from the tick passed to SaveToCloud and written with every snapshot of that save; a
     * successful check replaces it with the save time read from the cloud.
     */
    private long mCloudSaveTimeSeconds;
    private String mTempFileDir;
    /**
     * -1 means no status. It is reset at the start of each save and load, and OnReceive_LoadDatas
     * appends it to its failure code through GetStatusCodeMessage.
     */
    private int mSnapshotStatusCode = -1;
    private Activity _mainActivity;

    /**
     * Only prepares the sign-in client; nothing is signed in until GoogleSignIn or signInSilently
     * is called.
     */
    public GoogleServiceHelper(Activity activity){
        _mainActivity = activity;

        mGoogleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Games.SCOPE_GAMES)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());
    }

    /**
     * Releases the activity and the game clients when the object is collected; RESULT_NONE keeps
     * onDisconnected from sending a message to Unity at that point.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        _mainActivity = null;
        onDisconnected(Definition.RESULT_NONE, "");
    }

    public void SetGPGGameObject(String gameObject){
        mGPGGameObject = gameObject;
    }

    /**
     * Takes the arguments of the activity's onActivityResult; only RC_SIGN_IN is acted on, and
     * every other request code falls through the switch untouched.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Definition.RC_SIGN_IN:
                Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(data);

                try {
                    // getResult throws ApiException for a failed or cancelled sign-in, which
                    // becomes a RESULT_ERROR_SIGN_IN message; a null or empty exception text is
                    // replaced so Unity never gets an empty message.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onConnected(account);
                } catch (ApiException apiException) {
                    String message = apiException.getMessage();
                    if (message == null || message.isEmpty()) {
                        message = "RC_SIGN_IN Error";
                    }
                    onDisconnected(Definition.RESULT_ERROR_SIGN_IN, message);
                }

                break;
        }
    }

    /**
     * The result returns later through handleActivityResult under RC_SIGN_IN.
     */
    public void GoogleSignIn() {
        _mainActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), Definition.RC_SIGN_IN);
    }

    public void GoogleSignOut() {
        Util.LogByGentlebreeze("signOut()");

        // isSignedIn asks GoogleSignIn for the cached account rather than reading this object's
        // fields.
        if (!isSignedIn()) {
            Util.LogByGentlebreeze("signOut() called, but was not signed in!");
            return;
        }

        // The complete listener is registered with the activity, so the Tasks API removes it if
        // the activity stops before sign-out finishes.
        mGoogleSignInClient.signOut().addOnCompleteListener(_mainActivity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Util.LogByGentlebreeze("signOut(): success");
                            onDisconnected(Definition.RESULT_SUCCESS, "");
                        } else {
                            // Either branch goes through onDisconnected, so the game clients are
                            // cleared whether sign-out succeeded or not; only the code and text
                            // sent to Unity differ.
                            onDisconnected(Definition.RESULT_ERROR_SIGN_OUT, task.getException().getMessage());
                            Util.LogByGentlebreeze("signOut() failed");
                        }
                    }
                })
        .addOnFailureListener(new OnFailureListener(){
            @Override
            public void onFailure(Exception e){
                // The complete listener above has already answered this failure.
                Util.LogByGentlebreeze("signOut() Error");
            }
        });
    }

    /**
     * Shared end of both sign-in paths. The four clients are built first, then the current player
     * is fetched, and Unity is told of success only when that fetch succeeds; a failed fetch
     * reports RESULT_ERROR_SIGN_IN while the clients stay built.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Util.LogByGentlebreeze("onConnected(): connected to Google APIs");
        mSignedInAccount = googleSignInAccount;

        mAchievementsClient = Games.getAchievementsClient(_mainActivity, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(_mainActivity, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(_mainActivity, googleSignInAccount);
        mSnapshotsClient = Games.getSnapshotsClient(_mainActivity, googleSignInAccount);

        mPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if (task.isSuccessful()) {
                            Util.LogByGentlebreeze("signInt() Success");
                            UnityPlayer.UnitySendMessage(mGPGGameObject, Definition.GOOGLEPLAY_METHOD_SIGN, Util.ResDataToJson(Definition.RESULT_SUCCESS, true));
                        } else {
                            UnityPlayer.UnitySendMessage(mGPGGameObject, Definition.GOOGLEPLAY_METHOD_SIGN,
                                    Util.ResDataToJson(Definition.RESULT_ERROR_SIGN_IN, task.getException().getMessage(), false));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The complete listener above has already answered this failure.
                    }
                });
    }

    /**
     * Clearing the clients makes the later achievement, leaderboard and snapshot UI calls return
     * early; RESULT_NONE suppresses the message to Unity, any other code sends it with the given
     * text.
     */
    private void onDisconnected(int code, String message) {
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mPlayersClient = null;
        mSnapshotsClient = null;

        if(code != Definition.RESULT_NONE)
            UnityPlayer.UnitySendMessage(mGPGGameObject, Definition.GOOGLEPLAY_METHOD_SIGN,
                    Util.ResDataToJson(code, message, false));
    }

    /**
     * Reflects the platform's cached account, so it can be true while the clients here are still
     * null; the push methods below therefore also check their client.
     */
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(_mainActivity) != null;
    }

    /**
     * Needs no UI; success continues in onConnected, and failure sends RESULT_ERROR_SIGN_IN with
     * the exception text to Unity.
     */
    public void signInSilently() {
        Util.LogByGentlebreeze("signInSilently()");

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(_mainActivity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Util.LogByGentlebreeze("signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Util.LogByGentlebreeze("signInSilently(): failure" + task.getException());
                            onDisconnected(Definition.RESULT_ERROR_SIGN_IN, task.getException().getMessage());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The complete listener above has already answered this failure.
                    }
                });
    }

    /**
     * Sends both unlock and increment for the same id without waiting on either task; nothing
     * happens when not signed in or before onConnected has built the client.
     */
    public void pushAchievement(String id, int amount){
        if(isSignedIn()){
            if(mAchievementsClient != null) {
                mAchievementsClient.unlock(id);
                mAchievementsClient.increment(id, amount);
            }
        }
    }

    /**
     * Submits the score without waiting on the task; nothing happens when not signed in or before
     * onConnected has built the client.
     */
    public void pushLeaderboard(String id, long amount){
        if(isSignedIn()){
            if(mLeaderboardsClient != null)
                mLeaderboardsClient.submitScore(id, amount);
        }
    }

    /**
     * Does nothing until onConnected has made the client. Failures are swallowed, so Unity gets no
     * feedback.
     */
    public void onShowAchievementsRequested() {
        if(mAchievementsClient == null)
            return;

        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        _mainActivity.startActivityForResult(intent, Definition.RC_UNUSED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    /**
     * Opens the all-leaderboards screen under RC_UNUSED; nothing happens before onConnected, and a
     * failed intent fetch is ignored.
     */
    public void onShowLeaderboardsRequested() {
        if(mLeaderboardsClient == null)
            return;

        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        _mainActivity.startActivityForResult(intent, Definition.RC_UNUSED);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    /**
     * A one-batch chain that reads the save-state snapshot; the answer is handled in
     * OnReceive_FinishCheck.
     */
    public void CheckCloudLoad(){
        ThreadCall_Check();
    }

    /**
     * Arrays of the current save or load, parsed from separator-joined strings; later steps read
     * them by index, so keyList[n], pathList[n] and contentsBuffer[n] always describe the same
     * item.
     */
    private String[] keyList;
    private String[] pathList;
    private String[] removeKeyList;
    private byte[][] contentsBuffer;

    /**
     * Parses the three lists, reads every file fully into memory and only then starts the save
     * chain; each early exit sends exactly one failure message to Unity and starts no upload.
     */
    public void SaveToCloud(String keys, String paths, String removes, long tick) {
        if(!isSignedIn()){
            UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_SAVE_FAIL_METHOD, Definition.CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED);
            return;
        }

        mSnapshotStatusCode = -1;
        mCloudSaveTimeSeconds = tick;

        Util.LogByGentlebreeze("call saveToCloud : " + mCloudSaveTimeSeconds);

        keyList = keys.split(Definition.SEPARATOR_ANDROID);
        pathList = paths.split(Definition.SEPARATOR_ANDROID);
        removeKeyList = removes.split(Definition.SEPARATOR_ANDROID);

        // String.split drops trailing empty pieces, so length 0 only occurs when the input holds
        // nothing but separators; keys "a,b" with paths "p1" (comma as separator) gives 2 against
        // 1 and fails with CLOUD_SAVE_FAIL_INVALID_FILE_CNT.
        if(keyList.length == 0 || keyList.length != pathList.length) {
            UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_SAVE_FAIL_METHOD, Definition.CLOUD_SAVE_FAIL_INVALID_FILE_CNT);
            return;
        }

        contentsBuffer = new byte[pathList.length][];

        int idx = 0;
        for(String path : pathList) {
            File file = new File(path);

            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] buffer = new byte[(int)file.length()];
                fis.read(buffer);
                contentsBuffer[idx++] = buffer;
            } catch (IOException e){
                // A missing file and any other read error map to different failure codes; the
                // first bad file ends the save before anything is uploaded.
                if(e instanceof FileNotFoundException)
                    UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_SAVE_FAIL_METHOD, Definition.CLOUD_SAVE_FAIL_NOT_FOUND_FILE);
                else
                    UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_SAVE_FAIL_METHOD, Definition.CLOUD_SAVE_FAIL_RAISE_IOEXCEPTION);

                return;
            }
        }

        // The chain begins by writing the start marker; OnResultData advances it from there.
        ThreadCall_Save_Start();
    }

    /**
     * Checks the key and path pairs the same way as SaveToCloud, then reads the save-state
     * snapshot first; data files are fetched only if that snapshot holds the finish marker.
     */
    public void LoadFromCloud(String keys, String paths){
        Util.LogByGentlebreeze("loadFromCloud");
        if(!isSignedIn()){
            UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_LOAD_FAIL_METHOD, Definition.CLOUD_FAIL_GAME_SERVICE_NOT_CONNECTED);
            return;
        }
        mSnapshotStatusCode = -1;

        keyList = keys.split(Definition.SEPARATOR_ANDROID);
        pathList = paths.split(Definition.SEPARATOR_ANDROID);

        if(keyList.length == 0 || keyList.length != pathList.length) {
            UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_LOAD_FAIL_METHOD, Definition.CLOUD_LOAD_FAIL_INVALID_FILE_CNT);
            return;
        }

        ThreadCall_Load_Start();
    }

    /**
     * Result comes back with request code 9002, which handleActivityResult does not handle. A
     * failed task is ignored, and nothing happens until onConnected has made the client.
     */
    public void OnShowSnapshots(String title, boolean allowAddNew, boolean allowDelete, int maxRange){
        if(mSnapshotsClient == null)
            return;

        SnapshotCoordinator.getInstance().getSelectSnapshotIntent(mSnapshotsClient, title, allowAddNew, allowDelete, maxRange).addOnCompleteListener(
                new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(Task<Intent> task) {
                        if(task.isSuccessful())
                            _mainActivity.startActivityForResult(task.getResult(), Definition.RC_LIST_SAVED_GAMES);
                    }
                }
        );
    }

    /**
     * ThreadPool calls this with the state passed to ThreadStart and that batch's results, and the
     * state decides which step comes next.
     */
    @Override
    public void OnResultData(int requestState, ArrayList<SaveData> datas) {
        Util.LogByGentlebreeze("OnResultData requestState : " + requestState + " length : " + (datas == null ? 0 : datas.size()));

        // The save chain's states (2xx, and 3xx for its deletes) report a save failure; the
        // others report a load failure.
        if(datas == null) {
            if (requestState/100 == 2 || requestState/100 == 3) {
                UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_SAVE_FAIL_METHOD, "4101");
            } else {
                UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_LOAD_FAIL_METHOD, Definition.CLOUD_LOAD_FAIL_SAVE_STATE_NOT_FINISH);
            }
            return;
        }

        // The first element whose IsMethods() is true is sent to Unity with its own Method and
        // ResultCode, and the chain stops there, so no later step starts.
        int count = datas.size();
        for(int n=0; n<count; n++) {
            SaveData data = datas.get(n);

            if (data != null && data.IsMethods()) {
                UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, data.Method, data.ResultCode);
                return;
            }
        }

        // Save chain: start marker (201) -> data (202) -> deletes (301) -> finish marker (203)
        switch (requestState) {
            case Definition.REQUEST_THREAD_CHECK: OnReceive_FinishCheck(datas);
                break;
            case Definition.REQUEST_THREAD_SAVE_START:
                ThreadCall_Save_Datas();
                break;
            case Definition.REQUEST_THREAD_SAVE_DATAS:
                ThreadCall_Delete_Datas();
                break;
            case Definition.REQUEST_THREAD_SAVE_FINISH:
                OnReceive_FinishSave();
                break;
            // Deletes come before the finish marker, so the marker is written only once data and
            // deletes are done.
            case Definition.REQUEST_THREAD_DELETE_DATAS:
                ThreadCall_Save_Finish();
                break;
            case Definition.REQUEST_THREAD_LOAD_START: OnReceive_LoadDatas(datas);
                break;
            case Definition.REQUEST_THREAD_LOAD_DATAS: OnReceive_FinishLoad(datas);
                break;
        }

        Util.LogByGentlebreeze("OnResultData " + datas.size());
    }

    /**
     * Passes mSnapshotsClient as it stands, so onConnected has to have run first.
     */
    private void ThreadCall_Check(){
        Util.LogByGentlebreeze("ThreadCall_Check");

        ThreadPool threadPool = new ThreadPool();
        ThreadCheck check = new ThreadCheck(mSnapshotsClient, Definition.CLOUD_SAVE_STATE);
        threadPool.AddThread(check);

        threadPool.ThreadStart(Definition.REQUEST_THREAD_CHECK, this);
    }

    private void ThreadCall_Save_Start(){
        Util.LogByGentlebreeze("ThreadCall_Save_Start");

        ThreadPool threadPool = new ThreadPool();
        // Overwrites the state snapshot with CLOUD_SAVE_START, so a check or load that runs
        // mid-save finds no finish marker and fails instead of reading a half-written set.
        ThreadSave save = new ThreadSave(mSnapshotsClient, Definition.CLOUD_SAVE_STATE, mCloudSaveTimeSeconds, Definition.CLOUD_SAVE_START);
        threadPool.AddThread(save);

        threadPool.ThreadStart(Definition.REQUEST_THREAD_SAVE_START, this);
    }

    private void ThreadCall_Save_Datas(){
        Util.LogByGentlebreeze("ThreadCall_Save_Datas");

        ThreadPool threadPool = new ThreadPool();

        int count = keyList.length;
        for(int n=0; n<count; n++){
            // One worker per key, each uploading contentsBuffer[n] under keyList[n] with the same
            // save time.
            ThreadSave save = new ThreadSave(mSnapshotsClient, keyList[n], mCloudSaveTimeSeconds, contentsBuffer[n]);
            threadPool.AddThread(save);
        }

        threadPool.ThreadStart(Definition.REQUEST_THREAD_SAVE_DATAS, this);
    }

    private void ThreadCall_Save_Finish(){
        Util.LogByGentlebreeze("ThreadCall_Save_Finish");

        ThreadPool threadPool = new ThreadPool();
        // Rewrites the state snapshot with CLOUD_SAVE_FINISH and the save time, which
        // OnReceive_FinishCheck later reads back.
        ThreadSave save = new ThreadSave(mSnapshotsClient, Definition.CLOUD_SAVE_STATE, mCloudSaveTimeSeconds, Definition.CLOUD_SAVE_FINISH);
        threadPool.AddThread(save);

        threadPool.ThreadStart(Definition.REQUEST_THREAD_SAVE_FINISH, this);
    }

    private void ThreadCall_Delete_Datas() {
        Util.LogByGentlebreeze("ThreadCall_Delete_Datas");

        ThreadPool threadPool = new ThreadPool();

        // Empty entries are skipped, so an empty removes string, which splits into one empty key,
        // adds no delete worker.
        for(String key : removeKeyList) {
            if (key == null || key.isEmpty())
                continue;

            ThreadDelete delete = new ThreadDelete(mSnapshotsClient, key);
            threadPool.AddThread(delete);
        }

        threadPool.ThreadStart(Definition.REQUEST_THREAD_DELETE_DATAS, this);
    }

    private void ThreadCall_Load_Start(){
        Util.LogByGentlebreeze("ThreadCall_Load_Start");

        ThreadPool threadPool = new ThreadPool();
        // Reads only the state snapshot and passes no destination path.
        ThreadLoad load = new ThreadLoad(mSnapshotsClient, Definition.CLOUD_SAVE_STATE, null);
        threadPool.AddThread(load);

        threadPool.ThreadStart(Definition.REQUEST_THREAD_LOAD_START, this);
    }

    private void ThreadCall_Load_Datas(){
        Util.LogByGentlebreeze("ThreadCall_Load_Datas");

        ThreadPool threadPool = new ThreadPool();

        int count = keyList.length;
        for(int n=0; n<count; n++){
            // One loader per key and path pair, all run in one batch.
            ThreadLoad load = new ThreadLoad(mSnapshotsClient, keyList[n], pathList[n]);
            threadPool.AddThread(load);
        }

        threadPool.ThreadStart(Definition.REQUEST_THREAD_LOAD_DATAS, this);
    }

    private void OnReceive_FinishSave() {
        UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_SAVE_SUCCESS_METHOD, "");
    }

    /**
     * Reads only the first result. A null element, or contents other than the finish marker, sends
     * CLOUD_LOAD_FAIL_SAVE_STATE_NOT_FINISH; a match stores the cloud save time and sends it as a
     * decimal string, e.g. 12345 becomes "12345".
     */
    private void OnReceive_FinishCheck(ArrayList<SaveData> datas){
        SaveData data = datas.get(0);
        if(data == null) {
            UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_LOAD_FAIL_METHOD, Definition.CLOUD_LOAD_FAIL_SAVE_STATE_NOT_FINISH);
            return;
        }

        if (data.IsMethods())
            return;

        if(data.Contents != null) {
            Util.LogByGentlebreeze("OnResultData Contents " + data.Contents.length);
        } else {
            Util.LogByGentlebreeze("OnResultData Contents is null");
        }

        if (data.Contents != null && Arrays.equals(data.Contents, Definition.CLOUD_SAVE_FINISH)) {
            mCloudSaveTimeSeconds = data.SaveTime;
            UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_LOAD_CHECK_METHOD, Long.toString(mCloudSaveTimeSeconds));
        } else {
            UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_LOAD_FAIL_METHOD, Definition.CLOUD_LOAD_FAIL_SAVE_STATE_NOT_FINISH);
        }
    }

    /**
     * Same marker test as the check, but a match goes on to fetch the data files; on failure the
     * code gets the snapshot status appended, giving "<code>|" while the status is still -1.
     */
    private void OnReceive_LoadDatas(ArrayList<SaveData> datas){
        SaveData data = datas.get(0);
        if(data == null) {
            UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_LOAD_FAIL_METHOD,
                    ServiceUtils.GetStatusCodeMessage(mSnapshotStatusCode, Definition.CLOUD_LOAD_FAIL_SAVE_STATE_NOT_FINISH));
            return;
        }

        if (data.IsMethods())
            return;

        if(data.Contents != null) {
            Util.LogByGentlebreeze("OnResultData Contents " + data.Contents.length);
        } else {
            Util.LogByGentlebreeze("OnResultData Contents is null");
        }

        if (data.Contents != null && Arrays.equals(data.Contents, Definition.CLOUD_SAVE_FINISH)) {
            ThreadCall_Load_Datas();
        } else {
            UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_LOAD_FAIL_METHOD,
                    ServiceUtils.GetStatusCodeMessage(mSnapshotStatusCode, Definition.CLOUD_LOAD_FAIL_SAVE_STATE_NOT_FINISH));
        }
    }

    /**
     * Phase one writes every downloaded item into a Temp directory, and a failed write ends the
     * load there. Phase two renames each onto its destination. Destinations whose key came back
     * without contents are deleted, but only after every rename succeeded.
     */
    private void OnReceive_FinishLoad(ArrayList<SaveData> datas){
        if(datas!=null){
            // Temp sits beside the first destination: for pathList[0] = /a/b/save1 it becomes
            // /a/b/Temp.
            File file = new File(new File(pathList[0]).getParent() + "/Temp");

            if(!file.exists())
                file.mkdirs();

            mTempFileDir = file.getPath();

            ArrayList<String> removeFilePaths = new ArrayList<>();
            Map<String, String> savedInfos = new HashMap<>();

            int count = datas.size();
            for(int n=0; n<count; n++) {
                SaveData data = datas.get(n);

                if(data == null){
                    Util.LogByGentlebreeze("data is null");
                    continue;
                }

                if(data.IsContents()) {
                    try {
                        // Each item goes to a uniquely named temp file prefixed with its key, and
                        // the map pairs that temp path with its final destination.
                        String savePath = ServiceUtils.SaveFile(data.Key, mTempFileDir, data.Contents);

                        savedInfos.put(savePath, data.Path);
                        Util.LogByGentlebreeze("Load Data savePath : " + savePath +" Path : " + data.Path);
                    } catch (IOException e){
                        Util.LogByGentlebreeze("Load Data IsContents IOException : " + e.getMessage());
                        UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_LOAD_FAIL_METHOD, Definition.CLOUD_LOAD_FAIL_RAISE_IOEXCEPTION);

                        // Nothing is moved or deleted once one item fails.
                        return;
                    }
                }
                else {
                    Util.LogByGentlebreeze("Delete Data Path " + data.Path);
                    removeFilePaths.add(data.Path);
                }
            }

            Util.LogByGentlebreeze("OnResultData removeFilePaths " + removeFilePaths.size());
            Util.LogByGentlebreeze("OnResultData savedInfos " + savedInfos.size());

            // Renames run in HashMap order; on a failed rename the ones already done stay in
            // place, the rest stay in Temp and no deletions happen.
            for(Map.Entry<String, String> info : savedInfos.entrySet()){
                if(!ServiceUtils.MoveToFile(info.getKey(), info.getValue())){
                    mHandler.post(new Runnable() {
                        public void run() {
                            UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_LOAD_FAIL_METHOD, Definition.CLOUD_LOAD_FAIL_RAISE_IOEXCEPTION);
                        }
                    });

                    return;
                }
            }

            // Reached only when every rename succeeded; destination files that do not exist are
            // skipped.
            ServiceUtils.DeletePrevSaveFile(removeFilePaths);
            UnityPlayer.UnitySendMessage(Definition.SAVE_GAME_OBJECT, Definition.CLOUD_LOAD_SUCCESS_METHOD, "");
        }
    }
}

/*
 * Connects Unity-facing calls to Google Play Games: checking and requesting sign-in, opening the
 * achievement and leaderboard screens, reporting scores and achievements, and checking, loading,
 * saving and deleting saved games. Sign-in callbacks set _isAuthenticated, which the screen and
 * report methods read before doing anything. Each cloud method takes a SnapshotsClient from the
 * thread-local, fills a fresh queue with snapshot names, and hands one ThreadCompleteListener to
 * CloudTask threads from a ThreadPool. In that listener, onOneCycle polls and opens one name per
 * call, and onComplete decides when and with what the ICloudListener is answered. Every open is
 * routed through processSnapshotOpenResult so conflicts are settled before contents are read,
 * written or deleted.
 */
package elberex.whitedaymobile.sdk.bridge;

import android.content.Intent;
import android.util.Pair;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import elberex.whitedaymobile.sdk.response.CloudRes;
import elberex.whitedaymobile.sdk.response.GameCenterReq;
import elberex.whitedaymobile.sdk.response.NativeRes;
import elberex.whitedaymobile.sdk.response.SignInRes;
import elberex.whitedaymobile.sdk.tasks.CloudTask;
import elberex.whitedaymobile.sdk.threads.ThreadCompleteListener;
import elberex.whitedaymobile.sdk.threads.ThreadPool;
import elberex.whitedaymobile.sdk.utils.Definition;
import elberex.whitedaymobile.sdk.utils.Util;

/**
 * Bridges Unity calls to Play Games sign-in, achievements, leaderboards and saved games. Results
 * go back as Gson JSON or through ICloudListener. Cloud work runs on CloudTask threads that each
 * take one key from the queue of their own cloud call, so overlapping calls keep their keys apart.
 */
public class UnityBridgeAdapterGameCenter implements IUnityBridgeGameCenter
{
    /**
     * Request codes passed to startActivityForResult so the results of the achievement and
     * leaderboard screens can be told apart.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Each thread gets its own SnapshotsClient, built lazily on that thread's first get() from the
     * current Unity activity. The cloud methods call get() on the calling thread and capture the
     * client in their listeners, so the worker callbacks use that captured instance.
     */
    private static final ThreadLocal<SnapshotsClient> _threadLocalClient = new ThreadLocal<SnapshotsClient>()
    {
        @Override
        protected SnapshotsClient initialValue()
        {
            return PlayGames.getSnapshotsClient(UnityPlayer.currentActivity);
        }
    };

    /**
     * Written only inside sign-in callbacks, so it stays false until IsSignedIn, SignIn or SignOut
     * has completed once. ShowAchievementsUI, ShowLeaderboardUI, ReportAchievement and ReportScore
     * act only while it is true.
     */
    private boolean _isAuthenticated = false;

    /**
     * Turns a task exception into a (status code, message) pair. Only ApiException carries a code;
     * any other exception, and a null one from a successful task, yields (0, "").
     */
    public static Pair<Integer, String> GetExceptionCode(Exception e)
    {
        int code = 0;
        String message = "";
        if (e instanceof ApiException)
        {
            ApiException apiException = (ApiException)e;

            code = apiException.getStatusCode();
            message = apiException.getMessage();
        }
        return new Pair<>(code, message);
    }

    // Resolves conflicts by keeping the most recently modified snapshot, giving up after two retries.
    Task<Snapshot> processSnapshotOpenResult(
        SnapshotsClient.DataOrConflict<Snapshot> result, final int retryCount)
    {
        // With no conflict, the data is wrapped in an already-completed task, so both branches
        // hand continueWithTask a Task<Snapshot> and callers can chain the same way.
        if (result.isConflict() == false)
        {
            TaskCompletionSource task = new TaskCompletionSource();
            task.setResult(result.getData());
            return task.getTask();
        }
        else
        {
            SnapshotsClient.SnapshotConflict conflict = result.getConflict();
            Snapshot snapshot = conflict.getSnapshot();
            Snapshot conflictSnapshot = conflict.getConflictingSnapshot();
            Snapshot resolvedSnapshot = snapshot;
            // Example: snapshot modified at 1000 and conflicting snapshot at 2000 gives the
            // conflicting one; with equal timestamps the first snapshot is kept.
            if (snapshot.getMetadata().getLastModifiedTimestamp() <
                    conflictSnapshot.getMetadata().getLastModifiedTimestamp())
            {
                resolvedSnapshot = conflictSnapshot;
            }
            // resolveConflict goes through a client fetched from the current activity here, not
            // through the thread-local one the caller opened with.
            SnapshotsClient client = PlayGames.getSnapshotsClient(UnityPlayer.currentActivity);

            return client.resolveConflict(conflict.getConflictId(), resolvedSnapshot)
                    .continueWithTask(new Continuation<
                            SnapshotsClient.DataOrConflict<Snapshot>,
                                    Task<Snapshot>>()
                    {
                        @Override
                        public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception
                        {
                            // Callers start at retryCount 0. The check runs before the resolve
                            // result is inspected, so once retryCount has reached
                            // MAX_SNAPSHOT_RESOLVE_RETRIES the returned task fails whatever that
                            // resolve produced. Otherwise the new result is fed back in with
                            // retryCount + 1, and task.getResult() on a failed resolve also fails
                            // the chain.
                            if (retryCount >= Definition.MAX_SNAPSHOT_RESOLVE_RETRIES)
                            {
                                throw new Exception("Could not resolve snapshot conflicts");
                            }
                            return processSnapshotOpenResult(task.getResult(), retryCount + 1);
                        }
                    });
        }
    }

    //region:: public func

    @Override
    public void Init()
    {
        // Only starts the SDK. SignIn runs the same initialization itself, so it does not depend
        // on Init having been called.
        PlayGamesSdk.initialize(UnityPlayer.currentActivity);
    }

    @Override
    public void IsSignedIn(IResultListener resultListener)
    {
        GamesSignInClient client = PlayGames.getGamesSignInClient(UnityPlayer.currentActivity);

        client.isAuthenticated().addOnCompleteListener(isAuthenticatedTask ->
        {
            // A failed check counts as not signed in. The && short-circuit keeps getResult() from
            // being called on a failed task.
            _isAuthenticated = isAuthenticatedTask.isSuccessful() &&
                    isAuthenticatedTask.getResult().isAuthenticated();
            // The status code is Success even when the user is not signed in; the real sign-in
            // state travels only in isSignIn.
            SignInRes res = SignInRes.Builder()
                .isSignIn(_isAuthenticated)
                .result(Definition.Request.StatusCode.Success.GetValue())
                .build();
            String reqJson = new Gson().toJson(res);

            resultListener.onResult(reqJson);

        });
    }

    @Override
    public void SignIn(IResultListener resultListener)
    {
        // Initializing here lets SignIn work even when Init was never called.
        PlayGamesSdk.initialize(UnityPlayer.currentActivity);

        GamesSignInClient client = PlayGames.getGamesSignInClient(UnityPlayer.currentActivity);

        client.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            _isAuthenticated = isAuthenticatedTask.isSuccessful() &&
                    isAuthenticatedTask.getResult().isAuthenticated();


             // An explicit sign-in is requested only when the silent check says the user is not
             // authenticated; otherwise the current state is reported at once.
             if (_isAuthenticated == false)
             {
                 client.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>()
                 {
                     @Override
                     public void onComplete(Task<AuthenticationResult> task)
                     {
                         // On a failed sign-in task, _isAuthenticated keeps the false set by the
                         // check above, and the response below still reports Success with isSignIn
                         // false.
                         if (task.isSuccessful())
                         {
                             _isAuthenticated = task.getResult().isAuthenticated();

                             // The player lookup only logs the id and does not feed the response,
                             // which is sent right after the lookup starts; the log line may
                             // appear after Unity already has its answer.
                             PlayGames.getPlayersClient(UnityPlayer.currentActivity).
                                     getCurrentPlayer()
                                     .addOnCompleteListener(taskPlayer -> {
                                         String playerId = taskPlayer.isSuccessful() ? taskPlayer.getResult().getPlayerId() : null;
                                         Util.LogByGentlebreeze("isAuthenticated is false, playerId: " + playerId);
                                     });
                         }

                         SignInRes signInRes = SignInRes.Builder()
                                 .isSignIn(_isAuthenticated)
                                 .result(Definition.Request.StatusCode.Success.GetValue())
                                 .build();

                         String reqJson = new Gson().toJson(signInRes);

                         resultListener.onResult(reqJson);
                     }
                 });
             }
             else
             {
                 SignInRes signInRes = SignInRes.Builder()
                         .isSignIn(_isAuthenticated)
                         .result(Definition.Request.StatusCode.Success.GetValue())
                         .build();

                 String reqJson = new Gson().toJson(signInRes);

                 resultListener.onResult(reqJson);
             }
        });
    }


    @Override
    public void SignOut(IResultListener resultListener)
    {
        GamesSignInClient client = PlayGames.getGamesSignInClient(UnityPlayer.currentActivity);


        client.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                if (task.isSuccessful()) {
                    _isAuthenticated = task.getResult().isAuthenticated();

                    PlayGames.getPlayersClient(UnityPlayer.currentActivity).
                            getCurrentPlayer()
                            .addOnCompleteListener(taskPlayer -> {
                                String playerId = taskPlayer.isSuccessful() ? taskPlayer.getResult().getPlayerId() : null;
                                Util.LogByGentlebreeze("isAuthenticated is false, playerId: " + playerId);
                            });
                }

                // If the task failed, _isAuthenticated keeps whatever value it had before, and
                // that value is what isSignIn carries.
                SignInRes signInRes = SignInRes.Builder()
                        .isSignIn(_isAuthenticated)
                        .result(Definition.Request.StatusCode.Success.GetValue())
                        .build();

                String reqJson = new Gson().toJson(signInRes);

                resultListener.onResult(reqJson);
            }
        });
    }

    @Override
    public void ShowAchievementsUI()
    {
        if (_isAuthenticated == false)
        {

        }
        else
        {
            // Only a success listener is attached, so if the intent cannot be fetched nothing is
            // launched and the caller gets no signal.
            AchievementsClient client = PlayGames.getAchievementsClient(UnityPlayer.currentActivity);

            client.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    UnityPlayer.currentActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                }
            });
        }
    }

    @Override
    public void ShowLeaderboardUI()
    {
        if (_isAuthenticated == false)
        {

        }
        else
        {
            LeaderboardsClient client = PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity);

            client.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    UnityPlayer.currentActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                }
            });
        }
    }

    @Override
    public void ReportAchievement(String reqJson)
    {
        // Reports are dropped silently, with no callback, while not authenticated.
        if (_isAuthenticated == false)
        {
            return ;
        }

        // The JSON supplies KeyID as the achievement or leaderboard id and ValueData as the amount
        // or score.
        GameCenterReq gcReq = GameCenterReq.GetObjectFromJson(reqJson);

        AchievementsClient achievementsClient = PlayGames.getAchievementsClient(UnityPlayer.currentActivity);

        // These calls are fire-and-forget: no listeners are attached to the returned tasks, so
        // their outcomes never reach Unity.
        achievementsClient.unlock(gcReq.KeyID);



        PlayGames.getAchievementsClient(UnityPlayer.currentActivity)
                .increment(gcReq.KeyID, (int) gcReq.ValueData);
    }

    @Override
    public void ReportScore(String reqJson)
    {
        if (_isAuthenticated == false)
        {
            return ;
        }

        GameCenterReq gcReq = GameCenterReq.GetObjectFromJson(reqJson);

        LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(UnityPlayer.currentActivity);

        // As with achievements, the submit task is not observed, so a rejected score produces no
        // callback.
        leaderboardsClient.submitScore(gcReq.KeyID, gcReq.ValueData);
    }

    @Override
    public void CheckForCloudSave(ICloudListener cloudListener)
    {
        // The client comes from the calling thread's slot and is captured by the listener below
        // for use on the CloudTask threads.
        SnapshotsClient client = _threadLocalClient.get();

        // A missing client answers at once with Failed, an empty key, zero time and no bytes, and
        // no thread is started.
        if (client == null)
        {
            cloudListener.onResult(Definition.Request.StatusCode.Failed.GetValue(), "",
            0, null);
            return ;
        }

        // The queue is local to this call and shared by the worker threads and onComplete; an
        // empty queue is one half of the "all done" test.
        Queue<String> cloudTasks = new ConcurrentLinkedQueue<>();

        // Holding the listener in a reference lets its own onComplete drop it once the call is
        // finished.
        AtomicReference<ThreadCompleteListener> atomicListener = new AtomicReference<>();

        atomicListener.set(new ThreadCompleteListener()
        {
            @Override
            public void onOneCycle(IResultResponseListener responseListener)
            {
                // Each cycle consumes one name. When the queue is drained, poll() gives null, and
                // any key IsStringEmpty rejects ends the cycle with Cancel and no cloud request.
                String keyID = cloudTasks.poll();

                if (Util.IsStringEmpty(keyID) == true)
                {
                    responseListener.onCancel(Definition.Request.StatusCode.Cancel.GetValue());
                    return ;
                }

                try
                {
                    // false means a missing snapshot is not created, so an absent save shows up
                    // through the failure path rather than as an empty snapshot.
                    Task<SnapshotsClient.DataOrConflict<Snapshot>> task =
                            client.open(keyID, false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

                    task.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                                @Override
                                public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                                    return processSnapshotOpenResult(task.getResult(), 0);
                                }
                            })
                            .addOnCompleteListener(new OnCompleteListener<Snapshot>() {
                                @Override
                                public void onComplete(Task<Snapshot> task1) {

                                    Pair<Integer, String> responsePair = GetExceptionCode(task1.getException());

                                    if (task1.isSuccessful())
                                    {
                                        if (responsePair.first == GamesClientStatusCodes.SNAPSHOT_NOT_FOUND)
                                        {
                                            responseListener.onFailure(responsePair.first, responsePair.second);
                                        }
                                        else
                                        {
                                            Snapshot snapshot = task1.getResult();

                                            try
                                            {

                                                // The bytes are read fully into memory. The reported
                                                // save time is the snapshot's played-time metadata,
                                                // which SaveToCloud sets from its playedTime
                                                // argument.
                                                byte[] content = snapshot.getSnapshotContents().readFully();

                                                long saveTime = snapshot.getMetadata().getPlayedTime();

                                                responseListener.onComplete(Definition.Request.StatusCode.Ok,
                                                keyID, saveTime, content);

                                                // The snapshot is closed without writing, and only
                                                // after the response has been passed on.
                                                client.discardAndClose(snapshot);
                                            }
                                            catch (IOException e)
                                            {
                                                responseListener.onFailure(responsePair.first, e.getMessage());
                                            }
                                        }
                                    }
                                    else
                                    {
                                        responseListener.onFailure(responsePair.first, responsePair.second);
                                    }
                                }
                            });
                }
                catch (Exception e)
                {
                    responseListener.onFailure(Definition.Request.StatusCode.Failed.GetValue(),
                            e.getMessage());
                }
            }

            @Override
            public void onComplete(int requestType, int remainingCount, NativeRes res)
            {
                // cloudListener is called once the queue is empty and the last task is done, with
                // that task's result, failed or not. The thread-local client and the listener
                // reference are released at that point.
                if (cloudTasks.isEmpty() == true && remainingCount == 0)
                {
                    _threadLocalClient.remove();
                    atomicListener.set(null);

                    CloudRes cloudRes = (CloudRes)res;
                    cloudListener.onResult(cloudRes.StatusCode, cloudRes.Key, cloudRes.SaveTime,
                            cloudRes.Bytes);
                }
            }
        });

        // Only the default save name is checked, one key and one CloudTask, whatever key the
        // caller uses for loading.
        cloudTasks.offer(Definition.CloudSaveKey_Default);

        ThreadPool threadPool = ThreadPool.CreateThreadPool();

        threadPool.AddThread(new CloudTask().AddListener(atomicListener.get())).ThreadStart();
    }

    @Override
    public void LoadFromCloud(String keyID, ICloudListener cloudListener)
    {
        SnapshotsClient client = _threadLocalClient.get();

        if (client == null)
        {
            cloudListener.onResult(Definition.Request.StatusCode.Failed.GetValue(), "",
                0, null);
            return ;
        }

        // The requested key is queued first, then each old key, and each CloudTask thread consumes
        // one of them per cycle.
        Queue<String> cloudTasks = new ConcurrentLinkedQueue<>();

        // Set to 1 once a save in the new format is found; remaining old keys are then skipped.
        AtomicInteger convertStatus = new AtomicInteger(0);

        AtomicReference<ThreadCompleteListener> threadCompleteListener = new AtomicReference<>();

        threadCompleteListener.set(new ThreadCompleteListener()
        {
            @Override
            public void onOneCycle(IResultResponseListener responseListener)
            {
                String poll = cloudTasks.poll();

                // Once convertStatus is 1, every later cycle cancels even though keys remain in
                // the queue.
                if (Util.IsStringEmpty(poll) == true || convertStatus.get() == 1)
                {
                    responseListener.onCancel(Definition.Request.StatusCode.Cancel.GetValue());

                    return ;
                }

                try
                {
                    // Opened without creation, as in CheckForCloudSave, so keys that were never
                    // saved take the failure path.
                    Task<SnapshotsClient.DataOrConflict<Snapshot>> task = client.open(poll, false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

                    task.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
                                @Override
                                public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                                    return processSnapshotOpenResult(task.getResult(), 0);
                                }
                            })
                            .addOnCompleteListener(new OnCompleteListener<Snapshot>() {
                                @Override
                                public void onComplete(Task<Snapshot> task1) {

                                    Pair<Integer, String> exceptionCode = GetExceptionCode(task1.getException());

                                    if (task1.isSuccessful())
                                    {
                                        if (exceptionCode.first == GamesClientStatusCodes.SNAPSHOT_NOT_FOUND)
                                        {
                                            responseListener.onFailure(exceptionCode.first, exceptionCode.second);
                                        }
                                        else
                                        {
                                            Snapshot snapshot = task1.getResult();

                                            // SaveToCloud stores the snapshot name as its
                                            // description, so this is the name it was saved under.
                                            // It becomes the key sent to Unity in place of the
                                            // polled name.
                                            String descriptionCheck = snapshot.getMetadata().getDescription();

                                            // A description equal to CloudSaveKey_WdmSaveData
                                            // marks a save in the current format; this snapshot is
                                            // still returned, and only the ones after it are
                                            // skipped.
                                            if (descriptionCheck.equals(Definition.CloudSaveKey_WdmSaveData))
                                            {
                                                convertStatus.set(1);
                                            }

                                            try
                                            {
                                                Util.LogByGentlebreeze("key:" + poll + " loadKey:" + descriptionCheck);
                                                byte[] readFully = snapshot.getSnapshotContents().readFully();

                                                responseListener.onComplete(Definition.Request.StatusCode.Ok,
                                                descriptionCheck, snapshot.getMetadata().getPlayedTime(), readFully);

                                                client.discardAndClose(snapshot);
                                            }
                                            catch (IOException e)
                                            {
                                                responseListener.onFailure(exceptionCode.first,
                                                e.getMessage());
                                            }
                                        }
                                    }
                                    else
                                    {
                                        responseListener.onFailure(exceptionCode.first, exceptionCode.second);
                                    }
                                }
                            });
                }
                catch (Exception exception)
                {
                    responseListener.onFailure(Definition.Request.StatusCode.Failed.GetValue(),
                            exception.getMessage());
                }
            }

            @Override
            public void onComplete(int requestType, int remainingCount, NativeRes res)
            {
                // The cast assumes CloudTask hands over a CloudRes; its status is logged before
                // the branches below.
                CloudRes cloudRes = (CloudRes)res;
                Util.LogByGentlebreeze("LoadFromCloud onComplete status: " + cloudRes.StatusCode);
                // Complete means the queue is drained and this was the last task. Otherwise the
                // result is PartialData if bytes with a positive save time came back, and else the
                // status from res is passed through.
                if (cloudTasks.isEmpty() == true && remainingCount == 0)
                {
                    _threadLocalClient.remove();
                    threadCompleteListener.set(null);


                    cloudListener.onResult(Definition.Request.StatusCode.Complete.GetValue(),
                            cloudRes.Key, cloudRes.SaveTime, cloudRes.Bytes);
                }
                else
                {
                    // Example: a result with bytes and SaveTime 3600 that is not the last is sent
                    // as PartialData; a cancel or failure with null bytes or SaveTime 0 goes
                    // through with its own status.
                    if (cloudRes.Bytes != null && cloudRes.SaveTime > 0)
                    {
                        cloudListener.onResult(Definition.Request.StatusCode.PartialData.GetValue(),
                                cloudRes.Key, cloudRes.SaveTime, cloudRes.Bytes);
                    }
                    else
                    {
                        cloudListener.onResult(cloudRes.StatusCode, cloudRes.Key, cloudRes.SaveTime,
                                cloudRes.Bytes);
                    }
                }
            }
        });

        // The order matters: the requested key is tried before the old keys, in array order, so a
        // current-format save there stops the old keys from being read.
        cloudTasks.offer(keyID);

        for (int index = 0; index < Definition.OldCloudSaveKeys.length; index++)
        {
            cloudTasks.offer(Definition.OldCloudSaveKeys[index]);
        }

        ThreadPool threadPool = ThreadPool.CreateThreadPool();

        // The queue is filled before this loop and not polled until threads start, so one
        // CloudTask is added per queued key (1 + OldCloudSaveKeys.length).
        for (int index = 0; index < cloudTasks.size(); index++)
        {
            threadPool.AddThread(new CloudTask().AddListener(threadCompleteListener.get()));
        }

        // All tasks start together; each will poll its own name from the shared queue.
        threadPool.ThreadStart();
    }

    @Override
    public void SaveToCloud(String keyID, long playedTime, byte[] bytes,
                            ICloudListener cloudListener)
    {
        SnapshotsClient client = _threadLocalClient.get();

        if (client == null)
        {
            cloudListener.onResult(Definition.Request.StatusCode.Failed.GetValue(), "",
            0, null);
            return ;
        }

        Queue<String> cloudTasks = new ConcurrentLinkedQueue<>();

        AtomicReference<ThreadCompleteListener> threadCompleteListener = new AtomicReference<>();

        threadCompleteListener.set(new ThreadCompleteListener()
        {
            @Override
            public void onComplete(int requestType, int remainingCount, NativeRes res)
            {
                // cloudListener is answered only when the queue is empty and the last task is
                // done, as in CheckForCloudSave.
                if (cloudTasks.isEmpty() == true && remainingCount == 0)
                {
                    _threadLocalClient.remove();
                    threadCompleteListener.set(null);

                    CloudRes cloudRes = (CloudRes)res;
                    cloudListener.onResult(cloudRes.StatusCode, cloudRes.Key, cloudRes.SaveTime,
                            cloudRes.Bytes);
                }
            }

            @Override
            public void onOneCycle(IResultResponseListener listener)
            {
                // Each cycle saves to one name. Names IsStringEmpty rejects, including the null
                // from a drained queue, end with Cancel.
                String poll = cloudTasks.poll();

                if (Util.IsStringEmpty(poll) == true)
                {
                    listener.onCancel(Definition.Request.StatusCode.Cancel.GetValue());
                    return ;
                }

                try
                {
                    // true allows the snapshot to be created, so a first save under a new name
                    // succeeds instead of failing as not found.
                    Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask =
                        client.open(poll, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

                    openTask.
                    continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>,
                            Task<Snapshot>>() {
                        @Override
                        public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {

                            return processSnapshotOpenResult(task.getResult(), 0);

                        }
                    }).addOnCompleteListener(new OnCompleteListener<Snapshot>() {
                        @Override
                        public void onComplete(Task<Snapshot> task) {
                            Pair<Integer, String> exceptionCode = GetExceptionCode(task.getException());

                            if (task.isSuccessful())
                            {
                                Snapshot snapshot = task.getResult();

                                // The same caller-supplied bytes are written to every queued name.
                                snapshot.getSnapshotContents().writeBytes(bytes);

                                // The description holds the snapshot name so LoadFromCloud can
                                // report it and can spot the current-format save by comparing it
                                // with CloudSaveKey_WdmSaveData.
                                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                        .setPlayedTimeMillis(playedTime)
                                        .setDescription(poll)
                                        .build();

                                // The commit result, not the open, decides what this cycle
                                // reports.
                                client.commitAndClose(snapshot, metadataChange)
                                        .addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                                @Override
                                                public void onComplete(Task<SnapshotMetadata> task1)
                                                {
                                                    // A stored commit is reported as Ok with the played
                                                    // time it stored and no data bytes; a failed one as
                                                    // its failure.
                                                    Pair<Integer, String> commitCode = GetExceptionCode(task1.getException());

                                                    Util.LogByGentlebreeze(
                                                        "commitAndClose isSuccessful: " + task1.isSuccessful());

                                                    if (task1.isSuccessful())
                                                    {
                                                        listener.onComplete(Definition.Request.StatusCode.Ok,
                                                        poll, task1.getResult().getPlayedTime(), null);
                                                    }
                                                    else
                                                    {
                                                        listener.onFailure(commitCode.first, commitCode.second);
                                                    }
                                                }
                                        });
                            }
                            else
                            {
                                // Logs the open outcome before passing its failure code and
                                // message to the listener.
                                Util.LogByGentlebreeze("snapshotsClient.open Error: " + task.isSuccessful());

                                listener.onFailure(exceptionCode.first, exceptionCode.second);
                            }
                        }
                    });
                }
                catch (Exception exception)
                {
                    listener.onFailure(Definition.Request.StatusCode.Failed.GetValue(),
                            exception.getMessage());
                }
            }
        });

        // Example: SaveToCloud("slot1", 5000, data) writes data to "slot1" and to
        // CloudSaveKey_Default, each described by its own name and stamped with played time 5000.
        cloudTasks.offer(keyID);
        cloudTasks.offer(Definition.CloudSaveKey_Default);

        ThreadPool threadPool = ThreadPool.CreateThreadPool();

        // Both names are queued before this loop, so it adds one CloudTask per name, two in all.
        for (int index = 0; index < cloudTasks.size(); index++)
        {
            threadPool.AddThread(new CloudTask().AddListener(threadCompleteListener.get()));
        }

        threadPool.ThreadStart();
    }

    @Override
    public void DeleteFromCloud(String keyID, ICloudListener cloudListener)
    {
        SnapshotsClient client = _threadLocalClient.get();

        if (client == null)
        {
            cloudListener.onResult(Definition.Request.StatusCode.Failed.GetValue(), "",
                0, null);
            return ;
        }

        Queue<String> cloudTasks = new ConcurrentLinkedQueue<>();

        AtomicReference<ThreadCompleteListener> threadCompleteListener = new AtomicReference<>();

        threadCompleteListener.set(new ThreadCompleteListener() {
            @Override
            public void onOneCycle(IResultResponseListener listener) {

                // Each cycle deletes at most one name; an empty or drained queue ends the cycle
                // with Cancel.
                String poll = cloudTasks.poll();

                if (Util.IsStringEmpty(poll) == true)
                {
                    listener.onCancel(Definition.Request.StatusCode.Cancel.GetValue());

                    return ;
                }

                try
                {
                    // The snapshot is opened without creation only to get its metadata, which
                    // delete() needs.
                    Task<SnapshotsClient.DataOrConflict<Snapshot>> task =
                            client.open(poll, false, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

                    task.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>,
                            Task<Snapshot>>() {
                                @Override
                                public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                                        throws Exception {

                                    return processSnapshotOpenResult(task.getResult(), 0);

                                }
                            }).addOnCompleteListener(new OnCompleteListener<Snapshot>() {
                                @Override
                                public void onComplete(Task<Snapshot> task) {
                                    Pair<Integer, String> exceptionCode = GetExceptionCode(task.getException());

                                    if (task.isSuccessful())
                                    {
                                        if (exceptionCode.first == GamesClientStatusCodes.SNAPSHOT_NOT_FOUND)
                                        {
                                            listener.onFailure(Definition.Request.StatusCode.Failed.GetValue(),
                                            "SNAPSHOT_NOT_FOUND");
                                        }
                                        else
                                        {
                                            Snapshot snapshot = task.getResult();

                                            // The delete task's result string is logged on
                                            // success; the cycle reports Ok with the name, zero
                                            // save time and no bytes, or Failed with the fixed
                                            // message "delete failed".
                                            client.delete(snapshot.getMetadata()).addOnCompleteListener(
                                                    new OnCompleteListener<String>() {
                                                        @Override
                                                        public void onComplete(Task<String> task2)
                                                        {
                                                            if (task2.isSuccessful())
                                                            {
                                                                Util.LogByGentlebreeze(task2.getResult());
                                                                listener.onComplete(Definition.Request.StatusCode.Ok,
                                                                poll, 0, null);
                                                            }
                                                            else
                                                            {
                                                                listener.onFailure(Definition.Request.StatusCode.Failed.GetValue(),
                                                                "delete failed");
                                                            }
                                                        }
                                                    }
                                            );
                                        }
                                    }
                                    else
                                    {
                                        listener.onFailure(exceptionCode.first, exceptionCode.second);
                                    }
                                }
                            });
                }
                catch (Exception e)
                {
                    listener.onFailure(Definition.Request.StatusCode.Failed.GetValue(),
                            e.getMessage());
                }
            }

            @Override
            public void onComplete(int requestType, int remainingCount, NativeRes res)
            {
                // As in CheckForCloudSave, Unity is answered only when the queue is drained and no
                // task remains, with that last task's result.
                if (cloudTasks.isEmpty() == true && remainingCount == 0)
                {
                    _threadLocalClient.remove();
                    threadCompleteListener.set(null);

                    CloudRes cloudRes = (CloudRes)res;

                    cloudListener.onResult(cloudRes.StatusCode, cloudRes.Key, cloudRes.SaveTime,
                            cloudRes.Bytes);
                }
            }
        });

        // Only the requested name is deleted; the default and old save names are left alone.
        cloudTasks.offer(keyID);

        ThreadPool threadPool = ThreadPool.CreateThreadPool();

        // A single CloudTask is enough because the queue holds one name.
        threadPool.AddThread(new CloudTask().AddListener(threadCompleteListener.get())).ThreadStart();
    }



    //endregion
}

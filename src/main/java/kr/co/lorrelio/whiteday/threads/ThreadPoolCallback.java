/*
 * Receives the request state and the collected SaveData list once a ThreadPool's run loop ends.
 */
package kr.co.lorrelio.whiteday.threads;

import java.util.ArrayList;

import kr.co.lorrelio.whiteday.utilities.SaveData;

public interface ThreadPoolCallback
{
    void OnResultData(int requestState, ArrayList<SaveData> saveDatas);
}

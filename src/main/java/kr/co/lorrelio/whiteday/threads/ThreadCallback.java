/*
 * Receives a worker's SaveData once, on the worker thread, after its wait ends.
 */
package kr.co.lorrelio.whiteday.threads;

import kr.co.lorrelio.whiteday.utilities.SaveData;

public interface ThreadCallback {
    public void Callback(SaveData saveData);
}

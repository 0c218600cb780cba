// Stand-in for the Qiniu SDK's cancellation signal (the stand-in never cancels).
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}

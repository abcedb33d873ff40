// Small stand-in for the RecordView library (com.devlomi.record_view), written from the app's
// calls: what a recording press reports.
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();
}

// Small stand-in for the RecordView library (com.devlomi.record_view), written from the app's
// calls: told when a cancelled recording has been thrown away.
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}

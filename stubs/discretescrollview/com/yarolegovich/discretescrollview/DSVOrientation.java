// Small stand-in for the DiscreteScrollView library (com.yarolegovich:discrete-scrollview),
// written from the app's calls: the list orientations.
package com.yarolegovich.discretescrollview;

import androidx.recyclerview.widget.RecyclerView;

public enum DSVOrientation {
    HORIZONTAL(RecyclerView.HORIZONTAL), VERTICAL(RecyclerView.VERTICAL);

    final int value;

    DSVOrientation(int value) {
        this.value = value;
    }
}

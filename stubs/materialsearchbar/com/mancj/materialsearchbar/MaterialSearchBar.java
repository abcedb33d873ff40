// Small stand-in for the MaterialSearchBar library (com.mancj.materialsearchbar), written from
// the app's calls: a bar that opens into a search field on tap, reports opening and closing, and
// reports the text confirmed with the keyboard's search (or enter) key.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialSearchBar extends LinearLayout {

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        /**
         * This stub never calls this method, because it has no navigation, speech or back button.
         * MaterialSearchBar reports clicks on those buttons through it.
         */
        void onButtonClicked(int buttonCode);
    }

    private final ImageView searchIcon;
    private final TextView placeholder;
    private final EditText searchEdit;
    private final ImageView closeIcon;
    private OnSearchActionListener listener;
    private boolean searchEnabled;

    public MaterialSearchBar(Context context) {
        this(context, null);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        placeholder = new TextView(context);
        // The placeholder and hint are fixed here, and the AttributeSet is only passed to the
        // superclass. MaterialSearchBar reads these texts, along with its other mt_ settings, from
        // the layout attributes.
        placeholder.setText("جستجو");
        placeholder.setTextColor(Color.GRAY);
        searchEdit = new EditText(context);
        searchEdit.setHint("جستجو");
        searchEdit.setSingleLine(true);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setBackground(null);
        closeIcon = new ImageView(context);
        closeIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(searchIcon);
        addView(placeholder, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(closeIcon);
        showState();

        setOnClickListener(v -> openSearch());
        searchIcon.setOnClickListener(v -> openSearch());
        placeholder.setOnClickListener(v -> openSearch());
        closeIcon.setOnClickListener(v -> closeSearch());
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                if (listener != null) {
                    listener.onSearchConfirmed(searchEdit.getText());
                }
                return true;
            }
            return false;
        });
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    public void closeSearch() {
        if (!searchEnabled) {
            return;
        }
        searchEnabled = false;
        searchEdit.setText("");
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        showState();
        if (listener != null) {
            listener.onSearchStateChanged(false);
        }
    }

    private void openSearch() {
        if (searchEnabled) {
            return;
        }
        searchEnabled = true;
        showState();
        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        if (listener != null) {
            listener.onSearchStateChanged(true);
        }
    }

    private void showState() {
        placeholder.setVisibility(searchEnabled ? GONE : VISIBLE);
        searchEdit.setVisibility(searchEnabled ? VISIBLE : GONE);
        closeIcon.setVisibility(searchEnabled ? VISIBLE : GONE);
    }
}

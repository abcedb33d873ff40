// Small stand-in for the SuperNova-Emoji library (hani.momanii.supernova_emoji_library), written
// from the app's calls: the emoji button opens and closes a list of emoji at the bottom of the
// root view; a picked emoji goes into the field at its cursor. The button shows the smiley icon
// while the list is closed and the keyboard icon while it is open.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * The emoji list is built by ShowEmojIcon, so the button works only after that call. A tap hides
 * the keyboard and shows a 220 dp grid at the bottom of the root view, or dismisses the grid and
 * brings the keyboard back. A picked emoji replaces the field's selection. Unlike the library,
 * which pages many emoji by category, this stub offers one grid of 24.
 */
public class EmojIconActions {

    private static final int[] EMOJI = {
            0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F618, 0x1F609, 0x1F60E, 0x1F914,
            0x1F622, 0x1F62D, 0x1F621, 0x1F631, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F,
            0x1F4AA, 0x1F44B, 0x2764, 0x1F494, 0x1F389, 0x1F525, 0x2705, 0x274C};

    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private PopupWindow popup;
    private int keyboardIcon;
    private int smileyIcon;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    public void ShowEmojIcon() {
        String[] emoji = new String[EMOJI.length];
        for (int i = 0; i < EMOJI.length; i++) {
            emoji[i] = new String(Character.toChars(EMOJI[i]));
        }
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, emoji) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
            int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
            editText.getText().replace(start, end, emoji[position]);
        });
        int height = Math.round(220 * context.getResources().getDisplayMetrics().density);
        popup = new PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, height, false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOnDismissListener(this::showIcon);
        emojiButton.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (popup.isShowing()) {
                popup.dismiss();
                editText.requestFocus();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                showIcon();
            }
        });
    }

    public void setIconsIds(int keyboardIcon, int smileyIcon) {
        this.keyboardIcon = keyboardIcon;
        this.smileyIcon = smileyIcon;
        showIcon();
    }

    private void showIcon() {
        int icon = popup != null && popup.isShowing() ? keyboardIcon : smileyIcon;
        if (icon != 0) {
            emojiButton.setImageResource(icon);
        }
    }
}

/*
 * Tests the orders screen, the Transactions fragment inside MainActivity. open adds it as its
 * callers do and waits until the spinner is hidden. Tests read rows and chips by binding holders
 * directly, drive the search, sort and filter sheets through their views, and check exports by
 * reading the written CSV and PDF files. open sets the `activity` and `transactions` fields that
 * every other helper reads, so each test calls it first. Taps that post events are checked by
 * registering this object on EventBus just around the tap and collecting what arrives in events.
 */
package com.MiroVan.xe_app.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.MiroVan.xe_app.Background;
import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.eventbus.SelectBuyHavaleFrag_MainActBus;
import com.MiroVan.xe_app.eventbus.ShowSummaryTransactionsBus;
import com.MiroVan.xe_app.settings.transactions.Transactions;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.opencsv.CSVReader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * J25, the orders list (settings/transactions), through its screens against the stand-in backend
 * (seeded orders of user 1, newest first: 500 AED fresh unpaid, 45 TRY unpaid for over an hour,
 * 3000 USD review, 80 GBP rejected, 1200 EUR in progress, 250 EUR done; user 2 has none).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransactionsTest {

    private MainActivity activity;
    private Transactions transactions;
    /**
     * Collects, in arrival order, the submit_id of each summary event and a fixed marker for each
     * buy-tab event.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(ShowSummaryTransactionsBus event) {
        events.add(event.submit_id);
    }

    @Subscribe
    public void onEvent(SelectBuyHavaleFrag_MainActBus event) {
        events.add("buy tab");
    }

    @Test
    public void listShowsTheOrdersWithTheirStatesAndATapAsksForTheSummary() throws Exception {
        open("1");
        // Seeded orders appear newest first, the screen's default order.
        assertEquals(Arrays.asList("500", "45", "3000", "80", "1200", "250"), column(R.id.price_value));
        assertEquals(Arrays.asList("در انتظار پرداخت...", "اتمام مهلت پرداخت", "در حال بررسی...", "درخواست رد شده است",
                "در حال انجام...", "انجام شده است"), column(R.id.tv_havale_state));
        assertEquals("#100123", column(R.id.order_num_value).get(5));
        assertEquals(View.VISIBLE, view(R.id.export).getVisibility());

        EventBus.getDefault().register(this);
        row(2).findViewById(R.id.card_view).performClick();
        EventBus.getDefault().unregister(this);
        // Row 2 is the 3000 order. Its tap posts one summary event whose submit_id is the Long
        // 104.
        assertEquals(Arrays.asList((Object) 104L), events);
    }

    @Test
    public void withoutOrdersTheEmptyStateLeadsToTheBuyTab() throws Exception {
        open("2");
        assertEquals(View.VISIBLE, view(R.id.no_transaction_rl).getVisibility());
        // With no orders, only the empty state shows; the bottom sheet and the export button are
        // hidden.
        assertEquals(View.GONE, view(R.id.bottom_sheet).getVisibility());
        assertEquals(View.GONE, view(R.id.export).getVisibility());

        EventBus.getDefault().register(this);
        view(R.id.btn_first_havale_buy).performClick();
        EventBus.getDefault().unregister(this);
        settle(() -> true);
        assertEquals(Arrays.asList((Object) "buy tab"), events);
        // An empty back stack means the screen removed itself after posting the event.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void searchFindsByPriceNameOrIbanAndBackLeavesTheResults() throws Exception {
        open("1");
        search("مریم");
        assertEquals(Arrays.asList("500", "250"), column(R.id.price_value));
        search("gb29");
        assertEquals(Arrays.asList("80"), column(R.id.price_value));
        search("12");
        assertEquals(Arrays.asList("500", "45", "1200"), column(R.id.price_value));
        // A query that matches no order shows no_transaction_found_rl instead of an empty list.
        search("xyz");
        assertEquals(View.VISIBLE, view(R.id.no_transaction_found_rl).getVisibility());

        // Back ends the search and restores all 6 orders.
        view(R.id.btn_back).performClick();
        settle(() -> true);
        assertEquals(6, column(R.id.price_value).size());
        assertEquals(View.GONE, view(R.id.no_transaction_found_rl).getVisibility());
    }

    @Test
    public void sortOrdersPricesAsNumbersAndARemovedSortChipStaysRemoved() throws Exception {
        open("1");
        // Each chosen sort adds a chip named after that sort, and the next sort sheet is opened
        // from that chip. That is why the chip name passed in changes from call to call.
        sort(R.id.sort_up_rl, "مرتب سازی");
        // Compared as numbers, 3000 comes first. Compared as strings it would sort below "500" and
        // "80", since '3' < '5' < '8'.
        assertEquals(Arrays.asList("3000", "1200", "500", "250", "80", "45"), column(R.id.price_value));
        sort(R.id.sort_down_rl, "بالاترین مبلغ");
        assertEquals(Arrays.asList("45", "80", "250", "500", "1200", "3000"), column(R.id.price_value));
        sort(R.id.sort_down_date_rl, "پایین ترین مبلغ");
        // Oldest first is the exact reverse of the newest-first list 500, 45, 3000, 80, 1200, 250.
        assertEquals(Arrays.asList("250", "1200", "80", "3000", "45", "500"), column(R.id.price_value));
        // Only the latest sort keeps a chip; each new sort replaced the previous one.
        assertEquals(Arrays.asList("مرتب سازی", "فیلترها", "قدیمی ترین"), chips());

        // Removing the sort chip brings back the default newest-first order.
        chip("قدیمی ترین").findViewById(R.id.filter_img).performClick();
        settle(() -> true);
        assertEquals(Arrays.asList("500", "45", "3000", "80", "1200", "250"), column(R.id.price_value));
        // A price filter afterwards adds its range chip, and the removed sort chip does not come
        // back.
        filter(false, null, null, 1, 5);
        assertEquals(Arrays.asList("مرتب سازی", "فیلترها", "محدوده مبلغ"), chips());
    }

    @Test
    public void filterNarrowsByPriceAndDateRangesAndARemovedRangeWidensAgain() throws Exception {
        open("1");
        sort(R.id.sort_up_rl, "مرتب سازی");
        // Gregorian pickers with 0-based months: {2024, 2, 1} is 1 March and {2024, 6, 31} is 31
        // July.
        filter(false, new int[]{2024, 2, 1}, new int[]{2024, 6, 31}, -1, -1);
        assertEquals(Arrays.asList("3000", "1200", "80"), column(R.id.price_value));
        // Pins dragged to bars 1 and 4 of the six slots, 0 to 5. This keeps 1200 and 80 of the
        // three left by the date range.
        filter(false, null, null, 1, 4);
        assertEquals(Arrays.asList("1200", "80"), column(R.id.price_value));
        assertEquals(Arrays.asList("مرتب سازی", "فیلترها", "بالاترین مبلغ", "محدوده مبلغ", "محدوده تاریخ"), chips());

        chip("محدوده تاریخ").findViewById(R.id.filter_img).performClick();
        settle(() -> true);
        // With the date range removed, the price range alone keeps four orders, still sorted high
        // to low.
        assertEquals(Arrays.asList("1200", "500", "250", "80"), column(R.id.price_value));
        sort(R.id.sort_up_date_rl, "بالاترین مبلغ");
        // Newest first among those four follows the default list order: 500, 80, 1200, 250.
        assertEquals(Arrays.asList("500", "80", "1200", "250"), column(R.id.price_value));
        assertEquals(Arrays.asList("مرتب سازی", "فیلترها", "محدوده مبلغ", "جدیدترین"), chips());
    }

    @Test
    public void dateRangeInThePersianCalendarComparesPersianDates() throws Exception {
        open("1");
        // Persian pickers take the month as shown, so months 1 to 6 of year 1403 are the range.
        filter(true, new int[]{1403, 1, 1}, new int[]{1403, 6, 31}, -1, -1);
        assertEquals(Arrays.asList("45", "3000", "80"), column(R.id.price_value));
    }

    @Test
    public void csvExportWritesTheListShownAndOpensItThroughTheProvider() throws Exception {
        open("1");
        search("مریم");
        // The CSV goes into sampleapp/excel under external storage and is opened as text/csv.
        File file = export(R.id.export_csv, "text/csv", "sampleapp/excel");
        List<String[]> lines;
        try (CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            lines = reader.readAll();
        }
        // One header line and the two orders the search left.
        assertEquals(3, lines.size());
        // The header's first field starts with U+FEFF, a byte order mark.
        assertEquals("\uFEFFردیف", lines.get(0)[0]);
        assertEquals(Arrays.asList("1", "در انتظار پرداخت", "500", "درهم"), Arrays.asList(lines.get(1)).subList(0, 4));
        // Every data row has 18 fields.
        assertEquals(18, lines.get(1).length);
        assertEquals("Deira, Dubai", lines.get(1)[10]); // a comma stays inside its field
        assertEquals(Arrays.asList("2", "با موفقیت ارسال شده است", "250", "یورو"), Arrays.asList(lines.get(2)).subList(0, 4));
        assertEquals("105840000", lines.get(2)[16]);
    }

    @Test
    public void pdfExportDrawsEachRowOfTheListAndOpensItThroughTheProvider() throws Exception {
        open("1");
        // The price range from bars 1 to 4 leaves four orders, and the PDF must draw one image for
        // each of them.
        filter(false, null, null, 1, 4);
        File file = export(R.id.export_pdf, "application/pdf", "sampleapp/pdf");
        PdfReader reader = new PdfReader(file.getPath());
        int[] images = {0};
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            // Only image draws are counted, across all pages; text callbacks are ignored.
            new PdfReaderContentParser(reader).processContent(page, new RenderListener() {
                public void renderImage(ImageRenderInfo info) { images[0]++; }
                public void beginTextBlock() {}
                public void renderText(TextRenderInfo info) {}
                public void endTextBlock() {}
            });
        }
        assertEquals(4, images[0]);
    }

    @Test
    public void aListTheBackendCannotSendStopsTheSpinnerWithTheError() throws Exception {
        open("1", false);
        // The spinner is hidden on failure too, not only after a list arrives.
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
        assertEquals("خطا در دریافت اطلاعات از سرور! دوباره تلاش کنید.", ShadowToast.getTextOfLatestToast());
        activity.getSupportFragmentManager().popBackStackImmediate(); // off the bus: later tests' chips reach their own list
    }

    // ---------------------------------------------------------------------------------------

    /** Adds the screen the way its callers do (BuyHavale: recently_requests_more) and waits for the list. */
    private void open(String user) throws Exception {
        open(user, true);
    }

    /** Offline: the list's request finds the backend unreachable (every https connection goes to a closed port). */
    private void open(String user, boolean online) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Background work from MainActivity's start is settled before the user id is written.
        Background.settle();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("user_id", user).commit();
        if (!online) {
            // The proxy is set only around adding and waiting, and cleared in finally so later
            // tests reach the backend again.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "9");
        }
        try {
            transactions = new Transactions();
            // The tag "home_fragment" and back-stack name "CodesFrag" are the ones the callers
            // use.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.mainact_container, transactions, "home_fragment")
                    .addToBackStack("CodesFrag").commitAllowingStateLoss();
            // The wait ends only when the view exists and the spinner is hidden. Both success and
            // failure hide it.
            settle(() -> transactions.getView() != null && view(R.id.progress).getVisibility() == View.GONE);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 1200 rounds of 50 ms, about a minute. Unlike waitFor there is no assert, so a
        // timeout falls through to the test's own checks.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle even when the condition held at once, so settle(() -> true) is a single
        // idle pass.
        ShadowLooper.idleMainLooper();
    }

    private View view(int id) {
        return transactions.getView().findViewById(id);
    }

    /** The row at that position as the list binds it. */
    private View row(int position) {
        RecyclerView rv = (RecyclerView) view(R.id.card_recycler_view);
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        // onBindViewHolder is called directly, which binds the holder without the list's layout.
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private List<String> column(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) view(R.id.card_recycler_view)).getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The chip at that position as the chip list binds it. */
    private View chip(int position) {
        RecyclerView list = (RecyclerView) view(R.id.filter_list);
        // Every chip is created with view type 0.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private List<String> chips() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) view(R.id.filter_list)).getAdapter().getItemCount(); i++) {
            names.add(((TextView) chip(i).findViewById(R.id.filter_name)).getText().toString());
        }
        return names;
    }

    private View chip(String name) {
        // A name that is not shown gives index -1.
        return chip(chips().indexOf(name));
    }

    private void search(String text) throws Exception {
        ViewGroup bar = (ViewGroup) view(R.id.searchBar);
        // Tapping the bar opens its search field, which is then found among the bar's direct
        // children.
        bar.performClick();
        EditText field = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) field = (EditText) bar.getChildAt(i);
        }
        field.setText(text);
        // The search runs on the keyboard's search action, not on each typed character.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(() -> true);
    }

    private DialogFragment sheet(String chipName, String tag) throws Exception {
        // Tapping a chip's rl opens its sheet. The wait ends when a fragment with that tag exists.
        chip(chipName).findViewById(R.id.rl).performClick();
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void sort(int option, String chipName) throws Exception {
        View sheet = sheet(chipName, "sort").getView();
        sheet.findViewById(option).performClick();
        // The option is picked first and then submitted. The wait lasts until the sheet's fragment
        // is removed.
        sheet.findViewById(R.id.btn_submit).performClick();
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("sort") == null);
    }

    /**
     * Through the filter sheet: a date range (year, month, day as the pickers hold them: the
     * Persian one, or the Gregorian one with its 0-based month) and/or the price bar's pins
     * dragged from the ends to those bars (-1: untouched).
     */
    private void filter(boolean persian, int[] from, int[] to, int leftBar, int rightBar) throws Exception {
        View sheet = sheet("فیلترها", "filter").getView();
        if (from != null) {
            sheet.findViewById(R.id.from_box).performClick();
            settle(() -> true);
            Dialog dates = ShadowDialog.getLatestDialog();
            // The second child of calendar_system switches the dialog to the Gregorian picker.
            if (!persian) ((ViewGroup) dates.findViewById(R.id.calendar_system)).getChildAt(1).performClick();
            // Both dates go through the same dialog in order: set the start and confirm with
            // btn_date_start, then set the end and confirm again.
            for (int[] date : new int[][]{from, to}) {
                if (persian) {
                    ViewGroup picker = dates.findViewById(R.id.date_picker);
                    for (int i = 0; i < 3; i++) ((NumberPicker) picker.getChildAt(i)).setValue(date[i]);
                } else {
                    ((DatePicker) dates.findViewById(R.id.date_picker_milady)).updateDate(date[0], date[1], date[2]);
                }
                dates.findViewById(R.id.btn_date_start).performClick();
            }
            dates.dismiss();
        }
        if (leftBar >= 0) {
            View bar = sheet.findViewById(R.id.rangeBar);
            // The bar's inner width is split into six slots, and pins move between slot centres.
            // With width 600 and no padding, slot = 100; leftBar 1 drags from 50 to 150, and
            // rightBar 4 drags from 550 to 450.
            float slot = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 6f;
            drag(bar, bar.getPaddingLeft() + 0.5f * slot, bar.getPaddingLeft() + (leftBar + 0.5f) * slot);
            drag(bar, bar.getPaddingLeft() + 5.5f * slot, bar.getPaddingLeft() + (rightBar + 0.5f) * slot);
        }
        sheet.findViewById(R.id.btn_submit).performClick();
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("filter") == null);
    }

    private static void drag(View bar, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Every touch is 10 px above the bar's bottom edge.
        float y = bar.getHeight() - 10;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** With storage allowed: the export's dialog, then the viewer it starts; returns the written file. */
    private File export(int button, String type, String folder) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps its roots in a static cache, made with an earlier test's storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        view(button).performClick();
        // The export first asks in an AlertDialog; its positive button writes the file.
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> true);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertNotNull(viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(type, viewer.getType());
        // The viewer gets a uri from the app's provider with a read grant, never a plain file
        // path.
        assertEquals("com.MiroVan.xe_app.provider", viewer.getData().getAuthority());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        // Exactly one file is in the folder, and the viewer's uri ends with its name.
        assertEquals(1, files.length);
        assertTrue(viewer.getData().getPath().endsWith(files[0].getName()));
        assertFalse(files[0].length() == 0);
        return files[0];
    }
}

/*
 * Shows a saved transfer receipt that the server returns for a submit id, and lets the user leave,
 * share a screenshot of it, or save it as a PDF. onCreateView inflates the layout, runs init to
 * bind the views and load the stored user id, reads the submit id from the arguments, and then
 * calls get_from_server, whose callback fills the text views. The share and print buttons first
 * pass through checkPermission, which asks for external storage write permission on newer
 * platforms and lets the action run only once that permission has been granted. init must run
 * before get_from_server because the request sends the user id and its reply writes into the bound
 * views.
 */
package com.MiroVan.xe_app.buy_havale.buy.receipt;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LruCache;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.MiroVan.xe_app.ApiAccess;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.remote_config.database_remote;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class HavaleReceipt extends Fragment {
    private View view;
    private Button btn_submit;
    /**
     * A submit_id of "-1" is the sentinel that get_from_server treats as having no receipt to
     * fetch, so nothing is requested.
     */
    private String from = "", submit_id = "-1";
    /**
     * Stays "-1" until init reads the stored value from the default shared preferences, which fall
     * back to the same "-1".
     */
    private String user_id = "-1";
    private TextView tv_timer, amount_value,amount_unit
            , receiver_name_value, receiver_iban_value, receiver_bank_value,
            receiver_reference_value, fee_unit, fee_value, transfer_id_value;
    private ImageButton btn_print, btn_share;
    /**
     * Request code sent with both storage permission requests made by checkPermission.
     */
    private final int WriteExternalRequestCode = 220;
    /**
     * Scroll view that holds the receipt: generatePDF renders its full content, and shareScreen
     * captures the root view it belongs to.
     */
    private NestedScrollView nested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because init and shareScreen look up child views through it.
        view = inflater.inflate(R.layout.fragment_havale_receipt, container, false);
        init();
        Bundle bundle = this.getArguments();
        // Without arguments submit_id stays "-1", so get_from_server sends no request and the
        // receipt fields stay blank.
        if (bundle != null) {
            submit_id = bundle.getString("submit_id");
            from = bundle.getString("from");
        }
        get_from_server(submit_id);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the receipt through the activity's normal back handling rather than a
                // dedicated navigation call.
                getActivity().onBackPressed();
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermission(getContext())) {
                    shareScreen();
                }
            }
        });
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermission(getContext())) {
                    generatePDF(nested);
                }
            }
        });
        return view;
    }

    /**
     * Posts the command, the stored user id and the submit id to the API, and fills the receipt
     * views from the havale_info object in the reply.
     */
    private void get_from_server(String submit_id) {
        if (!submit_id.equals("-1")) {
            ApiAccess api = new ApiAccess(getContext());
            HashMap<String, String> params = new HashMap<>();
            params.put("command", "get_submit_havale");
            params.put("user_id", user_id);
            params.put("submit_id", submit_id);
            // The request runs off the UI thread, so the receipt fields stay empty until its reply
            // arrives; a failed request or any exception, including a missing JSON key, shows the
            // error message and leaves the fields blank.
            api.makeHttpRequest("https://api.example/service/api/v3/api.php", "POST", params, json -> {
                // The reply can arrive after the fragment is removed, so this stops the callback
                // from touching the views or a null context.
                if (!isAdded()) return;
                try {
                    Log.e("get_submit_havale", String.valueOf(json));
                    if (json.getInt("success") == 1) {
                        JSONObject havale_info = json.getJSONObject("havale_info");
                        // The server time is in seconds; getTimeStamp_milady multiplies it by 1000
                        // before formatting.
                        long time_stamp = havale_info.getLong("time_stmp");
                        String date_time = getTimeStamp_milady(time_stamp);
                        tv_timer.setText(date_time);
                        Log.e("timwedqed", time_stamp + ":" + date_time);
                        amount_value.setText(havale_info.getString("buy_curr_amount"));
                        String buy_curr_sign = havale_info.getString("buy_curr_sign");
                        // Only the sign "EUR" gets a symbol; any other currency sign leaves the
                        // unit label empty.
                        String unit = buy_curr_sign.equals("EUR") ? "€" : "";
                        amount_unit.setText(unit);
                        receiver_name_value.setText(havale_info.getString("name_family"));
                        receiver_iban_value.setText(havale_info.getString("iban"));
                        receiver_bank_value.setText(havale_info.getString("bank"));
                        receiver_reference_value.setText(havale_info.getString("reference"));
                        // The fee unit follows the same rule as the amount unit.
                        fee_unit.setText(buy_curr_sign.equals("EUR") ? "€" : "");
                        fee_value.setText(havale_info.getString("buy_curr_wage"));
                    } else {
                        Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void init() {
        tv_timer = view.findViewById(R.id.tv_timer);
        amount_value = view.findViewById(R.id.amount_value);
        amount_unit=view.findViewById(R.id.amount_unit);
        receiver_name_value = view.findViewById(R.id.receiver_name_value);
        receiver_iban_value = view.findViewById(R.id.receiver_iban_value);
        receiver_bank_value = view.findViewById(R.id.receiver_bank_value);
        receiver_reference_value = view.findViewById(R.id.receiver_reference_value);
        fee_unit = view.findViewById(R.id.fee_unit);
        fee_value = view.findViewById(R.id.fee_value);
        transfer_id_value = view.findViewById(R.id.transfer_id_value);
        btn_submit = view.findViewById(R.id.btn_submit);
        btn_print = view.findViewById(R.id.btn_print);
        btn_share = view.findViewById(R.id.btn_share);
        nested = view.findViewById(R.id.nested);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_id = prefs.getString("user_id", "-1");
    }



    /**
     * Takes a Unix time in seconds and formats it in the device time zone as day-month-year, two
     * spaces, then 24-hour time, so 0 seconds becomes the epoch moment shown in local time.
     */
    private static String getTimeStamp_milady(long timeStamp) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(Locale.US);
        calendar.setTimeInMillis(timeStamp * 1000L);
        CharSequence date = DateFormat.format("dd-MM-yyyy", calendar);
        CharSequence time = DateFormat.format("HH:mm", calendar);
        return date.toString() + "  " + time.toString();
    }

    /**
     * Unlike getTimeStamp_milady, this takes milliseconds and uses underscores instead of a colon
     * and spaces so the result can serve as a file name; a local time of 14:07 ends the name with
     * "__14_07".
     */
    private static String getTimeStamp_milady_name(long timeStamp) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(timeStamp);
        CharSequence date = DateFormat.format("dd-MM-yyyy", calendar);
        CharSequence time = DateFormat.format("HH_mm", calendar);
        return date.toString() + "__" + time.toString();
    }


    /**
     * Returns true below API 23, where storage permission is granted at install, and on newer
     * platforms only when WRITE_EXTERNAL_STORAGE is already granted.
     */
    private boolean checkPermission(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The rationale check is true after an earlier denial, so an explanation dialog is
                // shown first, and its yes button makes the request; cancelling the dialog sends
                // no request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Objects.requireNonNull(getActivity()),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("مجوز اشتراک گذاری");
                    alertBuilder.setMessage("برای اشتراک گذاری تصویر قیمت ارزها نیاز به مجوز حافظه است.");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(Objects.requireNonNull(getActivity()),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WriteExternalRequestCode);
                        }
                    });

                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    // The first time, or after the user blocked further prompts, the system
                    // request is made directly with no explanation dialog.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WriteExternalRequestCode);
                }
                // Returns false while the request or rationale dialog is pending, so the share or
                // print action does not run on this click; the user must tap again after granting.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Captures the current screen through the drawing cache, writes it as a JPEG to the external
     * storage root, and shares that file together with a text message through the system chooser.
     */
    private void shareScreen() {
        View v = view.findViewById(R.id.nested).getRootView();
        // The drawing cache must be enabled for getDrawingCache to return a bitmap of what is on
        // screen; it is destroyed again after the chooser starts.
        v.setDrawingCacheEnabled(true);

        // The current time in milliseconds in the name gives each share its own file.
        File imagePath = new File(Environment.getExternalStorageDirectory() + "/scrnshot" + new Date().getTime() + ".JPEG");

        try {
            FileOutputStream fos = new FileOutputStream(imagePath);
            v.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // Syncing forces the bytes to disk before another app reads the file through the URI.
            fos.getFD().sync();
            fos.close();
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }

        String share_message;
        database_remote db = new database_remote(getContext());
        // The share text comes from the remote config post table when that table exists, otherwise
        // from the built-in fallback message.
        if (db.exists_post_tbl()) {
            share_message = db.listposts_single("share_all_curr_price").getValue();
        } else {
            share_message = "برای اینکه از قیمت لحظه ای ارزهای حواله با خبر بشی، اپلیکیشن آبی ارز رو تو دو تا نسخه anroid و iOS از لینک های زیر دانلود کن:\n" +
                    "\n" +
                    "android:\n" +
                    "https://links.example/737902\n" +
                    "\n" +
                    "iOS:\n" +
                    "https://links.example/002845";
        }
        // The authority must match the FileProvider the app declares, or getUriForFile throws and
        // no share happens.
        Uri uri = FileProvider.getUriForFile(Objects.requireNonNull(getContext()), "com.MiroVan.xe_app.provider", imagePath);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "آبی ارز");
        sendIntent.putExtra(Intent.EXTRA_TEXT, share_message);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Wrapping the intent in a chooser lets the user pick the target app each time, with the
        // given chooser title.
        startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری توسط"));

        v.destroyDrawingCache();

    }

    /**
     * Lays out the scroll view at its full content height, turns its drawing cache into an image,
     * places that image scaled to the page width on a single A4 page, and saves the PDF under a
     * time-named file in a pdf folder on external storage.
     */
    private void generatePDF(NestedScrollView view) {
        if (view != null) {
            Bitmap bitmap;
            Paint paint = new Paint();
            int height = 0;
            // prep cache for generating bitmap of the scroll view
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int cacheSize = maxMemory / 8;
            LruCache<String, Bitmap> bitmapCache = new LruCache<>(cacheSize);
            // build bitmap of scroll view to include 'hidden' portions
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            bitmap = view.getDrawingCache();
            if (bitmap != null) {
                bitmapCache.put(String.valueOf(0), bitmap);
            }
            height += view.getMeasuredHeight();
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Document document = new Document(PageSize.A4);
            // The name comes from the current time in milliseconds, formatted so that it contains
            // no colons.
            String file_name = getTimeStamp_milady_name((new Date().getTime())) + ".pdf";
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/mirovan/pdf", file_name);
            // Creates the pdf folder on first use; if it already exists, mkdirs returns false and
            // nothing else changes.
            file.getParentFile().mkdirs();
            try {
                // If the writer cannot be created nothing is written to the file, so the success
                // dialog below is not shown.
                PdfWriter.getInstance(document, new FileOutputStream(file));
            } catch (DocumentException | FileNotFoundException e) {
                e.printStackTrace();
            }
            // add the cached bitmap to the document
            float scaler;
            try {
                // If the drawing cache was null, nothing was cached, so bitmap is null here and
                // compress throws into the catch below, leaving the document unopened and the file
                // empty.
                bitmap = bitmapCache.get(String.valueOf(0));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Image image = Image.getInstance(stream.toByteArray());
                // Width fit as a percentage: an A4 page is 595 points wide, and with iText's
                // default 36-point margins 523 points remain; a 1080 px image gives 523 / 1080 *
                // 100, about 48.4 percent.
                scaler = ((document.getPageSize().getWidth() - document.leftMargin()
                        - document.rightMargin() - 0) / image.getWidth()) * 100;
                image.scalePercent(scaler);
                image.setAlignment(5);
                // The document is opened only after the writer is attached, since content can be
                // added only to an open document.
                if (!document.isOpen()) {
                    document.open();
                }
                document.add(image);
            } catch (Exception e) {
                Log.e("TAG-ORDER PRINT ERROR", e.getMessage());
            }
            // Closing the document writes the PDF out through the writer; a document that was
            // never opened is left alone.
            if (document.isOpen()) {
                document.close();
            }
            if (getActivity() != null && file.length() > 0) {
                // Posts the dialog to the UI thread; the null check stops it after the fragment is
                // detached, and an empty file means the writer or image step failed.
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(getContext())
                                .setTitle("ساخت pdf")
                                .setMessage("فایل pdf با موفقیت ساخته شد و در مسیر زیر ذخیره شده است:\n" +
                                        " محل ذخیره داخلی/\nmirovan/pdf/" + file_name)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the saved PDF in a viewer through a FileProvider
                                        // URI built from the package name plus ".provider".
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Uri uri = FileProvider.getUriForFile(Objects.requireNonNull(getContext()),
                                                Objects.requireNonNull(getActivity()).getPackageName() + ".provider",
                                                file);
                                        intent.setDataAndType(uri, "application/pdf");
                                        // NO_HISTORY keeps the viewer out of the back stack, and
                                        // the read grant lets the viewer open the URI.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    }
                });
            } else {
                // Reached when the fragment has no activity or the file is empty because the
                // writer or image step failed.
                Toast.makeText(getContext(), "خطایی رخ داد! دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

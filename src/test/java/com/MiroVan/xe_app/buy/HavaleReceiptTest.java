/*
 * Drives the receipt screen of a finished transfer order in MainActivity under Robolectric.
 * Posting ShowReceiptHavaleBus for order 201 on the default EventBus should leave a HavaleReceipt
 * fragment under the tag havalereceipt, which each test then fetches and presses. The first test
 * grants write-storage first. It then checks the shown order fields, a share chooser whose
 * screenshot file is not empty, and exactly one PDF under mirovan/pdf. The second test starts
 * without the permission and checks that print only requests it. It then blocks the folder with a
 * plain file and expects an error toast and no dialog.
 */
package com.MiroVan.xe_app.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.MiroVan.xe_app.MainActivity;
import com.MiroVan.xe_app.R;
import com.MiroVan.xe_app.buy_havale.buy.receipt.HavaleReceipt;
import com.MiroVan.xe_app.eventbus.ShowReceiptHavaleBus;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J24: the receipt of a done order: its fields, a shared screenshot, a saved PDF; print without the storage permission or the folder. */
@RunWith(RobolectricTestRunner.class)
public class HavaleReceiptTest {

    @Test
    public void receiptOfADoneOrderSharesAScreenshotAndSavesAPdf() throws Exception {
        MainActivity activity = Buy.start();
        // The permission is granted before the receipt opens, so the later print step can write
        // without requesting it first. The second test covers the path where it is not granted.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventBus.getDefault().post(new ShowReceiptHavaleBus("201")); // seeded done order; the hub opens its receipt
        // Pending work is run here so the event and the fragment transaction it leads to have
        // happened. Otherwise findFragmentByTag could still return null.
        Buy.idle();
        HavaleReceipt receipt = (HavaleReceipt) activity.getSupportFragmentManager().findFragmentByTag("havalereceipt");
        // The seeded order's receiver, amount, currency sign and IBAN must each appear as plain
        // text. The amount and its unit sit in separate views.
        assertEquals("مریم کاظمی", Buy.text(receipt, R.id.receiver_name_value));
        assertEquals("30", Buy.text(receipt, R.id.amount_value));
        assertEquals("€", Buy.text(receipt, R.id.amount_unit));
        assertEquals("DE89370400440532013000", Buy.text(receipt, R.id.receiver_iban_value));

        Buy.click(receipt, R.id.btn_share);
        // Share starts a chooser, and the real ACTION_SEND intent is wrapped in the chooser's
        // EXTRA_INTENT, so it is unwrapped before being checked.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the stream URI's last path segment is used, resolved against the external storage
        // root, so the screenshot must sit directly in that root. A zero-length file fails the
        // check.
        assertTrue(new File(Environment.getExternalStorageDirectory(), shot.getLastPathSegment()).length() > 0);

        Buy.click(receipt, R.id.btn_print);
        // A dialog after print marks success. The second test relies on its absence when the write
        // fails.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        File[] pdfs = new File(Environment.getExternalStorageDirectory(), "mirovan/pdf").listFiles();
        // Exactly one file is expected, so a leftover or duplicate PDF fails the count. If the
        // folder is missing, listFiles returns null and this line throws.
        assertEquals(1, pdfs.length);
        // ISO-8859-1 maps each byte to one char, so the binary file can be read as a string and
        // its header compared with the PDF signature %PDF.
        assertTrue(new String(Files.readAllBytes(pdfs[0].toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void printAsksForStorageFirstAndClaimsNoPdfItCouldNotWrite() throws Exception {
        MainActivity activity = Buy.start();
        EventBus.getDefault().post(new ShowReceiptHavaleBus("201"));
        Buy.idle();
        HavaleReceipt receipt = (HavaleReceipt) activity.getSupportFragmentManager().findFragmentByTag("havalereceipt");
        File folder = new File(Environment.getExternalStorageDirectory(), "mirovan");

        Buy.click(receipt, R.id.btn_print); // not granted yet: asked for, nothing written
        assertFalse(folder.exists());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granting is followed by creating a plain file named mirovan, so the folder cannot be
        // made and the PDF write has to fail.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(folder.createNewFile()); // a file where the folder should go
        Buy.click(receipt, R.id.btn_print);
        // The failed write must show only the generic error toast, with no success dialog claiming
        // a PDF.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("خطایی رخ داد! دوباره تلاش کنید", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests the price check screen, revision scanning, the revision screen's menu and the settings
 * screen. Most tests start from the good added by addGood. The asserts read it as code 101, name
 * Молоко, barcode 4600001 with extra barcode 2000002, article A-1, and co1 55.5 up to co6 60.
 */
package company.irbis.tsd;

import static company.irbis.tsd.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Price check, revision scanning, the revision menu and the settings. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Creates a new revision and opens its scanning screen, passing the revision's key in the
     * extra koddok.
     */
    private reviz openReviz() {
        Intent intent = new Intent().putExtra("koddok", addDoc(2, "1", 0, null));
        return Robolectric.buildActivity(reviz.class, intent).setup().get();
    }

    @Test
    public void priceCheckShowsGoodAndStoresMark() {
        addGood();
        price p = Robolectric.buildActivity(price.class).setup().get();
        enter(p, R.id.editText, "4600001");
        assertEquals("Молоко", text(p, R.id.tname));
        assertEquals("101", text(p, R.id.tkod));
        // The price fields hold numbers formatted with %n, so each one ends with a line separator.
        assertEquals(String.format("%.2f%n", 55.5f), text(p, R.id.co1));
        assertEquals(String.format("%.2f%n", 60f), text(p, R.id.co6));

        // Ticking the box saves a mark with fl_repl 0 and sklad 0, then clears the fields shown on
        // screen.
        click(p, R.id.checkBox);
        assertEquals("1", one("select count(*) from price where kod = 101 and id_scan = '4600001' and fl_repl = 0 and sklad = 0"));
        assertEquals("", text(p, R.id.tname));
        assertEquals("", text(p, R.id.co1));
    }

    @Test
    public void priceCheckFindsExtraBarcodeAndCameraResult() {
        addGood();
        price p = Robolectric.buildActivity(price.class).setup().get();
        // An extra barcode from dopscankod finds the same good as its main barcode.
        enter(p, R.id.editText, "2000002");
        assertEquals("101", text(p, R.id.tkod));

        enter(p, R.id.editText, "999");
        assertEquals(" Товар не найден ", text(p, R.id.tname));
        assertEquals("", text(p, R.id.tkod));
        // the box ticked with no good shown stores nothing
        click(p, R.id.checkBox);
        assertEquals("0", one("select count(*) from price"));

        // The camera button starts the zxing SCAN intent. Its SCAN_RESULT is handled like a typed
        // code and leaves the box unticked.
        click(p, R.id.btn_scan2);
        Intent scan = next(p);
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(p).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4600001"));
        assertEquals("Молоко", text(p, R.id.tname));
        assertFalse(((CheckBox) p.findViewById(R.id.checkBox)).isChecked());
        click(p, R.id.checkBox);
        assertEquals("1", one("select count(*) from price where id_scan = '4600001'"));
    }

    @Test
    public void revizScansAndSavesLine() {
        addGood();
        reviz r = openReviz();
        String koddok = r.koddok;
        // The quantity already entered for this good in the document is shown in findkol with
        // three decimals, here 2.500.
        addLine(koddok, 2.5, 0);
        enter(r, R.id.editReviz, "2000002");
        assertEquals("Молоко", text(r, R.id.RName));
        assertEquals("101", text(r, R.id.tvKod));
        // A scan by extra barcode still shows the good's main barcode.
        assertEquals("4600001", text(r, R.id.tvIdScan));
        assertEquals("1 л", text(r, R.id.fasov));
        assertEquals("A-1", text(r, R.id.tvArt));
        assertEquals(String.format("%.3f", 2.5), text(r, R.id.findkol));

        ((android.widget.EditText) r.findViewById(R.id.Rkol)).setText("3,5");
        click(r, R.id.button);
        assertEquals("2", one("select count(*) from TSDSod where kod = " + koddok));
        assertEquals("1", one("select count(*) from TSDSod where kod = " + koddok + " and kodtov = 101 and kol = 3.5 and co = 0"));
        assertEquals("", text(r, R.id.RName));
        // a second save has no good to write
        click(r, R.id.button);
        assertEquals(r.getString(R.string.error_save), ShadowToast.getTextOfLatestToast());
        assertEquals("2", one("select count(*) from TSDSod where kod = " + koddok));

        // the article button, then the camera scanner
        ((android.widget.EditText) r.findViewById(R.id.editReviz)).setText("A-1");
        click(r, R.id.btn_enter);
        assertEquals("101", text(r, R.id.tvKod));
        enter(r, R.id.editReviz, "999");
        assertEquals(" Товар не найден ", text(r, R.id.RName));
        click(r, R.id.btn_scan);
        shadowOf(r).receiveResult(next(r), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4600001"));
        assertEquals("Молоко", text(r, R.id.RName));
    }

    @Test
    public void revizRefusesEmptyScanNoGoodAndLongQuantity() {
        addGood();
        reviz r = openReviz();
        // An empty scan shows the not-found text, and saving is then refused with error_save.
        enter(r, R.id.editReviz, "");
        assertEquals(" Товар не найден ", text(r, R.id.RName));
        click(r, R.id.button);
        assertEquals(r.getString(R.string.error_save), ShadowToast.getTextOfLatestToast());

        enter(r, R.id.editReviz, "4600001");
        ((android.widget.EditText) r.findViewById(R.id.Rkol)).setText("12345678");
        ShadowToast.reset();
        click(r, R.id.button);
        assertEquals(r.getString(R.string.error_save), ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(r, R.id.Rkol));
        assertEquals("0", one("select count(*) from TSDSod"));
    }

    @Test
    public void revizMenuAsksAdminPassword() {
        reviz r = openReviz();
        // The settings menu asks for the admin password. A wrong entry shows wrong_pass and opens
        // nothing, while the seeded default opens the settings screen.
        shadowOf(r).clickMenuItem(R.id.mSetting);
        answer("wrong", DialogInterface.BUTTON_POSITIVE);
        assertEquals(r.getString(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());
        assertNull(next(r));

        shadowOf(r).clickMenuItem(R.id.mSetting);
        answer("admin", DialogInterface.BUTTON_POSITIVE);
        assertEquals(setting.class.getName(), next(r).getComponent().getClassName());
    }

    @Test
    public void revizMenuStartsCalculatorAndUpdate() {
        // Installs a calculator package that has a launcher activity, so the calculator menu item
        // has an app to start.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.android.calculator2";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pi.packageName;
        ri.activityInfo.name = "Calculator";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pi.packageName), ri);
        // With addr_update set, the update menu item queues exactly one DownloadManager request.
        db().execSQL("update VARCST set valpar = 'http://localhost/TSD.apk' where name = 'addr_update'");

        reviz r = openReviz();
        shadowOf(r).clickMenuItem(R.id.mCalc);
        assertEquals(pi.packageName, next(r).getComponent().getPackageName());

        shadowOf(r).clickMenuItem(R.id.mUpdate);
        DownloadManager dm = (DownloadManager) r.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void settingsShowAndSave() {
        setting s = Robolectric.buildActivity(setting.class).setup().get();
        // The settings screen shows the VARCST values, and here IDmag still has its seeded 0.
        assertEquals("0", text(s, R.id.etIDmag));
        int[] fields = {R.id.etSrv, R.id.etDb, R.id.etLogin, R.id.etPass, R.id.etIDmag, R.id.etUpdate};
        String[] values = {"localhost", "tsd", "user", "secret", "7", "http://localhost/TSD.apk"};
        for (int i = 0; i < fields.length; i++) {
            ((android.widget.EditText) s.findViewById(fields[i])).setText(values[i]);
        }
        // Saving writes each field to its VARCST name, shows the saved toast and closes the
        // screen. A screen opened afterwards reads the new values back.
        click(s, R.id.btnSave);
        assertEquals(s.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        String[] names = {"srv", "db", "login", "pass", "IDmag", "addr_update"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(values[i], one("select valpar from VARCST where name = '" + names[i] + "'"));
        }
        setting again = Robolectric.buildActivity(setting.class).setup().get();
        assertEquals("secret", text(again, R.id.etPass));
    }
}

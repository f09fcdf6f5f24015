/*
 * Seeds the app's SQLite tables through DbHelper and drives activities under Robolectric. The
 * database helpers open a new writable handle on each call. The UI helpers change or click a view,
 * then drain the main looper so posted work finishes before the test asserts. The dialog helpers
 * fill and press buttons on the latest AlertDialog.
 */
package company.irbis.tsd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the screen tests: the local database, typing, clicking and dialogs. */
public class TestHelper {

    static SQLiteDatabase db() {
        // A new DbHelper is built on every call and no handle is kept between calls.
        return new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** First column of the first row, or null when there is no row. */
    static String one(String sql) {
        Cursor c = db().rawQuery(sql, null);
        // An empty result gives null; an aggregate such as max(kod) on an empty table still
        // returns one row, holding null.
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return s;
    }

    /** Good 101 with main barcode 4600001, extra barcode 2000002 and article A-1. */
    static void addGood() {
        // With no column list, the eleven values must match the tovar table's column count and
        // order.
        db().execSQL("insert into tovar values (101, 'Молоко', '4600001', '1 л', 'A-1', 55.5, 56, 57, 58, 59, 60)");
        db().execSQL("insert into dopscankod values (101, '2000002')");
    }

    /** A document header and its kod. */
    static String addDoc(int typd, String num, double so, String flsync) {
        db().execSQL("insert into TSDSag (num, data, klkod, typd, SO, flsync) values (?, '2026.12.01 10:00:00 ', 0, ?, ?, ?)",
                new Object[]{num, typd, so, flsync});
        // The new header's kod is read back as the largest kod, so this relies on kod growing with
        // each insert.
        return one("select max(kod) from TSDSag");
    }

    static void addLine(String kod, double kol, double co) {
        // Each line uses good 101 and barcode 4600001, the same ones addGood inserts.
        db().execSQL("insert into TSDSod (kod, id_scan, kodtov, kol, co) values (?, '4600001', 101, ?, ?)",
                new Object[]{kod, kol, co});
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void enter(Activity a, int id, String s) {
        EditText et = (EditText) a.findViewById(id);
        et.setText(s);
        // Only the key-down Enter event is sent, with no key-up.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types input (when not null) into the latest dialog's field and presses one of its buttons. */
    static void answer(String input, int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (input != null) {
            // The first EditText found depth-first in child order receives the text.
            field(d.getWindow().getDecorView()).setText(input);
        }
        // The button is one of the DialogInterface.BUTTON_* constants.
        d.getButton(button).performClick();
        idle();
    }

    static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText et = field(((ViewGroup) v).getChildAt(i));
                if (et != null) return et;
            }
        }
        return null;
    }

    /** A context menu item of a list, for the row at position. */
    static MenuItem contextItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The row index is used as both the position and the id, and the target view is
                // null.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    static Intent next(Activity a) {
        // Takes the next started intent from the shadow's queue, or null when none was started.
        return shadowOf(a).getNextStartedActivity();
    }
}

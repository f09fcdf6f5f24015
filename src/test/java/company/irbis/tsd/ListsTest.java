/*
 * Tests the three document lists through their buttons, row clicks and context menu items. Item 2
 * opens a document's lines, 3 deletes after a confirmation, 4 queues the document to send with F,
 * and 5 renames a receipt. Row texts are read by building each row's view through the list's
 * adapter.
 */
package company.irbis.tsd;

import static company.irbis.tsd.TestHelper.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The revision, weight revision and receipt lists. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * getView with no view to reuse builds a fresh row. Its texts can then be read even though no
     * layout pass has run.
     */
    private static View row(android.app.Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.lst_reviz);
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(android.app.Activity a, int position, int id) {
        return ((TextView) row(a, position).findViewById(id)).getText().toString();
    }

    /**
     * A null view is enough, because the lists only use the row position.
     */
    private static void clickRow(android.app.Activity a, int position) {
        ((ListView) a.findViewById(R.id.lst_reviz)).performItemClick(null, position, position);
    }

    @Test
    public void revisionListNewOpenDeleteSend() {
        list_reviziya l = Robolectric.buildActivity(list_reviziya.class).setup().get();
        // A new revision takes its number from num_rev (1), moves the counter on to 2, and opens
        // the scanning screen with the new key.
        click(l, R.id.btn_new_R);
        String kod = one("select kod from TSDSag where typd = 2 and num = '1'");
        assertEquals("2", one("select valpar from VARCST where name = 'num_rev'"));
        Intent opened = next(l);
        assertEquals(reviz.class.getName(), opened.getComponent().getClassName());
        assertEquals(kod, opened.getStringExtra("koddok"));
        assertEquals("новый", rowText(l, 0, R.id.tvSync));
        assertTrue(rowText(l, 0, R.id.tvStr).endsWith("№1"));

        // Clicking a row opens its lines in revizD, which receives the document key in the extra
        // kod.
        clickRow(l, 0);
        opened = next(l);
        assertEquals(revizD.class.getName(), opened.getComponent().getClassName());
        assertEquals(kod, opened.getStringExtra("kod"));
        l.onContextItemSelected(contextItem(2, 0));
        assertEquals(revizD.class.getName(), next(l).getComponent().getClassName());

        // Item 4 only changes the flag. A list opened afterwards reads F and shows the to-send
        // label.
        l.onContextItemSelected(contextItem(4, 0));
        assertEquals("F", one("select flsync from TSDSag where kod = " + kod));
        list_reviziya again = Robolectric.buildActivity(list_reviziya.class).setup().get();
        assertEquals("к отправке", rowText(again, 0, R.id.tvSync));

        addLine(kod, 1, 0);
        again.onContextItemSelected(contextItem(3, 0));
        // With a negative answer the document stays. With a positive answer its lines are deleted
        // together with the TSDSag row.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", one("select count(*) from TSDSod"));
        again.onContextItemSelected(contextItem(3, 0));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", one("select count(*) from TSDSod"));
        assertEquals("0", one("select count(*) from TSDSag"));
        assertEquals(0, ((ListView) again.findViewById(R.id.lst_reviz)).getAdapter().getCount());
    }

    @Test
    public void revisionListNewestFirstAndSentState() {
        // The weight revision (typd 3) is left out of this list, so two rows are expected. The
        // revision numbered 2 is shown first, and the sent revision numbered 1 is second.
        addDoc(2, "1", 0, "T");
        db().execSQL("insert into TSDSag (num, data, klkod, typd, SO) values ('2', '2026.12.02 10:00:00 ', 0, 2, 0)");
        addDoc(3, "ВЕС 3", 0, null);
        list_reviziya l = Robolectric.buildActivity(list_reviziya.class).setup().get();
        assertEquals(2, ((ListView) l.findViewById(R.id.lst_reviz)).getAdapter().getCount());
        assertTrue(rowText(l, 0, R.id.tvStr).endsWith("№2"));
        assertEquals("отправлен", rowText(l, 1, R.id.tvSync));
    }

    @Test
    public void weightRevisionListNewAndOpen() {
        // The weight revision draws its number from the same num_rev counter. Here 5 gives the
        // name ВЕС 5 and the counter moves on to 6.
        db().execSQL("update VARCST set valpar = '5' where name = 'num_rev'");
        list_reviziya_ves l = Robolectric.buildActivity(list_reviziya_ves.class).setup().get();
        click(l, R.id.btn_new_R);
        String kod = one("select kod from TSDSag where typd = 3 and num = 'ВЕС 5'");
        assertEquals("6", one("select valpar from VARCST where name = 'num_rev'"));
        Intent opened = next(l);
        assertEquals(reviz.class.getName(), opened.getComponent().getClassName());
        assertEquals(kod, opened.getStringExtra("koddok"));

        clickRow(l, 0);
        opened = next(l);
        assertEquals(revizD.class.getName(), opened.getComponent().getClassName());
        assertEquals(kod, opened.getStringExtra("kod"));
    }

    @Test
    public void receiptListNewOpenRenameSendDelete() {
        list_prihod l = Robolectric.buildActivity(list_prihod.class).setup().get();
        click(l, R.id.btn_new_R);
        // A receipt's number is typed into a dialog. Confirming it creates the document, moves
        // num_prihod from 1 to 2, and opens the receipt scanning screen.
        answer("П-1", DialogInterface.BUTTON_POSITIVE);
        String kod = one("select kod from TSDSag where typd = 1 and num = 'П-1'");
        assertEquals("2", one("select valpar from VARCST where name = 'num_prihod'"));
        Intent opened = next(l);
        assertEquals(prihod.class.getName(), opened.getComponent().getClassName());
        assertEquals(kod, opened.getStringExtra("koddok"));

        db().execSQL("update TSDSag set SO = 12.5 where kod = " + kod);
        // The list is reloaded when a result comes back, so an SO changed outside it appears as
        // Сумма 12.50.
        l.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent());
        assertEquals("Сумма: " + String.format("%.2f", 12.5), rowText(l, 0, R.id.tvSum));

        clickRow(l, 0);
        assertEquals(prihodD.class.getName(), next(l).getComponent().getClassName());
        // Item 2 opens prihodD with the key and also the total, already formatted with two
        // decimals.
        l.onContextItemSelected(contextItem(2, 0));
        opened = next(l);
        assertEquals(prihodD.class.getName(), opened.getComponent().getClassName());
        assertEquals(kod, opened.getStringExtra("kod"));
        assertEquals(String.format("%.2f", 12.5), opened.getStringExtra("sumdok"));

        // Item 5 renames the receipt. The change shows in the database and in the row text.
        l.onContextItemSelected(contextItem(5, 0));
        answer("П-2", DialogInterface.BUTTON_POSITIVE);
        assertEquals("П-2", one("select num from TSDSag where kod = " + kod));
        assertTrue(rowText(l, 0, R.id.tvStr).endsWith("№П-2"));

        l.onContextItemSelected(contextItem(4, 0));
        assertEquals("F", one("select flsync from TSDSag where kod = " + kod));

        l.onContextItemSelected(contextItem(3, 0));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", one("select count(*) from TSDSag"));
    }
}

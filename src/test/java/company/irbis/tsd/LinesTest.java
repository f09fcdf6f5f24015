/*
 * Tests the line screens prihodD and revizD, and the receipt scanning screen. The focus is how the
 * receipt total SO follows each add, edit and delete. Context menu items are addressed by id: 1
 * and the add button open the scanning screen, 2 edits the quantity, 3 edits the price, and 4
 * deletes after a confirmation.
 */
package company.irbis.tsd;

import static company.irbis.tsd.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Revision lines, receipt scanning and receipt lines, with the total's rule. */
@RunWith(RobolectricTestRunner.class)
public class LinesTest {

    /**
     * The line screens read the document's key from the extra kod, and their header text from the
     * extra full.
     */
    private static Intent lines(String kod) {
        return new Intent().putExtra("kod", kod).putExtra("full", "Документ №1");
    }

    /**
     * Returns the number of rows in the lines list.
     */
    private static int count(prihodD d) {
        return ((ListView) d.findViewById(R.id.lst1)).getAdapter().getCount();
    }

    @Test
    public void revisionLinesAddEditDelete() {
        addGood();
        String kod = addDoc(2, "1", 0, null);
        addLine(kod, 2, 0);
        revizD d = Robolectric.buildActivity(revizD.class, lines(kod)).setup().get();
        assertEquals("Документ №1", text(d, R.id.textView6));
        // The expected text is built with String.format in the default locale, the same way the
        // screen formats it. The line was added with price 0, so the total is 0.00.
        assertEquals(String.format("%.2f", 0.0), text(d, R.id.textView14));
        assertEquals(1, count(d));

        // For revizD, getAddClass returns reviz. The add button and menu item 1 therefore both
        // open the revision scanning screen, passing the document's key.
        click(d, R.id.button2);
        Intent add = next(d);
        assertEquals(reviz.class.getName(), add.getComponent().getClassName());
        assertEquals(kod, add.getStringExtra("koddok"));
        d.onContextItemSelected(contextItem(1, 0));
        assertEquals(reviz.class.getName(), next(d).getComponent().getClassName());

        // Items 2 and 3 act on the same line. The result is a single row with quantity 4 and price
        // 7.5.
        d.onContextItemSelected(contextItem(2, 0));
        answer("4", DialogInterface.BUTTON_POSITIVE);
        d.onContextItemSelected(contextItem(3, 0));
        answer("7.5", DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", one("select count(*) from TSDSod where kol = 4 and co = 7.5"));

        // The deletion is confirmed, so the row leaves TSDSod and the list reloads empty.
        d.onContextItemSelected(contextItem(4, 0));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", one("select count(*) from TSDSod"));
        assertEquals(0, count(d));
    }

    @Test
    public void receiptScanPricesLineAndGrowsTotal() {
        addGood();
        String kod = addDoc(1, "1", 0, null);
        prihod p = Robolectric.buildActivity(prihod.class, new Intent().putExtra("koddok", kod)).setup().get();
        enter(p, R.id.editReviz, "4600001");
        assertEquals("Молоко", text(p, R.id.RName));
        ((EditText) p.findViewById(R.id.Rkol)).setText("2");
        click(p, R.id.button);
        // The line takes good 101's co1 as its price. The total SO then becomes 0 + 2 × 55.5 =
        // 111.0.
        assertEquals("1", one("select count(*) from TSDSod where kod = " + kod + " and kol = 2 and co = 55.5"));
        assertEquals("1", one("select count(*) from TSDSag where SO = 111.0 and kod = " + kod));
    }

    @Test
    public void receiptLinesTotalFollowsAddAndDelete() {
        addGood();
        String kod = addDoc(1, "1", 0, null);
        prihod p = Robolectric.buildActivity(prihod.class, new Intent().putExtra("koddok", kod)).setup().get();
        // The first save keeps the default quantity 1, which adds 55.5. The second save adds 3 ×
        // 55.5 = 166.5, for a total of 222.0.
        enter(p, R.id.editReviz, "4600001");
        click(p, R.id.button);
        enter(p, R.id.editReviz, "4600001");
        ((EditText) p.findViewById(R.id.Rkol)).setText("3");
        click(p, R.id.button);
        assertEquals("1", one("select count(*) from TSDSag where SO = 222.0 and kod = " + kod));

        prihodD d = Robolectric.buildActivity(prihodD.class, lines(kod)).setup().get();
        assertEquals(String.format("%.2f", 222.0), text(d, R.id.textView14));
        assertEquals(2, count(d));
        // newest line first: deleting it leaves the first line's 55.50
        d.onContextItemSelected(contextItem(4, 0));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        // 222.0 − 166.5 = 55.5. The delete takes the removed line's value off SO.
        assertEquals("1", one("select count(*) from TSDSag where SO = 55.5 and kod = " + kod));
        assertEquals(String.format("%.2f", 55.5), text(d, R.id.textView14));

        click(d, R.id.button2);
        Intent add = next(d);
        assertEquals(prihod.class.getName(), add.getComponent().getClassName());
        assertEquals(kod, add.getStringExtra("koddok"));

        // the total follows edits of quantity and price; an empty field changes nothing
        d.onContextItemSelected(contextItem(2, 0));
        // With quantity 2, the line is worth 2 × 55.5 = 111.0.
        answer("2", DialogInterface.BUTTON_POSITIVE);
        assertEquals(String.format("%.2f", 111.0), text(d, R.id.textView14));
        d.onContextItemSelected(contextItem(3, 0));
        answer("60", DialogInterface.BUTTON_POSITIVE);
        d.onContextItemSelected(contextItem(2, 0));
        answer("", DialogInterface.BUTTON_POSITIVE);
        d.onContextItemSelected(contextItem(3, 0));
        answer("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", one("select count(*) from TSDSod where kol = 2 and co = 60"));
        assertEquals("1", one("select count(*) from TSDSag where SO = 120.0 and kod = " + kod));
        // Deleting the last line leaves SO at 0.
        d.onContextItemSelected(contextItem(4, 0));
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", one("select count(*) from TSDSag where SO = 0 and kod = " + kod));

        // button3 closes the screen and returns the document's key as the result.
        click(d, R.id.button3);
        assertTrue(d.isFinishing());
        assertEquals(kod, shadowOf(d).getResultIntent().getStringExtra("koddok"));
    }
}

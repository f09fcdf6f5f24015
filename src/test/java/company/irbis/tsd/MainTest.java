/*
 * Tests the start screen's local counts and their reload on resume, the buttons to the work menu
 * and the scanner pairing, and the work menu's links to each screen.
 */
package company.irbis.tsd;

import static company.irbis.tsd.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start screen, the work menu and the scanner pairing. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void startShowsLocalFigures() {
        // Only the lines of the document marked F count as lines to send. That gives 2, while the
        // new document's line is not counted. The price mark is inserted with 0 in the fourth
        // argument, which leaves it as one mark still to send.
        addGood();
        String kod = addDoc(2, "1", 0, "F");
        addLine(kod, 1, 0);
        addLine(kod, 2, 0);
        addLine(addDoc(2, "2", 0, null), 1, 0);
        db().execSQL(Query.qr_insPrice("101", "Молоко", "4600001", "0"));
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        String info = text(controller.get(), R.id.tvInfo);
        assertTrue(info, info.contains("Товаров: 1\nСтрок документов к отправке: 2\nЦенников к отправке: 1"));

        // the figures are read again when Main comes back to the front
        db().execSQL("delete from price");
        // Pausing and resuming the activity runs show_count again, so the deleted price mark now
        // counts as 0.
        controller.pause().resume();
        assertTrue(text(controller.get(), R.id.tvInfo).contains("Ценников к отправке: 0"));
    }

    @Test
    public void workMenuOpensEachScreen() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        click(main, R.id.btn_work);
        assertEquals(work.class.getName(), next(main).getComponent().getClassName());

        work w = Robolectric.buildActivity(work.class).setup().get();
        // The two arrays run in parallel: button i must open screen i.
        int[] buttons = {R.id.btn_price, R.id.btn_reviz, R.id.btn_reviz_ves, R.id.btn_prihod};
        Class<?>[] screens = {price.class, list_reviziya.class, list_reviziya_ves.class, list_prihod.class};
        for (int i = 0; i < buttons.length; i++) {
            click(w, buttons[i]);
            assertEquals(screens[i].getName(), next(w).getComponent().getClassName());
        }
        // The back button closes the work menu.
        click(w, R.id.btn_back);
        assertTrue(w.isFinishing());
    }

    @Test
    public void scannerPairingShowsItsImage() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        click(main, R.id.btn_connect);
        assertEquals(barcode_connect.class.getName(), next(main).getComponent().getClassName());

        barcode_connect b = Robolectric.buildActivity(barcode_connect.class).setup().get();
        ImageView image = (ImageView) b.findViewById(R.id.imageView);
        // The pairing screen shows a bitmap 200 pixels wide.
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}

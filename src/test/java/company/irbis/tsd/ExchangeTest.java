/*
 * Tests Main's exchange button against a local MariaDB server reached directly over JDBC. setUp
 * empties the server tables and seeds three goods. It points the VARCST settings and the Android
 * ID at this server, and puts a revision that is queued to send, a new receipt and one price mark
 * into the local database. Each test then clicks sync and checks both sides. The cases are a full
 * exchange, sends that fail, an unknown device, a device bound to no employee, and a server that
 * cannot be reached.
 */
package company.irbis.tsd;

import static company.irbis.tsd.TestHelper.*;
import static org.junit.Assert.*;

import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Main's exchange button against the server stand-in (stubs/start-server.sh), with
 * the settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    /**
     * setUp writes this value as the Android ID. Server rows in gdv_reg_android are matched
     * against it by uuid.
     */
    private static final String DEVICE = "tsd-test-device";
    /**
     * This Statement runs over one connection, which setUp and serverOne both use.
     */
    private Statement server;

    @Before
    public void setUp() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:mariadb://localhost/tsd", "tsd", "tsd");
        server = con.createStatement();
        // The tables are emptied so that every count in the asserts starts from zero.
        for (String t : new String[]{"tovar", "dopscankod", "TSDSag", "gdv_nakl_adm", "TSDSod", "TSDPrice", "gdv_reg_android"}) {
            server.execute("delete from " + t);
        }
        // The TSDSag counter is set to 41, so the first document uploaded is expected to get kod
        // 42.
        server.execute("replace into Record_IDs values ('TSDSag', '41')");
        // Good 103 carries F in its last column. The test expects only 101 and 102 to reach the
        // phone, and only 101's extra barcode to reach dopscankod.
        server.execute("insert into tovar values (101, 'Молоко', '4600001', '1 л', 'A-1', 55.5, 56, 57, 58, 59, 60, 'T'),"
                + " (102, 'Хлеб', '4600002', 'шт', null, 30, 30, 30, 30, 30, 30, 'T'),"
                + " (103, 'Снято', '4600003', 'шт', 'C', 1, 1, 1, 1, 1, 1, 'F')");
        server.execute("insert into dopscankod values (101, '2000002'), (103, '3000003')");
        // Robolectric's secure settings return this ID, so the device is identified as DEVICE.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        // Points the phone at the test server. IDmag 3 later comes back as mag in gdv_nakl_adm.
        for (String[] v : new String[][]{{"srv", "localhost"}, {"db", "tsd"}, {"login", "tsd"}, {"pass", "tsd"}, {"IDmag", "3"}}) {
            db().execSQL("update VARCST set valpar = ? where name = ?", new Object[]{v[1], v[0]});
        }
        // local: a weight revision queued to send with two lines, a new receipt, one price mark
        String kod = addDoc(3, "ВЕС 1", 0, "F");
        // These two lines give count_str 2 and two TSDSod rows for kod 42.
        addLine(kod, 1.5, 0);
        addLine(kod, 2, 0);
        // This receipt has a null flsync, so it is not queued. After the exchange its flag is
        // still null.
        addDoc(1, "7", 0, null);
        db().execSQL(Query.qr_insPrice("101", "Молоко", "4600001", "3"));
        // The server does not have good 999. It survives when the exchange fails, but is gone
        // after a full exchange, which leaves only 101 and 102.
        db().execSQL("insert into tovar (kod, tname, id_scan) values (999, 'Старый', '1')");
    }

    private String serverOne(String sql) throws Exception {
        ResultSet rs = server.executeQuery(sql);
        return rs.next() ? rs.getString(1) : null;
    }

    /**
     * setup runs onCreate and onResume. The activity is returned so its tvInfo can be read.
     */
    private Main exchange() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        click(main, R.id.btn_sync);
        return main;
    }

    /**
     * Checks that nothing moved. The revision still has F, the price mark is still unsent with
     * fl_repl 0, the catalogue is still only 999, and the server has no TSDSag rows.
     */
    private void assertNothingExchanged() throws Exception {
        assertEquals("F", one("select flsync from TSDSag where typd = 3"));
        assertEquals("0", one("select fl_repl from price"));
        assertEquals("999", one("select group_concat(kod) from tovar"));
        assertEquals("0", serverOne("select count(*) from TSDSag"));
    }

    @Test
    public void exchangeSendsDocumentsAndPricesAndLoadsGoods() throws Exception {
        // The device is registered to employee 5 and store 7. The 7 shows up on screen as Склад:
        // 7.
        server.execute("insert into gdv_reg_android (uuid, typ, kodman, kodsklad) values ('" + DEVICE + "', 2, 5, 7)");
        Main main = exchange();

        assertEquals("42", serverOne("select Current_ID from Record_IDs where Table_name = 'TSDSag'"));
        // On the server, the local weight revision (typd 3) arrives with typd 2.
        assertEquals("ВЕС 1|2", serverOne("select concat(num, '|', typd) from TSDSag where kod = 42"));
        assertEquals("2|2|3", serverOne("select concat(typd, '|', count_str, '|', mag) from gdv_nakl_adm where kod = 42"));
        assertEquals("2", serverOne("select count(*) from TSDSod where kod = 42 and kodtov = 101"));
        assertEquals("1", serverOne("select count(*) from TSDSag"));
        assertEquals("T", one("select flsync from TSDSag where typd = 3"));
        assertNull(one("select flsync from TSDSag where typd = 1"));

        assertEquals("101|3", serverOne("select concat(kod, '|', sklad) from TSDPrice"));
        assertEquals("1", one("select fl_repl from price"));

        assertEquals("101,102", one("select group_concat(kod) from (select kod from tovar order by kod)"));
        assertEquals("101 2000002", one("select kod || ' ' || id_scan from dopscankod"));
        String info = text(main, R.id.tvInfo);
        // After the exchange: 2 goods have been loaded, and no document lines or price marks are
        // left to send.
        assertTrue(info, info.contains("Товаров: 2\nСтрок документов к отправке: 0\nЦенников к отправке: 0"));
        assertTrue(info, info.contains("Загружено: 3 из 3\nСклад: 7"));
    }

    @Test
    public void failedSendsStayQueued() throws Exception {
        server.execute("insert into gdv_reg_android (uuid, typ, kodman, kodsklad) values ('" + DEVICE + "', 2, 5, 7)");
        // Renaming the tables makes only the uploads fail. finally names them back even if
        // exchange throws, so later tests still find the tables.
        server.execute("rename table TSDSag to TSDSag_off, TSDPrice to TSDPrice_off");
        try {
            exchange();
        } finally {
            server.execute("rename table TSDSag_off to TSDSag, TSDPrice_off to TSDPrice");
        }
        assertEquals("F", one("select flsync from TSDSag where typd = 3"));
        assertEquals("0", one("select fl_repl from price"));
        assertEquals("0", serverOne("select count(*) from TSDSod"));
    }

    @Test
    public void unknownDeviceIsRegisteredAndNothingExchanged() throws Exception {
        Main main = exchange();
        // The unregistered device now has a server row with typ 2 and kodman 0.
        assertEquals("2|0", serverOne("select concat(typ, '|', kodman) from gdv_reg_android where uuid = '" + DEVICE + "'"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("регистрац"));
        assertNothingExchanged();
        // After the device's row is deleted, getManInDB reports that the device is not bound.
        server.execute("delete from gdv_reg_android");
        assertFalse(registration.getManInDB(main));
    }

    @Test
    public void deviceNotBoundToEmployeeExchangesNothing() throws Exception {
        // A null kodman means the device is registered but has no employee, so the exchange stops
        // at the second check.
        server.execute("insert into gdv_reg_android (uuid, typ, kodman, kodsklad) values ('" + DEVICE + "', 2, null, 7)");
        exchange();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("не привязано"));
        assertEquals("1", serverOne("select count(*) from gdv_reg_android"));
        assertNothingExchanged();
    }

    @Test
    public void unreachableServerLeavesLocalData() throws Exception {
        // Nothing listens on port 1, so every connection fails and the local data has to stay as
        // it was.
        db().execSQL("update VARCST set valpar = 'localhost:1' where name = 'srv'");
        exchange();
        assertNothingExchanged();
    }
}

/*
 * Copies data between the local SQLite database and a remote server reached through
 * ConnectionClass.CONN, whose four arguments come from the VARCST settings srv, db, login and
 * pass. download and download_dop empty a local table and refill it from a server query. upload
 * and upload_price send pending local rows to server tables and flag each row that went. Most
 * errors inside the transfers are caught per step and shown as long toasts instead of being
 * thrown, so callers learn of failures only from the screen and the flags. The static counter i is
 * shared by every instance.
 */
package company.irbis.tsd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class syncDB {
    DbHelper dbHelper;
    Context context;
    /**
     * Never reset here: it keeps adding across calls and instances, one per downloaded row, per
     * document line tried in upload and per price row tried.
     */
    public static int i = 0;

    /**
     * Each instance keeps its own ConnectionClass, and every transfer method calls CONN again for
     * a fresh connection.
     */
    ConnectionClass connectionClass = new ConnectionClass();

    public syncDB(Context c) {
        context = c;
        dbHelper = new DbHelper(context);
    }

    public void download(){
        String query_new;

        // The local table is cleared only after the server query has returned, so a failed
        // connection or query leaves the old rows in place; an exception inside the loop stops it
        // and keeps the rows inserted so far.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            Connection con = connectionClass.CONN(getValpar("srv"), getValpar("db"), getValpar("login"), getValpar("pass"));

            // Download Tovar
            Statement stmt = con.createStatement();
            query_new = Query.getTovar();
            ResultSet rs = stmt.executeQuery(query_new);

            db.execSQL("delete from tovar");

            while (rs.next()) {
                // Single quotes are removed from the name, e.g. 5 o'clock becomes 5 oclock.
                String sname = rs.getString("tname").replaceAll("'","");
                // A NULL article is stored as an empty string.
                String art = "";
                if(rs.getString("article") != null)
                    art = rs.getString("article");
                db.execSQL("insert into tovar (kod, tname, id_scan, fasov, article, co1, co2, co3, co4, co5, co6) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ",
                        new Object[]{
                                rs.getString("kod"),
                                sname,
                                String.valueOf(rs.getString("id_scan")),
                                String.valueOf(rs.getString("fasov")),
                                art,
                                rs.getString("co1"),
                                rs.getString("co2"),
                                rs.getString("co3"),
                                rs.getString("co4"),
                                rs.getString("co5"),
                                rs.getString("co6")});
                i++;
                Log.d("TST", sname);

            }
            con.close();

        } catch (Exception ex) {
            // The toast shows the exception's class and message; the method then returns with no
            // other sign of failure.
            Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void download_dop(){
        String query_new;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            Connection con = connectionClass.CONN(getValpar("srv"), getValpar("db"), getValpar("login"), getValpar("pass"));

            // Download additional barcodes
            Statement stmt = con.createStatement();
            query_new = Query.getTovar_dop();
            ResultSet rs = stmt.executeQuery(query_new);

            // Same order as download: the old barcodes are deleted only after the server query
            // succeeded.
            db.execSQL("delete from dopscankod");

            while (rs.next()) {
                // Quotes are stripped from the barcode only; kod is inserted as read.
                String id_scan = rs.getString("id_scan").replaceAll("'","");
                db.execSQL("insert into dopscankod (kod, id_scan) " +
                        "values (?, ?) ",
                        new Object[]{rs.getString("kod"), id_scan});
                i++;
                Log.d("TST", rs.getString("kod") + ", " +rs.getString("id_scan"));

            }
            con.close();

        } catch (Exception ex) {
            Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For each pending local document, reserves a new server key. It then sends the header to
     * TSDSag and gdv_nakl_adm, sends the document lines to TSDSod, and sets flsync to 'T' locally.
     * A document whose key, header or a line fails keeps flsync 'F' and goes again next time.
     */
    public void upload(){
        String query_new;

        // One connection and one read of the settings serve every document; close releases it at
        // the end.
        Connection con = connectionClass.CONN(getValpar("srv"), getValpar("db"), getValpar("login"), getValpar("pass"));
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String new_kod = null;

        // The cursor is walked by count, with moveToNext at the end of each pass, so every read of
        // rs within a pass must come before that call.
        Cursor rs = db.rawQuery(Query.get_rev_send(), null);
        rs.moveToFirst();
        for (int ii = 0; ii < rs.getCount(); ii++) {
            // With no new key the header insert fails, and nothing more of this document is sent.
            new_kod = null;
            boolean sent = true;
            try {
                Statement stmt = con.createStatement();
                // Reserves the next server key, e.g. Current_ID 41 gives new_kod 42, and
                // Record_IDs is set to 42 so the next document gets 43.
                ResultSet rs_doc = stmt.executeQuery(Query.New_kod_rev());
                while (rs_doc.next()) {
                    new_kod = rs_doc.getString("Current_ID");

                    int n_k = Integer.parseInt(new_kod) + 1;
                    new_kod = String.valueOf(n_k);

                    Statement st = con.createStatement();
                    st.execute("update Record_IDs set Current_ID = '" + new_kod + "' where Table_name = 'TSDSag' ");
                }
            } catch (Exception ex) {
                Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
            }

            try {
                query_new = "insert into TSDSag(kod, num, data, klkod, typd) values(?,?,?,null,?);";
                PreparedStatement stmt_new = con.prepareStatement(query_new);
                stmt_new.setString(1, new_kod);
                stmt_new.setString(2, (rs.getString(rs.getColumnIndex("num"))));
                stmt_new.setString(3, rs.getString(rs.getColumnIndex("data")));
                // Type 3 is sent as 2; every other type goes unchanged, e.g. 1 stays 1. The same
                // mapping is repeated for gdv_nakl_adm.
                Integer typdok = rs.getInt(rs.getColumnIndex("typd"));
                if(typdok == 3)
                    typdok = 2;
                stmt_new.setInt(4, typdok);
                stmt_new.execute();

                // в gdv_nakl_adm
                query_new = "insert into gdv_nakl_adm(kod, num, data, typd, count_str, mag) values(?,?,?,?,?,?);";
                PreparedStatement stmt_new1 = con.prepareStatement(query_new);
                stmt_new1.setString(1, new_kod);
                stmt_new1.setString(2, (rs.getString(rs.getColumnIndex("num"))));
                stmt_new1.setString(3, rs.getString(rs.getColumnIndex("data")));
                typdok = rs.getInt(rs.getColumnIndex("typd"));
                if(typdok == 3)
                    typdok = 2;
                stmt_new1.setInt(4, typdok);
                // count_str is the number of this document's local lines, counted with the same
                // query that feeds the line loop below.
                Cursor count_rec = db.rawQuery(Query.get_revD_send(rs.getString(rs.getColumnIndex("kod"))), null);
                stmt_new1.setInt(5, count_rec.getCount());
                count_rec.close();
                // mag takes the IDmag setting.
                stmt_new1.setString(6, getValpar("IDmag"));
                stmt_new1.execute();

            } catch (Exception ex) {
                sent = false;
                Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
            }

            String local_kod = rs.getString(rs.getColumnIndex("kod"));

            // Lines are picked by the local key but sent under new_kod, which links them to the
            // new server header.
            Cursor rs2 = db.rawQuery(Query.get_revD_send(local_kod), null);
            rs2.moveToFirst();
            // The loop stops at the first failed line and runs no pass when the header failed;
            // lines already sent stay on the server.
            for (int iii = 0; sent && iii < rs2.getCount(); iii++) {
                try {

                    query_new = "insert into TSDSod(kod, id_scan, kodtov, kol, co) values(?,?,?,?,?);";
                    PreparedStatement stmt_new = con.prepareStatement(query_new);
                    stmt_new.setString(1, new_kod);
                    stmt_new.setString(2, (rs2.getString(rs2.getColumnIndex("id_scan"))));
                    stmt_new.setString(3, rs2.getString(rs2.getColumnIndex("kodtov")));
                    stmt_new.setString(4, rs2.getString(rs2.getColumnIndex("kol")));
                    stmt_new.setDouble(5, rs2.getDouble(rs2.getColumnIndex("co")));
                    stmt_new.execute();

                } catch (Exception ex) {
                    sent = false;
                    Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
                }
                rs2.moveToNext();
                i++;
            }
            rs2.close();

            rs.moveToNext();

            // The flag is set after the line loop, only when the header and every line went.
            if (sent)
                db.execSQL("update TSDSag set flsync = 'T' where kod = ?", new Object[]{local_kod});
        }
        rs.close();
        close(con);
    }

    /**
     * For each row from Query.getSendPrice, inserts kod, dt and sklad into TSDPrice, then sets
     * fl_repl to 1 on the local price row with the same nrec. A failed row is only reported and
     * stays unmarked, and the loop goes on with the next one.
     */
    public void upload_price(){
        String query_new;

        Connection con = connectionClass.CONN(getValpar("srv"), getValpar("db"), getValpar("login"), getValpar("pass"));
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor rs = db.rawQuery(Query.getSendPrice(), null);
        rs.moveToFirst();
        for (int ii = 0; ii < rs.getCount(); ii++) {
            try {
                query_new = "insert into TSDPrice(kod, dt, sklad) values(?,?,?);";
                PreparedStatement stmt_new = con.prepareStatement(query_new);
                stmt_new.setString(1, rs.getString(rs.getColumnIndex("kod")));
                stmt_new.setString(2, rs.getString(rs.getColumnIndex("dt")));
                stmt_new.setString(3, rs.getString(rs.getColumnIndex("sklad")));
                stmt_new.execute();

                // The mark is written only when the insert above went.
                db.execSQL("update price set fl_repl = 1 where nrec = ?", new Object[]{rs.getString(rs.getColumnIndex("nrec"))});
            } catch (Exception ex) {
                Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
            }

            rs.moveToNext();
            // i grows for every row, sent or not.
            i++;
        }
        rs.close();
        close(con);
    }

    // Соединение с сервером закрывается; нет соединения - нечего закрывать
    private void close(Connection con) {
        // A failure to close is shown, not thrown, so it does not end upload or upload_price with
        // an exception.
        try {
            if (con != null) con.close();
        } catch (Exception ex) {
            Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }


    private static final String LOG_DB = "DB";

    /**
     * Same lookup as in setting, but on the shared dbHelper and without closing the database; a
     * row for s must exist, since the cursor is read without checking moveToFirst.
     */
    public String getValpar(String s) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from VARCST where name = ?", new String[]{s});
        cursor.moveToFirst();
        String ss = cursor.getString(cursor.getColumnIndex("valpar"));
        cursor.close();
        return ss;
    }
}

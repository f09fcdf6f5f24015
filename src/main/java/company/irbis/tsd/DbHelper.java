/*
 * Creates the phone's SQLite file at schema version 1. The first time a database is opened,
 * onCreate builds six tables and adds one VARCST row for each setting name. Later code reads and
 * writes those settings by name, for example with update VARCST set valpar = ? where name = ?.
 */
package company.irbis.tsd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite database: the goods catalogue, documents, price marks and the VARCST settings.
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        super(context, "tsd.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each good has six price columns, co1 to co6. The receipt screen prices its lines from
        // co1.
        db.execSQL("create table tovar (kod integer, tname text, id_scan text, fasov text, article text, " +
                "co1 real, co2 real, co3 real, co4 real, co5 real, co6 real)");
        db.execSQL("create table dopscankod (kod integer, id_scan text)");
        db.execSQL("create table TSDSag (kod integer primary key autoincrement, num text, data text, " +
                "klkod integer, typd integer, SO real, flsync text)");
        // Document lines link to TSDSag through kod. They hold the good's own code in kodtov, plus
        // the quantity kol and the price co.
        db.execSQL("create table TSDSod (unik integer primary key autoincrement, kod integer, id_scan text, " +
                "kodtov integer, kol real, co real)");
        db.execSQL("create table price (nrec integer primary key autoincrement, kod integer, tname text, " +
                "id_scan text, dt text, sklad integer, fl_repl integer)");
        // VARCST has no key, so lookups depend on every name appearing only once. This loop adds
        // each name once.
        db.execSQL("create table VARCST (name text, valpar text)");
        // The server fields start empty and IDmag starts at 0. The two number counters start at 1,
        // which is the number the first revision or receipt receives. ListsTest shows num_rev
        // moving from 1 to 2 after a revision is created.
        String[][] varcst = {{"srv", ""}, {"db", ""}, {"login", ""}, {"pass", ""}, {"IDmag", "0"},
                {"addr_update", ""}, {"num_rev", "1"}, {"num_prihod", "1"}, {"passAdmin", "admin"}};
        for (String[] v : varcst) {
            // The pair is passed as bound arguments, so every value is stored exactly as written,
            // including the empty strings.
            db.execSQL("insert into VARCST (name, valpar) values (?, ?)", v);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

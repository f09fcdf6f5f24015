package company.irbis.tsd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Receipt scanning: reviz, with each line priced at the good's co1 and the document total SO
 * grown by quantity × price.
 */
public class prihod extends reviz {

    @Override
    public void insert_line(SQLiteDatabase db, String koddok, String ids, String kodtov, String kol) {
        Cursor cursor = db.rawQuery("select co1 from tovar where kod = ?", new String[]{kodtov});
        cursor.moveToFirst();
        Float co = cursor.getFloat(0);
        cursor.close();
        db.execSQL(Query.qr_insDokD(koddok, ids, kodtov, kol, co));

        Cursor getsum = db.rawQuery(Query.getSumDok(koddok), null);
        getsum.moveToFirst();
        Double SO = getsum.getDouble(0);
        getsum.close();
        db.execSQL(Query.qr_updateSumDok(koddok, SO + Float.parseFloat(kol) * co));
    }
}

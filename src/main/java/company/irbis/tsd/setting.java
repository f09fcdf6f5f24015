/*
 * Shows six settings kept in the local VARCST table (srv, db, pass, login, IDmag and addr_update)
 * in edit fields. On Save it writes all six back, shows a confirmation and closes the screen. Each
 * getValpar and setValpar call creates a new DbHelper, opens the database, runs one query or
 * update and closes it, so no database handle lives between calls.
 */
package company.irbis.tsd;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class setting extends Activity {
    /**
     * Replaced by a new DbHelper on every getValpar or setValpar call; nothing else reads it.
     */
    DbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        final EditText tv_srv = (EditText) findViewById(R.id.etSrv);
        final EditText tv_db = (EditText) findViewById(R.id.etDb);
        final EditText tv_pass = (EditText) findViewById(R.id.etPass);
        final EditText tv_login = (EditText) findViewById(R.id.etLogin);
        final EditText tv_id_mag = (EditText) findViewById(R.id.etIDmag);
        final EditText tv_addr_update = (EditText) findViewById(R.id.etUpdate);

        // Each field is filled by its own lookup by setting name, so opening the screen runs six
        // separate queries.
        tv_srv.setText(getValpar("srv"));
        tv_db.setText(getValpar("db"));
        tv_pass.setText(getValpar("pass"));
        tv_login.setText(getValpar("login"));
        tv_id_mag.setText(getValpar("IDmag"));
        tv_addr_update.setText(getValpar("addr_update"));

        Button btn = (Button) findViewById(R.id.btnSave);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All six texts are read before any write, and an empty field is saved as an empty
                // string, not as null.
                String srv = tv_srv.getText().toString();
                String db = tv_db.getText().toString();
                String pass = tv_pass.getText().toString();
                String login = tv_login.getText().toString();
                String IDmag = tv_id_mag.getText().toString();
                String addr_update = tv_addr_update.getText().toString();

                // Each write is a separate UPDATE with its own open and close, so the order of
                // these calls does not matter.
                setValpar("srv", srv);
                setValpar("db",  db);
                setValpar("login",  login);
                setValpar("pass",  pass);
                setValpar("IDmag",  IDmag);
                setValpar("addr_update",  addr_update);

                Toast.makeText(setting.this, getText(R.string.saved), Toast.LENGTH_SHORT).show();

                // finish closes the screen right after the toast is queued; the toast still shows
                // over the previous screen.
                finish();
            }
        });

    }

    /**
     * Returns valpar from the first VARCST row whose name equals s; a row for s must exist,
     * because the cursor is read without checking that moveToFirst found one.
     */
    public String getValpar(String s) {
        dbHelper = new DbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("select * from VARCST where name = ?", new String[]{s});
        cursor.moveToFirst();
        String ss = cursor.getString(cursor.getColumnIndex("valpar"));
        cursor.close();
        db.close();
        return ss;
    }

    /**
     * Only updates existing rows: with no row named name, the UPDATE changes nothing and no row is
     * added.
     */
    public void setValpar(String name, String valpar) {
        dbHelper = new DbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.execSQL("update VARCST set valpar = ? where name = ? ", new Object[]{valpar, name});
        db.close();
    }
}

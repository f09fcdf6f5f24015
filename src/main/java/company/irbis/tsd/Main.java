/*
 * Start screen of the app. onCreate connects the four buttons, and onResume reloads the local row
 * counts every time the screen comes back to the front. exchange first copies the server settings
 * from VARCST into the static fields. Only after that does it call registration, whose checks read
 * those fields. If the device is not registered, or not bound to an employee, the method stops
 * before any data moves. Otherwise it uploads, then downloads, then compares how many rows arrived
 * with the server's own totals.
 */
package company.irbis.tsd;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.ResultSet;

/**
 * Start screen: the local figures, the work menu, the data exchange with the server and the
 * scanner pairing. The static fields are the server settings and Android ID that registration
 * reads.
 */
public class Main extends AppCompatActivity {
    /**
     * These fields stay null until the first exchange fills them from VARCST. getCountMS and
     * registration both connect with these values.
     */
    public static String servid, sdbid, userid, password, UUID;
    /**
     * Added under the local counts on the screen. It is empty until an exchange finishes, and it
     * stays in place across later onResume calls.
     */
    String syncInfo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Button btn_work = (Button) findViewById(R.id.btn_work);
        btn_work.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Main.this, work.class));
            }
        });

        Button btn_sync = (Button) findViewById(R.id.btn_sync);
        btn_sync.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exchange();
            }
        });

        Button btn_connect = (Button) findViewById(R.id.btn_connect);
        btn_connect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Main.this, barcode_connect.class));
            }
        });

        Button btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the counts are reloaded here, they follow changes made on other screens.
        // MainTest checks this with a pause and then a resume.
        show_count();
    }

    // Количество записей в локальной базе
    public void show_count() {
        // Each call opens its own database handle and closes it at the end.
        SQLiteDatabase db = new DbHelper(this).getWritableDatabase();
        TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvInfo.setText("Товаров: " + getCount(db, Query.getCountTov())
                + "\nСтрок документов к отправке: " + getCount(db, Query.getCountDok())
                + "\nЦенников к отправке: " + getCount(db, Query.getCountPrice()) + syncInfo);
        db.close();
    }

    /**
     * Gives back the integer in the first column of the first row. The query is expected to be a
     * single count.
     */
    public int getCount(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int c = cursor.getInt(0);
        cursor.close();
        return c;
    }

    // Количество записей на сервере
    public int getCountMS(String sql) {
        try {
            // A new connection is opened for every count. When CONN gives back null, calling
            // createStatement throws. The catch then shows a toast and returns 0, and that 0
            // lowers the total in syncInfo.
            ResultSet rs = new ConnectionClass().CONN(servid, sdbid, userid, password).createStatement().executeQuery(sql);
            rs.next();
            // The server count queries must name their result column c.
            return rs.getInt("c");
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
            return 0;
        }
    }

    // Обмен данными с сервером; устройство должно быть зарегистрировано и привязано к сотруднику
    public void exchange() {
        syncDB sync = new syncDB(this);
        servid = sync.getValpar("srv");
        sdbid = sync.getValpar("db");
        userid = sync.getValpar("login");
        password = sync.getValpar("pass");
        UUID = registration.getDeviceUniqueID(this);

        // An unknown device is sent in for registration and the method returns. ExchangeTest finds
        // the new server row with typ 2 and kodman 0, and confirms that nothing local has changed.
        if (!registration.getDeviceInDB(this)) {
            registration.insertUUIDinDB(this);
            Toast.makeText(this, "Устройство отправлено на регистрацию, обратитесь к администратору", Toast.LENGTH_LONG).show();
            return;
        }
        if (!registration.getManInDB(this)) {
            Toast.makeText(this, "Устройство не привязано к сотруднику", Toast.LENGTH_LONG).show();
            return;
        }

        // Uploads run before downloads. The counter is reset after the uploads and before
        // download, so it only counts rows brought in by download and download_dop.
        sync.upload();
        sync.upload_price();
        syncDB.i = 0;
        sync.download();
        sync.download_dop();

        // Example from ExchangeTest: the server has 2 active goods and 1 extra barcode, so total
        // is 3. If 3 rows were loaded, the screen shows "3 из 3".
        int total = getCountMS(Query.getCountTovMS()) + getCountMS(Query.getCountDopScancodeMS());
        syncInfo = "\nЗагружено: " + syncDB.i + " из " + total + "\nСклад: " + registration.getSklInDB(this);
        show_count();
    }
}

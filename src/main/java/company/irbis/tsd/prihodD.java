/*
 * Shows the lines of one document, chosen by the "kod" extra, from the local SQLite database, and
 * lets the user add, requantify, reprice or delete lines while keeping the stored and displayed
 * document total in step. onCreate shows the total from getSum and fills the list through
 * createListTov, which binds the rows in data to the list through ADAhere. The context menu opens
 * the add screen from getAddClass, one of two edit dialogs, or a confirmed delete. Each edit
 * writes the row, then changeSum moves the total by the change in the line's amount. Each database
 * step opens its own DbHelper and closes it when done.
 */
package company.irbis.tsd;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class prihodD extends AppCompatActivity {
    /**
     * Replaced by a new helper every time a method opens the database; no connection is kept
     * between calls.
     */
    DbHelper dbHelper;
    /**
     * Document code taken from the starting intent; every query here and the result sent back on
     * exit use it.
     */
    String kod;
    /**
     * Rebuilt by each createListTov call; context-menu positions index into it and into data
     * alike.
     */
    SimpleAdapter ADAhere;
    /**
     * Backing list of the adapter; edits and deletes change it in place and then call
     * notifyDataSetChanged instead of reloading.
     */
    List<Map<String, String>> data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lst_reviziya_d);
        // The starting intent must carry extras with "kod" and "full", or getExtras() returns
        // nothing to read from.
        kod = getIntent().getExtras().getString("kod");
        String fname = getIntent().getExtras().getString("full");
        // "%.2f" uses the default locale, so the total may show a comma separator; the same holds
        // for the list values, which is why later code swaps commas for dots before parsing.
        String sumDok = String.format("%.2f",getSum(kod));

        TextView tvH = findViewById(R.id.textView6);
        tvH.setText(fname);
        TextView tvSum = findViewById(R.id.textView14);
        tvSum.setText(sumDok);

        createListTov(kod);
        Button btn_exit = findViewById(R.id.button3);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button btn_new = findViewById(R.id.button2);
        btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the only one onActivityResult acts on, so returning from this
                // screen reloads the list and total.
                Intent intent = new Intent(prihodD.this, getAddClass());
                intent.putExtra("koddok", kod);
                startActivityForResult(intent, 1);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // resultCode is not checked, so the list and total are refreshed even when the add screen
        // returns without a result.
        if (requestCode == 1) {
            createListTov(kod);
            dbHelper = new DbHelper(this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor getsum = db.rawQuery(Query.getSumDok(kod), null);
            // The total query is read from its first row and first column, the same way getSum
            // reads it.
            getsum.moveToFirst();
            Double SO = getsum.getDouble(0);
            getsum.close();
            db.close();

            TextView tvSum = findViewById(R.id.textView14);
            tvSum.setText(String.format("%.2f",SO));
        }
    }


    /**
     * Rebuilds data from the detail query and binds it to the list. "kol" and "co" must hold
     * numeric text, because they are reformatted through Double.valueOf.
     */
    public void createListTov(String kod) {
        dbHelper = new DbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(Query.qr_rev_detail(kod), null);
        cursor.moveToFirst();
        data = new ArrayList<Map<String, String>>();
        Map<String, String> datanum;
        int q = 0;
        // Runs getCount times, stepping with moveToNext; an empty result gives an empty list.
        while (q < cursor.getCount()) {
            datanum = new HashMap<String, String>();
            datanum.put("tname", cursor.getString(cursor.getColumnIndex("tname")));
            // Quantity is kept to 3 decimals, e.g. "2.5" becomes "2.500", or "2,500" under a comma
            // locale.
            datanum.put("kol", String.format("%.3f",Double.valueOf(cursor.getString(cursor.getColumnIndex("kol")))));
            // The "co" column is stored under the key "cu", which the edit and delete handlers
            // read; 6 decimals, e.g. 12.5 becomes "12.500000".
            datanum.put("cu", String.format("%.6f", Double.valueOf(cursor.getString(cursor.getColumnIndex("co")))));
            datanum.put("id_scan", cursor.getString(cursor.getColumnIndex("id_scan")));
            datanum.put("kodtov", cursor.getString(cursor.getColumnIndex("kodtov")));
            datanum.put("article", cursor.getString(cursor.getColumnIndex("article")));
            datanum.put("fasov", cursor.getString(cursor.getColumnIndex("fasov")));
            // "unik" has no view in the row layout; it is kept so that updates and deletes can
            // address the exact row together with kodtov.
            datanum.put("unik", cursor.getString(cursor.getColumnIndex("unik")));
            data.add(datanum);
            cursor.moveToNext();
            q++;
        }
        db.close();
        cursor.close();

        // fromwhere and viewswhere pair by index, so each key fills the view at the same position
        // in the other array.
        String[] fromwhere = { "tname", "kol", "cu", "kodtov", "id_scan","article","fasov" };
        int[] viewswhere = {  R.id.tname, R.id.kol, R.id.cu, R.id.TVkodtov, R.id.tvScan,R.id.article,R.id.fasov };
        final ListView lstnakl = findViewById(R.id.lst1);
        ADAhere = new SimpleAdapter(this, data, R.layout.delaildok, fromwhere, viewswhere);
        lstnakl.setAdapter(ADAhere);
        registerForContextMenu(lstnakl);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 1 to 4 are the values the switch in onContextItemSelected matches.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.m3_add);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.m3_edit);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.m3_edit2);
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.m3_del);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        HashMap<String, Object> obj = (HashMap<String, Object>) ADAhere.getItem(info.position);
        switch (item.getItemId()) {
            case 1:
                Intent intent = new Intent(this, getAddClass());
                intent.putExtra("koddok", kod);
                startActivityForResult(intent, 1);
                return true;
            case 2:
                EditTovarKol(item);
                return true;
            case 3:
                EditTovarCena(item);
                return true;
            case 4:
                // Delete asks first; only the positive button touches the database and the list.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog.setTitle("Подтвердить удаление...");
                // Setting Dialog Message
                alertDialog.setMessage("Вы уверены, что хотите это удалить?");
                // Setting Positive "Yes" Button
                alertDialog.setPositiveButton("ДА",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                                HashMap<String, Object> obj = (HashMap<String, Object>) ADAhere.getItem(info.position);
                                String kodtov = (String) obj.get("kodtov");
                                String unik = (String) obj.get("unik");

                                dbHelper = new DbHelper(prihodD.this);
                                SQLiteDatabase db = dbHelper.getWritableDatabase();

                                Cursor getsum = db.rawQuery(Query.getSumDok(kod), null);
                                getsum.moveToFirst();
                                Double SO = getsum.getDouble(0);
                                getsum.close();
                                // The list strings were formatted with the locale separator;
                                // replacing "," with "." makes them parseable by Float.parseFloat.
                                String kolvo = ((String) obj.get("kol")).replace(",", ".");
                                String cena = (String) obj.get("cu");
                                String cena1 = cena.replace(",", ".");

                                // The line amount is subtracted from the current stored total,
                                // e.g. total 100.00, kol "2,000", cu "12,500000" gives 100 − 2 ×
                                // 12.5 = 75.0, both stored and shown. The amount is computed in
                                // float precision.
                                db.execSQL(Query.qr_updateSumDok(kod, SO- (Float.parseFloat(kolvo) * Float.parseFloat(cena1))));

                                TextView tvSum = findViewById(R.id.textView14);
                                tvSum.setText(String.format("%.2f", SO - (Float.parseFloat(kolvo) * Float.parseFloat(cena1))));

                                // The row is addressed by document, kodtov and unik; it is removed
                                // only after the total has been lowered.
                                db.execSQL(Query.qr_delSod2(kod,kodtov, unik));
                                db.close();
                                // Removing by the same position keeps data aligned with the list
                                // without a reload.
                                data.remove(info.position);
                                ADAhere.notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "Удалено", Toast.LENGTH_SHORT).show();

                            }
                        });
                // Setting Negative "NO" Button
                alertDialog.setNegativeButton("НЕТ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getApplicationContext(), "Удаление отменено", Toast.LENGTH_SHORT).show();
                                dialog.cancel();
                            }
                        });
                // Showing Alert Message
                alertDialog.show();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Shows a numeric field prefilled with the row's quantity. On confirm it writes the new
     * quantity with the row's current price and moves the total by (new − old) × price, e.g. 2.000
     * → 3 at price 10.5 adds 10.5.
     */
    public void EditTovarKol(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final HashMap<String, Object> obj = (HashMap<String, Object>) ADAhere.getItem(info.position);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Подтвердить изменение количества...");
        alertDialog.setMessage("Вы уверены, что хотите это изменить?");
        alertDialog.setIcon(R.mipmap.ic_edit);
        final EditText et = new EditText(this);
        // Signed decimal input allows negative values; the length filter caps the text at 60
        // characters.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(60);
        et.setFilters(filters);
        alertDialog.setView(et);
        et.setText((String) obj.get("kol"));
        et.selectAll();
        et.requestFocus();

        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is forced open here, so both buttons must hide it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        alertDialog.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                String kodtov = (String) obj.get("kodtov");
                String newkol = et.getText().toString();
                String unik = (String) obj.get("unik");

                // The price written back is the list's 6-decimal value, not the raw stored one.
                String co = (String) obj.get("cu");

                dbHelper = new DbHelper(prihodD.this);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String kol = newkol.replace(",", ".");
                String cu = co.replace(",", ".");

                // A quantity that doesn't parse changes nothing. The total moves by the line's
                // change in amount, and the list map is reformatted to 3 decimals like the rows
                // loaded in createListTov.
                try {
                    db.execSQL(Query.qr_updateSod(kod, kodtov,unik, Double.parseDouble(kol), Double.parseDouble( cu)));
                    changeSum(db, (Double.parseDouble(kol) - Double.parseDouble(((String) obj.get("kol")).replace(",", "."))) * Double.parseDouble(cu));

                    // The new quantity is stored in the list map in the same 3-decimal format that
                    // createListTov produces.
                    data.get(info.position).put("kol", String.format("%.3f",Double.valueOf(kol)));
                    ADAhere.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), "Изменено", Toast.LENGTH_SHORT).show();
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_save), Toast.LENGTH_LONG).show();
                }
                // Runs whether or not parsing failed, so the connection is closed in both cases.
                db.close();
            }
        });
        alertDialog.setNegativeButton("НЕТ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                        Toast.makeText(getApplicationContext(), "Изменение отменено", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * Same flow as EditTovarKol but for price: the quantity is kept and the total moves by kol ×
     * (new − old), e.g. kol 2 with price 10 → 12 adds 4.
     */
    public void EditTovarCena(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final HashMap<String, Object> obj = (HashMap<String, Object>) ADAhere.getItem(info.position);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Подтвердить изменение цены...");
        alertDialog.setMessage("Вы уверены, что хотите это изменить?");
        alertDialog.setIcon(R.mipmap.ic_edit);
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(60);
        et.setFilters(filters);
        alertDialog.setView(et);
        et.setText((String) obj.get("cu"));
        et.selectAll();
        et.requestFocus();

        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        alertDialog.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                String kodtov = (String) obj.get("kodtov");
                String newcena = et.getText().toString();
                String unik = (String) obj.get("unik");

                // The quantity written back is the list's 3-decimal value, not the raw stored one.
                String kol = (String) obj.get("kol");

                dbHelper = new DbHelper(prihodD.this);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                String kol_1 = kol.replace(",", ".");
                String cu = newcena.replace(",", ".");

                // Parsing happens while the query arguments are built, so a bad price throws
                // before execSQL runs and leaves the database and the list unchanged.
                try {
                    db.execSQL(Query.qr_updateSod(kod, kodtov,unik, Double.parseDouble(kol_1), Double.parseDouble(cu)));
                    changeSum(db, Double.parseDouble(kol_1) * (Double.parseDouble(cu) - Double.parseDouble(((String) obj.get("cu")).replace(",", "."))));

                    // The list keeps prices at 6 decimals, matching createListTov.
                    data.get(info.position).put("cu", String.format("%.6f",Double.valueOf(cu)));
                    ADAhere.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), "Изменено", Toast.LENGTH_SHORT).show();
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_save), Toast.LENGTH_LONG).show();
                }
                db.close();
            }
        });
        alertDialog.setNegativeButton("НЕТ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                        Toast.makeText(getApplicationContext(), "Изменение отменено", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Used both by the system back action and by the exit button; it always reports RESULT_OK with
     * the document code as "koddok".
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("koddok", kod);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Экран добавления строк: приход
    public Class<?> getAddClass() {
        // Both the new button and menu item 1 start this class with "koddok" and request code 1.
        return prihod.class;
    }

    /**
     * Opens and closes its own connection, separate from any connection the caller holds, and
     * returns column 0 of the first row of the total query. The value set before the query is
     * always overwritten.
     */
    public Double getSum(String koddok){
        Double SO=0.0;
        dbHelper = new DbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor getsum = db.rawQuery(Query.getSumDok(koddok), null);
        getsum.moveToFirst();
       SO = getsum.getDouble(0);
        getsum.close();
        db.close();

        return SO;
    }

    // Сумма документа меняется на изменение суммы строки
    public void changeSum(SQLiteDatabase db, double delta) {
        // The base is reread from the database rather than taken from the screen, e.g. stored 50.0
        // with delta −4.5 writes 45.5 and shows "45.50". The write goes through the caller's open
        // db.
        Double SO = getSum(kod) + delta;
        db.execSQL(Query.qr_updateSumDok(kod, SO));
        TextView tvSum = findViewById(R.id.textView14);
        tvSum.setText(String.format("%.2f", SO));
    }

}

/*
 * Lists receipt documents (TSDSag rows with typd = 1) and lets the user create, open, delete,
 * renumber and queue them for sending. create_list reads the headers into the shared data list of
 * maps, and the adapter ADAhere displays that list. Every change either edits data directly or
 * clears it and calls create_list again, followed by notifyDataSetChanged. A new document takes
 * its suggested number from the num_prihod parameter in VARCST and opens in prihod, while an
 * existing one opens in prihodD. Both are started with request code 1, and onActivityResult
 * reloads the list when they return an Intent.
 */
package company.irbis.tsd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class list_prihod extends AppCompatActivity {

    /**
     * Adapter built in onCreate over data; positions from clicks and context menus index into
     * both, so the two must stay in the same order.
     */
    MyAdapter ADAhere;
    /**
     * Replaced with a new helper before most database operations; getValpar and setValpar reuse
     * whichever helper was set last, and create_list sets one during onCreate.
     */
    DbHelper dbHelper;
    /**
     * One map per document, with keys kod, str (display label), num, sumdok (formatted sum) and
     * sync (the flsync value).
     */
    List<Map<String, String>> data = null;
    private static final String LOG_DB = "DB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lst_reviziya);

        // Must exist before create_list fills it and before the adapter is bound to it.
        data = new ArrayList<>();

        Button btn_exit = (Button) findViewById(R.id.RExit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        Button btn_new = (Button) findViewById(R.id.btn_new_R);
        btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_new();
            }
        });


        // Fills data before the adapter is attached, so the first layout already shows the
        // receipts.
        create_list();


        ListView basket = (ListView) findViewById(R.id.lst_reviz);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(basket);

        basket.setAdapter(ADAhere = new MyAdapter(this, data, R.layout.mainview,
                new String[] {}, new int[] {}));


        basket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> a,View v, int position, long id) {
                @SuppressWarnings("unchecked")

                final HashMap<String, Object> obj = (HashMap<String, Object>) ADAhere.getItem(position);

                // Every value put into a row map is a String from the cursor, so these casts
                // cannot fail.
                final String kod = (String) obj.get("kod");
                // Opening an existing receipt passes kod twice, as kod and koddok, plus the label
                // and the formatted sum; the result comes back through onActivityResult with
                // request code 1.
                final Intent intent = new Intent(list_prihod.this, prihodD.class);
                intent.putExtra("kod", kod);
                intent.putExtra("koddok", kod);
                intent.putExtra("full", (String) obj.get("str"));
                intent.putExtra("sumdok", (String) obj.get("sumdok"));
                startActivityForResult(intent, 1);
            }
            });
    }


    /**
     * Reads the receipt headers newest first and appends one map per row to data without clearing
     * it, so callers clear data first to avoid duplicate rows. Dates are written as yyyy.MM.dd
     * HH:mm:ss text, so ordering that text by data is also chronological.
     */
    public void create_list() {

        dbHelper = new DbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Query.qr_prihlist selects only typd = 1; the revision lists use typd 2 and 3.
        Cursor cursor = db.rawQuery(Query.qr_prihlist(), null);
        cursor.moveToFirst();
        //данные для ListView

        int q = 0;
        Log.d(LOG_DB, "count cursor =" + cursor.getCount());

        // Counts rows instead of testing moveToNext; on an empty result the body never runs, so
        // the failed moveToFirst has no effect.
        while (q < cursor.getCount()) {
            Map<String, String> datanum = new HashMap<String, String>();
            datanum.put("kod", cursor.getString(cursor.getColumnIndex("kod")));
            // The label joins the word Приход, the stored date text and the document number after
            // №.
            datanum.put("str", "Приход  " + cursor.getString(cursor.getColumnIndex("data")) + " №" + cursor.getString(cursor.getColumnIndex("num")));
            datanum.put("num", cursor.getString(cursor.getColumnIndex("num")));
            // SO must hold numeric text; add_new inserts 0, which shows as 0.00, and a sum of 12.5
            // shows as 12.50, with the default locale's decimal separator.
            datanum.put("sumdok", String.format("%.2f",Double.valueOf(cursor.getString(cursor.getColumnIndex("SO")))));
            datanum.put("sync", cursor.getString(cursor.getColumnIndex("flsync")));

            data.add(datanum);
            cursor.moveToNext();
            q = q + 1;
        }
        db.close();
        cursor.close();
    }


    // val пар
    public String getValpar(String name){
        // Reads one setting from the VARCST name/value table. A name with no row leaves the cursor
        // unpositioned and getString throws, so callers rely on the row existing; the name is
        // bound as a parameter, so any text can be passed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from VARCST where name = ?", new String[] {name});
        cursor.moveToFirst();
        String valpar = cursor.getString(cursor.getColumnIndex("valpar"));
        cursor.close();
        return valpar;
    }
    // val пар set
    public void setValpar(String name, String valpar){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only overwrites an existing name; an unknown name updates nothing and adds no row.
        db.execSQL("update VARCST set valpar = ? where name = ? ", new Object[] {valpar, name});
    }




    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);

        // Item ids 1 to 5 are the switch cases in onContextItemSelected: add, open, delete, mark
        // for sending, renumber.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.m2_add);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.m2_edit);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.m2_del);
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.m_send);
        menu.add(Menu.NONE, 5, Menu.NONE, R.string.renameDok);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Position of the long-pressed row, used to look the row up in the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        HashMap<String, Object> item1 = (HashMap<String, Object>) ADAhere.getItem(info.position);
        HashMap<String, Object> obj;

        switch(item.getItemId()){

            case 1:
                add_new();
                return true;

            case 2: {
                info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                obj = (HashMap<String, Object>) ADAhere.getItem(info.position);

                final String kod = (String) obj.get("kod");
                Intent intent = new Intent(list_prihod.this, prihodD.class);
                intent.putExtra("kod", kod);
                intent.putExtra("koddok", kod);
                intent.putExtra("full", (String) obj.get("str"));
                intent.putExtra("sumdok", (String) obj.get("sumdok"));
                startActivityForResult(intent, 1);
                return true;
            }

            case 3: {
                // Nothing is deleted until the user confirms with ДА.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                // Setting Dialog Title
                alertDialog.setTitle("Подтвердить удаление...");

                // Setting Dialog Message
                alertDialog.setMessage("Вы уверены, что хотите это удалить?");

                // Setting Positive "Yes" Button
                alertDialog.setPositiveButton("ДА",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                // item is final, so the listener reads the menu info again when
                                // the button is pressed.
                                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                                String koddok = (String) ((HashMap<String, Object>) ADAhere.getItem(info.position)).get("kod");
                                list_prihod.this.dbHelper = new DbHelper(list_prihod.this);
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                // Content rows in TSDSod are removed before the header in TSDSag,
                                // both matched by the same kod.
                                db.execSQL(Query.qr_delSod(koddok));
                                db.execSQL(Query.qr_delSag(koddok));
                                db.close();
                                // Removes the row from data instead of reloading, which keeps the
                                // list aligned with the table without a second query.
                                data.remove(info.position);
                                ADAhere.notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "Удалено", Toast.LENGTH_SHORT).show();
                            }
                        });

                // Setting Negative "NO" Button
                alertDialog.setNegativeButton("НЕТ",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getApplicationContext(), "Удаление отменено", Toast.LENGTH_SHORT).show();
                                dialog.cancel();
                            }
                        });

                // Showing Alert Message
                alertDialog.show();
                return true;
            }



            case 4: {
                info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                String koddok = (String) ((HashMap<String, Object>) ADAhere.getItem(info.position)).get("kod");
                // Sets flsync to F, the value Query.get_rev_send and getCountDok select when
                // collecting documents to send.
                set_status("F", koddok);
                ADAhere.notifyDataSetChanged();
                return true;
            }

            case 5: {
                info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                obj = (HashMap<String, Object>) ADAhere.getItem(info.position);

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("Номер документа");
                builder1.setMessage("Укажите номер документа");
                builder1.setCancelable(true);


                // Captured before the dialog opens, so the update targets the row that was
                // long-pressed.
                final String kod = (String) obj.get("kod");

                final EditText et = new EditText(this);
                et.setInputType(InputType.TYPE_CLASS_TEXT);
                // Limits the typed number to 45 characters.
                InputFilter[] ifa = {new InputFilter.LengthFilter(45)};
                et.setFilters(ifa);

                builder1.setView(et);
                // Starts from the current number, fully selected, so typing replaces it.
                et.setText((String) obj.get("num"));
                et.selectAll();
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();

                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     // показ / скрытие системной клавиатуры
                // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, so both dialog
                // buttons call hideSoftInputFromWindow.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                builder1.setPositiveButton(
                        "ДА",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);            // скрываем системную клавиатуру

                                String num = et.getText().toString();

                                dbHelper = new DbHelper(list_prihod.this);
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                // Bound parameters store the typed text as it is, quotes included.
                                db.execSQL("update TSDSag set num = ? where kod = ?", new Object[] {num, kod});
                                db.close();

                                // Reloads fully because the str label is built from num and must
                                // show the new number.
                                data.clear();
                                create_list();
                                ADAhere.notifyDataSetChanged();
                            }
                        });

                builder1.setNegativeButton(
                        "НЕТ",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);            // скрываем системную клавиатуру

                                Toast.makeText(getApplicationContext(), "Отменено", Toast.LENGTH_SHORT).show();
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
                // Breaks out to super.onContextItemSelected instead of returning true like the
                // other cases.
                break;
            }

            default:
                break;
        }
        // Reached only for case 5 and for unknown ids.
        return super.onContextItemSelected(item);
    }


    /**
     * Suggests the next number, inserts a receipt header once the user confirms it, then opens the
     * new document in prihod.
     */
    public void add_new() {
        // The stored counter must parse as an integer, because the next line adds one to it.
        String num_r = getValpar("num_prihod");                               // получаем значение из параметров по наименованию
        // The counter moves on as soon as the dialog opens, before the user confirms or cancels;
        // with num_r 17 the dialog suggests 17 and the stored value becomes 18.
        setValpar("num_prihod", String.valueOf(Integer.parseInt(num_r)+ 1) );
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Номер документа");
        builder1.setMessage("Укажите номер документа");
        builder1.setCancelable(true);

        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        InputFilter[] ifa = {new InputFilter.LengthFilter(45)};
        et.setFilters(ifa);
        builder1.setView(et);
        et.setText(num_r);
        et.selectAll();
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     // показ / скрытие системной клавиатуры
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        builder1.setPositiveButton(
                "ДА",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);            // скрываем системную клавиатуру
                        String num = et.getText().toString();
                        // Same format as Query.qr_insPrice, trailing space included; the
                        // year-first, fixed-width text keeps ordering by data chronological.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss ");
                        String dt = dateFormat.format(new Date());

                        dbHelper = new DbHelper(list_prihod.this);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        // приход: typd = 1, klkod = 0
                        db.execSQL("insert into TSDSag (num, data, klkod, typd, SO) values (?, ?, 0, 1, 0)", new Object[] {num, dt});
                        // запросить max(kod) и с ним переходить на форму
                        Cursor cursor = db.rawQuery("select max(kod) kod from TSDSag ", null);
                        // The new header's kod is read back as the largest kod in TSDSag, which is
                        // the inserted row as long as each new row gets the highest kod.
                        cursor.moveToFirst();
                        String koddok = cursor.getString(cursor.getColumnIndex("kod"));
                        cursor.close();
                        db.close();

                        // Reloads so the new receipt is in the list before prihod opens.
                        data.clear();
                        create_list();
                        ADAhere.notifyDataSetChanged();
                        // A new receipt opens in prihod with only koddok, whereas an existing one
                        // opens in prihodD with the label and sum as well.
                        final Intent intent = new Intent(list_prihod.this, prihod.class);
                        intent.putExtra("koddok", koddok);
                        startActivityForResult(intent, 1);
                    }
                });

        builder1.setNegativeButton(
                "НЕТ",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);            // скрываем системную клавиатуру

                        Toast.makeText(getApplicationContext(), "Создание накладной отменено", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }



    /**
     * Writes flsync for one document by its kod; case 4 of the context menu passes F.
     */
    public void set_status(String status, String koddok) {
        dbHelper = new DbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update TSDsag set flsync=? where kod =?", new Object[] {status, koddok});
        db.close();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data1) {

        // prihod and prihodD are both started with request code 1, so either one returning leads
        // here.
        if (requestCode == 1) {
            // A child that finishes without returning an Intent leaves the list as it is.
            if (data1 == null) { return; }

            // Clears first because create_list appends.
            data.clear();
            create_list();
            ADAhere.notifyDataSetChanged();
        }

    }


}

/*
 * Looks up a scanned barcode in the local SQLite database and shows the matching item's name, code
 * and six prices. A code arrives either from Enter in the text field or from an external scanner
 * app's SCAN intent, and both paths store it in IDSCAN before calling Scan. Ticking the checkbox
 * saves the displayed item with IDSCAN and the store parameter read from VARCST, then clears the
 * screen. Each database method builds a new DbHelper and closes its connection before returning.
 */
package company.irbis.tsd;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class price extends AppCompatActivity {
    DbHelper dbHelper;
    /**
     * Raw text of the last scanned code, kept because the input field is emptied right after
     * scanning and save_record needs the code later.
     */
    String IDSCAN;
    /**
     * Kept as a field so the previous pool can be released before a new sound and again in
     * onDestroy.
     */
    SoundPool sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Привязываем к XML разметке
        setContentView(R.layout.check_price);
        final CheckBox check_cena = (CheckBox) findViewById(R.id.checkBox);

        //Получаем доступ к нашему EditText
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final EditText edittext = (EditText) findViewById(R.id.editText);
        edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            //кнопка-код нажатия клавиши
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //если нажата кнопка ввода данных
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {        // обязательно проверить код нажатия кнопки!!!!
                    // Unticked on each new scan so the new item needs its own confirmation before
                    // it is saved.
                    check_cena.setChecked(false);
                    IDSCAN=edittext.getText().toString();
                    // Scan reads the same Editable the field owns, so it must run before the field
                    // is emptied on the next line.
                    Scan(edittext.getText());
                    edittext.setText("");
                    edittext.requestFocus();
                    return true;
                }
                // Returning false lets ordinary keys reach the field so the code can be typed.
                return false;
            }
        });

        Button btn_exit = (Button) findViewById(R.id.btn_back);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Sends focus straight back to the input field so keystrokes from a hardware scanner keep
        // landing there even after navigation moves focus.
        btn_exit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true)
                    edittext.requestFocus();
            }
        });

        check_cena.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true)
                    edittext.requestFocus();
            }
        });


        check_cena.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView name = (TextView) findViewById(R.id.tname);
                TextView kod = (TextView) findViewById(R.id.tkod);
                // Requires a non-empty code and a name longer than one character; after a failed
                // lookup the name holds the not-found message but the code is empty, so nothing is
                // saved.
                if (check_cena.isChecked() && !(kod.getText().toString().equals("")) && (name.length()>1))
                {
                    String tname;
                    tname = name.getText().toString();
                    String kodtov;
                    kodtov = kod.getText().toString();
                    save_record(kodtov,tname,IDSCAN,getValpar("IDmag"));
                    clear_all();
                    System.out.println("Checked");
                }


                else
                    System.out.println("Un-Checked");

            }
        });

        Button btn_scan = (Button) findViewById(R.id.btn_scan2);
        btn_scan.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Request code 0 is not checked in onActivityResult, which treats any successful
                // result as a scan.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                startActivityForResult(intent, 0);
            }

        });


    }








    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CheckBox check_cena = (CheckBox) findViewById(R.id.checkBox);
        final EditText edittext = (EditText) findViewById(R.id.editText);
        // A cancelled scan leaves the shown item and the field untouched.
        if (resultCode == Activity.RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            // Wraps the string so the same Scan method serves both input paths.
            Editable editable = new SpannableStringBuilder(contents);
            check_cena.setChecked(false);
            IDSCAN = contents;
            Scan(editable);
            edittext.setText("");
            edittext.requestFocus();
        }
    }







//Функция при считывании ШК поиск идентикального значения или попытка найти модиф совпадение и отбразить данное тов
   //плеер при неудачном считывании
    public void Scan(Editable editable) {



        TextView name = (TextView) findViewById(R.id.tname);
        TextView kod = (TextView) findViewById(R.id.tkod);


        TextView cena1 = (TextView) findViewById(R.id.co1);
        TextView cena2 = (TextView) findViewById(R.id.co2);
        TextView cena3 = (TextView) findViewById(R.id.co3);
        TextView cena4 = (TextView) findViewById(R.id.co4);
        TextView cena5 = (TextView) findViewById(R.id.co5);
        TextView cena6 = (TextView) findViewById(R.id.co6);








        //Достаем из бд
        dbHelper = new DbHelper(this);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(Query.getIDScan(String.valueOf(editable)), null);
        cursor.moveToFirst();

        // Zero rows or a duplicated barcode, such as two rows, both fall through to the second
        // lookup by Query.getIDScan_dop.
        if (cursor.getCount()!=1)
        {
            cursor.close();
            cursor = sqLiteDatabase.rawQuery(Query.getIDScan_dop(String.valueOf(editable)), null);
            cursor.moveToFirst();
        }

        //Если найден 1 код то получаем из каких строк таблицы данные по нему
        if (cursor.getCount() == 1) {

            name.setText(cursor.getString(cursor.getColumnIndex("tname")));
            kod.setText(cursor.getString(cursor.getColumnIndex("kod")));
            // Each price is shown with two decimals followed by a line separator; the default
            // locale decides the decimal mark, so 12.5 may show as 12,50.
            cena1.setText(String.format("%.2f%n", cursor.getFloat(cursor.getColumnIndex("co1"))));
            cena2.setText(String.format("%.2f%n", cursor.getFloat(cursor.getColumnIndex("co2"))));
            cena3.setText(String.format("%.2f%n", cursor.getFloat(cursor.getColumnIndex("co3"))));
            cena4.setText(String.format("%.2f%n", cursor.getFloat(cursor.getColumnIndex("co4"))));
            cena5.setText(String.format("%.2f%n", cursor.getFloat(cursor.getColumnIndex("co5"))));
            cena6.setText(String.format("%.2f%n", cursor.getFloat(cursor.getColumnIndex("co6"))));
        } else {
            name.setText(" Товар не найден "); //В случае повтор ШК в самой табл выводиться сообщение об данный ошибки.
            playSound();
            kod.setText("");
            cena1.setText("");
            cena2.setText("");
            cena3.setText("");
            cena4.setText("");
            cena5.setText("");
            cena6.setText("");
        }

        // Both the match and the not-found path reach these closes.
        cursor.close();
        sqLiteDatabase.close();

    }



    public void playSound()
    {

        // Releasing the old pool first keeps repeated failures from piling up pools.
        if (sp != null) sp.release();
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // Loading is asynchronous, so the sound is played only once the load completes; playing
        // right after load would find it not ready.
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool pool, int soundId, int status) {
                pool.play(soundId, 1, 1, 0, 0, 1);
            }
        });
        sp.load(this, R.raw.sound05952, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the last pool created by playSound, if any.
        if (sp != null) sp.release();
    }

    /**
     * Empties the name, code and six price fields; called after a successful save so the next scan
     * starts blank.
     */
    public void clear_all()
    {
        TextView name = (TextView) findViewById(R.id.tname);
        TextView kod = (TextView) findViewById(R.id.tkod);
        TextView cena1 = (TextView) findViewById(R.id.co1);
        TextView cena2 = (TextView) findViewById(R.id.co2);
        TextView cena3 = (TextView) findViewById(R.id.co3);
        TextView cena4 = (TextView) findViewById(R.id.co4);
        TextView cena5 = (TextView) findViewById(R.id.co5);
        TextView cena6 = (TextView) findViewById(R.id.co6);

        name.setText("");
        kod.setText("");
        cena1.setText("");
        cena2.setText("");
        cena3.setText("");
        cena4.setText("");
        cena5.setText("");
        cena6.setText("");

    }

    /**
     * Inserts one row built by Query.qr_insPrice from the shown code and name, the scanned code
     * and the store value; no result is checked.
     */
    public void save_record(String kod,String tname,String ids,String sklad)
    {
        //Достаем из бд
        dbHelper = new DbHelper(this);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        sqLiteDatabase.execSQL(Query.qr_insPrice(kod,tname,ids,sklad));
        sqLiteDatabase.close();


    }

    /**
     * Returns the valpar column of the first VARCST row whose name matches; the name is passed as
     * a bound argument, and a matching row must exist, since the cursor is read without checking
     * moveToFirst.
     */
    public String getValpar(String parName)
    {
        dbHelper = new DbHelper(this);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select * from VARCST where name = ?", new String[]{parName});
        cursor.moveToFirst();
        String val ;
        val=cursor.getString(cursor.getColumnIndex("valpar"));
        cursor.close();
        sqLiteDatabase.close();
        return val;
    }

    }

/*
 * Lets a user find a good by barcode or article, shows its data and the quantity already counted
 * for the current document, and writes a document line with the quantity the user enters. A
 * barcode comes from the text field on Enter or from an external scanner via onActivityResult, and
 * goes to Scan; an article goes through the OK button to search_art. Both lookups fill the shared
 * fields ids and kodtov, which the save button requires before it calls save_record; save_record
 * then calls insert_line and clears them. Every database use opens a fresh DbHelper and closes the
 * database before returning, and the menu offers a calculator, password-gated settings and an
 * update download.
 */
package company.irbis.tsd;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class reviz extends AppCompatActivity {
    /**
     * Replaced with a new DbHelper by every method that touches the database, so the field only
     * holds the helper from the latest call.
     */
    DbHelper dbHelper;
    private DownloadManager dm;
    /**
     * Download id returned by DownloadManager.enqueue in getupdate.
     */
    private long enqueue;
    InputMethodManager imm;
    /**
     * Document key read once in onCreate; it scopes both the counted-quantity query and every
     * inserted line.
     */
    String koddok;
    /**
     * ids and kodtov identify the selected good: Scan and search_art set them only on a single
     * match, save_record resets them to "", and the save button refuses while either is empty;
     * fasov and art are only copied to the screen.
     */
    String ids = "", kodtov = "", fasov = "", art = "";
    /**
     * At most one SoundPool is kept: each play method releases the previous pool before creating a
     * new one, and onDestroy releases the last.
     */
    SoundPool sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reviziya);

        // The caller must start this activity with a "koddok" string extra; it becomes the
        // document every saved line belongs to.
        Bundle b = getIntent().getExtras();
        koddok = b.getString("koddok"); //ключ документа

        final EditText edittext = (EditText) findViewById(R.id.editReviz);
        final EditText edit_kol = (EditText) findViewById(R.id.Rkol);
        final Button btn_save = (Button) findViewById(R.id.button);
        final Button btn_ok = (Button) findViewById(R.id.btn_enter);

        final TextView name = (TextView) findViewById(R.id.RName);
        final TextView kod = (TextView) findViewById(R.id.tvKod);
        final TextView idscan = (TextView) findViewById(R.id.tvIdScan);
        final TextView count = (TextView) findViewById(R.id.findkol);
        final TextView etFasov = (TextView) findViewById(R.id.fasov);
        final TextView etArt = (TextView) findViewById(R.id.tvArt);

        TextView last_positions = (TextView) findViewById(R.id.last_name);

        // Same text Scan shows for a null sum and save_record restores after a save.
        count.setText("0,000");
        // Quantity defaults to 1, so a save records one unit unless the user types another number.
        edit_kol.setText("1");
        last_positions.setText("");

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Only ACTION_DOWN with Enter is handled, so the key-up of the same press cannot start a
        // second lookup.
        edittext.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Cleared before the lookup because Scan leaves kodtov untouched when nothing
                    // matches; with it empty the save button refuses, even though ids may still
                    // hold the previous good.
                    kodtov = "";
                    String ss = edittext.getText().toString();
                    // Empty input shows the not-found state at once, without opening the database.
                    if (ss.equals("")) {
                        hideSoftKeyboard(reviz.this);

                        name.setText(" Товар не найден ");
                        playSound();
                        kod.setText("");
                        edit_kol.selectAll();
                        idscan.setText("");
                        etArt.setText("");
                        etFasov.setText("");

                        hideSoftKeyboard(reviz.this);
                        edittext.requestFocus();
                    } else {
                        hideSoftKeyboard(reviz.this);
                        // Scan reads the Editable's text straight away, so clearing the field on
                        // the next line does not change what was looked up.
                        Scan(edittext.getText());

                        edittext.setText("");
                        edit_kol.setText("1");
                        showKeyboard(edit_kol);
                        edit_kol.selectAll();
                        // Only the non-empty branch consumes Enter; the empty branch falls through
                        // to return false, leaving the key to default handling.
                        return true;
                    }
                }
                return false;
            }
        });

        edit_kol.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                    // Quantities longer than 7 characters are rejected, the same limit as the save
                    // check (length >= 8). Example: "123,456" has 7 characters and is kept;
                    // "1234,567" has 8 and is reset to 1.
                    if (edit_kol.getText().length()>7) {
                        edit_kol.setText("1");
                        edit_kol.selectAll();
                        edit_kol.requestFocus();

                        playSound_alarm();
                        Toast.makeText(reviz.this, getString(R.string.error_save), Toast.LENGTH_LONG).show();
                        showKeyboard(edit_kol);
                    }
                    // Enter in the quantity field is consumed whether or not it was valid, so it
                    // never saves; saving happens only through the save button.
                    return true;
                }
                return false;
            }
        });

        // Focus that lands on the save button, for example through key navigation, is sent back to
        // the quantity field.
        btn_save.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edit_kol.requestFocus();
                }
            }
        });

        edit_kol.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // With no good on screen the quantity field cannot keep focus and passes it to
                    // the barcode field; otherwise the keyboard is shown for typing the quantity.
                    if (idscan.getText().equals("") ) {
                        edittext.requestFocus();
                    } else {
                        showKeyboard(edit_kol);
                    }
                }
            }
        });

        // Same flow as Enter in the barcode field, except the text is treated as an article and
        // passed to search_art.
        btn_ok.setOnClickListener((new Button.OnClickListener() {
            public void onClick(View v) {

                kodtov = "";
                String ss = edittext.getText().toString();
                if (ss.equals("")){
                    hideSoftKeyboard(reviz.this);

                    name.setText(" Товар не найден ");
                    playSound();
                    kod.setText("");
                    edit_kol.selectAll();
                    idscan.setText("");
                    etArt.setText("");
                    etFasov.setText("");

                    hideSoftKeyboard(reviz.this);
                    edittext.requestFocus();
                } else {
                    hideSoftKeyboard(reviz.this);
                    search_art(edittext.getText());

                    edittext.setText("");
                    edit_kol.requestFocus();
                    edit_kol.setText("1");
                    showKeyboard(edit_kol);
                    edit_kol.selectAll();
                }
            }

        }));

        Button btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener((new Button.OnClickListener() {
            public void onClick(View v) {
                // Hands scanning to an external app that answers this intent action; request code
                // 0, and the result arrives in onActivityResult.
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                startActivityForResult(intent, 0);
            }
        }));

        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String ss = edit_kol.getText().toString();
                // Refuses to save when no good is selected, the quantity is empty, or it has 8 or
                // more characters; on refusal the quantity goes back to 1 and keeps focus.
                if (kodtov.equals("") || ids.equals("") || ss.equals("") || ss.length() >=8 ) {
                    edit_kol.setText("1");
                    Toast.makeText(reviz.this, getString(R.string.error_save), Toast.LENGTH_LONG).show();
                    edit_kol.selectAll();
                    edit_kol.requestFocus();
                } else {
                    // The sound starts before the line is written; loading is asynchronous, so it
                    // plays shortly after.
                    playSound_siren();
                    save_record(koddok,ids,kodtov,ss);
                }
            }
        });
    }

    //***************************************************************************************************************************************************
    //                                                                  МЕНЮ
    //***************************************************************************************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu1, menu);
        return true;
    }
    // обработка нажатия на пункт меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Three menu ids are handled; any other item is ignored, yet the method still reports it
        // as handled.
        switch (item.getItemId()) {
            case R.id.mCalc: ShowCalculator();
                break;
            case R.id.mSetting:  getSetting();
                break;
            case R.id.mUpdate:   getupdate();
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        final EditText edit_kol = (EditText) findViewById(R.id.Rkol);
        // requestCode is not checked, so any successful result carrying SCAN_RESULT is treated as
        // a barcode.
        if (resultCode == RESULT_OK) {

            String contents = intent.getStringExtra("SCAN_RESULT");
            // Scan takes an Editable, so the plain string is wrapped in a SpannableStringBuilder.
            Editable edt = new SpannableStringBuilder(contents);
            Scan(edt);

            edit_kol.setText("1");
            edit_kol.selectAll();
            edit_kol.requestFocus();

            // The keyboard is requested 200 ms after the result is handled, and the timer cancels
            // itself inside run so it fires only once.
            final Timer timer = new Timer();
            TimerTask tt = new TimerTask() {

                public void run() {
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit_kol, InputMethodManager.SHOW_IMPLICIT);
                    timer.cancel();
                }
            };
            timer.schedule(tt, 200);
        }
    }

    //****************************************************************************************************************************************************
    //                                                        Сканирование
    //****************************************************************************************************************************************************
    public void Scan(Editable code){
        final TextView name = (TextView) findViewById(R.id.RName);
        final TextView kod = (TextView) findViewById(R.id.tvKod);
        final TextView idscan = (TextView) findViewById(R.id.tvIdScan);
        final TextView count = (TextView) findViewById(R.id.findkol);
        final EditText edittext = (EditText) findViewById(R.id.editReviz);
        final TextView etFasov = (TextView) findViewById(R.id.fasov);
        final TextView etArt = (TextView) findViewById(R.id.tvArt);

        dbHelper = new DbHelper(reviz.this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // An empty code does nothing except open and close the database.
        if (code.toString().equals("")) {}
        else{
            Cursor cursor = db.rawQuery(Query.getIDScan(String.valueOf(code)), null);
            cursor.moveToFirst();
            // если по основному штрихкоду не найдено, ищем по дополнительному
            if (cursor.getCount() != 1) {
                cursor.close();
                cursor = db.rawQuery(Query.getIDScan_dop(String.valueOf(code)), null);
                cursor.moveToFirst();}

            // A match copies name, scan id, code, packing and article into the fields and views,
            // so save_record can use ids and kodtov.
            if (cursor.getCount() == 1) {
                name.setText(cursor.getString(cursor.getColumnIndex("tname")));
                ids =  cursor.getString(cursor.getColumnIndex("id_scan"));
                kodtov = cursor.getString(cursor.getColumnIndex("kod"));
                fasov = cursor.getString(cursor.getColumnIndex("fasov"));
                art = cursor.getString(cursor.getColumnIndex("article"));

                kod.setText(kodtov);
                idscan.setText(ids);
                etFasov.setText(fasov);
                etArt.setText(art);

                // Fetches the amount already counted for this good in this document; column "ss"
                // is null when there are no lines yet.
                Cursor cursor2 = db.rawQuery(Query.getCountRev(koddok,kodtov), null);
                cursor2.moveToFirst();
                if (cursor2.getCount() == 1) {
                    String ss =  cursor2.getString(cursor2.getColumnIndex("ss"));
                    // Formatting follows the default locale: a sum "2.5" shows as "2,500" where
                    // the decimal separator is a comma, "2.500" otherwise.
                    if (ss == null) {count.setText("0,000");} else {count.setText(String.format("%.3f", Double.valueOf(ss)));}
                }
                cursor2.close();

            } else {
                // On no match the view fields are cleared, but the ids and kodtov fields keep
                // their earlier values; the caller clears kodtov beforehand.
                name.setText(" Товар не найден ");
                playSound();
                kod.setText("");
                idscan.setText("");
                etArt.setText("");
                etFasov.setText("");

                edittext.requestFocus();
            }
            cursor.close();
        }
        db.close();
    }

    // поиск товара по артикулу
    public void search_art(Editable code){
        final TextView name = (TextView) findViewById(R.id.RName);
        final TextView kod = (TextView) findViewById(R.id.tvKod);
        final TextView idscan = (TextView) findViewById(R.id.tvIdScan);
        final TextView count = (TextView) findViewById(R.id.findkol);
        final EditText edittext = (EditText) findViewById(R.id.editReviz);
        final TextView etFasov = (TextView) findViewById(R.id.fasov);
        final TextView etArt = (TextView) findViewById(R.id.tvArt);

        dbHelper = new DbHelper(reviz.this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (code.toString().equals("")) {}
        else{
            Cursor cursor = db.rawQuery(Query.getArtScan(String.valueOf(code)), null);
            cursor.moveToFirst();
            if (cursor.getCount() == 1) {
                name.setText(cursor.getString(cursor.getColumnIndex("tname")));
                ids =  cursor.getString(cursor.getColumnIndex("id_scan"));
                kodtov = cursor.getString(cursor.getColumnIndex("kod"));
                fasov = cursor.getString(cursor.getColumnIndex("fasov"));
                art = cursor.getString(cursor.getColumnIndex("article"));

                kod.setText(kodtov);
                idscan.setText(ids);
                etFasov.setText(fasov);
                etArt.setText(art);

                Cursor cursor2 = db.rawQuery(Query.getCountRev(koddok,kodtov), null);
                cursor2.moveToFirst();
                if (cursor2.getCount() == 1) {
                    String ss =  cursor2.getString(cursor2.getColumnIndex("ss"));
                    if (ss == null) {count.setText("0,000");} else {count.setText(String.format("%.3f", Double.valueOf(ss)));}
                }
                cursor2.close();

            } else {
                name.setText(" Товар не найден ");
                playSound();
                kod.setText("");
                idscan.setText("");
                etArt.setText("");
                etFasov.setText("");

                edittext.requestFocus();
            }
            cursor.close();
        }
        db.close();
    }

    //****************************************************************************************************************************************************
    //                                       Показать клавиатуру
    //****************************************************************************************************************************************************
    public void showKeyboard( View view )
    {
        ( (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE ) )
                .toggleSoftInput( InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY );
    }

    //****************************************************************************************************************************************************
    //                                                                Скрыть клавиатуру
    //****************************************************************************************************************************************************
    public static void hideSoftKeyboard( Activity activity )
    {
        // Needs a focused view for its window token; with nothing focused the keyboard is left as
        // it is.
        View view = activity.getCurrentFocus();
        if ( view != null )
        {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
        }
    }

    //****************************************************************************************************************************************************
    //                                                                       Запись документов
    //****************************************************************************************************************************************************
    public void save_record(String koddok,String ids,String kodtov,String kol){
        TextView name = (TextView) findViewById(R.id.RName);
        final TextView kod = (TextView) findViewById(R.id.tvKod);
        final TextView idscan = (TextView) findViewById(R.id.tvIdScan);
        final EditText edittext = (EditText) findViewById(R.id.editReviz);
        final EditText edit_kol = (EditText) findViewById(R.id.Rkol);
        final TextView count = (TextView) findViewById(R.id.findkol);
        final TextView etFasov = (TextView) findViewById(R.id.fasov);
        final TextView etArt = (TextView) findViewById(R.id.tvArt);
        TextView last_positions = (TextView) findViewById(R.id.last_name);

        dbHelper = new DbHelper(reviz.this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The quantity is normalised to a dot decimal before insertion, e.g. "1,5" becomes "1.5".
        kol = kol.replace(",",".");

        insert_line(db, koddok, ids, kodtov, kol);
        // The database is closed here, right after insert_line, which uses but does not close the
        // connection it is given.
        db.close();

        // Must run before the fields are cleared below; it shows the quantity as typed, e.g.
        // "1,5", not the normalised value.
        last_positions.setText(name.getText() + " кол= " + edit_kol.getText());

        // the saved good is gone from the screen, so a second save has nothing to write
        this.kodtov = "";
        this.ids = "";
        kod.setText("");
        name.setText("");
        idscan.setText("");
        edit_kol.setText("1");
        count.setText("0,000");
        edittext.requestFocus();
        etArt.setText("");
        etFasov.setText("");

        // Hides the keyboard for the field that now has focus.
        hideSoftKeyboard(reviz.this);
    }

    // Строка ревизии пишется без цены; prihod берёт цену товара
    public void insert_line(SQLiteDatabase db, String koddok, String ids, String kodtov, String kol){
        // The caller owns db and closes it afterwards; the price argument is always 0f.
        db.execSQL(Query.qr_insDokD(koddok,ids,kodtov,kol,0f));
    }

    //****************************************************************************************************************************************************
    //                                                         Звуки
    //****************************************************************************************************************************************************

    // звук играет, как только загружен
    SoundPool.OnLoadCompleteListener playOnLoad = new SoundPool.OnLoadCompleteListener() {
        public void onLoadComplete(SoundPool pool, int soundId, int status) {
            pool.play(soundId, 1, 1, 0, 0, 1);
        }
    };

    /**
     * Not-found sound; each call builds a new pool that holds up to 5 streams and loads the sound
     * asynchronously, so playback happens in playOnLoad.
     */
    public void playSound(){
        if (sp != null) sp.release();
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sp.setOnLoadCompleteListener(playOnLoad);
        sp.load(this, R.raw.sound05952, 1);
    }

    /**
     * Alarm sound for a quantity that is too long; same release-and-reload pattern.
     */
    public void playSound_alarm(){
        if (sp != null) sp.release();
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sp.setOnLoadCompleteListener(playOnLoad);
        sp.load(this, R.raw.skrikom, 1);
    }

    /**
     * Sound for a save, started just before save_record.
     */
    public void playSound_siren(){
        if (sp != null) sp.release();
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sp.setOnLoadCompleteListener(playOnLoad);
        sp.load(this, R.raw.shot, 1);
    }


    /**
     * Reads a setting value from VARCST by name with a bound parameter and returns the valpar
     * column of the first row.
     */
    public String getValpar(String s){
        dbHelper = new DbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from VARCST" + " where name = ?", new String[]{s});
        cursor.moveToFirst();
        String ss = cursor.getString(cursor.getColumnIndex("valpar"));
        cursor.close();
        db.close();
        return ss;
    }

    /**
     * Frees the last pool created by the play methods.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sp != null) sp.release();
    }

    //**************************************************************************************************************************************************
    //                                                        Обновление программы
    //**************************************************************************************************************************************************
    public void getupdate(){
        // The download address comes from the "addr_update" setting; the file goes to the public
        // Downloads folder as TSD_new.apk, with a notification that stays after completion, and is
        // not installed here.
        dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        Uri unf = Uri.parse(getValpar("addr_update"));
        DownloadManager.Request request = new DownloadManager.Request(unf);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "TSD_new.apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        enqueue = dm.enqueue(request);
    }

    //**************************************************************************************************************************************************
    //                                                        Настройка программы
    //**************************************************************************************************************************************************
    public void getSetting(){

        // The password is read once, before the dialog opens, and compared exactly
        // (case-sensitive) when "Да" is pressed.
        final String passAdmin = getValpar("passAdmin");

        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setTitle("Введите пароль администратора");
        final EditText et = new EditText(this);
        InputFilter[] FilterArray = new InputFilter[1];
        // Input is capped at 60 characters and masked as a password.
        FilterArray[0] = new InputFilter.LengthFilter(60);
        et.setFilters(FilterArray);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        adb.setView(et);
        et.requestFocus();

        adb.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String enter_pass = et.getText().toString();
                // Only an exact match opens the settings activity; otherwise a wrong-password
                // toast appears.
                if (enter_pass.equals(passAdmin)){
                    Intent intent = new Intent(reviz.this, setting.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(reviz.this, getString(R.string.wrong_pass), Toast.LENGTH_LONG).show();
                }
            }
        });

        adb.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Toast.makeText(reviz.this, getString(R.string.canceled), Toast.LENGTH_LONG).show();
            }
        });

        adb.show();

    }

    //*************************************************************************************************************************************************
    //                                      Вызов установленного калькулятора
    //*************************************************************************************************************************************************
    public void ShowCalculator(){

        // Finds installed apps whose lowercased package name contains "calcul" and launches the
        // first one in the order the package manager lists them.
        ArrayList<HashMap<String,Object>> items = new ArrayList<HashMap<String, Object>>();
        // получаем менеджер пакетов
        final PackageManager pm = getPackageManager();
        // получаем список приложений
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (PackageInfo pi : packs) {
            if (pi.packageName.toLowerCase().contains("calcul")){
                HashMap<String,Object> map = new HashMap<String, Object>();
                map.put("appName",pi.applicationInfo.loadLabel(pm));
                map.put("packageName",pi.packageName);
                items.add(map);
            }
        }
        // With no match, or no launch intent for the first match, nothing happens; later matches
        // are not tried.
        if (items.size() >= 1) {
            String packageName = (String)items.get(0).get("packageName");
            Intent i = pm.getLaunchIntentForPackage(packageName);
            if (i != null) {
                startActivity(i);
            }
        }
    }

}

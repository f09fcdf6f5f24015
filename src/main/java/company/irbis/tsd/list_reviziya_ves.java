/*
 * Lists a second set of document header rows, read with Query.qr_revlist_ves and labelled "Инв.
 * вед. вес". It offers the same open, create, delete and flag actions through a context menu.
 * onCreate loads rows with create_list into data and binds them through MyAdapter. add_new bumps
 * the num_rev counter, inserts a header numbered "ВЕС " plus that number, reloads the list and
 * opens reviz. revizD and reviz are started with plain startActivity, so no result comes back
 * here.
 */
package company.irbis.tsd;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class list_reviziya_ves extends AppCompatActivity {

    /**
     * Each of create_list, add_new, set_status and the delete handler assigns a new helper here.
     * getValpar and setValpar depend on one of them having already run.
     */
    DbHelper dbHelper;
    private static final String LOG_DB = "DB";
    /**
     * Row maps with keys kod, str and sync, filled by create_list and removed by the delete
     * handler.
     */
    List<Map<String,String>> data;
    MyAdapter ADAhere;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lst_reviziya_ves);
        data = new ArrayList<Map<String,String>>();
        Button btn_exit = (Button)findViewById(R.id.RExit);
        btn_exit.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button btn_new = (Button)findViewById(R.id.btn_new_R);
        btn_new.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                add_new();
            }
        });
        // Runs before the adapter is built, so the list already holds the loaded rows when it is
        // first shown; it also sets dbHelper.
        create_list();
        final ListView basket = (ListView) findViewById(R.id.lst_reviz);
        registerForContextMenu(basket);  // установили контекстное меню для списка
        ADAhere = new MyAdapter(this,data, R.layout.mainview,new String[0],new int[0]);
        basket.setAdapter(ADAhere);

        basket.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast relies on create_list having stored HashMap instances in data.
                HashMap<String, Object> obj =  (HashMap<String, Object>) ADAhere.getItem(i);
                String kod = (String) obj.get("kod");
                Intent intent = new Intent(list_reviziya_ves.this, revizD.class);
                intent.putExtra ("kod",kod);
                intent.putExtra ("full",(String) obj.get("str"));
                // Only kod and the display label are passed here; this screen sends no koddok
                // extra.
                startActivity(intent);
            }
        });
    }
    /**
     * Appends one map per row of Query.qr_revlist_ves without clearing data first. Example: data D
     * and num 3 give the label "Инв. вед. вес D №3".
     */
    public void create_list (){
        dbHelper = new DbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cur;
        String sql = Query.qr_revlist_ves();
        cur=db.rawQuery(sql, null);
        // With an empty result getCount is 0 and the loop is skipped.
        cur.moveToFirst();
        Log.d(LOG_DB, "count cursor =" +cur.getCount());
        for (int q=0;q<cur.getCount();q++){
            Map<String,String> datanum = new HashMap<String, String>();
            datanum.put("kod",cur.getString(cur.getColumnIndex("kod")));
            datanum.put("str","Инв. вед. вес "+ cur.getString(cur.getColumnIndex("data"))+" №"+cur.getString(cur.getColumnIndex("num")));
            datanum.put("sync",cur.getString(cur.getColumnIndex("flsync")));
            data.add(datanum);
            cur.moveToNext();
        }
        db.close();
        cur.close();
    }

    /**
     * Reads valpar from the first VARCST row named s. That row must exist for the read to succeed.
     */
    public String getValpar (String s) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String qr = "select * from VARCST where name = ?";
        Cursor cur;
        cur = db.rawQuery(qr, new String[]{s});
        cur.moveToFirst();
        String ss = cur.getString(cur.getColumnIndex("valpar"));
        cur.close();
        return ss;
    }

    /**
     * Updates every VARCST row named name. If none match, the statement completes and changes
     * nothing.
     */
    public void setValpar (String name, String valpar) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update VARCST set valpar = ? where name = ? ", new Object[]{valpar, name});
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The ids 1 to 4 added below select the branches in onContextItemSelected.
        super.onCreateContextMenu(menu, v, menuInfo);
        // заполняем меню пунктами
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.m_add);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.m_edit);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.m_del);
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.m_send);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // All cases read the row at this position. The delete listener looks it up again when the
        // user confirms.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        HashMap<String, Object> obj;
        obj = (HashMap<String, Object>) ADAhere.getItem(acmi.position);
        String kod;

        switch (item.getItemId()) {
            case 1:
                add_new();
                return true;
            case 2:
                acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                obj =  (HashMap<String, Object>) ADAhere.getItem(acmi.position);
                kod = (String) obj.get("kod");
                Intent intent = new Intent(this, revizD.class);
                intent.putExtra ("kod",kod);
                intent.putExtra ("full",(String) obj.get("str"));
                startActivity(intent);
                return true;
            case 3:
                // Returns true immediately; the rows are deleted only if the positive button is
                // pressed.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(list_reviziya_ves.this);
                // Заголовок
                alertDialog.setTitle("Подтвердить удаление...");
                // Сообщение
                alertDialog.setMessage("Вы уверены, что хотите это удалить?");
                // Кнопка "да"
                alertDialog.setPositiveButton("ДА", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the menu info again through the final item parameter, because the
                        // listener runs after onContextItemSelected has returned.
                        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                        HashMap<String, Object> obj;
                        obj =  (HashMap<String, Object>) ADAhere.getItem(acmi.position);
                        String kod = (String) obj.get("kod");
                        dbHelper = new DbHelper(list_reviziya_ves.this);
                        SQLiteDatabase db;
                        db = dbHelper.getWritableDatabase();
                        String qr1 = Query.qr_delSod(kod);
                        String qr2 = Query.qr_delSag(kod);
                        // Both statements use the same kod, with qr_delSod executed before
                        // qr_delSag.
                        db.execSQL(qr1);
                        db.execSQL(qr2);
                        db.close();
                        // Drops the map at the deleted position so the visible list matches the
                        // database without a reload.
                        data.remove(acmi.position);
                        ADAhere.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), "Удалено",Toast.LENGTH_SHORT).show();

                    }
                });
                // Кнопка "нет"
                alertDialog.setNegativeButton("НЕТ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(), "Удаление отменено",Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
                // Показываем сообщение
                alertDialog.show();

                return true;
            case 4:
                acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                obj =  (HashMap<String, Object>) ADAhere.getItem(acmi.position);
                kod = (String) obj.get("kod");
                // Stores F in flsync. The in-memory sync value is left unchanged until the list is
                // reloaded.
                set_status("F",kod);
                return true;

        }
        // Any unknown item id goes to the default handling.
        return super.onContextItemSelected(item);
    }

    /**
     * The stored num_rev is used as the number and then incremented. For example, with num_rev at
     * 12 the header gets "ВЕС 12" and num_rev becomes 13. A non-integer stored value makes
     * parseInt throw before anything is inserted.
     */
    public void add_new (){
        String num_r=getValpar("num_rev");
        setValpar("num_rev", String.valueOf(Integer.parseInt(num_r)+1));
        // The trailing space in the pattern carries into dt.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss ");
        String dt = dateFormat.format(new Date());
        dbHelper = new DbHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(Query.qr_insDok("ВЕС "+num_r,3,dt,0));
        Cursor cur;
        // Takes the largest kod after the insert as the code of the newly inserted header.
        cur = db.rawQuery("select max(kod) kod from TSDSag ", null);
        cur.moveToFirst();
        String koddok = cur.getString(cur.getColumnIndex("kod"));
        cur.close();
        db.close();
        // Emptied before create_list, which only appends.
        data.clear();
        create_list();
        ADAhere.notifyDataSetChanged();
        Intent intent = new Intent(this, reviz.class);
        intent.putExtra ("koddok",koddok);
        startActivity(intent);
    }

    /**
     * Writes status into flsync of the TSDsag row with this kod. The table name matches TSDSag
     * because SQLite ignores case in identifiers.
     */
    public void set_status(String status, String koddok ) {
        SQLiteDatabase db ;
        dbHelper = new DbHelper(this);
        db = dbHelper.getWritableDatabase();
        db.execSQL("update TSDsag set flsync=? where kod =?", new Object[]{status, koddok});
        db.close();
    }
}

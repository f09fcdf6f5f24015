package company.irbis.tsd;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Query {

    // строковый литерал SQL: значение в кавычках, кавычки внутри удваиваются
    private static String quote(String value) {
        // A null value becomes the text 'null', not SQL NULL. Inner quotes are doubled, so it's
        // becomes 'it''s'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    // SELECT ищем код товара по ИД или артикулу
    public static String getIDScan (String IDScan ) {
        String sql;
        sql = "select * from tovar t where id_scan = "+ quote(IDScan);
        return sql;
    }
    public static String getArtScan (String Article ) {
        String sql;
        sql = "select * from tovar t where article = "+ quote(Article);
        return sql;
    }
    public static String getIDScan_dop (String IDScan ) {
        String sql;
        // Matches goods through their extra barcodes in dopscankod. Selecting only t.* gives the
        // same columns as getIDScan.
        sql = "select t.* from tovar t inner join dopscankod d on d.kod=t.kod where d.id_scan = "+ quote(IDScan);
        return sql;
    }

    // SELECT получаем справочник товаров
    public static String getTovar () {
        return  "select * from tovar t where t.act = 'T' order by tname";
    }

    public static String getTovar_dop () {
        // Only active goods (act = 'T'), the same filter as getTovar.
        return  "select d.* from tovar t inner join dopscankod d on d.kod = t.kod where t.act = 'T' ";
    }

    // SELECT получаем количество товаров для расчета ползунка
    public static String getCountTovMS () {
        // Uses the same filter as getTovar, so the progress total matches the rows loaded.
        return "select count(*) c from tovar where act = 'T' ";
    }

    // SELECT получаем количество дополнительных ШК для расчета ползунка
    public static String getCountDopScancodeMS () {
        // Uses the same join and filter as getTovar_dop, so the progress total matches its rows.
        return "select count(d.kod) c from tovar t inner join dopscankod d on d.kod = t.kod where t.act = 'T'  ";
    }


    // ------------ ДОКУМЕНТЫ ------------
    //***********     Inventarizacia       ****************************
    // SELECT получаем список всех ревизий

    public static String qr_revlist() {
        // Document kind is typd: 2 here, 3 in qr_revlist_ves, 1 in qr_prihlist. Newest data comes
        // first.
        return "select * from TSDSag where typd = 2 order by data desc"; }
    public static String qr_revlist_ves() {
        return "select * from TSDSag where typd = 3 order by data desc"; }
    // получаем список приходов
    public static String qr_prihlist() {
        return "select * from TSDSag where typd = 1 order by data desc"; }

    // SELECT получаем содержимое ревизии
    public static String qr_rev_detail (String RevKod) {
        String sql;
        // The left outer join keeps lines whose kodtov has no tovar row. For those lines tname,
        // article and fasov come back null.
        sql = "select tname, d.kol, d.co, d.kodtov, d.unik, d.id_scan, t.article, t.fasov from TSDSod d left outer join tovar t on d.kodtov = t.kod where d.kod = "+ quote(RevKod) +" order by unik desc";
        return sql;
    }
    
    // INSERT вставляем документ ревизии
    public static String qr_insDok (String Num, int Typd, String Data, int Klkod) {
        String sql;
        // Klkod and Typd are ints and go in as numbers. SO starts at 0.
        sql = "insert into TSDSag (num, data, klkod, typd, SO) values ("+ quote(Num) +", "+ quote(Data) +", "+ Klkod +", "+ Typd +", 0)";
        return sql;
    }
    
    
    // INSERT вставляем содержимое документа
    public static String qr_insDokD(String kod, String id_scan, String kodtov, String col, Float co) {
        String sql;
        // kod, kodtov and col go in as written, so they must be numeric SQL text. A null co
        // prints as null.
        sql = "insert into TSDSod (kod, id_scan, kodtov, kol, co) values ("+ kod +", "+ quote(id_scan) +", "+ kodtov +", "+ col +", "+ co +")";
        return sql;
    }

    // DELETE удаляем ревизию
    public static String qr_delSag(String RevKod) {
        String sql;
        sql = " delete from TSDSag where kod="+ quote(RevKod);
        return sql;
    }

    // DELETE удаляем строку содержимого ревизии
    public static String qr_delSod2(String RevKod, String kodTov, String Unik) {
        String sql;
        // unik picks one line, since the same kodtov can appear more than once in a document.
        sql = " delete from TSDSod where kod="+ quote(RevKod) +" and kodtov = "+ quote(kodTov) + " and unik =" + quote(Unik);
        return sql;
    }

    // DELETE удаляем содержимое ревизии все строки
    public static String qr_delSod(String RevKod) {
        String sql;
        sql = " delete from TSDSod where kod="+ quote(RevKod);
        return sql;
    }

    // UPDATE обновляем строку содержимого ревизии
    public static String qr_updateSod(String RevKod, String kodTov, String Unik, Double Col, Double Cena) {
        String sql;
        // Doubles are written inside quotes: 2.5 gives '2.5'. Double.toString switches to forms
        // like 1.0E7 from ten million up.
        sql = " update TSDSod set kol = '"+Col+ "', co = '"+Cena+ "' where kod="+ quote(RevKod) +" and kodtov = "+ quote(kodTov) + " and unik =" + quote(Unik);
        return sql;
    }

    // SELECT получаем ревизии, которые нужно отправить
    public static String get_rev_send() {
        String sql;
        // flsync 'F' marks documents not yet sent. list_prihod sets 'F' to queue a document.
        sql = "select * from TSDSag t where t.flsync = 'F' ";
        return sql;
    }

    // SELECT получаем строки ревизии, которые нужно отправить
    public static String get_revD_send (String RevKod) {
        String sql;
        sql = "select * from TSDSod s where s.kod = "+ quote(RevKod);
        return sql;
    }

    // SELECT получаем код из справочника для новой ревизии
    public static String New_kod_rev() {
        String sql;
        // Only reads the current counter for TSDSag and does not advance it.
        sql = "select Current_ID from Record_IDs where Table_name = 'TSDSag' ";
        return sql;
    }

    // SELECT количество в ревизии для расчета текущего остатка
    public static String getCountRev (String kod, String kodtov) {
        String sql;
        // coalesce counts a null kol as 0. When no rows match, sum still returns NULL.
        sql = "select sum(coalesce(kol, 0)) ss from TSDSod where kod = "+ quote(kod) +" and kodtov = "+ quote(kodtov);
        return sql;
    }

    // SELECT количество товаров в таблице
    public static String getCountTov () {
        return  "select count(*) c from tovar  ";
    }

    public static String getCountDok () {
        // Counts lines across all documents with flsync 'F'.
        return  "select count(d.unik) c from TSDSag h inner join TSDSod d on d.kod=h.kod where flsync = 'F'  ";
    }

    // ---------------------------------- Для переоценки
    public static String qr_insPrice (String IDTov, String Tname, String BarCode, String sklad) {
        String sql;
        // Uses the device's default time zone. The trailing space in the pattern is stored in dt.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss ");
        String dt_s = dateFormat.format(new Date());
        // IDTov and sklad go in unquoted. fl_repl 0 marks the row as unsent for getCountPrice and
        // getSendPrice.
        sql = "insert into price (kod, tname, id_scan, dt, sklad, fl_repl) values ("+ IDTov +", "+ quote(Tname) +", "+ quote(BarCode) +", '"+ dt_s +"', "+ sklad +", 0)";
        return sql;
    }

/*------------------обмен данными-----------------*/
    public static String getCountPrice () {
        String sql;
        sql = "select count(kod) c from price where fl_repl = 0  " ;
        return sql;
    }
    public static String getSendPrice () {
        String sql;
        sql = "select * from price where fl_repl = 0  " ;
        return sql;
    }

    // Очистить таблицу документов
    public static String qr_delSag_all () {
        // There is no where clause, so every document header is removed.
        return " delete from TSDSag " ;
    }

    // Очистить таблицу содержимого документов
    public static String qr_delSod_all () {
        // There is no where clause, so every document line is removed.
        return " delete from TSDSod " ;
    }
    // UPDATE сумму документа по-строчно
    public static String qr_updateSumDok(String kod, Double SO) {
        String sql;
        // SO is written in the same quoted Double form as in qr_updateSod.
        sql = " update TSDSag set SO = '"+SO+ "' where kod="+ quote(kod) +" ";
        return sql;
    }

    // SELECT получаем сумму документа для отправки на сервер
    public static String getSumDok(String kod) {
        String sql;
        sql = " select SO from TSDSag  where kod="+ quote(kod) +" ";
        return sql;
    }
}

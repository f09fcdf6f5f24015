/*
 * Static helpers that read the device's Android ID and check or create its row in the remote
 * gdv_reg_android table over JDBC, using the connection settings held in Main. The three lookups
 * run the same query, filtered by typ 2 and Main.UUID, and differ only in the column they read.
 * When several rows match, the last row read wins. Any exception is shown as a long toast, and the
 * method returns its default value.
 */
package company.irbis.tsd;

import android.app.Activity;
import android.provider.Settings;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class registration {

    //Android ID
    public static String getDeviceUniqueID(Activity activity){
        // ANDROID_ID comes from the secure system settings through the activity's content
        // resolver.
        String device_unique_id = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return device_unique_id;
    }

    //Есть ли устройство в базе
    public static Boolean getDeviceInDB(Activity activity){
        Boolean r = false;
        ConnectionClass connectionClass = new ConnectionClass();
        String CurrID = "";
        try {
            Connection con = connectionClass.CONN(Main.servid, Main.sdbid, Main.userid, Main.password);
            String query =" select * from gdv_reg_android where typ = 2 and uuid = ?";
            PreparedStatement stmt = con.prepareStatement(query);
            stmt.setString(1, Main.UUID);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                CurrID = rs.getString("id");
            }
            // True only when a matching row gave a non-empty id; with no row, CurrID stays "" and
            // the result is false.
            if(!(CurrID.equals(""))) { r = true; } else { r = false; }
            con.close();
        }catch (Exception ex) {
            Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
        }
        return r;
    }

    //Привязано ли устройство к сотруднику в базе
    public static Boolean getManInDB(Activity activity){
        Boolean r = false;
        ConnectionClass connectionClass = new ConnectionClass();
        String CurrID = null;
        try {
            Connection con = connectionClass.CONN(Main.servid, Main.sdbid, Main.userid, Main.password);
            String query =" select * from gdv_reg_android where typ = 2 and uuid = ?";
            PreparedStatement stmt = con.prepareStatement(query);
            stmt.setString(1, Main.UUID);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                CurrID = rs.getString("kodman");
            }
            // A null kodman, or no row at all, gives false; the 0 that insertUUIDinDB writes
            // counts as bound.
            if(CurrID != null) { r = true; } else { r = false; }
            con.close();
        }catch (Exception ex) {
            Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
        }
        return r;
    }

    //К какому складу привязано устройство в базе
    public static String getSklInDB(Activity activity){
        ConnectionClass connectionClass = new ConnectionClass();
        String skl = "";
        try {
            Connection con = connectionClass.CONN(Main.servid, Main.sdbid, Main.userid, Main.password);
            String query =" select * from gdv_reg_android where typ = 2 and uuid = ?";
            PreparedStatement stmt = con.prepareStatement(query);
            stmt.setString(1, Main.UUID);
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                // A null kodsklad becomes "0" below, but no matching row or a failure leaves "",
                // so callers can get either value for "no warehouse".
                skl = rs.getString("kodsklad");
            }
            con.close();
        }catch (Exception ex) {
            Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
        }
        if (skl == null) skl = "0";
        return skl;
    }

    //Добавляем UUID устройства в базу
    public static void insertUUIDinDB(Activity activity){
        ConnectionClass connectionClass = new ConnectionClass();
        try {
            Connection con = connectionClass.CONN(Main.servid, Main.sdbid, Main.userid, Main.password);
            // typ is fixed at 2, the value the lookups filter on, so the new row is found by them
            // immediately, with warehouse "0".
            PreparedStatement stmt2 = con.prepareStatement("insert into gdv_reg_android (uuid, typ, kodman, kodsklad) values (?,2,0,0)");
            stmt2.setString(1, Main.UUID);
            stmt2.execute();
            con.close();
        }catch (Exception ex) {
            Toast.makeText(activity, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

}

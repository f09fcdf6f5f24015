package company.irbis.tsd;

import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens a JDBC connection to the shop's MariaDB server.
 */
public class ConnectionClass {

    /**
     * server is a host or host:port. On failure the error is logged and null comes back, so the
     * callers' own catch blocks show it.
     */
    public Connection CONN(String server, String db, String login, String pass) {
        // the callers run on the main thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            Class.forName("org.mariadb.jdbc.Driver");
            return DriverManager.getConnection("jdbc:mariadb://" + server + "/" + db, login, pass);
        } catch (Exception ex) {
            Log.e("CONN", ex.toString());
            return null;
        }
    }
}

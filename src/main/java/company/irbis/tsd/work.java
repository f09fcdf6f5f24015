/*
 * Menu screen: four buttons each open another screen (price, list_reviziya, list_reviziya_ves,
 * list_prihod) on top of this one, and the back button leaves it as the device's back key would.
 * Every handler is set in onCreate and holds no state.
 */
package company.irbis.tsd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class work extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work);

        Button btn_price = (Button) findViewById(R.id.btn_price);
        btn_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new Intent with no extras, so the opened screen gets no data
                // from this one, and the same applies to the other three buttons.
                Intent intent = new Intent(work.this, price.class);
                startActivity(intent);
            }
        });

        Button btn_reviz = (Button) findViewById(R.id.btn_reviz);
        btn_reviz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(work.this, list_reviziya.class);
                startActivity(intent);
            }
        });

        Button btn_reviz_ves = (Button) findViewById(R.id.btn_reviz_ves);
        btn_reviz_ves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(work.this, list_reviziya_ves.class);
                startActivity(intent);
            }
        });

        Button btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed, so this button behaves exactly like the device's
                // back key.
                onBackPressed();
            }
        });

        Button btn_prihod = (Button) findViewById(R.id.btn_prihod);
        btn_prihod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(work.this, list_prihod.class);
                startActivity(intent);
            }
        });
    }

}

/*
 * Shows a screen with the connect_barcode layout and puts the bitmap decoded from the raw pair
 * resource into its image view; there is no other state or logic.
 */
package company.irbis.tsd;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class barcode_connect extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_barcode);

        ImageView myImage = (ImageView) findViewById(R.id.imageView);
        myImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.raw.pair));

    }

}

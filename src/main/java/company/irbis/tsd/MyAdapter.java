package company.irbis.tsd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Rows of the document lists: the document's "str", its "sumdok" where it has one, and its
 * "sync" state (F to send, T sent, otherwise new).
 */
public class MyAdapter extends SimpleAdapter {

    public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, String> row = (Map<String, String>) getItem(position);
        ((TextView) view.findViewById(R.id.tvStr)).setText(row.get("str"));
        TextView sum = (TextView) view.findViewById(R.id.tvSum);
        sum.setText(row.containsKey("sumdok") ? "Сумма: " + row.get("sumdok") : "");
        String sync = row.get("sync");
        ((TextView) view.findViewById(R.id.tvSync)).setText(
                "F".equals(sync) ? "к отправке" : "T".equals(sync) ? "отправлен" : "новый");
        return view;
    }
}

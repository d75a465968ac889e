/*
 * Shows an array of HTML strings as list rows whose rendered text carries tappable links. Each
 * getView inflates a fresh row from the link-item layout and fills its title view from the string
 * at that position.
 */
package renvotec.ursmobilesafety.app.adapter;

import android.app.Activity;
import android.support.v4.text.util.LinkifyCompat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.location.HtmlConverter;

public class LinkAdapter extends ArrayAdapter<String> {
    private final Activity activity;
    private final String[] items;
    public HtmlConverter htmlConverter;

    public LinkAdapter(Activity context, String[] items) {
        super(context, R.layout.listview_link_item, items);
        activity = context;
        this.items = items;
        this.htmlConverter = new HtmlConverter();
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.listview_link_item, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.title);

        // LinkMovementMethod lets link spans in the text react to taps.
        txtTitle.setMovementMethod(LinkMovementMethod.getInstance());
        LinkifyCompat.addLinks(txtTitle, Linkify.PHONE_NUMBERS);
        LinkifyCompat.addLinks(txtTitle, Linkify.WEB_URLS);

        // toSpanned turns markup such as bold tags or anchors into styled spans before display.
        txtTitle.setText(htmlConverter.toSpanned(items[position]));

        return rowView;
    }
}

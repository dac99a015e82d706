/*
 * Handles clicks for three screens, chosen by an action set at construction. Actions 0 and 1 treat
 * item as a date field and open a date picker seeded from that field's text. Any other action
 * treats item as a tenant and opens that tenant's document list.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.model.Tenant;
import app.util2.FormatUtils;

import com.elrara.bailliko.DocumentsLocataireActivity;
import com.elrara.bailliko.EmpruntsActivity;
import com.elrara.bailliko.MainActivity;


public final class LocataireClickListener implements View.OnClickListener {
    public final int action;

    public final app.ui.BaseActivity host;

    public final Object item;

    public LocataireClickListener(app.ui.BaseActivity host, Object item, int action) {
        this.action = action;
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object item = this.item;
        app.ui.BaseActivity host = this.host;
        switch (action) {
            case 0:
                {
                    DocumentsLocataireActivity activity = (DocumentsLocataireActivity) host;
                    EditText text = (EditText) item;
                    String[] categories = DocumentsLocataireActivity.CATEGORIES;
                    // The picker starts at the ISO date read from the field, and
                    // TextSetterCallback action 0 receives the chosen date for that same field.
                    FormatUtils.showDatePicker(activity, app.text.TextFormats.isoDate(text), new TextSetterCallback(text, 0));
                    return;
                }
            case 1:
                {
                    EmpruntsActivity activity = (EmpruntsActivity) host;
                    EditText text = (EditText) item;
                    // Same flow for the loan screen, except the chosen date goes to TextSetter
                    // with action 2.
                    FormatUtils.showDatePicker(activity, app.text.TextFormats.isoDate(text), new TextSetter(text, 2));
                    return;
                }
            default:
                {
                    MainActivity activity = (MainActivity) host;
                    Tenant tenant = (Tenant) item;
                    int defaultFlag = MainActivity.DEFAULT_FLAG;
                    Intent intent = new Intent(activity, DocumentsLocataireActivity.class);
                    // The tenant id is passed as the "locataire_id" extra. The host is cast to
                    // MainActivity, so this default branch must only be created from that screen.
                    intent.putExtra("locataire_id", tenant.id);
                    activity.startActivity(intent);
                }
        }
    }
}

// Stand-in for org.michaelbel.bottomsheet.BottomSheet (michaelbel BottomSheet, not served by any registry):
// a dialog at the bottom of the screen listing a menu resource's items; the tapped item's index goes
// to the DialogInterface.OnClickListener.
package org.michaelbel.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {

    private BottomSheet(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private int menuRes;
        private DialogInterface.OnClickListener listener;
        private boolean dividers;
        private boolean darkTheme;
        private Integer iconColor;
        private int contentType; // kept; the sheet always shows a list

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMenu(int menuRes, DialogInterface.OnClickListener listener) {
            this.menuRes = menuRes;
            this.listener = listener;
            return this;
        }

        public Builder setDividers(boolean dividers) {
            this.dividers = dividers;
            return this;
        }

        public Builder setDarkTheme(boolean darkTheme) {
            this.darkTheme = darkTheme;
            return this;
        }

        public Builder setIconColor(int iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public BottomSheet show() {
            final BottomSheet sheet = new BottomSheet(context);
            PopupMenu popup = new PopupMenu(context, new View(context));
            popup.inflate(menuRes);
            Menu menu = popup.getMenu();
            final List<MenuItem> items = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.add(menu.getItem(i));
                }
            }
            final int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            ListView list = new ListView(context);
            list.setBackgroundColor(darkTheme ? Color.rgb(0x33, 0x33, 0x33) : Color.WHITE);
            if (!dividers) {
                list.setDivider(null);
            }
            list.setAdapter(new ArrayAdapter<MenuItem>(context, 0, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = convertView != null ? (TextView) convertView : new TextView(context);
                    row.setPadding(padding, padding, padding, padding);
                    row.setCompoundDrawablePadding(padding);
                    row.setTextSize(16);
                    row.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
                    row.setText(items.get(position).getTitle());
                    Drawable icon = items.get(position).getIcon();
                    if (icon != null && iconColor != null) {
                        icon = icon.mutate();
                        icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    }
                    row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                    return row;
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onClick(sheet, position);
                }
            });
            sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sheet.setContentView(list);
            Window window = sheet.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is held at the bottom by window gravity alone and appears without the
            // library's slide-up animation.
            window.setGravity(Gravity.BOTTOM);
            sheet.show();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return sheet;
        }
    }
}

// Stand-in for gun0912.tedbottompicker.TedBottomSheetDialogFragment (TedBottomPicker, not served by any
// registry): only its listener type is used; the picker itself is TedBottomPicker.
package gun0912.tedbottompicker;

import android.net.Uri;

public class TedBottomSheetDialogFragment {

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }
}

/*
 * Holds one decoded barcode's text and, when that text is a link, a parsed Uri. It is built from a
 * zbar symbol and can be passed between Android components as a Parcelable.
 */
package tech.cytetro.kit.ui.camera.scan;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.Patterns;

import me.dm7.barcodescanner.zbar.BarcodeFormat;

public class BarcodeScanResult implements Parcelable {
  private final String text;
  private final Uri uri;

  public static final Creator<BarcodeScanResult> CREATOR =
      new Creator<BarcodeScanResult>() {
        @Override
        public BarcodeScanResult createFromParcel(Parcel parcel) {
          return new BarcodeScanResult(parcel);
        }

        public BarcodeScanResult[] newArray(int size) {
          return new BarcodeScanResult[size];
        }
      };

  /**
   * Reads fields in the order writeToParcel writes them: text first, then uri, which may be null.
   */
  private BarcodeScanResult(Parcel parcel) {
    text = parcel.readString();
    uri = parcel.readParcelable(Uri.class.getClassLoader());
  }

  BarcodeScanResult(String code, BarcodeFormat format) {
    Log.d("BarcodeScanResult", "scan result code: " + code + ", format: " + format);
    text = code;
    uri =
        (format.equals(BarcodeFormat.QRCODE) && Patterns.WEB_URL.matcher(code).matches())
                || code.startsWith("aiq://")
            ? Uri.parse(code)
            : null;
  }

  public String getText() {
    return text;
  }

  public Uri getUri() {
    return uri;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public String toString() {
    return text;
  }

  @Override public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(text);
    parcel.writeParcelable(uri, 0);
  }
}

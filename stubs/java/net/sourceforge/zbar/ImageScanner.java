package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for zbar's net.sourceforge.zbar.ImageScanner (the served zbar AAR decodes in an
 * Android-only native library): it hands a Y800 frame to ZXing (com.google.zxing:core) and keeps
 * the decoded symbols. Only the symbologies enabled through setConfig are looked for.
 */
public class ImageScanner {
    private static final Map<Integer, com.google.zxing.BarcodeFormat> FORMATS = new HashMap<Integer, com.google.zxing.BarcodeFormat>();

    static {
        FORMATS.put(Symbol.EAN8, com.google.zxing.BarcodeFormat.EAN_8);
        FORMATS.put(Symbol.UPCE, com.google.zxing.BarcodeFormat.UPC_E);
        FORMATS.put(Symbol.UPCA, com.google.zxing.BarcodeFormat.UPC_A);
        FORMATS.put(Symbol.EAN13, com.google.zxing.BarcodeFormat.EAN_13);
        FORMATS.put(Symbol.I25, com.google.zxing.BarcodeFormat.ITF);
        FORMATS.put(Symbol.DATABAR, com.google.zxing.BarcodeFormat.RSS_14);
        FORMATS.put(Symbol.DATABAR_EXP, com.google.zxing.BarcodeFormat.RSS_EXPANDED);
        FORMATS.put(Symbol.CODABAR, com.google.zxing.BarcodeFormat.CODABAR);
        FORMATS.put(Symbol.CODE39, com.google.zxing.BarcodeFormat.CODE_39);
        FORMATS.put(Symbol.PDF417, com.google.zxing.BarcodeFormat.PDF_417);
        FORMATS.put(Symbol.QRCODE, com.google.zxing.BarcodeFormat.QR_CODE);
        FORMATS.put(Symbol.CODE93, com.google.zxing.BarcodeFormat.CODE_93);
        FORMATS.put(Symbol.CODE128, com.google.zxing.BarcodeFormat.CODE_128);
    }

    /** zbar starts with every symbology enabled. */
    private final Set<Integer> enabled = new LinkedHashSet<Integer>(FORMATS.keySet());
    private final List<Symbol> results = new ArrayList<Symbol>();

    /**
     * Symbology NONE applies the setting to all symbologies. Only ENABLE matters here: ZXing reads
     * every scan line, so the density settings have nothing to change.
     */
    public void setConfig(int symbology, int config, int value) {
        if (config != Config.ENABLE) {
            return;
        }
        if (symbology == Symbol.NONE) {
            enabled.clear();
            if (value != 0) {
                enabled.addAll(FORMATS.keySet());
            }
        } else if (value == 0) {
            enabled.remove(symbology);
        } else if (FORMATS.containsKey(symbology)) {
            enabled.add(symbology);
        }
    }

    /**
     * Returns the number of symbols found (0 for none), or -1 when the image is not an 8-bit grey
     * (Y800) frame of its given size.
     */
    public int scanImage(Image image) {
        results.clear();
        if (!"Y800".equals(image.format) || image.data == null || image.data.length < image.width * image.height) {
            return -1;
        }
        if (enabled.isEmpty()) {
            return 0;
        }
        List<com.google.zxing.BarcodeFormat> formats = new ArrayList<com.google.zxing.BarcodeFormat>();
        for (Integer symbology : enabled) {
            formats.add(FORMATS.get(symbology));
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            for (Map.Entry<Integer, com.google.zxing.BarcodeFormat> entry : FORMATS.entrySet()) {
                if (entry.getValue() == result.getBarcodeFormat()) {
                    results.add(new Symbol(entry.getKey(), result.getText()));
                }
            }
        } catch (ReaderException e) {
            // no symbol in this frame
        }
        return results.size();
    }

    public List<Symbol> getResults() {
        return results;
    }
}

/*
 * Decodes barcodes from camera preview frames with zbar on a background thread and hands each
 * frame's results to a listener on the main thread. Preview frames are wrapped as grayscale images
 * and queued. setScanning(true) configures the scanner and starts a thread that takes frames one
 * by one, scans them and posts the result list. setScanning(false) interrupts that thread and
 * joins it.
 */
package tech.cytetro.kit.ui.camera.scan;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public class BarcodeScanner {

  /** Formats enabled for scanning. */
  private static final List<BarcodeFormat> SUPPORTED_FORMATS = BarcodeFormat.ALL_FORMATS;

  static {
    // Loaded once when the class initialises, before any scanner is built.
    System.loadLibrary("iconv");
  }

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /** Listener for results. * */
  public interface ResultListener {
    void onResults(List<BarcodeScanResult> result);
  }

  /** Preview frames waiting to be scanned. */
  private final BlockingQueue<Image> frameQueue = new ArrayBlockingQueue<>(5);

  private ResultListener listener;
  private ImageScanner scanner;
  private Thread scanThread;

  public BarcodeScanner() {
    scanner = new ImageScanner();
  }

  /**
   * Posts to the main looper, so the listener is read there when the runnable runs. A frame with
   * no codes still posts an empty list.
   */
  private void notifyResults(final List<BarcodeScanResult> results) {
    mainHandler.post(
        new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.onResults(results);
            }
          }
        });
  }

  private static Image createImage(byte[] data, int w, int h) {
    Image img = new Image();
    img.setData(data);
    img.setSize(w, h);
    // Y800 marks the data as 8-bit grayscale, one byte per pixel, read as a w by h image.
    img.setFormat("Y800");
    return img;
  }

  private void runScanLoop() {
    try {
      for (; ; ) {
        // take blocks until a frame arrives, and an interrupt from stopScanning ends the loop
        // through the InterruptedException branch. A ScanException skips only that frame, while
        // any other throwable ends the thread.
        Image image = frameQueue.take();
        if (image == null) {
          return;
        }
        try {
          notifyResults(scanFrame(image));
        } catch (ScanException e) {
          Log.e("BarcodeScanner", "Scan error" + e);
        }
      }
    } catch (InterruptedException ignored) {
      // scanning was stopped
    } catch (Throwable e) {
      Log.e("BarcodeScanner", "Error in scan loop" + e);
    }
  }

  private List<BarcodeScanResult> scanFrame(Image image) throws ScanException {
    // zbar returns -1 on error, 0 when no symbol was found and a positive count otherwise. Each
    // symbol's type id is mapped back to a BarcodeFormat.
    int status = scanner.scanImage(image);
    if (status == -1) {
      throw new ScanException("Error scanning preview frame");
    } else if (status != 0) {
      List<BarcodeScanResult> result = new ArrayList<>();
      for (Symbol symbol : scanner.getResults()) {
        result.add(
            new BarcodeScanResult(symbol.getData(), BarcodeFormat.getFormatById(symbol.getType())));
      }
      return result;
    } else {
      return Collections.emptyList();
    }
  }

  private void startScanning() {
    // Zbar settings
    scanner.setConfig(0, Config.X_DENSITY, 2);
    scanner.setConfig(0, Config.Y_DENSITY, 2);
    scanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
    for (BarcodeFormat format : SUPPORTED_FORMATS) {
      scanner.setConfig(format.getId(), Config.ENABLE, 1);
    }
    scanThread =
        new Thread() {
          @Override
          public void run() {
            runScanLoop();
          }
        };
    scanThread.start();
  }

  private void stopScanning() {
    if (scanThread != null) {
      // The interrupt wakes take(); a frame already being scanned still finishes and is posted
      // before this returns, so a following start never shares the scanner with it.
      scanThread.interrupt();
      try {
        scanThread.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      scanThread = null;
    }
  }

  public void onPreviewFrame(
      byte[] data, int width, int height) {
    // Offering only into an empty queue keeps at most one frame waiting, and frames that arrive
    // meanwhile are dropped, so scanning never falls behind the preview. Frames are still queued
    // while scanning is off.
    if (frameQueue.isEmpty()) {
      frameQueue.offer(createImage(data, width, height));
    }
  }

  public void setScanning(boolean scanning) {
    // Acts only when the requested state differs from whether a scan thread exists, so repeated
    // calls with the same value do nothing.
    if ((scanThread != null) != scanning) {
      if (scanning) {
        startScanning();
      } else {
        stopScanning();
      }
    }
  }

  public void setResultListener(ResultListener listener) {
    this.listener = listener;
  }

  static final class ScanException extends Exception {
    public ScanException(String message) {
      super(message);
    }
  }
}

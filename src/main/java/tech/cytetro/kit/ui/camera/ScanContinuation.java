/*
 * Receives KitClient.matchImage's result as a Kotlin continuation. It recycles the searched bitmap
 * and posts a ScanResultTask to the UI thread, carrying the lock and condition that let a waiting
 * scanBitmap caller resume.
 */
package tech.cytetro.kit.ui.camera;

import android.graphics.Bitmap;
import android.util.Log;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import tech.cytetro.api.model.PayloadData;

class ScanContinuation implements Continuation<PayloadData> {
   final IqKitScannerActivity activity;
   final Bitmap bitmap;
   final boolean waitForResult;
   final Lock lock;
   final Condition condition;

   ScanContinuation(IqKitScannerActivity activity, Bitmap bitmap, boolean waitForResult, Lock lock, Condition condition) {
      this.activity = activity;
      this.bitmap = bitmap;
      this.waitForResult = waitForResult;
      this.lock = lock;
      this.condition = condition;
   }

   /**
    * With an empty context there is no dispatcher, so resumeWith runs on whatever thread completes
    * the search.
    */
   @Override
   public CoroutineContext getContext() {
      return EmptyCoroutineContext.INSTANCE;
   }

   @Override
   public void resumeWith(Object result) {
      this.bitmap.recycle();
      // The outcome is posted to the UI thread, where the activity's views may be touched.
      this.activity.runOnUiThread(new ScanResultTask(this, result));
      long now = System.currentTimeMillis();
      Log.e("IqKitScannerActivity", "##### TOTAL TIME = " + (now - this.activity.lastFrameTime) + "ms");
   }
}

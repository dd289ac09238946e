/*
 * Handles a search outcome on the UI thread. A valid PayloadData is finished and saved; an invalid
 * payload, or a failure object from Kotlin's Result, goes to showScanError. A waiting scan thread
 * is then signalled.
 */
package tech.cytetro.kit.ui.camera;

import tech.cytetro.api.model.PayloadData;

class ScanResultTask implements Runnable {
   final ScanContinuation continuation;
   final Object result;

   ScanResultTask(ScanContinuation continuation, Object result) {
      this.continuation = continuation;
      this.result = result;
   }

   @Override
   public void run() {
      if (this.result instanceof PayloadData) {
         PayloadData payload = (PayloadData)this.result;
         if (payload.isValid()) {
            this.continuation.activity.finishWithResult(payload, true);
         } else {
            this.continuation.activity.showScanError(payload);
         }
      } else {
         this.continuation.activity.showScanError(null);
      }

      // The signal comes after the handling in every branch, so a waiting scanBitmap caller
      // continues only once the outcome has been handled.
      if (this.continuation.waitForResult) {
         // wake up the scan thread waiting for this result
         this.continuation.lock.lock();
         this.continuation.condition.signal();
         this.continuation.lock.unlock();
      }

   }
}

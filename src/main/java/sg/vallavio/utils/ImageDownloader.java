/*
 * Fetches images with OkHttp and caches each one in the app cache directory, named by the MD5 hash
 * of its URL plus .img. Results go out on one shared Rx stream. downloadImageFile decodes a cached
 * file at once; otherwise it starts an asynchronous request whose callback writes the file and
 * then decodes it. A null URL, a failed request and an undecodable file all publish null. The
 * stream carries no URL, so a subscriber matches results to requests only by arrival.
 */
package sg.vallavio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class ImageDownloader {

    private final static String IMG_FILE_EXTENSION = ".img";

    private final OkHttpClient client;

    private Context context;

    /**
     * Shared by all downloads. As a BehaviorSubject it replays its latest bitmap to each new
     * subscriber, starting with null.
     */
    private BehaviorSubject<Bitmap> downloadCompletedSubject;

    public ImageDownloader(Context c){
        context = c;
        downloadCompletedSubject = BehaviorSubject.create(getNullBitmap());

        client = new OkHttpClient();
    }

    private Bitmap getNullBitmap(){
        return null;
    }

    /**
     * Deletes every cache file whose name contains .img anywhere, not only at the end. A missing
     * or unlistable cache dir ends quietly, and any exception is swallowed.
     */
    public void clearAllDownloadedImagesInCache(){
        try{
            File cacheDir = context.getCacheDir();
            if(cacheDir == null){
                return;
            }
            File[] cacheFileList = cacheDir.listFiles();
            if(cacheFileList == null){
                return;
            }
            for(File f : cacheFileList){
                if(f.getName().contains(IMG_FILE_EXTENSION)){
                    f.delete();
                }
            }
        }
        catch (Exception ex){
            // intentionally left blank
        }
    }

    public void downloadImageFile(URL fileUrl){
        if(fileUrl == null){
            downloadCompletedSubject.onNext(getNullBitmap());
            return;
        }
        // The same URL string always maps to the same file, so a repeat call is served from disk
        // without a request.
        final String hashedFileName = HashGenerator.generateMD5Hash(fileUrl.toString()) + IMG_FILE_EXTENSION;
        File downloadedFile = new File(context.getCacheDir(),hashedFileName);
        if(!downloadedFile.exists()) {
            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder.url(fileUrl);
            Request request = reqBuilder.build();
            // The callback runs off the calling thread, so the result reaches the subject later.
            FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    downloadCompletedSubject.onNext(getNullBitmap());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only a 200 response is written to the cache and emitted; any other code just
                    // closes the body. A body that breaks off deletes its partial file and emits
                    // null, as a failed request does.
                    if (response.code() == 200) {
                        File downloadedFile = new File(context.getCacheDir(), hashedFileName);
                        BufferedSink sink = Okio.buffer(Okio.sink(downloadedFile));
                        try {
                            sink.writeAll(response.body().source());
                        } catch (IOException e) {
                            downloadedFile.delete();
                            response.body().close();
                            onFailure(call, e);
                            return;
                        } finally {
                            // Runs after the early return as well, so the sink is closed on both
                            // paths.
                            sink.close();
                        }

                        Bitmap downloadedBitmap = BitmapFactory.decodeFile(downloadedFile.getAbsolutePath());
                        downloadCompletedSubject.onNext(downloadedBitmap);
                    }
                    response.body().close();
                }
            });
        }
        else{
            // On a cache hit the file is decoded on the caller's thread; a file that cannot be
            // decoded yields null.
            Bitmap downloadedBitmap = BitmapFactory.decodeFile(downloadedFile.getAbsolutePath());
            downloadCompletedSubject.onNext(downloadedBitmap);
        }
    }

    public Observable<Bitmap> getDownloadCompletedObs(){
        // distinctUntilChanged drops an emission equal to the one before it, so two failures in a
        // row reach subscribers as a single null. observeOn delivers results on the main thread
        // even though they come from OkHttp's threads.
        return downloadCompletedSubject.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread());
    }
}

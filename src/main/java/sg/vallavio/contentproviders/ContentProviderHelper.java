/*
 * Persists objects of type T in a content provider at one uri, one row per string id, as
 * compressed JSON. store marshals the item to JSON, optionally rewrites it through the
 * DomainMapper, compresses it and inserts it. get and getJson query by id and reverse those steps,
 * and getAll does the same for every row into a map. store and clear are synchronized on this
 * helper; the reads are not.
 */
package sg.vallavio.contentproviders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

import sg.vallavio.DomainMapper;
import sg.vallavio.config.ConfigParserException;
import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.utils.Compressor;
import sg.vallavio.utils.CompressorException;

public class ContentProviderHelper<T> {

    /**
     * Reads fetch columns by name through getColumnIndex, so only "id" and "json" must exist in
     * the provider's rows.
     */
    private String[] projection = {BaseColumns._ID, "id", "json"};
    private ContentResolver resolver;
    private Uri uri;
    private JsonMarshaller<T> marshaller;
    private DomainMapper domainMapper;

    public ContentProviderHelper(ContentResolver resolver, Uri uri, JsonMarshaller<T> marshaller) {
        this(resolver,uri,marshaller,null);
    }

    public ContentProviderHelper(ContentResolver resolver, Uri uri, JsonMarshaller<T> marshaller, final DomainMapper domainMapper) {

        // A null domainMapper is allowed and means JSON is stored unchanged; the other three
        // arguments must be non-null or a NullPointerException is thrown.
        this.domainMapper = domainMapper;
        if (resolver == null || uri == null || marshaller == null) throw new NullPointerException();

        this.resolver = resolver;
        this.marshaller = marshaller;
        this.uri = uri;
    }

    public synchronized void clear() {
        // Passes no selection, asking the provider to remove every row under this uri.
        resolver.delete(uri, null, null);
    }

    public ContentValues createContentValues(final String id, final String json) throws CompressorException {
        final ContentValues cv = new ContentValues();
        cv.put("id", id);
        // The JSON is stored as a compressed blob, so every reader must decompress it first.
        cv.put("json", Compressor.compress(json));
        return cv;
    }

    public T get(final String id) {
        // When no row matches, getJson returns null and that null is passed on to fromJson.
        return marshaller.fromJson(getJson(id));
    }

    public Map<String, T> getAll() {
        Map<String, T> all = new HashMap<String, T>();
        try {
            final Cursor cursor = getCursor();
            try {
                while (cursor.moveToNext()) {
                    final String id = cursor.getString(cursor.getColumnIndex("id"));
                    final String json = Compressor.decompress(cursor.getBlob(cursor.getColumnIndex("json")));
                    // If two rows share an id, the later one read overwrites the earlier map
                    // entry.
                    all.put(id, marshaller.fromJson(json));
                }
            } finally {
                cursor.close();
            }
        }
        catch (NullPointerException e){}
        return all;
    }

    public Cursor getCursor(final String id) {
        // The id is bound as an argument rather than concatenated into the selection
        final String selectionClause = "id=?";
        // String.valueOf turns a null id into the text "null", so getCursor(null) matches rows
        // whose id is literally "null".
        return resolver.query(uri, projection, selectionClause, new String[]{String.valueOf(id)}, null);
    }

    public int getDatabaseVersion() {
        // Asks a newly constructed provider instance, not the one reached through the resolver.
        return new RadioactiveContentProvider().getDatabaseVersion();
    }

    public String getJson(final String id) throws ConfigParserException {
        final Cursor cursor = getCursor(id);
        String result = null;
        try {
            // Only the first matching row is read, and the result stays null when there is none.
            if (cursor.moveToNext()) {
                result = Compressor.decompress(cursor.getBlob(cursor.getColumnIndex("json")));
            }
        } catch (CompressorException e) {
            throw new ConfigParserException("Something wrong with compressor", e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public synchronized void store(final String id, final T item) throws ConfigParserException {
        try {
            final ContentValues cv;
            if(domainMapper == null) {
                cv  = createContentValues(id, marshaller.toJson(item));
            }
            else{
                // The JSON is rewritten before compression, so the stored row holds the mapped
                // form.
                cv  = createContentValues(id, domainMapper.mapURLDomains(marshaller.toJson(item)));
            }

            resolver.insert(uri, cv);
        } catch (CompressorException e) {
            throw new ConfigParserException("Something wrong with compressor", e);
        }
    }

    public Cursor getCursor() {
        // Returns every row; the caller owns the cursor and must close it.
        return resolver.query(uri, projection, null, null, null);
    }
}

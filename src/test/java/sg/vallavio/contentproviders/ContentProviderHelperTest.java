package sg.vallavio.contentproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.vallavio.config.DJsJsonMarshaller;
import sg.vallavio.config.djs.DJ;
import sg.vallavio.laylio2.R;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentProviderHelper<List<DJ>> djs = new ContentProviderHelper<>(context.getContentResolver(),
            RadioactiveContentProvider.getDJsUri(context.getString(R.string.contentprovider_authority)), new DJsJsonMarshaller());
    private final DJsJsonMarshaller marshaller = new DJsJsonMarshaller();

    @Test
    public void storesCompressedJsonUnderItsIdAndReadsItBack() {
        djs.store("fm", marshaller.fromJson("[{\"id\":\"aina\",\"name\":\"Aina\"}]"));
        djs.store("fm", marshaller.fromJson("[{\"id\":\"farid\",\"name\":\"Farid\"},{\"name\":\"no id\"}]"));
        djs.store("klasik", marshaller.fromJson("[]"));

        assertEquals("[{\"id\":\"farid\",\"name\":\"Farid\"}]", djs.getJson("fm"));
        assertEquals(1, djs.get("fm").size());
        Cursor cursor = djs.getCursor("fm");
        assertTrue(cursor.moveToNext());
        byte[] blob = cursor.getBlob(cursor.getColumnIndex("json"));
        assertEquals((byte) 0x1f, blob[0]);
        assertEquals((byte) 0x8b, blob[1]);
        cursor.close();
        assertEquals(2, djs.getAll().size());
        assertTrue(djs.get("unknown").isEmpty());

        djs.clear();
        assertTrue(djs.getAll().isEmpty());
    }

}

package app.component.data.store;

import com.google.gson.Gson;

public class JsonStore {

    private final Gson gson;

    public JsonStore(Gson gson) {
        this.gson = gson;
    }
}

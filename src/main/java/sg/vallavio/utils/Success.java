/*
 * Wraps one item as a successful Result. get returns the item as stored, null included, and
 * isSuccessful is always true.
 */
package sg.vallavio.utils;

import java.util.NoSuchElementException;

public class Success<T> extends Result<T> {

    private T item;

    public Success(T item) {
        super();

        this.item = item;
    }

    @Override
    public T get() throws NoSuchElementException {
        return item;
    }

    @Override
    public boolean isSuccessful(){
        return true;
    }
}

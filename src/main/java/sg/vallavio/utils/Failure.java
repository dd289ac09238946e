/*
 * The Result that holds no value: get always throws NoSuchElementException and isSuccessful is
 * false, so callers check isSuccessful before calling get.
 */
package sg.vallavio.utils;

import java.util.NoSuchElementException;

public class Failure<T> extends Result<T> {

    public Failure() {
    }

    @Override
    public T get() throws NoSuchElementException {
        throw new NoSuchElementException("Cannot call get on Failure");
    }

    @Override
    public boolean isSuccessful() {
        return false;
    }

}

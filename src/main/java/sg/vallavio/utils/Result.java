/*
 * Base for a value-or-nothing outcome: Success holds an item, Failure holds none, and isSuccessful
 * tells them apart.
 */
package sg.vallavio.utils;

import java.util.NoSuchElementException;

public abstract class Result<T> {

    public Result() {
        // intentionally left blank
    }

    public abstract T get() throws NoSuchElementException;

    public abstract boolean isSuccessful();

}

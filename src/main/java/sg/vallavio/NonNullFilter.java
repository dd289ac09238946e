package sg.vallavio;

import rx.functions.Func1;

/**
 * Lets every value but null through.
 */
public class NonNullFilter<T> implements Func1<T, Boolean> {

    @Override
    public Boolean call(T value) {
        return value != null;
    }
}

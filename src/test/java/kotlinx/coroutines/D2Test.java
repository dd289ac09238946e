/*
 * Checks that a coroutine launched with a name and CoroutineStart.LAZY sees that name and waits
 * for start, that launch$default still runs to completion, and that withContext runs its block
 * with the given name.
 */
package kotlinx.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;

public class D2Test {

    @Test
    public void launchForwardsScopeContextAndStart() throws Exception {
        AtomicReference<String> seen = new AtomicReference<>();
        Job lazy = d_2.launch(GlobalScope.INSTANCE, new CoroutineName("lazy"), CoroutineStart.LAZY, (scope, cont) -> {
            seen.set(scope.getCoroutineContext().get(CoroutineName.Key).getName());
            return Unit.INSTANCE;
        });
        // A lazy job stays inactive until start(), which returns true the first time; join then
        // waits for it inside runBlocking.
        assertFalse(lazy.isActive());
        assertTrue(lazy.start());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> lazy.join(cont));
        assertEquals("lazy", seen.get());

        // The mask 3 sets the two low bits of Kotlin's default mask, so the context and start
        // arguments, passed as null, take their defaults.
        Job byDefault = d_2.launch$default(GlobalScope.INSTANCE, null, null, (scope, cont) -> Unit.INSTANCE, 3, null);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> byDefault.join(cont));
        assertTrue(byDefault.isCompleted());
    }

    @Test
    public void withContextRunsTheBlockInTheGivenContext() throws Exception {
        Object name = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (outer, cont) ->
                d_2.withContext(new CoroutineName("inner"), (scope, inner) -> scope.getCoroutineContext().get(CoroutineName.Key).getName(), cont));
        assertEquals("inner", name);
    }
}

/*
 * Uses tuples as HashMap keys to show that equality and hash follow the fields, including null
 * fields and the empty tuple, and that a tuple's arity is part of its identity.
 */
package com.alipay.mobile.uep.framework.tuple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** Keyed state is looked up by tuple keys, so equal fields must give the same key. */
public class TupleKeyTest {

    @Test
    public void tuplesWithEqualFieldsAreOneKey() {
        Map<Tuple, Integer> state = new HashMap<>();
        state.put(new Tuple2<>("P1", null), 1);
        state.put(new Tuple2<>("P1", null), 2);
        state.put(new Tuple2<>("P1", "S1"), 3);
        state.put(new Tuple0(), 4);
        state.put(new Tuple0(), 5);
        // Five puts give three keys: ("P1", null) twice, ("P1", "S1") once, and the empty tuple
        // twice. Each repeated put overwrote the earlier value.
        assertEquals(3, state.size());
        assertEquals(Integer.valueOf(2), state.get(new Tuple2<>("P1", null)));
        assertEquals(Integer.valueOf(5), state.get(new Tuple0()));
        // A null second field does not make a Tuple2 equal to a Tuple1 with the same first field.
        assertNotEquals(new Tuple1<>("P1"), new Tuple2<>("P1", null));
    }
}

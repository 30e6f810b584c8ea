package me.Ralvimex.abilities.refactor;

import java.util.ArrayList;

/**
 * An ArrayList implementation that returns a fallback value for indexes at or beyond the size of the ArrayList.
 *
 * @param <E> The type stored in the ArrayList
 */
public class FallbackArrayList<E> extends ArrayList<E>
{
    private final E fallbackElement;

    public FallbackArrayList(E fallback)
    {
        fallbackElement = fallback;
    }

    @Override
    public E get(int index)
    {
        // Only the upper bound falls back; a negative index still reaches ArrayList.get and
        // throws. The fallback is the same shared instance for every out-of-range index.
        if (index >= size())
            return fallbackElement;
        return super.get(index);
    }
}

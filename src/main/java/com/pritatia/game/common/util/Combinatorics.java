/*
 * Enumerates every way to choose m indices from 0 to n-1 as strictly increasing int arrays, in
 * lexicographic order, through an iterator that advances one array in place.
 */
package com.pritatia.game.common.util;

import java.util.Iterator;

public class Combinatorics implements Iterable<int[]> {

    private int m;
    private int n;

    /**
     * Stores the smaller argument in m and the larger in n, whatever order they arrive in.
     */
    public Combinatorics(int m, int n) {
        if (m < n) {
            this.m = m;
            this.n = n;
        } else {
            this.m = n;
            this.n = m;
        }
    }

    @Override
    public Iterator<int[]> iterator() {
        return new CombinatoricsIterator();
    }

    private class CombinatoricsIterator implements Iterator<int[]> {
        private int[] element;
        private int position;
        private boolean hasNext;

        private CombinatoricsIterator() {
            // With m of zero no array is made and hasNext is false from the start.
            hasNext = (m > 0);
            position = m - 1;

            if (m > 0) {
                element = new int[m];

                for (int i = 0; i < m; i++) {
                    element[i] = i;
                }

                // Starts one below the first combination because next() increments before it
                // returns.
                element[m - 1] -= 1;
            }
        }

        @Override
        public boolean hasNext() {
            return hasNext;
        }

        @Override
        public int[] next() {
            // Backs position up past slots already at n-1, bumps the first slot that can grow,
            // then refills later slots upward; for m=2, n=3 the calls yield [0,1], [0,2], [1,2].
            while (true) {
                if (element[position] < n - 1) {
                    element[position]++;

                    if (position == m - 1) {
                        // The first slot reaching n-m marks the last combination; the same array
                        // is returned each call, so callers must copy a result to keep it.
                        hasNext = !(element[0] == n - m);
                        return element;
                    }

                    position++;

                    element[position] = element[position - 1];
                } else {
                    position--;
                }
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}

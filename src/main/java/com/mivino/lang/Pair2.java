/*
 * Immutable pair of two values of independent types, exposed through two getters.
 */
package com.mivino.lang;

public class Pair2<E1, E2> {
	protected final E1 first;
	protected final E2 second;

	public Pair2(E1 first2, E2 second2) {
		first = first2;
		second = second2;
	}

	public E1 getFirst() {
		return first;
	}

	public E2 getSecond() {
		return second;
	}
}

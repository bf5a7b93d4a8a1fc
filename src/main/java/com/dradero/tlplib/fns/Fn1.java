/*
 * A callback like a supplier; BannerBase takes one to create its banner view.
 */
package com.dradero.tlplib.fns;

/**
 * A function of no arguments returning an {@code A} (the 1 counts the type parameters).
 */
public interface Fn1<A> {
    A run();
}
